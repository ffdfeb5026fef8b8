/*
 * Language picker. A radio selection sets "hi" or "en", and confirm emits
 * CHANGE_LANGUAGE_PREFERENCE with that code. A message with code 2738 carrying success and a
 * language applies the locale, logs an analytics event, toasts the choice and asks the session
 * manager to refresh. A code 2769 message moves on to the congratulations, walkthrough or
 * dashboard screen, passing along the extras that onCreate read from the launching intent. The
 * handler is registered with SocketConnectionManager in onResume, and every message first hides
 * the loader.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.SocketConnectionManager;
import unnamed.LanguageHelper;
import com.google.gson.Gson;
import unnamed.AppSession;
import unnamed.AnalyticsManager;
import unnamed.AppInitializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.IntentExtras;
import unnamed.NotificationData;
import unnamed.EmitManager;
import unnamed.LoaderDialog;
import unnamed.TimeUtils;

public class SelectLanguageActivity extends BaseActivityCompat implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public RadioGroup languageGroup;
    public Button confirmButton;
    public TextView headerText;
    public LoaderDialog progressDialog;
    public Handler messageHandler;
    /**
     * Stays empty until a radio button is checked. onClick won't send while it is empty.
     */
    public String selectedLanguage = "";
    /**
     * Set in onCreate. When null, a successful language change skips the refresh.
     */
    public AppSession appRouter;
    /**
     * Copied from the launching intent in onCreate and forwarded unchanged by
     * navigateAfterLanguage.
     */
    public String shareCode, data;
    public String notification;
    public boolean fromLobby = false;
    /**
     * When true, navigation goes to CongratulationActivity whatever showWalkThrough says.
     */
    public boolean signUp;
    public boolean showWalkThrough;

    /**
     * Fills the header with the stored user name and wires both listeners to this activity. Any
     * exception is logged rather than thrown.
     */
    public final void setupViews() {
        try {
            headerText = findViewById(R.id.headerText);
            languageGroup = findViewById(R.id.languageGroup);
            confirmButton = findViewById(R.id.confirmButton);

            languageGroup.setOnCheckedChangeListener(this);
            confirmButton.setOnClickListener(this);
            headerText.setText(String.format(SelectLanguageActivity.this.getString(R.string.hello_username), PreferenceManagerApp.getUserName()));

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Ensures a loader exists, then hides it. Exceptions are logged.
     */
    public final void hideProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new LoaderDialog(this);
            if (progressDialog != null)
                progressDialog.hide(0);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public final void createHandler() {
        messageHandler = new Handler(message -> {
            // Every incoming message first calls hide(0) on the loader through hideProgress,
            // whatever its code.
            hideProgress();
            int what = message.what;

            // Code 70 shows the loader again with the language-specific wait text, right after the
            // generic hide above.
            if (what == 70) {
                showPleaseWait();
            } else if (what == 2769) {
                hideProgress();
                // The navigation is posted to this handler, so it runs after the current message
                // finishes rather than inside it.
                navigateAfterLanguage();

            } else if (what == 2738) {
                try {
                    JsonObject jsonResponse = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    if (jsonResponse.get("success").getAsBoolean() && jsonResponse.has("language")) {
                        // Applied to the application context, so the new locale isn't limited to
                        // this activity.
                        LanguageHelper.setLocale(getApplicationContext(), jsonResponse.get("language").getAsString());
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("uid", PreferenceManagerApp.getUserId());
                        data.put("packageName", "in.crush.chocogold");
                        data.put("date", new Date(TimeUtils.currentTimeMillis()));
                        data.put("language", jsonResponse.get("language").getAsString());
                        AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_LANGUAGE_SELECTED", data);
                        // Code "en" gets the English label; any other code gets the Hindi label.
                        String message1 = String.format(getString(R.string.language_prefences_updated), jsonResponse.get("language").getAsString().equals("en") ? "English" : "हिन्दी");

                        Toast.makeText(this, message1,
                                Toast.LENGTH_SHORT).show();
                        // The loader shows again while refresh(false) runs. It stays hidden when
                        // no session is available.
                        if (appRouter != null) {
                            showPleaseWait();
                            appRouter.manager.refresh(false);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }

            }
            return false;
        });

    }

    /**
     * Creates the loader on demand. It skips showing while the activity is finishing, so no dialog
     * opens on a closing window.
     */
    public final void showPleaseWait() {
        try {
            if (progressDialog == null) {
                progressDialog = new LoaderDialog(this);
            }
            if (!this.isFinishing()) {
                progressDialog.show(String.format("%s", getString(R.string.select_language_please_wait)));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Builds the next screen's intent on the handler. signUp picks CongratulationActivity;
     * otherwise showWalkThrough picks ActivityWalkthrough over Dashboard. Example: signUp false
     * and showWalkThrough true opens ActivityWalkthrough.
     */
    public final void navigateAfterLanguage() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent mainActivityIntent;
                if (signUp) {
                    mainActivityIntent = new Intent(SelectLanguageActivity.this, CongratulationActivity.class);
                } else {
                    mainActivityIntent = new Intent(SelectLanguageActivity.this, showWalkThrough ? ActivityWalkthrough.class : Dashboard.class);
                }
                mainActivityIntent.putExtra("SignUp", true);
                mainActivityIntent.putExtra("showWalkThrough", showWalkThrough);
                mainActivityIntent.putExtra("languagePreference", selectedLanguage);
                mainActivityIntent.putExtra(IntentExtras.NOTIFICATION_DATA, notification);
                mainActivityIntent.putExtra(IntentExtras.FROM_LOBBY, fromLobby);
                // Passes the share code only when it is non-empty and the stored login type isn't
                // "guest".
                if (!TextUtils.isEmpty(shareCode) && !PreferenceManagerApp.getLoginType().equals("guest"))
                    mainActivityIntent.putExtra("shareCode", shareCode);

                // When the launching intent's "notification" extra equals the marker compared
                // here, a NotificationData is built from the integer "type" extra plus any "ltid"
                // and "url", and sent on as Gson JSON. Any other notification string is passed
                // through unchanged.
                if (getIntent().hasExtra("notification") && getIntent().getStringExtra("notification").equals("UsingCleverTap")) {
                    NotificationData notificationData = new NotificationData(Integer.parseInt(getIntent().getStringExtra("type")));
                    if (getIntent().hasExtra("ltid"))
                        notificationData.setLtid(getIntent().getStringExtra("ltid"));
                    if (getIntent().hasExtra("url"))
                        notificationData.setUrl(getIntent().getStringExtra("url"));
                    mainActivityIntent.putExtra("notification", GsonInstrumentation.toJson(new Gson(), notificationData));
                } else if (getIntent().hasExtra("notification")) {
                    mainActivityIntent.putExtra("notification", getIntent().getStringExtra("notification"));
                }

                mainActivityIntent.putExtra("data", data);

                navigateTo(mainActivityIntent, true);

            }
        });
    }

    /**
     * The Hindi button maps to "hi", and any other checked id maps to "en". The confirm button
     * turns green once a choice is made.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int selection) {
        AppInitializer.onButtonClick();
        if (radioGroup.getId() == R.id.languageGroup) {
            if (selection == R.id.hindiLanguage) {
                selectedLanguage = "hi";
            } else {
                selectedLanguage = "en";
            }
            confirmButton.setBackgroundResource(R.drawable.shape_rect_green);
        }
    }

    /**
     * Emits only for the confirm button with a language chosen, showing the loader first. Every
     * other case shows the please-select toast.
     */
    @Override
    public void onClick(View view) {
        AppInitializer.onButtonClick();
        if (view.getId() == R.id.confirmButton && !TextUtils.isEmpty(selectedLanguage)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("language", selectedLanguage);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }
            showPleaseWait();
            EmitManager.emit(obj, "CHANGE_LANGUAGE_PREFERENCE");
        } else {
            Toast.makeText(this, getString(R.string.please_select_language), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_language_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created before the extras are read. It can't receive messages until
        // onResume registers it, after onCreate has filled signUp, shareCode and the other fields
        // that navigation needs.
        new AppInitializer(this);
        appRouter = AppSession.getInstance();
        setupViews();
        createHandler();

        showWalkThrough = getIntent().getBooleanExtra("showWalkThrough", false);
        signUp = getIntent().getBooleanExtra(IntentExtras.SIGN_UP, false);
        shareCode = getIntent().getStringExtra("shareCode");
        notification = getIntent().getStringExtra(IntentExtras.NOTIFICATION_DATA);
        data = getIntent().getStringExtra("data");
        fromLobby = getIntent().getBooleanExtra(IntentExtras.FROM_LOBBY, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on each resume, because other screens replace the handler that
        // SocketConnectionManager holds.
        SocketConnectionManager.setHandler(messageHandler);
    }
}
