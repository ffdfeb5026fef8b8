package in.ludo.supreme;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import in.ludo.supreme.utils.PreferenceManagerApp;
import unnamed.AppConfigData;
import unnamed.AppSession;
import unnamed.AppLogger;
import unnamed.ErrorReporter;
import unnamed.UserAddress;

/**
 * Base of most screens: shows the screen's layout, keeps the app config for it, opens and closes
 * screens (the boolean of the launch methods finishes this screen after the new one starts), logs,
 * and resolves the user's address from the device location when the server asks for it.
 */
public abstract class BaseActivityCompat extends AppCompatActivity {
    private static final int LOCATION_REQUEST_CODE = 7301;

    /** Set while the assistant's speech data for the current language is downloaded and usable. */
    public static boolean assistantReady;

    /** The app config as the application held it when this screen was created. */
    public AppConfigData remoteConfig;

    private String locationState;
    private Consumer<UserAddress> addressCallback;

    /** The screen's layout; 0 when the screen sets its content itself. */
    public int getLayoutId() {
        return getLayoutResId();
    }

    /** The screen's layout, for screens that name it so; 0 when the screen sets its content itself. */
    public int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = ((PreferenceManagerApp) getApplicationContext()).config;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /**
     * The screen in front is the main socket's current activity: server pushes (tournament start,
     * result, popups) open screens or dialogs from it. It stays current until another screen
     * resumes or it is destroyed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSession.getInstance().mainClient.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppSession.getInstance().mainClient.currentActivity == this) {
            AppSession.getInstance().mainClient.currentActivity = null;
        }
    }

    /** Hook for screens that redraw when the user logs in (isJustLoggedIn) or out; nothing here. */
    public void onLoginStateChanged(boolean isJustLoggedIn) {
    }

    // ---- opening and closing screens ----

    public void launchActivity(Intent intent, boolean finishCurrent) {
        startActivity(intent);
        if (finishCurrent) {
            finish();
        }
    }

    public void startActivity(Intent intent, boolean finishCurrent) {
        launchActivity(intent, finishCurrent);
    }

    public void openActivity(Intent intent, boolean finishCurrent) {
        launchActivity(intent, finishCurrent);
    }

    public void openScreen(Intent intent, boolean finishCurrent) {
        launchActivity(intent, finishCurrent);
    }

    public void startScreen(Intent intent, boolean finishCurrent) {
        launchActivity(intent, finishCurrent);
    }

    public void navigateTo(Intent intent, boolean finishCurrent) {
        launchActivity(intent, finishCurrent);
    }

    public void openActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void launchForResult(Intent intent, int requestCode) {
        openActivityForResult(intent, requestCode);
    }

    /** Finishes this screen, which slides out to the right. */
    public void closeScreen() {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void goBack() {
        closeScreen();
    }

    public void navigateBack() {
        closeScreen();
    }

    public void closeActivity() {
        closeScreen();
    }

    public void handleBackPressed() {
        closeScreen();
    }

    // ---- logging ----

    public void logMessage(String message) {
        AppLogger.log(getClass().getSimpleName(), message);
    }

    public void logDebug(String message) {
        logMessage(message);
    }

    public void log(String message) {
        logMessage(message);
    }

    public void printLog(String message) {
        logMessage(message);
    }

    public void debugLog(String message) {
        logMessage(message);
    }

    // ---- the voice assistant ----

    /** Whether the config turns the voice assistant on. */
    public boolean isAssistantEnabled() {
        return remoteConfig != null && remoteConfig.isMisariaEnabled;
    }

    public boolean isMisariaOnboarding() {
        return isAssistantEnabled();
    }

    // ---- the user's address ----

    /**
     * Resolves the user's address from the device location and hands it to onAddress; asks for
     * the location permission first when it is missing. state is the state the server named; the
     * message shown when the location cannot be had names it.
     */
    public void requestLocationAccess(String state, Consumer<UserAddress> onAddress) {
        locationState = state;
        addressCallback = onAddress;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            resolveAddress();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                resolveAddress();
                return;
            }
        }
        showLocationNeeded();
    }

    private void resolveAddress() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String provider = null;
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            showLocationNeeded();
            return;
        }
        Consumer<UserAddress> callback = addressCallback;
        try {
            LocationManagerCompat.getCurrentLocation(locationManager, provider, null,
                    ContextCompat.getMainExecutor(this), location -> {
                        if (location == null) {
                            showLocationNeeded();
                        } else {
                            geocode(location, callback);
                        }
                    });
        } catch (SecurityException e) {
            ErrorReporter.logException(e);
            showLocationNeeded();
        }
    }

    /** Turns the location into an address off the main thread and calls back on it. */
    private void geocode(Location location, Consumer<UserAddress> callback) {
        new Thread(() -> {
            UserAddress address = null;
            try {
                List<Address> found = new Geocoder(getApplicationContext(), Locale.ENGLISH)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    address = new UserAddress(a.getAdminArea(), a.getSubAdminArea(), a.getCountryName(), a.getAddressLine(0));
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            UserAddress result = address;
            runOnUiThread(() -> {
                if (result == null) {
                    showLocationNeeded();
                } else if (callback != null) {
                    callback.accept(result);
                }
            });
        }).start();
    }

    private void showLocationNeeded() {
        Toast.makeText(this, getString(R.string.location_needed_for_state, locationState), Toast.LENGTH_LONG).show();
    }
}
