package in.ludo.supreme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.tabs.TabLayout;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WalletListener;
import unnamed.EmitManager;
import unnamed.FeatureFlags;
import com.google.gson.JsonElement;
import unnamed.PhoneVerifyCallback;
import unnamed.ConfigUtils;
import com.google.android.material.tabs.TabLayoutMediator;
import unnamed.Clock;
import unnamed.BannerPagerAdapter;
import com.google.gson.JsonObject;
import unnamed.AnalyticsManager;
import com.google.gson.JsonParser;
import unnamed.LoaderDialog;
import unnamed.AppConfig;
import unnamed.SocketConnectionManager;
import androidx.core.content.ContextCompat;
import unnamed.ActivityTracker;
import unnamed.PhoneVerifyDialog;
import unnamed.BannerResponse;
import unnamed.CoinsInfoResponse;
import unnamed.AppSession;
import unnamed.UserResponse;
import unnamed.ClickTracker;
import unnamed.CoinInfoDialog;
import androidx.core.view.ViewCompat;
import unnamed.ErrorReporter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base wallet screen. Shows the user's coin balances, add-money /
 * withdraw / referral actions, the transaction history entry point, and a
 * promotional banner carousel.
 * <p>
 * Network round-trips are dispatched through {@link EmitManager} and the
 * corresponding responses are delivered via the {@code messageHandler}
 * declared in this class.
 */
public class BaseWalletActivity extends AppUpdateActivity implements WalletListener {

    // ---- UI references ------------------------------------------------------

    /** Application instance holding the cached user detail. */
    public PreferenceManagerApp app;

    /** Wallet title toolbar back button. */
    public ImageView backButton;

    /** Toolbar title — set to the localized {@code wallet} string on launch. */
    public TextView titleText;

    /** Divider line. */
    public View topDivider;

    /** Divider shown together with the bonus row. */
    public View bonusDivider;

    /**
     * Amount labels and their info triggers. Each InfoText view opens a CoinInfoDialog through
     * coinInfoClickListener, which tells them apart by view id.
     */
    public TextView actualCoinsText;
    public TextView actualCoinsInfoText;
    public TextView bonusCoinsText;
    public TextView bonusCoinsInfoText;
    public TextView addedCoinsText;
    public TextView addedCoinsInfoText;

    /** Row hosting the added coins; hidden when adding money is disabled. */
    public RelativeLayout addMoneyLayout;

    /** Row hosting the bonus coins; shown once the user has bonus coins. */
    public RelativeLayout bonusLayout;

    /** Footer button that launches {@code DepositActivity}. */
    public TextView addMoneyButton;

    /** Footer button that launches {@code in.ludo.supreme.ActivityReferral}. */
    public TextView referralButton;

    /** Footer button that launches {@code in.ludo.supreme.ActivityTransactionHistory}. */
    public ConstraintLayout transactionHistoryLayout;

    /** Total coins across actual + bonus + added buckets. */
    public TextView totalCoinsText;

    /** Footer button that launches the withdraw flow (after phone verification gate). */
    public TextView withdrawButton;

    /** Coin icon. Hidden in restricted mode. */
    public ImageView topIcon;

    /** Coin icon. Hidden in restricted mode. */
    public ImageView firstIcon;

    /** Coin icon. Hidden in restricted mode. */
    public ImageView secondIcon;

    /** Coin icon. Hidden in restricted mode. */
    public ImageView thirdIcon;

    // ---- Banner carousel ----------------------------------------------------

    /** Pager that paints the rotating banner images. */
    public ViewPager2 bannerPager;

    /** Tab dots paired with {@link #bannerPager}. */
    public TabLayout tabLayout;

    /** Wrapper that hosts both the pager and the tab dots. Shown once banners are loaded. */
    public RelativeLayout bannerContainer;

    // ---- State --------------------------------------------------------------

    /** Backend-supplied banner set from the {@code GET_WALLET_BANNERS} request. */
    public BannerResponse bannerResponse;

    /** Single handler that the auto-scroll runnable re-posts itself onto. */
    public Handler bannerHandler;

    /** Weak ref of this activity, registered with {@code ConnectivityMonitor} on resume / unregistered on destroy. */
    public WeakReference<WalletListener> activityRef = new WeakReference<>(this);

    // ---- Click listeners ----------------------------------------------------

    public View.OnClickListener coinInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracker.track();
            // Taps are ignored until a successful GET_COINS_INFO reply (what 2603) has filled
            // AppConfig.coinsInfo. Until then no dialog opens.
            if (AppConfig.coinsInfo == null)
                return;

            if (view.getId() == R.id.addedCoinsInfoText) {
                showCoinInfoDialog(getResources().getString(R.string.added_coins), AppConfig.coinsInfo.addedCoinsInfo, getResources().getDrawable(R.drawable.ic_info_wallet));
            } else if (view.getId() == R.id.actualCoinsInfoText) {
                showCoinInfoDialog(getResources().getString(R.string.actual_coins), AppConfig.coinsInfo.actualCoinsInfo, getResources().getDrawable(R.drawable.ic_info_wallet));
            } else if (view.getId() == R.id.bonusCoinsInfoText) {
                // The bonus dialog gets an icon only when bonus coins are enabled; otherwise
                // setIcon receives null.
                showCoinInfoDialog(getResources().getString(R.string.bonus_coins), AppConfig.coinsInfo.bonusCoinsInfo, FeatureFlags.isBonusCoinsEnabled() ? ContextCompat.getDrawable(BaseWalletActivity.this, R.drawable.ic_chocogold_50) : null);
            }
        }
    };

    public View.OnClickListener referralClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ClickTracker.track();
            Intent intent = new Intent(BaseWalletActivity.this, ActivityReferral.class);
            startScreen(intent, false);
        }
    };

    public View.OnClickListener depositClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ClickTracker.track();
            Intent intent = new Intent(BaseWalletActivity.this, DepositActivity.class);
            // 0x66 is 102, the request code that onActivityResult checks for the deposit result.
            startActivityForResult(intent, 0x66);
            overridePendingTransition(R.anim.slide_up, 0);
        }
    };

    public View.OnClickListener withdrawClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracker.track();
            checkPhoneAndWithdraw();
        }
    };

    // ---- Phone verification -------------------------------------------------

    /**
     * Pre-flight gate before launching the withdraw flow. Goes straight to the
     * withdraw screen when a phone number is on file, otherwise surfaces
     * {@link PhoneVerifyDialog} so the user can verify one inline.
     */
    public void checkPhoneAndWithdraw() {
        try {
            // The verify dialog opens only when the user detail is present and has an empty phone.
            // A null serviceHolder or user detail goes straight to the withdraw screen.
            if (app.userData != null && app.userData.getUserDetail() != null &&
                    TextUtils.isEmpty(app.userData.getUserDetail().getPhone())) {
                phoneVerifyDialog = new PhoneVerifyDialog(BaseWalletActivity.this, new PhoneVerifyCallback() {
                    @Override
                    public void onSuccess(boolean success) {
                        // A successful inline verification continues into the same withdraw screen
                        // as the direct path.
                        startScreen(new Intent(BaseWalletActivity.this, WithdrawAmountActivity.class), false);
                    }

                    @Override
                    public void onVerifyOtpEvent(JSONObject jsonObject) {
                        EmitManager.emit(jsonObject, "VERIFY_OTP");
                    }

                    @Override
                    public void onCancelled() {
                        onPhoneVerificationCancelled();
                    }

                    @Override
                    public void onRequestOtpEvent(JSONObject jsonObject) {
                        EmitManager.emit(jsonObject, "REQUEST_OTP");
                    }
                });
                // Verification also reaches onPhoneVerified through this listener, in addition to
                // the callback above.
                phoneVerifyDialog.setListener(new PhoneVerifyDialog.Listener() {
                    public void onVerified() {
                        onPhoneVerified();
                    }
                });
                phoneVerifyDialog.open();
            } else {
                startScreen(new Intent(this, WithdrawAmountActivity.class), false);
            }
        } catch (Exception ex) {
            // Any exception here is only logged, and no screen is launched.
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Hook fired when {@link PhoneVerifyDialog} reports cancellation.
     * The default implementation is a no-op.
     */
    public void onPhoneVerificationCancelled() {
    }

    /**
     * Hook fired when {@link PhoneVerifyDialog} reports a verified phone.
     * The default implementation is a no-op.
     */
    public void onPhoneVerified() {
    }

    // ---- Backend requests ---------------------------------------------------

    /** Requests the backend banner set. */
    public void requestWalletBanners() {
        JSONObject jsonObject = new JSONObject();
        EmitManager.emit(jsonObject, "GET_WALLET_BANNERS");
    }

    /**
     * Calls the backend to fetch the latest {@link CoinsInfoResponse} for the
     * signed-in user.
     * <p>
     * Cache: AppConfig.coinsInfo, so this is a no-op once populated.
     */
    public void requestCoinsInfo() {
        // Sends only while the cache is empty. The cache is filled only by a successful 2603
        // reply, so after that this never sends again.
        if (AppConfig.coinsInfo == null) {
            EmitManager.emit(new JSONObject(), "GET_COINS_INFO");
        }
    }

    // ---- Message handler ----------------------------------------------------

    /** Receives the backend replies and loader commands; replies are handled inline. */
    public Handler messageHandler;

    /** Loader that shows messages while a round-trip is in flight. */
    public LoaderDialog loaderDialog;

    /** Repaints the coin views whenever the user details change. */
    public BroadcastReceiver userDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCoinViews();
        }
    };

    /** Phone-verify dialog reference. Recreated per-flow. */
    public PhoneVerifyDialog phoneVerifyDialog;

    /** Wires the delivery handler. */
    public void initMessageHandler() {

        // Created with the looper of the thread running onCreate, so replies are handled on the
        // main thread. That is why hideLoader can touch the dialog directly.
        this.messageHandler = new Handler(message -> {

            if (message.what == 70) {

                try {

                    JSONObject response = new JSONObject(message.obj.toString());
                    // optString gives "" when the key is absent, so the loader then shows an empty
                    // message.
                    String msg = response.optString("message");
                    showLoader(msg);

                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }

            } else if (message.what == 71) {

                hideLoader(0);
            }

            // The loader branches above are a separate if; the what values never overlap, so at
            // most one branch runs.
            if (message.what == 2601) {
                try {
                    JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    UserResponse userDetailResponse = AppConfig.gson.fromJson(jsonObject.toString(), UserResponse.class);
                    if (userDetailResponse.isSuccess()) {
                        // Replaces the cached user detail that every coin label and the phone gate
                        // read from.
                        app.userData = userDetailResponse;
                        updateCoinViews();

                        // This activity's own userDetailsReceiver also hears this while resumed,
                        // so the coin views are painted a second time.
                        Intent messageNotification = new Intent("userDetails-changed");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(messageNotification);
                    } else {
                        Toast.makeText(this, userDetailResponse.getError(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                }
            } else if (message.what == 2724) {
                try {
                    JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    // Replies that arrive when no verify dialog exists are dropped.
                    if (phoneVerifyDialog != null) {
                        boolean success = jsonObject.get("success").getAsBoolean();
                        JsonElement d = null;
                        if (success) {
                            // On success the text shown is data.message; on failure it is the
                            // top-level error field.
                            d = jsonObject.get("data").getAsJsonObject().get("message");
                        } else {
                            d = jsonObject.get("error");
                        }
                        phoneVerifyDialog.handleResponse(d.getAsString(), jsonObject.get("success").getAsBoolean());
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, getResources().getString(R.string.common_error1), Toast.LENGTH_LONG).show();
                }
            } else if (message.what == 2725) {
                try {
                    JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    if (phoneVerifyDialog != null) {
                        if (jsonObject.get("success").getAsBoolean()) {
                            phoneVerifyDialog.setVerified(true);
                            // Stores the number with a "+91" prefix; a dialog value of
                            // "9876543210" becomes "+919876543210". A missing user detail throws
                            // and ends in the common_error1 toast.
                            app.userData.getUserDetail().setPhone("+91" + phoneVerifyDialog.getPhone());
                            HashMap<String, Object> dataMap = new HashMap<>();
                            dataMap.put("uid", PreferenceManagerApp.getUid());
                            dataMap.put("phone_number_verified", app.userData.getUserDetail().getPhone());
                            dataMap.put("packageName", "in.crush.chocogold");
                            AnalyticsManager.getInstance().forContext(this).pushEvent(AnalyticsManager.getInstance().eventName, dataMap);

                            HashMap<String, Object> phoneMap = new HashMap<>();
                            phoneMap.put(AnalyticsManager.PROFILE_PHONE_KEY, app.userData.getUserDetail().getPhone());
                            AnalyticsManager.getInstance().forContext(this).pushProfile(phoneMap);
                        } else {
                            String error = jsonObject.get("error").getAsString();
                            phoneVerifyDialog.showError(error);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, getResources().getString(R.string.common_error1), Toast.LENGTH_LONG).show();
                }
            } else if (message.what == 2603) {
                try {
                    JsonElement jsonElement = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    CoinsInfoResponse coinsInfoResponse = AppConfig.gson.fromJson(jsonElement.toString(), CoinsInfoResponse.class);
                    if (coinsInfoResponse.isSuccess()) {
                        AppConfig.coinsInfo = coinsInfoResponse.getCoinsInfo();
                    } else {
                        Toast.makeText(this, coinsInfoResponse.getError(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            } else if (message.what == 2764) {
                try {
                    bannerResponse = AppConfig.gson.fromJson(message.obj.toString(), BannerResponse.class);
                    // The carousel is built only for a successful reply with at least one banner;
                    // otherwise the container is left as the layout set it.
                    if (bannerResponse != null && bannerResponse.isSuccess() && bannerResponse.getBanners() != null && !bannerResponse.getBanners().isEmpty()) {
                        setupBannerCarousel();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        });
    }

    /** Populates the banner pager + dot indicator from {@link #bannerResponse} and arms the auto-scroll runnable. */
    public final void setupBannerCarousel() {

        try {

            if (bannerResponse == null) {
                return;
            }

            ViewPager2.PageTransformer pageTransformer = new ViewPager2.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // The page view sits inside the pager's internal RecyclerView, so the
                    // grandparent is the ViewPager2.
                    ViewPager2 viewPager = (ViewPager2) page.getParent().getParent();
                    // Shifts neighbours toward the centre: the next page (position 1) moves -112
                    // px and the previous one (position -1) moves +112 px.
                    float offset = position * -112.0f;
                    // When ViewCompat.getLayoutDirection reports 1, the shift is mirrored.
                    if (ViewCompat.getLayoutDirection(viewPager) == 1) {
                        page.setTranslationX(-offset);
                    } else {
                        page.setTranslationX(offset);
                    }
                }
            };

            bannerPager.setPageTransformer(pageTransformer);
            // Keeps every banner page attached so the shifted neighbours stay drawn. ViewPager2
            // rejects values below 1, so an empty list throws here and is only logged.
            bannerPager.setOffscreenPageLimit(bannerResponse.getBanners().size());
            bannerContainer.setVisibility(View.VISIBLE);
            BannerPagerAdapter myViewPagerAdapter = new BannerPagerAdapter(BaseWalletActivity.this, bannerResponse.getBanners());
            bannerPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            bannerPager.setAdapter(myViewPagerAdapter);

            // Tabs are left unconfigured and act only as position dots.
            new TabLayoutMediator(
                    tabLayout, bannerPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                        }
                    }
            ).attach();

            Runnable Update = new Runnable() {
                @Override
                public synchronized void run() {
                    int lastPos = bannerPager.getCurrentItem();
                    // Wraps to the first banner. With 3 banners the sequence is 0, 1, 2, 0.
                    lastPos = lastPos == bannerResponse.getBanners().size()-1 ? 0 : lastPos+1;
                    bannerPager.setCurrentItem(lastPos);
                    // The loop keeps re-posting itself for as long as bannerHandler is non-null.
                    if (bannerHandler != null) {
                        // Uses the configured bannerScrollInterval, or 5000 ms when the app
                        // manager is null.
                        bannerHandler.postDelayed(this, ((PreferenceManagerApp)getApplicationContext()).config != null ? ((PreferenceManagerApp)getApplicationContext()).config.bannerScrollInterval : 5000L);
                    }
                }
            };

            // A repeated banner reply rebuilds the adapter but does not start a second loop. The
            // running loop reads bannerResponse on each tick, so it picks up the new banner count.
            if (bannerHandler == null) {
                bannerHandler = new Handler();
                bannerHandler.postDelayed(Update, ((PreferenceManagerApp)getApplicationContext()).config != null ? ((PreferenceManagerApp)getApplicationContext()).config.bannerScrollInterval : 5000L);
            }

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /** Pops a {@link CoinInfoDialog} with the requested tooltip copy + optional drawable. */
    public void showCoinInfoDialog(String title, String message, Drawable drawable) {
        CoinInfoDialog coinInfoDialog = new CoinInfoDialog(this);
        coinInfoDialog.setTitle(title);
        coinInfoDialog.setMessage(message);
        coinInfoDialog.setIcon(drawable);
        coinInfoDialog.show();
    }

    // ---- Backend requests ---------------------------------------------------

    /**
     * Calls the backend to fetch the latest {@link UserDetailResponse} for the
     * signed-in user.
     */
    public void requestUserDetails() {
        JSONObject jsonObject = new JSONObject();
        EmitManager.emit(jsonObject, "GET_USER_DETAILS");
    }

    /**
     * Repaints the four coin labels from the latest cached user detail. Bails
     * out gracefully when the user detail is missing or the row hasn't been
     * inflated yet.
     */
    public void updateCoinViews() {

        boolean isRestricted = ConfigUtils.isRestricted(this);
        UserResponse.UserDetail userDetail = app.userData != null ? app.userData.getUserDetail() : null;
        if (isRestricted) {
            // Hidden icons are never made visible again in this method.
            topIcon.setVisibility(View.GONE);
            firstIcon.setVisibility(View.GONE);
            secondIcon.setVisibility(View.GONE);
            thirdIcon.setVisibility(View.GONE);
        }

        if (userDetail != null) {
            // The bonus row is only ever shown here, never hidden, so it stays visible once a
            // positive bonus has been seen.
            if (userDetail.getBonusCoins() > 0) {
                bonusLayout.setVisibility(View.VISIBLE);
                bonusDivider.setVisibility(View.VISIBLE);
            }

            // Amounts are written only when all four labels exist. The icons above are not
            // null-checked.
            if (totalCoinsText != null && actualCoinsText != null && bonusCoinsText != null && addedCoinsText != null) {
                // The total is the sum of the three buckets, e.g. 100 actual + 20 bonus + 30 added
                // = 150.
                totalCoinsText.setText(ConfigUtils.formatCoins(userDetail.getActualCoins() + userDetail.getBonusCoins() + userDetail.getAddedCoins(), isRestricted));
                actualCoinsText.setText(ConfigUtils.formatCoins(userDetail.getActualCoins(), isRestricted));
                // Bonus coins also take the restricted formatting when they are disabled.
                bonusCoinsText.setText(ConfigUtils.formatCoins(userDetail.getBonusCoins(), isRestricted || !FeatureFlags.isBonusCoinsEnabled()));
                addedCoinsText.setText(ConfigUtils.formatCoins(userDetail.getAddedCoins(), isRestricted));
            }
        }
    }

    // ---- Loader helpers -----------------------------------------------------

    /** Convenience wrapper around {@link LoaderDialog#showMessage(String)} safe to invoke from any thread. */
    public void showLoader(String message) {
        try {
            runOnUiThread(
                    () -> {
                        logDebug("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                        // Recreated on demand, because onDestroy releases the dialog and sets it
                        // to null.
                        if (loaderDialog == null) {
                            loaderDialog = new LoaderDialog(this);
                        }
                        // A null message is shown as the text "null".
                        loaderDialog.showMessage(String.format("%s", message));
                    });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /** Hides the loader dialog after delayMillis, creating it if needed. */
    public void hideLoader(int delayMillis) {
        try {
            // Runs on the calling thread, unlike showLoader; the only caller shown is the
            // main-thread messageHandler.
            if (loaderDialog == null) {
                loaderDialog = new LoaderDialog(this);
            }
            loaderDialog.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /** {@link WalletListener} callback — re-paints the coin views from the latest user detail. */
    @Override
    public void onRefresh() {
        updateCoinViews();
    }

    /**
     * Wires up cross-activity callbacks:
     * <ul>
     *   <li>After {@link DepositActivity} returns success, returns the user to {@code in.ludo.supreme.ActivityTournamentLobby}.</li>
     *   <li>After the phone hint picker returns, forwards the phone number to {@link PhoneVerifyDialog}.</li>
     * </ul>
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK result is assumed to carry data with a Credential. The number is applied
        // only while the verify dialog is showing.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            if (phoneVerifyDialog != null && phoneVerifyDialog.isShowing()) {
                phoneVerifyDialog.setPhoneNumber(credential.getId());
            }
        } else if(requestCode == 102 && data != null) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            boolean isReferralApplied = data.getBooleanExtra("isReferralApplied", false);
            boolean isTransactionSuccessful = data.getBooleanExtra("isTransactionSuccessful", false);
            if(isSuccess && isReferralApplied && isTransactionSuccessful){
                Intent intent = new Intent(this, ActivityTournamentLobby.class);
                // The lobby receives every extra from the deposit result. CLEAR_TOP drops any
                // activities above an existing lobby instance.
                intent.putExtras(data);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startScreen(intent, true);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet2;
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so app is already non-null for anything super.onCreate
        // reaches.
        app = (PreferenceManagerApp)getApplicationContext();

        super.onCreate(savedInstanceState);

        // These lookups come after super.onCreate. A missing id makes the setOnClickListener calls
        // below throw.
        actualCoinsText = findViewById(R.id.actualCoinsText);
        actualCoinsInfoText = findViewById(R.id.actualCoinsInfoText);
        bonusCoinsText = findViewById(R.id.bonusCoinsText);
        bonusCoinsInfoText = findViewById(R.id.bonusCoinsInfoText);
        addedCoinsText = findViewById(R.id.addedCoinsText);
        addedCoinsInfoText = findViewById(R.id.addedCoinsInfoText);
        addMoneyLayout = findViewById(R.id.addMoneyLayout);
        bonusLayout = findViewById(R.id.bonusLayout);
        addMoneyButton = findViewById(R.id.addMoneyText);
        referralButton = findViewById(R.id.referralText);
        withdrawButton = findViewById(R.id.withdrawText);
        transactionHistoryLayout = findViewById(R.id.transactionHistoryLayout);
        topIcon = findViewById(R.id.topIcon);
        firstIcon = findViewById(R.id.firstIcon);
        secondIcon = findViewById(R.id.secondIcon);
        thirdIcon = findViewById(R.id.thirdIcon);
        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.titleText);
        topDivider = findViewById(R.id.line1);
        bonusDivider = findViewById(R.id.bonusLine);
        totalCoinsText = findViewById(R.id.totalCoinsText);
        bannerContainer = findViewById(R.id.bannerContainer);
        tabLayout = findViewById(R.id.tabLayout);
        bannerPager = findViewById(R.id.bannerPager);

        addedCoinsInfoText.setOnClickListener(coinInfoClickListener);
        actualCoinsInfoText.setOnClickListener(coinInfoClickListener);
        bonusCoinsInfoText.setOnClickListener(coinInfoClickListener);
        addMoneyButton.setOnClickListener(depositClickListener);
        withdrawButton.setOnClickListener(withdrawClickListener);
        referralButton.setOnClickListener(referralClickListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track();
                closeScreen();
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track();
                Intent intent = new Intent(BaseWalletActivity.this, ActivityTransactionHistory.class);
                startScreen(intent, false);
            }
        });

        titleText.setText(getString(R.string.wallet));

        // Created eagerly; the loader helpers recreate it if it has been released.
        loaderDialog = new LoaderDialog(this);

        AppSession.init();
        // messageHandler has to exist before onResume passes it to GamePlayHelper.bindHandler.
        initMessageHandler();

        // With add-money disabled, the added-coins row, its info trigger and the deposit button
        // are all hidden.
        if (!remoteConfig.isDepositEnabled()) {
            addMoneyLayout.setVisibility(View.GONE);
            addedCoinsInfoText.setVisibility(View.GONE);
            addMoneyButton.setVisibility(View.GONE);
        }

        // initial fetch — once users opens the screen
        requestCoinsInfo();
        // Paints from whatever user detail is cached, which may be stale or absent. The
        // GET_USER_DETAILS reply (what 2601) repaints with fresh values.
        updateCoinViews();
        requestUserDetails();
        requestWalletBanners();
        checkForUpdate();

        if (getIntent().hasExtra("initiated_from")) {
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("uid", PreferenceManagerApp.getUid());
            dataMap.put("packageName", "in.crush.chocogold");
            dataMap.put("date", new Date(Clock.now()));
            dataMap.put("initiated_from", getIntent().getStringExtra("initiated_from"));
            AnalyticsManager.getInstance().forContext(this).pushEvent("EVENT_CLICK_WALLET", dataMap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (loaderDialog != null) {
                loaderDialog.release();
                loaderDialog = null;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        if (messageHandler != null) {
            // Drops replies still queued so they are not handled after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler = null;
        }

        // Balances the register call made on every onResume.
        ActivityTracker.getInstance().unregister(activityRef);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDetailsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(userDetailsReceiver, new IntentFilter("userDetails-changed"));
        // Bound again on every resume.
        SocketConnectionManager.setHandler(messageHandler);
        ActivityTracker.getInstance().register(activityRef);
    }

    @Override
    public void onLoginStateChanged(boolean isJustLoggedIn) {
        super.onLoginStateChanged(isJustLoggedIn);
        if (isJustLoggedIn && phoneVerifyDialog != null) {
            // Runs only on a fresh login. phoneVerifyDialog is assigned only in
            // checkPhoneAndWithdraw.
            phoneVerifyDialog.restore();
        }
    }
}
