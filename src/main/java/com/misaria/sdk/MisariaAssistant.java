package com.misaria.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.misaria.sdk.internal.ConnectivityReceiver;
import com.misaria.sdk.internal.DataManager;
import com.misaria.sdk.internal.Speakable;
import com.misaria.sdk.internal.apimodels.Analytics;
import com.misaria.sdk.internal.apimodels.ProjectConfigSchema;
import com.misaria.sdk.internal.apimodels.ProjectConfigV1;
import com.misaria.sdk.internal.commons.CommonUtils;
import com.misaria.sdk.internal.commons.MisariaConfig;
import com.misaria.sdk.internal.commons.NetworkUtil;
import com.misaria.sdk.internal.player.AudioPlayer;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import in.ludo.supreme.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.AnalyticsClient;
import unnamed.AudioListener;
import unnamed.DownloadStatusCallback;
import unnamed.InitCallback;
import unnamed.Interaction;
import unnamed.InteractionEvent;
import unnamed.InteractionResponse;
import unnamed.LanguageAdapter;
import unnamed.LanguageCallback;
import unnamed.LanguageItem;
import unnamed.LanguageMeta;
import unnamed.LocalLanguage;
import unnamed.SdkUtils;
import unnamed.SpeechCallback;
import unnamed.StateInteraction;
import unnamed.SyncCallback;
import unnamed.TtsEngine;
import unnamed.VersionKeys;
import unnamed.ViewInteraction;

/**
 * Extends Application and implements the speech engine, speech, lifecycle, sync, download, init,
 * audio and language callback interfaces, so the one instance can act as the app object and also
 * receive the callbacks it registers for. Nearly all state lives in static fields that every
 * caller shares.
 */
@Instrumented
public final class MisariaAssistant extends Application implements
        TtsEngine.InitListener, SpeechCallback, LifecycleObserver, SyncCallback, DownloadStatusCallback,
        InitCallback, AudioListener, LanguageCallback {

    /**
     * The round assistant button found in the inflated layout; showAssistant attaches the click
     * and long-click listeners to it, and pause nulls it.
     */
    public static CircularImageView assistantImage;
    /**
     * Schema version delivered with the project config. applyCustomizations handles exactly 1.0
     * and 1.1 and changes nothing for any other value.
     */
    public static Float configVersion;
    /**
     * Lottie raw resource for the speaking animation. 0 means unset, and showAssistant then uses
     * the blue waveform; setAnimationStyle replaces it from the config.
     */
    public static int speakAnimRes;
    /**
     * Drawable for the button; 0 makes showAssistant use the platform's speak-now icon.
     */
    public static int assistantIconRes;
    /**
     * Root of the inflated assistant layout. Because it is static, it outlives the activity until
     * clearSDKReferences nulls it on pause.
     */
    @SuppressLint("StaticFieldLeak")
    public static View assistantLayout;
    /**
     * Index of the speakable that started most recently, set in onSpeechStart.
     * removeTargetAnimation reads it to find the parent view that may hold the pointer.
     */
    public static int currentSpeakableIndex;
    public static ConstraintLayout assistantParent;
    /**
     * Idle task posted on idleHandler. Click, long click, the picker's dismiss listener and pause
     * cancel it before they clear the idle animation.
     */
    public static Runnable idleRunnable;
    public static AnalyticsClient analyticsClient;
    public static int projectId;
    public static String customerId;
    public static int deploymentNum;
    public static String apiKey;
    public static boolean autoSpeak;
    public static boolean analyticsEnabled;
    /**
     * Shadow width in pixels, set by setElevation. showAssistant, showLoading and onDownloadError
     * reuse it as padding so that the network badge and the white layer sit inside the shadow.
     */
    public static float assistantShadowRadius;
    public static RecyclerView languageRecycler;
    @SuppressLint("StaticFieldLeak")
    public static LanguageAdapter languageAdapter;
    @SuppressLint("StaticFieldLeak")
    public static ImageView noNetworkImage;
    @SuppressLint("StaticFieldLeak")
    public static MisariaTextView noInternetText;
    public static ConstraintLayout languageProgressBackground;
    public static LottieAnimationView languageProgress;
    @SuppressLint("StaticFieldLeak")
    public static MisariaTextView languageTitle;
    /**
     * Two opaque colours for the picker's background gradient, filled by setPickerBackground. Null
     * selects the white-to-black default in showLanguagePicker.
     */
    public static int[] pickerGradientColors;
    /**
     * Hex colour with a leading #, passed to LanguageAdapter for the selected item. When it is
     * empty, the color_card_border resource is used instead.
     */
    public static String highlightColor;
    @SuppressLint("StaticFieldLeak")
    public static AudioPlayer audioPlayer;
    @SuppressLint("StaticFieldLeak")
    public static MisariaAssistant instance;
    @SuppressLint("StaticFieldLeak")
    public static DataManager dataManager;
    /**
     * Every interaction entry for the screen in fetch order, before entries whose views cannot be
     * found are dropped; speakables holds what actually plays.
     */
    public static List<Speakable> speakChain;
    /**
     * Raw JSON of the last project config. showAssistant applies customizations only once this is
     * non-null.
     */
    public static String projectConfigJson;
    public static AppCompatActivity currentActivity;
    public static String androidId;
    /**
     * Random id set by generateRandomId each time onInit runs, and returned by getRandomId.
     */
    public static Long sessionId;
    @SuppressLint("StaticFieldLeak")
    public static ViewGroup contentView;
    /**
     * Background thread that rotates the no-network messages every two seconds. It is interrupted
     * when a new one starts or when the picker is dismissed.
     */
    public static Thread networkMessageThread;
    public static String screenInfo;
    /**
     * Nested map from language code to gender code to a raw audio resource, built in onInit and
     * played by onDownloadError after a failed download. The "en" entry serves as the fallback.
     */
    public static HashMap<String, HashMap<String, Integer>> selectLangAgainAudio;
    /**
     * Same language-then-gender shape as selectLangAgainAudio, played by fetchAndPlayInteraction
     * when the screen yields nothing to play. Gender keys are looked up in lower case.
     */
    public static HashMap<String, HashMap<String, Integer>> noScreenInteractionAudio;
    public static final String TAG = "com.misaria.sdk." + MisariaAssistant.class.getSimpleName();
    /**
     * Handler for the idle animation. clearIdleAnimation cancels its callbacks and later nulls it
     * on the main thread.
     */
    public static Handler idleHandler = null;
    public static AssistantListener assistantListener = null;
    public static AssistantCallback assistantCallback = null;
    public static InteractionListener interactionListener = null;
    public static TtsEngine ttsManager = null;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;
    public static InitListener initListener = null;
    /**
     * Playable speakables keyed by index. addSpeakable uses the map size as the next key, and
     * fetchAndPlayInteraction clears the map first, so keys run from 0 to n-1 with no gaps.
     * onSpeechDone relies on this to find the next item.
     */
    public static HashMap<Integer, Speakable> speakables = new HashMap<>();
    /**
     * The pointer currently on screen, if any. playAnimationFor creates a new one for each
     * speakable, and removeTargetAnimation or clearAllInstances removes it and nulls this field.
     */
    public static LottieAnimationView fingerAnim = null;
    public static LottieAnimationView speakAnim = null;
    public static LottieAnimationView loadingAnim = null;
    public static LottieAnimationView idleAnim = null;
    public static ConstraintLayout networkLayout = null;
    public static ConstraintLayout whiteLayer = null;
    /**
     * True once a language is chosen or its download completes; the click handler plays
     * interactions only while it is set.
     */
    public static boolean languageSet = false;
    /**
     * The picker dialog, built once by showLanguagePicker and reused until clearSDKReferences
     * nulls it. A Dialog belongs to the activity it was created with.
     */
    public static Dialog languageDialog = null;
    /**
     * Whether the current show uses the pop animation. When it is false, applyCustomizations makes
     * the assistant visible instead.
     */
    public static boolean animateShow = false;
    /**
     * True from onDownloadStarted until completion or error. While it is set, clicks only report
     * onAssistantClick(false), and setSpeakingLanguage skips starting a new sync.
     */
    public static boolean downloading = false;
    /** Whether the speaking language has audio data on the device; DataManager.syncLanguage sets it. */
    public static boolean audioReady = false;
    /**
     * Set when a 1.1 config asks for the assistant to be disabled; showAssistant then returns at
     * once.
     */
    public static boolean assistantDisabled = false;
    /**
     * Whether the idle animation is running. clearIdleAnimation cancels idleHandler callbacks only
     * while this is true.
     */
    public static boolean idleActive = false;
    //static variable to set if the language picker should be displayed on click of the assistant or just the voice message played
    public static boolean showLanguageSelector = true;
    /**
     * Gravity bits for the assistant inside the content FrameLayout; setAssistantGravity and
     * setAssistantLocation replace this value.
     */
    public static int assistantGravity = 49;
    /**
     * Voice gender code. It is lower-cased as the key into the audio maps and is passed to
     * AudioPlayer.configure; setGender can only change it to "M".
     */
    public static String assistantGender = "f";
    public static String analyticsKey = "YOUR_ANALYTICS_KEY";
    /**
     * When true, the network badge is shown over the assistant. setSpeakingLanguage and
     * downloadLanguage clear it, and onDownloadError sets it when no local records exist.
     */
    public static boolean offlineMode = false;
    /**
     * Screen state used to pick interactions when a request gives none. attachAssistant resets it
     * to null, and the value "removeAssistant" stops attachAssistant from showing the assistant.
     */
    public static String currentState = null;
    /**
     * Audio id given to picker items whose language has no entry in the gender audio map.
     */
    public static int defaultLanguageAudio = 1221;
    //static variable for storing the saved speaking language
    public static String selectedLanguage = "";
    /**
     * Chooses which of the dp sizes in getFingerSizePx the pointer uses.
     */
    public static MisariaFingerAnimSize fingerAnimSize = MisariaFingerAnimSize.MEDIUM;

    /**
     * A long press stops any playback and the idle animation, then opens the language picker when
     * the config allows it, even if a language is already set. Returning true consumes the event,
     * so the click listener does not also fire.
     */
    public static View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            clearAllInstances();
            if (idleHandler != null && getIdleRunnable() != null) {
                idleHandler.removeCallbacks(getIdleRunnable());
            }
            clearIdleAnimation();
            if (isShowLanguageSelector()) {
                if (currentActivity != null) {
                    showLanguagePicker(currentActivity);
                }
            }
            return true;
        }
    };

    /**
     * Picker title colour in #RRGGBB form. showLanguagePicker parses the three pairs, so the value
     * must keep exactly that shape.
     */
    public static String titleColor = "#FFFFFF";
    /**
     * Set when the config and metadata have arrived. Until then attachAssistant only stores the
     * margins, and syncAssistantData may start the meta syncs.
     */
    public static boolean assistantReady = false;
    /**
     * Prevents a second meta sync while one is in flight; onDataReceived clears it once ready, and
     * onSyncError clears it too.
     */
    public static boolean configDownloading = false;
    /**
     * Margins in dp saved by attachAssistant. applyMargins converts them to pixels, and
     * onDataReceived reuses them when it shows the assistant later.
     */
    public static int marginLeft = 0;
    public static int marginTop = 0;
    public static int marginBottom = 0;
    public static int marginRight = 0;
    /**
     * Pointer animation used for bulk screen interactions and for speakables that have no
     * animation of their own.
     */
    public static MisariaFingerAnim defaultFingerAnim = MisariaFingerAnim.ANIM_CLICK_NORMAL;
    /**
     * ONLINE waits for three data types and schedules network jobs. OFFLINE shows the assistant
     * after the first data arrives and syncs only project meta at start.
     */
    public static AssistantType assistantType = AssistantType.ONLINE;

    /**
     * Tap handler. A tap during playback acts as pause; otherwise it plays the screen's
     * interactions, or opens the picker when no language is set.
     */
    public static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (idleHandler != null && getIdleRunnable() != null) {
                idleHandler.removeCallbacks(getIdleRunnable());
            }
            clearIdleAnimation();

            // Playback is in progress: stop everything and record a pause, without starting
            // anything new.
            if (audioPlayer != null && AudioPlayer.isPlaying()) {
                clearAllInstances();
                Analytics.addAssistantPause(analyticsClient);
            } else {
                // Stops a player that is active but not playing, so it does not overlap the chain
                // that will replace audioPlayer.
                if (audioPlayer != null && audioPlayer.isActive()) {
                    audioPlayer.stop();
                }

                // While audio is downloading, the tap is only reported, with false, and nothing
                // plays.
                if (downloading && getContext() != null) {
                    if (assistantListener != null) {
                        assistantListener.onAssistantClick(false);
                    }
                } else {
                    if (assistantListener != null) {
                        assistantListener.onAssistantClick(true);
                    }

                    // Nothing plays while the network badge is visible, or before the layout has
                    // been found, because networkLayout is still null then.
                    if (networkLayout != null && networkLayout.getVisibility() != View.VISIBLE) {
                        if (isLanguageSet() && !TextUtils.isEmpty(getCurrentLanguage())) {
                            fetchAndPlayInteraction(getCurrentLanguage(), null);
                        } else if (isShowLanguageSelector()) {
                            if (currentActivity != null) {
                                showLanguagePicker(currentActivity);
                            }
                        }
                    }
                }
            }
        }
    };

    public static String fontPath = "fonts/noto_sans.ttf";

    /**
     * Job and scheduler from the most recent scheduleNetworkJob call.
     */
    public JobInfo jobInfo;
    public JobScheduler jobScheduler;
    /**
     * Aliases of this object, one for each callback interface, passed to the DataManager
     * constructor in onInit.
     */
    public SyncCallback dataListener = this;
    public DownloadStatusCallback networkListener = this;
    public LanguageCallback configListener = this;
    public InitCallback languageListener = this;
    /**
     * Distinct data types received so far; ONLINE readiness needs three of them.
     */
    public Set<DataManager.InitDataType> readyDataTypes = new HashSet<>();
    /**
     * Pointer sizes in dp, chosen by getFingerSizePx.
     */
    public int smallFingerSize = 50;
    public int mediumFingerSize = 80;
    public int largeFingerSize = 150;
    public AudioListener audioListener = this;

    /**
     * Stores the context and the init listener in static fields, so a later construction replaces
     * both for every caller.
     */
    public MisariaAssistant(Context context, InitListener initListener) {
        MisariaAssistant.appContext = context;
        SdkUtils.log('d', TAG, "" + MisariaAssistant.appContext.getPackageName());
        MisariaAssistant.initListener = initListener;
    }

    /**
     * Reports that the speakable with this index finished. It builds an InteractionEvent from the
     * target view's id, or from the stored view id string parsed by parseViewId, plus the
     * speakable's own state. An unknown index still triggers onSpeakComplete but sends no
     * interaction event.
     */
    public static void notifySpeechComplete(int speakableIndex) {
        try {
            Speakable speakable = speakables.get(speakableIndex);

            InteractionEvent interactionEvent = null;

            int viewId = 0;

            if (speakable != null) {
                if (speakable.getTargetView() != null) {
                    viewId = speakable.getTargetView().getId();
                } else if (!TextUtils.isEmpty(speakable.getViewId())) {
                    viewId = parseViewId(speakable.getViewId());
                }

                interactionEvent = new InteractionEvent(speakable.getIndex(), viewId, speakable.getState());
            }

            if (assistantCallback != null) {
                assistantCallback.onSpeakComplete();
            }

            if (interactionListener != null && interactionEvent != null) {
                interactionListener.onInteractionComplete(interactionEvent);
            }
        } catch (NumberFormatException nfe) {
            SdkUtils.log('e', TAG, "Error parsing view id");
        }
    }

    /**
     * Physical width of the default display in pixels, or 0 for a null context; showLanguagePicker
     * sizes the dialog from it.
     */
    public static int getScreenWidth(Context context) {
        if (context != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            return metrics.widthPixels;
        }

        return 0;
    }

    /**
     * Inflates the assistant into the current activity's content view if it is not already there,
     * then wires up its child views. The parent starts invisible and becomes visible either
     * through the pop animation when animate is true, or in applyCustomizations otherwise. Margins
     * are in dp and are taken in the order left, top, bottom, right.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static void showAssistant(int marginleft, int margintop, int marginbottom, int marginright, boolean animate) {
        if (assistantDisabled) {
            return;
        }
        if (currentActivity == null) {
            SdkUtils.log('e', TAG, "Activity not set. Show must be called with activity instance");
            return;
        }

        // Read later by applyCustomizations to decide whether it must make the parent visible
        // itself.
        animateShow = animate;

        contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);

        // The id check prevents a second inflation when showAssistant runs again on the same
        // screen, for example after onDataReceived; the existing assistantLayout is reused in that
        // case.
        if (contentView != null && contentView.findViewById(R.id.layout_assistant_parent) == null) {
            try {
                assistantLayout = currentActivity.getLayoutInflater().inflate(R.layout.layout_assist, contentView, true);
                SdkUtils.log('i', TAG, "assistant layout inflated");
            } catch (Exception exception) {
                SdkUtils.log('e', TAG, "Error inflating assistant layout");
                return;
            }
        }
        // assistantParent is nulled on pause, so it is looked up again for each new screen.
        if (assistantParent == null) {
            assistantParent = assistantLayout.findViewById(R.id.layout_assistant_parent);
        }

        assistantParent.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        assistantImage = assistantLayout.findViewById(R.id.img_assitant);

        if (assistantImage != null) {
            try {
                // Only the animated show sets margins here, converted from dp, so the pop starts
                // at the final spot; applyMargins later sets the stored margins again.
                if (animate) {
                    if (assistantParent != null && appContext != null) {
                        layoutParams.gravity = assistantGravity;

                        layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginleft, appContext.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margintop, appContext.getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginright, appContext.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginbottom, appContext.getResources().getDisplayMetrics()));

                        if (assistantParent != null) {
                            assistantParent.setLayoutParams(layoutParams);
                        }

                        if (assistantParent != null) {
                            // Posting waits until the new layout params take effect before the pop
                            // starts.
                            assistantParent.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        animateLayoutPop(assistantParent);
                                    } catch (Exception ex) {
                                        SdkUtils.log('e', TAG, "Error while setting margins to assistant");
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {
                SdkUtils.log('e', TAG, "Error while animating assistant with pop");
            }

            // These views are cached statically and looked up only while null, which is the case
            // after a pause clears them.
            if (speakAnim == null) {
                speakAnim = assistantLayout.findViewById(R.id.assist_speak_anim);
            }
            if (loadingAnim == null && assistantParent != null) {
                loadingAnim = assistantParent.findViewById(R.id.assistant_loading_anim);
            }
            // A repeat count of 99 keeps the loop running until onLoadingComplete cancels it.
            if (loadingAnim != null) {
                loadingAnim.setAnimation(R.raw.anim_language_screen_loading);
                loadingAnim.setRepeatCount(99);
            }
            // A download that began before this screen attached shows the loading ring straight
            // away.
            if (downloading) {
                showLoading();
            }

            whiteLayer = assistantLayout.findViewById(R.id.img_white_layer);

            networkLayout = assistantLayout.findViewById(R.id.img_assitant_network);

            // In offline mode without a picker, the badge is shown at once, padded by the shadow
            // radius so it sits inside the button's shadow.
            if (!showLanguageSelector && offlineMode && networkLayout != null) {
                networkLayout.setVisibility(View.VISIBLE);
                int viewPadding = (int) assistantShadowRadius;
                networkLayout.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                assistantImage.setForegroundGravity(Gravity.BOTTOM);

            if (assistantIconRes == 0) {
                assistantIconRes = android.R.drawable.ic_btn_speak_now;
            }

            if (speakAnimRes == 0) {
                speakAnimRes = R.raw.anim_waveform_blue;
            }

            assistantImage.setImageDrawable(currentActivity.getResources().getDrawable(assistantIconRes));
            // Both listeners are static, so every screen shares the same tap and long-press
            // behaviour.
            assistantImage.setOnClickListener(clickListener);
            assistantImage.setOnLongClickListener(longClickListener);

            if (speakAnim != null) {
                speakAnim.setAnimation(speakAnimRes);
                speakAnim.setRepeatCount(99);
                speakAnim.setVisibility(View.INVISIBLE);
            }

            // Customizations apply only once a config has arrived. Before that, onDataReceived
            // calls showAssistant again when the data is ready.
            if (projectConfigJson != null) {
                applyCustomizations(configVersion, projectConfigJson);
            }
        }
    }

    /**
     * Applies the stored project config JSON to the views found by showAssistant, choosing the
     * schema by exact float comparison. Version 1.0 reads every field without null checks, while
     * 1.1 checks each field and skips any that is absent or malformed. Any other version changes
     * nothing and does not call onAssistantAvailable. Both handled paths end by showing the parent
     * if no pop animation ran, requesting layout and calling onAssistantAvailable.
     */
    public static void applyCustomizations(float consumeVersion, String consumePId) {
        SdkUtils.log('i', TAG, "Applying default assistant customizations");
        if (consumeVersion == 1.0f) {
            SdkUtils.log('d', TAG, "assistant customization for V 1.0");

            ProjectConfigSchema projectConfigSchema = GsonInstrumentation.fromJson(new Gson(), consumePId, ProjectConfigSchema.class);

            setAnimationStyle(projectConfigSchema.getAssistantAnimation());

            String pBackground = projectConfigSchema.getLanguageScreenGradient();

            // The gradient is one or two hex colours without #, joined by a pipe. "AAAAAA|BBBBBB"
            // becomes setPickerBackground("#BBBBBB", "#AAAAAA"), so BBBBBB is the first colour and
            // is drawn at the bottom of the picker. A single colour is paired with white at the
            // bottom.
            String[] pGrad = pBackground.split("\\|");
            if (pGrad.length == 1) {
                setPickerBackground("#ffffff", "#" + pGrad[0]);
            } else if (pGrad.length == 2) {
                String color1 = "#" + pGrad[0];
                String color2 = "#" + pGrad[1];

                color1 = color1.replaceAll("\\s+", "");
                color2 = color2.replaceAll("\\s+", "");
                setPickerBackground(color2, color1);
            }

            setHighlightColor("#" + projectConfigSchema.getLanguageItemHighlightColor());
            String[] languges_2 = projectConfigSchema.getSupportedLanguages().split(",");
            setSupportedLanguages(languges_2);

            applyMargins();

            if (!animateShow) {
                if (assistantParent != null) {
                    assistantParent.setVisibility(View.VISIBLE);
                }
            }

            assistantLayout.requestLayout();

            if (assistantListener != null) {
                assistantListener.onAssistantAvailable();
            }
        } else if (consumeVersion == 1.1f) {
            SdkUtils.log('d', TAG, "assistant customization for V 1.1");

            ProjectConfigV1 projectConfigV1 = GsonInstrumentation.fromJson(new Gson(), consumePId, ProjectConfigV1.class);

            if (projectConfigV1 != null && projectConfigV1.getAssistantAnimation() != null) {
                setAnimationStyle(projectConfigV1.getAssistantAnimation());
            }

            if (projectConfigV1 != null && projectConfigV1.getShowLanguageSelector() != null) {
                showLanguageSelector = projectConfigV1.getShowLanguageSelector();
            }

            if (projectConfigV1 != null) {
                String pBackground = projectConfigV1.getLanguageScreenGradient();
                // Spaces are ignored in the check, and the full match needs two six-digit hex
                // parts, so "112233 | 445566" passes. The colours are then split from the raw
                // string and stripped of spaces.
                if (pBackground != null
                        && pBackground.replaceAll("\\s", "").matches("^([A-Fa-f0-9]{6})\\|([A-Fa-f0-9]{6})")) {
                    String[] pGrad = projectConfigV1.getLanguageScreenGradient().split("\\|");
                    if (pGrad.length == 1) {
                        setPickerBackground("#ffffff", "#" + pGrad[0]);
                    } else if (pGrad.length == 2) {
                        String color1 = "#" + pGrad[0];
                        String color2 = "#" + pGrad[1];

                        color1 = color1.replaceAll("\\s+", "");
                        color2 = color2.replaceAll("\\s+", "");
                        setPickerBackground(color2, color1);
                    }
                }
            }


            // Only a bare six-digit hex value is accepted. A value with a leading # does not
            // match, and the highlight stays unchanged.
            if (projectConfigV1 != null && projectConfigV1.getLanguageItemHighlightColor() != null) {
                if (projectConfigV1.getLanguageItemHighlightColor().matches("^([A-Fa-f0-9]{6})")) {
                    setHighlightColor("#" + projectConfigV1.getLanguageItemHighlightColor());
                }
            }

            if (projectConfigV1 != null && projectConfigV1.getSupportedLanguages() != null) {
                String[] languges_2 = projectConfigV1.getSupportedLanguages().split(",");
                setSupportedLanguages(languges_2);
            }

            if (projectConfigV1 != null && projectConfigV1.getAssistantGender() != null) {
                setGender(projectConfigV1.getAssistantGender());
            }

            // An exception from setAssistantLocation, raised when no content view is known yet, is
            // printed, and the rest of the config still applies.
            if (projectConfigV1 != null && projectConfigV1.getDefaultAssistantLocation() != null) {
                try {
                    setAssistantLocation(projectConfigV1.getDefaultAssistantLocation());
                } catch (MisariaAssistantException e) {
                    e.printStackTrace();
                }
            }
            // The elevation must be all digits; an empty, non-numeric or missing value falls back
            // to 10.
            if (projectConfigV1 != null && projectConfigV1.getAssistantElevation() != null) {
                try {
                    String assistantElevation = projectConfigV1.getAssistantElevation();
                    if (!TextUtils.isEmpty(assistantElevation) && assistantElevation.matches("\\d+")) {
                        setElevation(Integer.parseInt(projectConfigV1.getAssistantElevation()));
                    } else {
                        setElevation(10f);
                    }
                } catch (Exception e) {
                    setElevation(10f);
                }
            } else {
                setElevation(10f);
            }

            applyMargins();

            if (projectConfigV1 != null && projectConfigV1.getLanguageTitleColor() != null) {
                setTitleColor(projectConfigV1.getLanguageTitleColor());
            }

            // The size is "WxH" in dp, and the numeric elevation is added to both sides: "100x100"
            // with elevation "10" gives setAssistantSize(110, 110). Without a numeric elevation
            // the size is skipped. Parse errors and the exception from setAssistantSize both end
            // in the catch.
            try {
                if (projectConfigV1 != null && projectConfigV1.getAssistantSize() != null) {
                    if (projectConfigV1.getAssistantSize().toLowerCase().contains("x")) {
                        String[] asstSize = projectConfigV1.getAssistantSize().split("x");
                        String assistantElevation = projectConfigV1.getAssistantElevation();

                        if (!TextUtils.isEmpty(assistantElevation) && assistantElevation.matches("\\d+")) {
                            setAssistantSize(Integer.parseInt(asstSize[0])
                                    + Integer.parseInt(projectConfigV1.getAssistantElevation()), Integer
                                    .parseInt(asstSize[1])
                                    + Integer.parseInt(projectConfigV1.getAssistantElevation()));
                        }
                    }
                }
            } catch (Exception ex) {
                SdkUtils.log('e', TAG, "Invalid assistant size. Correct format is: widht x height (viz. 100x100)");
            }

            if (!animateShow) {
                if (assistantParent != null) {
                    assistantParent.setVisibility(View.VISIBLE);
                }
            }

            if (assistantLayout != null) {
                assistantLayout.requestLayout();
            }

            // Signals that the assistant is on screen and ready for setAssistantSize and similar
            // calls.
            if (assistantListener != null) {
                assistantListener.onAssistantAvailable();
            }
            SdkUtils.log('i', TAG, "Assistant displayed");
        }
    }

    /**
     * Rebuilds the layout params from the stored gravity and dp margins. The new params replace
     * any set earlier, including those from the animated show.
     */
    public static void applyMargins() {
        SdkUtils.log('i', TAG, "Applying margins for fine tuning assistant position");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = assistantGravity;

        layoutParams.setMargins(SdkUtils.dpToPx(marginLeft, appContext), SdkUtils.dpToPx(marginTop, appContext), SdkUtils.dpToPx(marginRight, appContext), SdkUtils.dpToPx(marginBottom, appContext));

        if (assistantParent != null) {
            assistantParent.setLayoutParams(layoutParams);
            assistantParent.requestLayout();
        }
    }

    /**
     * Returns a non-negative id below 10^12 by scaling a float in [0, 1); for example, 0.25 gives
     * 250000000000.
     */
    public static long generateRandomId() {
        return Math.round((new Random().nextFloat()) * Math.pow(10, 12));
    }

    /**
     * Builds a fresh map from language code to the no-network string resource on each call.
     * Languages not listed get no message in startNetworkMessages.
     */
    public static Map<String, Integer> getNoNetworkStrings() {
        return new HashMap<String, Integer>() {{
            put("en", R.string.cva_no_network_en);
            put("hi", R.string.cva_no_network_hi);
            put("te", R.string.cva_no_network_te);
            put("kn", R.string.cva_no_network_kn);
            put("bn", R.string.cva_no_network_bn);
            put("gu", R.string.cva_no_network_gu);
            put("pa", R.string.cva_no_network_pa);
            put("mr", R.string.cva_no_network_mr);
            put("ta", R.string.cva_no_network_ta);
            put("or", R.string.cva_no_network_or);
        }};
    }

    /**
     * Adds the singleton as an observer so that ON_PAUSE and ON_RESUME reach clearSDKReferences
     * and setSpeakChainForActivity. Nothing happens while no instance exists.
     */
    public static void registerLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null) {
            if (instance != null) {
                lifecycleOwner.getLifecycle().addObserver(instance);
            }
        }
    }

    /**
     * Parses two #RRGGBB strings into opaque colours for the picker gradient. Each string needs
     * hex pairs at positions 1 to 6, so "#1A2B3C" gives red 26, green 43 and blue 60, and a
     * shorter string throws. If either value is empty, the previous gradient stays as it was.
     */
    public static void setPickerBackground(String firstColor, String secondColor) {
        SdkUtils.log('i', TAG, "set language picker screen background: color 1: " + firstColor + ", Color 2: " + secondColor);

        if (!TextUtils.isEmpty(firstColor) && !TextUtils.isEmpty(secondColor)) {
            int rl1 = Integer.valueOf(firstColor.substring(1, 3), 16);
            int gl1 = Integer.valueOf(firstColor.substring(3, 5), 16);
            int bl1 = Integer.parseInt(firstColor.substring(5, 7), 16);


            int rl2 = Integer.valueOf(secondColor.substring(1, 3), 16);
            int gl2 = Integer.valueOf(secondColor.substring(3, 5), 16);
            int bl2 = Integer.parseInt(secondColor.substring(5, 7), 16);


            pickerGradientColors = new int[]{Color.argb(255, rl1, gl1, bl1), Color.argb(255, rl2, gl2, bl2)};
        }
    }

    /**
     * Assigns the next free index, equal to the current map size, and stores the speakable under
     * it; that index later becomes the utterance id.
     */
    public static void addSpeakable(Speakable speakable) {
        if (speakables != null) {
            int defaultIndex = speakables.size();

            speakable.setIndex(defaultIndex);

            speakables.put(defaultIndex, speakable);
        }
    }

    /**
     * Resolves the audio source for a speakable and starts a new AudioPlayer, which replaces the
     * static audioPlayer reference.
     */
    public static void playSpeakable(Speakable speakable) {
        Locale locale = new Locale(selectedLanguage, "IN");

        AudioPlayer.AudioType audioType = getAudioType(speakable);

        String audioSource = null;

        // LOCAL content is a file name whose part before the first dot names a raw resource.
        // "welcome.mp3" becomes "welcome", and that resource's id as a string is the source;
        // getIdentifier returns 0 for an unknown name.
        if (audioType == AudioPlayer.AudioType.LOCAL) {
            String fileName = speakable.getContent();
            int index = fileName.indexOf(".");
            String resourceName = null;

            if (index != -1) {
                resourceName = fileName.substring(0, index);
            }
            if (appContext != null) {
                String packageName = appContext.getPackageName();

                audioSource = String.valueOf(appContext.getResources().getIdentifier(resourceName, "raw", packageName));
            }
        } else {
            audioSource = speakable.getContent();
        }

        // The speakable index, as a string, is the utterance id. onSpeechStart, onSpeechDone and
        // onSpeechError parse it back to look the speakable up again.
        audioPlayer = new AudioPlayer(audioType, audioSource, Integer.toString(speakable.getIndex()), selectedLanguage, MisariaAssistant.getInstance(), appContext);


        audioPlayer.play();
    }

    /**
     * Maps the speakable's type string, matched case-sensitively, to an AudioType; any other value
     * gives null.
     */
    public static AudioPlayer.AudioType getAudioType(Speakable speakable) {
        switch (speakable.getType()) {
            case "LOCAL":
                return AudioPlayer.AudioType.LOCAL;
            case "TTS":
                return AudioPlayer.AudioType.TTS;
            case "REMOTE":
                return AudioPlayer.AudioType.REMOTE;
            default:
                return null;
        }
    }

    public static void setInteractionListener(InteractionListener interactionListener) {
        MisariaAssistant.interactionListener = interactionListener;
    }

    /**
     * Reads the bundled misaria_cva_config.json asset as UTF-8. Returns null when there is no
     * context or the read fails.
     */
    public static String readConfigJson() {
        String json = null;
        try {
            if (appContext != null) {
                InputStream is = appContext.getAssets().open("misaria_cva_config.json");
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            SdkUtils.log('e', "Assistant error", "Error reading assistant config from json");
            return null;
        }

        return json;
    }

    /**
     * Plays the interaction tied to a view and a state on request. A null request or an empty
     * state throws. Anything already playing is stopped first, and nothing new plays until a
     * language is set, or when the view id is null.
     */
    public static void requestInteraction(ViewInteraction viewInteraction) throws MisariaAssistantException {
        if (viewInteraction == null) {
            throw new MisariaAssistantException("Interaction request cannot be null");
        }
        if (TextUtils.isEmpty(viewInteraction.getState())) {
            throw new MisariaAssistantException("State set for interaction request cannot be null or empty");
        }

        clearAllInstances();

        if (languageSet && viewInteraction.getViewId() != null) {
            fetchAndPlayInteraction(selectedLanguage, viewInteraction);
        }
    }

    /**
     * Walks up the parent chain until it reaches a ViewGroup and returns it. A null argument fails
     * the instanceof test, and the getParent call then throws inside the try, so the result is
     * null.
     */
    public static ViewGroup getViewGroupParent(ViewParent viewParent) {
        if (viewParent instanceof ViewGroup) {
            return (ViewGroup) viewParent;
        } else {
            try {
                viewParent.getParent();
            } catch (Exception ex) {
                SdkUtils.log('e', TAG, "Assistant could not find parent view");
                return null;
            }
            return getViewGroupParent(viewParent.getParent());
        }
    }

    /**
     * Selects the speaking language from the picker or the app. It resets offline mode and
     * auto-speak, saves the code, and starts its data sync unless a download is already running.
     * Null or empty only clears languageSet and leaves the saved value untouched.
     */
    public static void setSpeakingLanguage(String value) {
        SdkUtils.log('d', TAG, "Assistant speaking language set to : " + value);

        if (value != null && !TextUtils.isEmpty(value)) {
            Analytics.addOnLanguageSelectAction(analyticsClient, value);
            offlineMode = false;
            // With autoSpeak false, onStatusChanged will not auto-play after this download, and
            // onDownloadError reports onLanguageNotSet instead of playing audio.
            autoSpeak = false;
            languageSet = true;

            selectedLanguage = value;

            if (appContext != null) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                sharedPreferences.edit().putString("assistant_lang", selectedLanguage).apply();
            }

            if (AudioPlayer.isInitialized()) {
                SdkUtils.log('d', TAG, "initialized for language: " + value);
            } else {
                SdkUtils.log('e', TAG, "not initialized for language: " + value);
            }

            // While a download is running, the new code is saved but not synced; syncAssistantData
            // later downloads selectedLanguage.
            if (dataManager != null) {
                if (!TextUtils.isEmpty(selectedLanguage)) {
                    if (!downloading) {
                        dataManager.syncLanguage(value);
                    }
                }
            }
        } else {
            languageSet = false;
        }
    }

    public static String getActivityName() {
        if (currentActivity != null) {
            return currentActivity.getClass().getSimpleName();
        } else {
            return null;
        }
    }

    /**
     * Only the network badge is hidden; the button itself stays on screen.
     */
    public static void hideAssistant() {
        if (networkLayout != null) {
            networkLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the idle animation. Pending idle callbacks are dropped immediately when idle is
     * active. The view changes and the nulling of idleHandler are posted to the main looper, so
     * background callbacks can call this method.
     */
    public static void clearIdleAnimation() {
        SdkUtils.log('d', "Assistant idle", "Cleared assistant idle animation");
        if (idleActive) {
            if (idleHandler != null) {
                idleActive = false;
                idleHandler.removeCallbacksAndMessages(null);
            }
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (idleAnim != null) {
                    idleAnim.cancelAnimation();
                    idleAnim.clearAnimation();
                    idleAnim.setVisibility(View.INVISIBLE);
                    idleHandler = null;
                } else {
                    SdkUtils.log('d', "Assistant idle", "Idle animation already cleared");
                }
            }
        });
    }

    /**
     * Shows the language picker over the given activity. The dialog is created once and reused,
     * while its listeners, views, adapter, colours and list are rebuilt on every call. Item audio
     * is set to an English voice in the assistant's gender before the list loads.
     */
    public static void showLanguagePicker(Activity activity) {
        SdkUtils.log('d', TAG, "Assistant language picker shown");

        AudioPlayer.configure("en", "IN", assistantGender);


        if (languageDialog == null) {
            languageDialog = new Dialog(activity, R.style.DialogNoTitle);

            try {
                languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                languageDialog.setCancelable(true);
                languageDialog.setCanceledOnTouchOutside(false);
                languageDialog.setContentView(R.layout.layout_language_picker);

                if (languageDialog.getWindow() != null) {
                    languageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    SdkUtils.log('d', TAG, "problem while setting flag to dialog");
                }
                languageDialog.getWindow().setDimAmount(0.5f);

                // Sizes the window to 98% of the screen width and 90% of the height, dividing by
                // 100 first as integers: a 1080 by 2340 screen gives 10*98 = 980 by 23*90 = 2070
                // pixels.
                languageDialog.getWindow().setLayout(((getScreenWidth(activity) / 100) * 98), ((getScreenHeight(activity) / 100) * 90));

                languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            } catch (WindowManager.BadTokenException wte) {
                SdkUtils.log('e', TAG, "Error while showing language screen");
                return;
            }
        }
        // Cancelling a Dialog also dismisses it, so this listener runs after cancels as well. It
        // is the one that stops the idle task and the no-network message thread.
        languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (languageProgressBackground != null) {
                    languageProgressBackground.setVisibility(View.GONE);
                }

                if (audioPlayer != null) {
                    audioPlayer.stop();
                }

                if (idleHandler != null && idleRunnable != null) {
                    idleHandler.removeCallbacks(idleRunnable);
                }

                if (idleHandler != null) {
                    idleHandler.removeCallbacksAndMessages(null);
                }

                if (networkMessageThread != null) {
                    networkMessageThread.interrupt();
                }

                clearIdleAnimation();
            }
        });
        // Runs on cancel before the dismiss listener, hiding the progress view and stopping audio.
        languageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (languageProgressBackground != null) {
                    languageProgressBackground.setVisibility(View.GONE);
                }

                if (audioPlayer != null) {
                    audioPlayer.stop();
                }

                clearIdleAnimation();
            }
        });

        languageRecycler = languageDialog.findViewById(R.id.rv_language);
        languageTitle = languageDialog.findViewById(R.id.tv_select_lang_title);

        noNetworkImage = languageDialog.findViewById(R.id.img_no_network);
        noInternetText = languageDialog.findViewById(R.id.textview_no_internet);
        languageProgress = languageDialog.findViewById(R.id.langugage_screen_progress);
        languageProgress.setRepeatCount(99);
        languageProgressBackground = languageDialog.findViewById(R.id.langugage_screen_progress_background);

        if (languageProgressBackground != null) {
            languageProgressBackground.setOnClickListener(null);
        }

        // titleColor must be in #RRGGBB form; each pair becomes one channel of an opaque colour.
        int rh = Integer.valueOf(titleColor.substring(1, 3), 16);
        int gh = Integer.valueOf(titleColor.substring(3, 5), 16);
        int bh = Integer.parseInt(titleColor.substring(5, 7), 16);

        if (languageTitle != null) {
            languageTitle.setTextColor(Color.argb(255, rh, gh, bh));
        }

        ImageView closeButton = languageDialog.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (languageDialog != null) {
                    languageDialog.dismiss();
                }
            }
        });


        if (languageRecycler != null) {
            languageRecycler.setVisibility(View.VISIBLE);
        }

        // Without a configured highlight, the colour resource is formatted as eight hex digits and
        // its two alpha digits are removed: 0xFF112233 becomes "#FF112233" and then "#112233".
        if (TextUtils.isEmpty(highlightColor)) {
            String colorHex = "#" + String.format("%1$02X", Integer.valueOf(ContextCompat.getColor(currentActivity, R.color.color_card_border)));

            StringBuilder colorHexBuilder = new StringBuilder(colorHex);
            colorHexBuilder.deleteCharAt(1);
            colorHexBuilder.deleteCharAt(1);

            String selectColor = colorHexBuilder.toString();
            languageAdapter = new LanguageAdapter(languageDialog, analyticsClient, currentActivity, instance, selectColor, languageProgress, languageProgressBackground);
        } else {
            languageAdapter = new LanguageAdapter(languageDialog, analyticsClient, currentActivity, instance, highlightColor, languageProgress, languageProgressBackground);
        }

        if (languageRecycler != null) {
            // Two-column grid; loadLanguageList fills the adapter asynchronously.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(currentActivity, 2);
            languageRecycler.setLayoutManager(layoutManager);
            languageRecycler.setAdapter(languageAdapter);

            loadLanguageList();
        }

        ConstraintLayout clMainBg = languageDialog.findViewById(R.id.cl_main);
        GradientDrawable gradientDrawable;
        // Configured colours run from bottom to top; the default is white at the top, fading to
        // black.
        if (pickerGradientColors != null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, pickerGradientColors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setGradientRadius(300);
        } else {
            int rh4 = 255, gh4 = 255, bh4 = 255;
            int rl4 = 0, gl4 = 0, bl4 = 0;


            int[] colors = {Color.argb(255, rh4, gh4, bh4), Color.argb(255, rl4, gl4, bl4)};

            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setGradientRadius(300);
            gradientDrawable.setCornerRadius(0);
        }

        clMainBg.setBackground(gradientDrawable);

        // Connectivity is checked only when the dialog newly appears. When offline, rotating
        // no-network messages take the title's place.
        if (languageDialog != null && !languageDialog.isShowing()) {
            languageDialog.show();

            if (ConnectivityReceiver.isConnected(appContext) && languageTitle != null && noInternetText != null && noNetworkImage != null) {
                languageTitle.setVisibility(View.VISIBLE);
                noInternetText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
            } else {
                startNetworkMessages();
            }
        }
    }

    public static String getCurrentState() {
        return currentState;
    }

    public static boolean setLanguageSet(boolean languageSet) {
        MisariaAssistant.languageSet = languageSet;
        return languageSet;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static boolean isLanguageSet() {
        return languageSet;
    }

    /**
     * Stores the gravity first, so it applies to later shows even when this throws because no
     * content view is known. It then updates the parent's layout params if the layout is present;
     * margins are not carried over to the new params.
     */
    public static void setAssistantGravity(int gravity) throws MisariaAssistantException {
        assistantGravity = gravity;

        if (contentView == null) {
            throw new MisariaAssistantException("Assistant not available, Make sure assistant available while calling this function");
        }

        ConstraintLayout parentLayout = contentView.findViewById(R.id.layout_assistant_parent);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = assistantGravity;

        if (parentLayout != null) {
            parentLayout.setLayoutParams(layoutParams);
            parentLayout.requestLayout();
        }
    }

    /**
     * Builds gravity bits from tokens found anywhere in the value, so "ASSISTANT_BOTTOM
     * ASSISTANT_END" gives BOTTOM | END. Null or empty gives 0. Throws from setAssistantGravity
     * when no content view is known.
     */
    @SuppressLint("RtlHardcoded")
    public static void setAssistantLocation(String value) throws MisariaAssistantException {
        int assistantGravity = 0;

        if (value != null && !TextUtils.isEmpty(value)) {

            if (value.contains("ASSISTANT_END")) {
                assistantGravity = Gravity.END;
            }

            if (value.contains("ASSISTANT_START")) {
                assistantGravity |= Gravity.START;
            }

            if (value.contains("ASSISTANT_LEFT")) {
                assistantGravity |= Gravity.LEFT;
            }

            if (value.contains("ASSISTANT_RIGHT")) {
                assistantGravity |= Gravity.RIGHT;
            }

            if (value.contains("ASSISTANT_TOP")) {
                assistantGravity |= Gravity.TOP;
            }

            if (value.contains("ASSISTANT_BOTTOM")) {
                assistantGravity |= Gravity.BOTTOM;
            }

            if (value.contains("ASSISTANT_CENTER_HORIZONTAL")) {
                assistantGravity |= Gravity.CENTER_HORIZONTAL;
            }

            if (value.contains("ASSISTANT_CENTER_VERTICAL")) {
                assistantGravity |= Gravity.CENTER_VERTICAL;
            }

            // Any value containing ASSISTANT_CENTER, including the _HORIZONTAL and _VERTICAL
            // tokens, reaches these two checks, so each of those tokens ends up setting both
            // centre bits.
            if (value.contains("ASSISTANT_CENTER")) {
                assistantGravity |= Gravity.CENTER_HORIZONTAL;
            }

            if (value.contains("ASSISTANT_CENTER")) {
                assistantGravity |= Gravity.CENTER_VERTICAL;
            }
        }

        setAssistantGravity(assistantGravity);
    }

    /**
     * Sets the button size in dp and makes the loading ring 22% larger on each side, truncated to
     * whole dp: 50 gives 50 + 11 = 61. Throws unless showAssistant has found both the image and
     * the loading animation.
     */
    public static void setAssistantSize(int aWidth, int aHeight) throws MisariaAssistantException {
        if (assistantImage == null || loadingAnim == null) {
            throw new MisariaAssistantException("Assistant not available, Make sure assistant is added to the screen and you are using this function in assistantAvailable callback");
        }

        SdkUtils.log('i', TAG, "Setting assistant size to : width :" + aWidth + " height: " + aHeight);

        assistantImage.getLayoutParams().height = SdkUtils.dpToPx(aHeight, appContext);
        assistantImage.getLayoutParams().width = SdkUtils.dpToPx(aWidth, appContext);

        assistantImage.requestLayout();

        loadingAnim.getLayoutParams().height = SdkUtils.dpToPx(aHeight + (int) (aHeight * 0.22), appContext);
        loadingAnim.getLayoutParams().width = SdkUtils.dpToPx(aWidth + (int) (aWidth * 0.22), appContext);

        loadingAnim.requestLayout();

        // For widths up to 60, the badge becomes 60% of the given numbers, used directly as pixels
        // without dp conversion: 50 by 50 gives 30 by 30 px.
        if (aWidth <= 60) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) (aWidth * 0.6), (int) (aHeight * 0.6));

            if (networkLayout != null) {
                networkLayout.setLayoutParams(layoutParams);
                networkLayout.requestLayout();
            }
        }
    }

    public static boolean isAssistantReady() {
        return assistantReady;
    }

    public static AssistantType getAssistantType() {
        return assistantType;
    }

    /**
     * Parses a view id with Long.decode, so "16", "0x10" and "#10" all give 16, then keeps the low
     * 32 bits. Any failure, including null, gives 0.
     */
    public static int parseViewId(String viewId) {
        int parsedViewId = 0;
        try {
            parsedViewId = Long.decode(viewId).intValue();
        } catch (Exception e) {
            SdkUtils.log('d', TAG, "incorrect view id");
            parsedViewId = 0;
        }

        return parsedViewId;
    }

    /**
     * Maps styles 1 to 4 to waveform and glow animations; any other number uses the same red
     * waveform as 4. The visible animation view is updated at once if it exists.
     */
    public static void setAnimationStyle(int aStyle) {
        SdkUtils.log('d', TAG, "anim = " + aStyle);
        switch (aStyle) {
            case 1: {
                speakAnimRes = R.raw.anim_waveform_blue;
                break;
            }

            case 2: {
                speakAnimRes = R.raw.anim_glow_orange;
                break;
            }

            case 3: {
                speakAnimRes = R.raw.anim_waveform_dark_blue;
                break;
            }

            case 4: {
                speakAnimRes = R.raw.anim_waveform_red;
                break;
            }

            default: {
                speakAnimRes = R.raw.anim_waveform_red;
                break;
            }
        }
        if (speakAnim != null) {
            speakAnim.setAnimation(speakAnimRes);
        }
    }

    /**
     * Switches the voice to male only for "m" or "M". Any other value, including "f", leaves the
     * current gender as it is.
     */
    public static void setGender(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            if (gender.length() > 0) {
                if (gender.equalsIgnoreCase("m") || gender.equalsIgnoreCase("M")) {
                    assistantGender = "M";
                }
            }
        }
    }

    public static void setFingerSize(MisariaFingerAnimSize size) {
        if (size != null) {
            fingerAnimSize = size;
        }
    }

    /**
     * Hides the loading ring and the white layer on the UI thread; does nothing without a current
     * activity.
     */
    public static void onLoadingComplete() {
        SdkUtils.log('d', TAG, "Assistant loading complete");
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnim != null && whiteLayer != null) {
                        loadingAnim.cancelAnimation();
                        loadingAnim.setVisibility(View.INVISIBLE);
                        whiteLayer.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shows the loading ring on the UI thread, sized 22% larger than the button's layout params,
     * which are already in pixels: a 200 px button gives a 244 px ring.
     */
    public static void showLoading() {
        SdkUtils.log('d', TAG, "Assistant loading started");
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loadingAnim != null && assistantImage != null) {

                        int bheight = assistantImage.getLayoutParams().height;
                        int bwidth = assistantImage.getLayoutParams().width;

                        loadingAnim.getLayoutParams().height = bheight + (int) (bheight * 0.22);
                        loadingAnim.getLayoutParams().width = bwidth + (int) (bwidth * 0.22);

                        loadingAnim.requestLayout();

                        loadingAnim.playAnimation();

                        loadingAnim.setVisibility(View.VISIBLE);
                        if (whiteLayer != null) {
                            // The white layer is inset by the shadow radius so that it covers only
                            // the button face.
                            int pvalue = (int) assistantShadowRadius;
                            whiteLayer.setPadding(pvalue, pvalue, pvalue, pvalue);

                            whiteLayer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    public static MisariaTextView getNoInternetText() {
        return noInternetText;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Creates the singleton on the first call with a non-null context and starts audio and
     * analytics setup. Later calls, and calls after onCreate has set the instance, do nothing. The
     * rest of the setup happens in onInit.
     */
    @SuppressLint("CheckResult")
    public static void initialize(Context context, InitListener initialized) {
        if (instance == null) {
            if (context != null) {
                MisariaAssistant assistant = instance = new MisariaAssistant(context, initialized);

                if (ttsManager == null) {
                    AudioPlayer.init(appContext, assistant);
                } else {
                    ttsManager = TtsEngine.create();
                }
                SdkUtils.log('i', TAG, "Misaria Assistant initialization started");

                // Created with the static analyticsKey; every Analytics call in this class
                // receives this client.
                analyticsClient = AnalyticsClient.create(context, analyticsKey);
            }
        }
    }

    /**
     * Fills the picker with no-network messages for each locally known language that has a
     * translation, shows the first one at once, and starts a thread that cycles through them every
     * two seconds. Acts only while the picker is showing and a DataManager exists.
     */
    @SuppressLint("CheckResult")
    public static void startNetworkMessages() {
        if (languageDialog != null && languageDialog.isShowing()) {
            final Map<String, Integer> errormap = getNoNetworkStrings();

            final List<String> msgs = new ArrayList<>();
            // A one-element array lets the lambdas and the thread share a counter they can change.
            // It wraps at the message count, so with three messages it goes 0, 1, 2, 0.
            final int[] msgCount = {0};

            if (dataManager != null) {
                dataManager.getLocalLanguageMeta().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(languageMetaList -> {

                    if (languageMetaList != null) {
                        List<String> langcodes = new ArrayList<>();
                        for (LanguageMeta lang : languageMetaList) {
                            langcodes.add(lang.getLanguageCode());
                        }
                        for (String lc : langcodes) {
                            if (errormap.containsKey(lc)) {
                                try {
                                    String errorText = null;
                                    if (errormap.get(lc) != null && appContext != null) {
                                        Integer errorTextId = null;
                                        try {
                                            errorTextId = errormap.get(lc);
                                            if (errorTextId != null) {
                                                errorText = appContext.getResources().getString(errorTextId);
                                            }
                                        } catch (Exception ex) {
                                            SdkUtils.log('e', TAG, "error while searching string resource");
                                        }
                                    }

                                    if (!TextUtils.isEmpty(errorText)) {
                                        msgs.add(errorText);
                                    }
                                } catch (Exception ex) {
                                    SdkUtils.log('e', TAG, "error adding text for error message");
                                }
                            }
                        }

                        // The first message shows immediately, replacing the title and hiding the
                        // progress view. The list is then reloaded so its items reflect offline
                        // availability.
                        if (currentActivity != null && languageDialog != null && languageDialog.isShowing()) {
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (noNetworkImage != null && languageProgressBackground != null && languageTitle != null && noInternetText != null
                                            && !msgs.isEmpty()) {
                                        languageTitle.setVisibility(View.GONE);
                                        noNetworkImage.setVisibility(View.VISIBLE);
                                        noInternetText.setText(msgs.get(msgCount[0]));
                                        msgCount[0]++;
                                        msgCount[0] = (msgCount[0] % msgs.size());
                                        noInternetText.setVisibility(View.VISIBLE);
                                        languageTitle.setVisibility(View.GONE);
                                        languageProgress.cancelAnimation();
                                        languageProgressBackground.setVisibility(View.GONE);
                                        languageProgress.setVisibility(View.GONE);
                                        loadLanguageList();
                                    }
                                }
                            });
                        }

                        // Only one rotation thread runs at a time; the old one is interrupted
                        // before the new one starts.
                        if (networkMessageThread != null) {
                            networkMessageThread.interrupt();
                        }
                        networkMessageThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Interrupting makes sleep throw, and the catch then ends the
                                    // thread. Each tick posts the text change to the UI thread.
                                    while (!isInterrupted()) {
                                        Thread.sleep(2000);
                                        if (currentActivity != null) {
                                            currentActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (msgs.isEmpty()) {
                                                        return;
                                                    }

                                                    if (getNoInternetText() != null) {
                                                        getNoInternetText().setText(msgs.get(msgCount[0]));
                                                        msgCount[0]++;
                                                        msgCount[0] = msgCount[0] % msgs.size();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    SdkUtils.log('e', TAG, "Error transmitting network update to language screen");
                                }
                            }
                        };

                        networkMessageThread.start();
                    }
                });
            }
        }
    }

    /**
     * Plays a picker item's raw audio by resource id, tagged with the adapter's audioId so that
     * the speech callbacks route back to the adapter. Skipped while the adapter is busy or when
     * the id is null.
     */
    public static void playLocalAudio(Integer Remote) {
        if (Remote != null) {
            if (languageAdapter != null) {
                if (!languageAdapter.busy) {
                    audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(Remote), languageAdapter.audioId, "en", MisariaAssistant.getInstance(), appContext);
                    audioPlayer.play();
                }
            }
        }
    }

    /**
     * Starts a data sync for the code, clears offline mode and hides the network badge on the UI
     * thread. Without a DataManager it only logs.
     */
    public static void downloadLanguage(String languageCode) {
        if (!TextUtils.isEmpty(languageCode)) {
            SdkUtils.log('d', TAG, "Downloading data for language : " + languageCode);

            if (dataManager != null) {
                dataManager.syncLanguage(languageCode);
                offlineMode = false;

                if (currentActivity != null && noNetworkImage != null) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (networkLayout != null) {
                                networkLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                SdkUtils.log('d', TAG, "Error while downloading data for language : " + languageCode);
            }
        }
    }

    /**
     * Online, every item is shown. Offline with no locally stored languages, the list is hidden;
     * otherwise items are shown with their local availability.
     */
    public static void handleLanguageList(List<LanguageItem> languageMetaList, List<String> availableLanguages) {
        if (ConnectivityReceiver.isConnected(appContext)) {
            if (languageMetaList != null) {
                showLanguageList(languageMetaList);
            }
        } else {
            if (CommonUtils.checkNullorEmpty(availableLanguages)) {
                if (languageRecycler != null) {
                    languageRecycler.setVisibility(View.INVISIBLE);
                    return;
                }
            }

            if (languageMetaList != null) {
                showLanguageList(languageMetaList);
            }
        }
    }

    /**
     * Marks every item available when connected. A non-empty list sets the picker title from the
     * first item's title and hands the list to the adapter; an empty one hides the assistant.
     */
    public static void showLanguageList(List<LanguageItem> languageMetaList) {
        for (LanguageItem language : languageMetaList) {
            if (ConnectivityReceiver.isConnected(appContext)) {
                language.setAvailable(true);
            }
        }
        if (languageMetaList.size() > 0) {
            setLanguageTitle(languageMetaList.get(0).getTitle());
            if (languageAdapter != null) {
                languageAdapter.setLanguages(languageMetaList);
            }
        } else {
            SdkUtils.log('e', TAG, "Error retrieving language meta data");
            if (assistantParent != null) {
                assistantParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds 2 dp of extra line spacing with a 0.8 multiplier before setting the text; does nothing
     * without the title view or a context.
     */
    public static void setLanguageTitle(String title) {
        if (languageTitle != null) {
            if (appContext != null) {
                languageTitle.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, appContext.getResources().getDisplayMetrics()), 0.8f);
                languageTitle.setText(title);
            }
        }
    }

    public static void setHighlightColor(String color) {
        SdkUtils.log('i', TAG, "set language item highlight color : color : " + color);
        highlightColor = color;
    }

    /**
     * Accepts exactly six hex digits without #, so "1A2B3C" becomes "#1A2B3C"; any other value
     * keeps the current title colour.
     */
    public static void setTitleColor(String color) {
        SdkUtils.log('i', TAG, "set language screen title color: color : " + color);
        if (!TextUtils.isEmpty(color) && color.matches("^([A-Fa-f0-9]{6})")) {
            titleColor = "#" + color;
        }
    }

    public static void setSupportedLanguages(String[] languages) {}

    /**
     * Height counterpart of getScreenWidth, in pixels, or 0 for a null context.
     */
    public static int getScreenHeight(Context context) {
        if (context != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            return metrics.heightPixels;
        }

        return 0;
    }

    /**
     * Builds the picker's language items from local data with two nested queries that run on an IO
     * thread and are observed on the main thread, then passes the items to handleLanguageList.
     * Requires dataManager to be set.
     */
    @SuppressLint("CheckResult")
    public static void loadLanguageList() {
        dataManager.getLocalLanguages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(languageVersions -> {

            final List<String> availableLanguages = new ArrayList<>();
            for (LocalLanguage lv : languageVersions) {
                // Local keys are per-language version keys, so stripping the prefix that
                // VersionKeys.forLanguage("") produces leaves the language code.
                availableLanguages.add(lv.getKey().substring(VersionKeys.forLanguage("").length()));
            }

            dataManager.getLocalLanguageMeta().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(languageMetaList -> {

                final Map<String, Integer> territoryMap_Male = new HashMap<String, Integer>() {{
                    put("en", R.raw.english_male);
                    put("hi", R.raw.hindi_male);
                    put("te", R.raw.telugu_male);
                    put("kn", R.raw.kannada_male);
                    put("bn", R.raw.bengali_male);
                    put("gu", R.raw.gujarati_male);
                    put("pa", R.raw.punjabi_male);
                    put("mr", R.raw.marathi_male);
                    put("ta", R.raw.tamil_male);
                    put("ml", R.raw.malayalam_male);
                }};

                final Map<String, Integer> territoryMap_Female = new HashMap<String, Integer>() {{
                    put("en", R.raw.english_female);
                    put("hi", R.raw.hindi_female);
                    put("te", R.raw.telugu_female);
                    put("kn", R.raw.kannada_female);
                    put("bn", R.raw.bengali_female);
                    put("gu", R.raw.gujarati_female);
                    put("pa", R.raw.punjabi_female);
                    put("mr", R.raw.marathi_female);
                    put("ta", R.raw.tamil_female);
                    put("ml", R.raw.malayalam_female);
                    put("or", R.raw.odiya_female);
                }};

                // Gender "m" in any case selects the male clips; every other value selects the
                // female clips, which also include a code the male map lacks.
                final Map<String, Integer> territoryMap = assistantGender.equalsIgnoreCase("m") ? territoryMap_Male : territoryMap_Female;

                List<LanguageItem> msgs = new ArrayList<>();
                if (languageMetaList != null) {
                    for (int i = 0; i < languageMetaList.size(); i++) {
                        LanguageMeta languageMeta = languageMetaList.get(i);

                        Locale locale = new Locale(languageMeta.getLanguageCode());

                        // TTS languages are listed only when AudioPlayer.isLanguageAvailable
                        // accepts their locale; languages of other types are always listed.
                        if (languageMeta.getType().equals("TTS")) {
                            if (AudioPlayer.isLanguageAvailable(locale)) {
                                boolean isAvailableInLocalDB = availableLanguages.contains(languageMeta.getLanguageCode());

                                // Each item carries an intro clip from the gender map, or
                                // defaultLanguageAudio for codes the map lacks, plus whether the
                                // language is stored locally.
                                if (territoryMap.get(languageMeta.getLanguageCode()) != null) {
                                    try {
                                        int msg = territoryMap.get(languageMeta.getLanguageCode());
                                        msgs.add(new LanguageItem(languageMeta.getName(), languageMeta.getLanguageCode(), languageMeta.getNativeName(), msg, isAvailableInLocalDB));
                                    } catch (Exception ex) {
                                        SdkUtils.log('e', TAG, "problem while adding error audio message");
                                    }
                                } else {
                                    msgs.add(new LanguageItem(languageMeta.getName(), languageMeta.getLanguageCode(), languageMeta.getNativeName(), defaultLanguageAudio, isAvailableInLocalDB));
                                }
                            }
                        } else {
                            boolean isAvailableInLocalDB = availableLanguages.contains(languageMeta.getLanguageCode());
                            if (territoryMap.get(languageMeta.getLanguageCode()) != null) {
                                try {
                                    int msg = territoryMap.get(languageMeta.getLanguageCode());
                                    msgs.add(new LanguageItem(languageMeta.getName(), languageMeta.getLanguageCode(), languageMeta.getNativeName(), msg, isAvailableInLocalDB));
                                } catch (Exception ex) {
                                    SdkUtils.log('e', TAG, "problem while adding error audio message");
                                }
                            } else {
                                msgs.add(new LanguageItem(languageMeta.getName(), languageMeta.getLanguageCode(), languageMeta.getNativeName(), defaultLanguageAudio, isAvailableInLocalDB));
                            }
                        }
                    }
                }

                handleLanguageList(msgs, availableLanguages);
            });
        });
    }

    /**
     * Turns an elevation into a shadow and an inset. The inset is the elevation minus 4 in dp, or
     * 6 dp at zero, so 10 and 0 both give 6 dp, about 12 px at density 2. The speaking animation
     * gets that inset as margins and the button a matching shadow radius. Needs the button to
     * exist and Lollipop or later.
     */
    public static void setElevation(float elevationValue) {
        SdkUtils.log('i', TAG, "Setting elevation to assistant image : " + elevationValue);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (appContext != null) {
                assistantImage.setShadowEnable(true);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                int margins = 0;
                if (elevationValue == 0) {
                    margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, appContext.getResources().getDisplayMetrics());
                } else {
                    margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevationValue - 4, appContext.getResources().getDisplayMetrics());
                }

                layoutParams.setMargins(margins, margins, margins, margins);

                try {
                    if (speakAnim != null) {
                        speakAnim.setLayoutParams(layoutParams);
                    }
                } catch (Exception ex) {
                    SdkUtils.log('e', TAG, "Error setting margins to assistant parent");
                }

                assistantImage.setShadowRadius(margins);

                // Kept for later padding of the network badge and the white layer.
                assistantShadowRadius = margins;

                if (assistantParent != null) {
                    assistantParent.requestLayout();
                }
            }
        }
    }

    /**
     * Classifies a point against the view's half width and half height, using integer halves. Both
     * lower quadrants give EXTREME_BOTTOM, and a point exactly on either midline gives CENTER. In
     * a 1000 by 2000 view, (600, 1500) is EXTREME_BOTTOM and (500, 100) is CENTER.
     */
    public ViewPositionInWindow getPositionInWindow(View view, float px, float py) {
        int height = view.getHeight();
        int width = view.getWidth();

        if (px < (width / 2) && py < (height / 2)) {
            return ViewPositionInWindow.TOP_LEFT;
        } else if (px > (width / 2) && py < (height / 2)) {
            return ViewPositionInWindow.TOP_RIGHT;
        } else if (px < (width / 2) && py > (height / 2)) {
            return ViewPositionInWindow.EXTREME_BOTTOM;
        } else if (px > (width / 2) && py > (height / 2)) {
            return ViewPositionInWindow.EXTREME_BOTTOM;
        } else {
            return ViewPositionInWindow.CENTER;
        }
    }

    /**
     * Loads interactions for the current activity's simple class name, a state and a language,
     * turns them into speakables and starts the first one. Entries are fetched on an IO thread and
     * handled on the main thread. When nothing can be played, a fallback clip for the language and
     * gender plays with utterance id "0".
     */
    @SuppressLint("CheckResult")
    public static void fetchAndPlayInteraction(String language, Interaction interaction) {
        autoSpeak = false;

        // Clearing first makes this chain's speakable indexes start at 0.
        speakables.clear();
        if (currentActivity != null && dataManager != null) {
            String screenName = currentActivity.getClass().getSimpleName();

            // A StateInteraction or ViewInteraction overrides the stored screen state for this
            // lookup.
            String defaultState = currentState;
            if (interaction instanceof StateInteraction) {
                defaultState = ((StateInteraction) interaction).getState();
            } else if (interaction instanceof ViewInteraction) {
                defaultState = ((ViewInteraction) interaction).getState();
            }

            SdkUtils.log('d', TAG, "fetching interaction in language : " + language + " for Screen: " + screenName + " for state:" + defaultState);

            Maybe<List<InteractionResponse.InteractionItem>> singles = dataManager.getLocalAssistantEntries(screenName, defaultState, language);

            // A new list for each fetch; it is filled only for requests without a ViewInteraction.
            speakChain = new ArrayList<>();
            singles.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(msgs -> {

                if (!msgs.isEmpty()) {
                    // A ViewInteraction plays only the first entry returned. View id -1 means no
                    // target. Otherwise the view is searched for in the request's parent view or,
                    // without one, in the activity, and the entry is dropped when the view is not
                    // found.
                    if (interaction != null && !(interaction instanceof StateInteraction)) {
                        if (interaction instanceof ViewInteraction) {
                            ViewInteraction viewInteraction = (ViewInteraction) interaction;

                            if (viewInteraction.getViewId() == -1) {
                                InteractionResponse.InteractionItem msg = msgs.get(0);
                                Speakable speakable = new Speakable("-1", msg.getType(), msg.getContent());
                                if (viewInteraction.getAnimation() != null) {
                                    speakable.setAnimation(viewInteraction.getAnimation());
                                }
                                speakable.setViewType(Speakable.VIEW_TYPE.NO_VIEW);
                                addSpeakable(speakable);
                            } else {
                                InteractionResponse.InteractionItem msg = msgs.get(0);

                                Speakable speakable = new Speakable(msg.getViewId(), msg.getType(), msg.getContent());
                                speakable.setParentView(viewInteraction.getParentView());

                                if (viewInteraction.getAnimation() != null) {
                                    speakable.setAnimation(viewInteraction.getAnimation());
                                }

                                if (viewInteraction != null && viewInteraction.getParentView() != null) {
                                    View animationTargetView = viewInteraction.getParentView().findViewById(viewInteraction.getViewId());
                                    if (animationTargetView != null) {
                                        speakable.setTargetView(animationTargetView);
                                        speakable.setState(viewInteraction.getState());
                                        speakable.setViewType(Speakable.VIEW_TYPE.VIEW_ANDROID_ID);
                                        addSpeakable(speakable);
                                    }
                                } else {
                                    if (currentActivity != null && viewInteraction.getViewId() != null) {
                                        View animationTargetView = currentActivity.findViewById(viewInteraction.getViewId());
                                        if (animationTargetView != null) {
                                            speakable.setTargetView(animationTargetView);
                                            speakable.setState(viewInteraction.getState());
                                            speakable.setViewType(Speakable.VIEW_TYPE.VIEW_ANDROID_ID);
                                            addSpeakable(speakable);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a view request, every entry gets the default pointer animation
                        // and is sorted by its view id. "-1" plays without a pointer, ids starting
                        // with x carry coordinates, and any other id must resolve to a view in the
                        // activity or the entry is dropped.
                        for (int i = 0; i < msgs.size(); i++) {
                            InteractionResponse.InteractionItem msg = msgs.get(i);
                            Speakable speakable = new Speakable(msg.getViewId(), msg.getType(), msg.getContent());

                            if (defaultFingerAnim != null) {
                                speakable.setAnimation(defaultFingerAnim);
                            }

                            speakChain.add(speakable);
                        }

                        for (int i = 0; i < speakChain.size(); i++) {
                            Speakable speakable = speakChain.get(i);
                            if (speakable.getViewId().equals("-1")) {
                                speakable.setViewType(Speakable.VIEW_TYPE.NO_VIEW);
                                addSpeakable(speakable);
                            } else if (speakable.getViewId().toLowerCase().startsWith("x")) {
                                speakable.setViewType(Speakable.VIEW_TYPE.VIEW_XY_COORDINATES);
                                addSpeakable(speakable);
                            } else {
                                int viewId = parseViewId(speakable.getViewId());
                                View animationTargetView = null;
                                if (currentActivity != null) {
                                    animationTargetView = currentActivity.findViewById(viewId);
                                }

                                if (animationTargetView != null) {
                                    speakable.setTargetView(animationTargetView);
                                    speakable.setViewType(Speakable.VIEW_TYPE.VIEW_ANDROID_ID);
                                    addSpeakable(speakable);
                                }
                            }
                        }
                    }
                }
                // The speaking animation starts both when a chain exists and before the fallback
                // clip.
                if (speakables != null && !speakables.isEmpty()) {

                    Analytics.addAssistantPlay(analyticsClient);

                    if (speakAnim != null && assistantParent != null) {
                        speakAnim.setVisibility(View.VISIBLE);
                        speakAnim.setRepeatCount(99);
                        speakAnim.setAnimation(speakAnimRes);
                        speakAnim.playAnimation();
                        assistantParent.requestLayout();
                    }

                    playSpeakable(speakables.get(0));
                } else {
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                    }

                    if (speakAnim != null && assistantParent != null) {
                        speakAnim.setVisibility(View.VISIBLE);
                        speakAnim.setRepeatCount(99);
                        speakAnim.setAnimation(speakAnimRes);
                        speakAnim.playAnimation();
                        assistantParent.requestLayout();
                    } else {
                        SdkUtils.log('e', TAG, "Error displaying assistant speak anim");
                    }

                    Analytics.addAssistantSINotDefined(analyticsClient);

                    // The fallback clip is looked up by lower-cased language, then gender. An
                    // unknown language uses English, and a failure to open the resource for the
                    // selected language also falls back to English.
                    if (languageSet) {
                        if (noScreenInteractionAudio != null) {
                            if (appContext != null) {
                                if (noScreenInteractionAudio.containsKey(selectedLanguage.toLowerCase())) {
                                    try {
                                        // openRawResourceFd is called here only to check that the
                                        // resource opens; a missing id throws into the English
                                        // fallback.
                                        appContext.getResources().openRawResourceFd(noScreenInteractionAudio.get(selectedLanguage.toLowerCase()).get(assistantGender.toLowerCase()));
                                        audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(noScreenInteractionAudio.get(selectedLanguage.toLowerCase()).get(assistantGender.toLowerCase())), "0", selectedLanguage, MisariaAssistant.getInstance(), appContext);
                                    } catch (Exception ex) {
                                        audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(noScreenInteractionAudio.get("en").get(assistantGender.toLowerCase())), "0", selectedLanguage, MisariaAssistant.getInstance(), appContext);
                                    }
                                } else {
                                    audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(noScreenInteractionAudio.get("en").get(assistantGender.toLowerCase())), "0", selectedLanguage, MisariaAssistant.getInstance(), appContext);
                                }

                                audioPlayer.play();
                            }
                        }
                    }
                }
            }, throwable -> SdkUtils.log('e', TAG, "error while fetching screen interaction for screen"));
            return;
        }
        SdkUtils.log('e', TAG, "Activity instance is null while getting activity name");
    }

    /**
     * Returns sessionId, which is null until onInit runs.
     */
    public static Long getRandomId() {
        return sessionId;
    }

    /**
     * Scales the view from nothing to full size around its centre over 800 ms and makes it visible
     * at once.
     */
    public static void animateLayoutPop(ConstraintLayout view) {
        AnimationSet s = new AnimationSet(true);
        ScaleAnimation anim =
                new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(false);
        anim.setDuration(800);
        s.addAnimation(anim);
        if (view != null) {
            view.startAnimation(s);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static String getCurrentLanguage() {
        return selectedLanguage;
    }

    public static boolean isShowLanguageSelector() {
        return showLanguageSelector;
    }

    public static LottieAnimationView getFingerAnim() {
        return fingerAnim;
    }

    public static LottieAnimationView setFingerAnim(LottieAnimationView anim) {
        fingerAnim = anim;
        return anim;
    }

    public static ViewGroup findViewGroup(ViewParent viewParent) {
        return getViewGroupParent(viewParent);
    }

    /**
     * Hides the speaking animation on the UI thread and stops the player; onSpeechDone calls it
     * after the last speakable.
     */
    public final void stopSpeakAnimation() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (speakAnim != null) {
                        speakAnim.cancelAnimation();
                        speakAnim.clearAnimation();
                        speakAnim.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        SdkUtils.log('i', TAG, "Misaria Assistant animation stops");
    }

    public static void clearSpeakables() {
        if (speakables != null) {
            speakables.clear();
        }
    }

    /**
     * Sets the language during a download flow. Unlike setSpeakingLanguage, it keeps the given
     * autoSpeak, configures the voice straight away, always syncs and does not save the choice.
     */
    public static void setLanguageFromDownload(String language, boolean autoSpeak) {
        SdkUtils.log('d', TAG, "Assistant speaking language set to : " + language);

        if (language != null && !TextUtils.isEmpty(language)) {
            MisariaAssistant.autoSpeak = autoSpeak;
            languageSet = true;
            selectedLanguage = language;

            // With a gender known, the voice is set by language, the IN region and gender;
            // otherwise it is set by language alone.
            if (!TextUtils.isEmpty(assistantGender)) {
                AudioPlayer.configure(language, "IN", assistantGender);
            } else {
                AudioPlayer.setVoice(language);
            }


            if (AudioPlayer.isInitialized()) {
                SdkUtils.log('d', TAG, "initialized for language:" + language);
            } else {
                SdkUtils.log('e', TAG, "not initialized for language:" + language);
            }

            if (dataManager != null) {
                dataManager.syncLanguage(language);
            }
        } else {
            languageSet = false;
        }
    }

    /**
     * Stops playback and clears the pointer, the speaking animation and the idle animation, but
     * only while audio is playing; when nothing is playing, this does nothing.
     */
    public static void clearAllInstances() {
        if (audioPlayer != null && AudioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkUtils.log('i', "Assistant ", "Cleared all instances for screen");

                        if (MisariaAssistant.getFingerAnim() != null) {
                            MisariaAssistant.getFingerAnim().cancelAnimation();
                            MisariaAssistant.getFingerAnim().clearAnimation();

                            ViewGroup fingerAnimRemover = findViewGroup(MisariaAssistant.getFingerAnim().getParent());

                            if (fingerAnimRemover != null) {
                                fingerAnimRemover.removeView(MisariaAssistant.getFingerAnim());
                            }

                            setFingerAnim(null);
                        }

                        if (speakAnim != null) {
                            speakAnim.cancelAnimation();
                            speakAnim.clearAnimation();
                            speakAnim.setVisibility(View.INVISIBLE);
                        }

                        clearIdleAnimation();
                    }
                });
            }
        }
    }

    /**
     * Marks a download in progress, so clicks and setSpeakingLanguage hold back, and shows the
     * loading ring.
     */
    @Override
    public void onDownloadStarted() {
        SdkUtils.log('d', TAG, "Assistant audio download start");

        downloading = true;

        showLoading();
    }

    @Override
    public void onAudioDownloadProgress(int status) {

    }

    @Override
    public void onSyncStarted() {
        SdkUtils.log('d', TAG, "Network connection: init");
    }

    /**
     * Handles a failed language download. It resets the language flags, hides the loading ring and
     * shows no-network messages if the picker is open. With autoSpeak it reports the failure and,
     * when online, plays a clip in the selected language with an English fallback; otherwise it
     * reports onLanguageNotSet. Without a picker it then checks local records to decide on offline
     * mode; with a picker it clears the selection.
     */
    @Override
    public void onDownloadError(int status) {
        languageSet = false;
        downloading = false;

        onLoadingComplete();

        startNetworkMessages();

        if (autoSpeak) {
            if (assistantCallback != null) {
                assistantCallback.onDownloadFailed();
            }
            if (interactionListener != null) {
                interactionListener.onLanguageDownloadFailed();
            }

            if (appContext != null && NetworkUtil.getConnectivityStatus(appContext) != 0) {
                try {
                    if (speakAnim != null && assistantParent != null) {
                        speakAnim.setVisibility(View.VISIBLE);
                        speakAnim.setRepeatCount(99);
                        speakAnim.setAnimation(speakAnimRes);
                        speakAnim.playAnimation();
                        assistantParent.requestLayout();
                    }
                } catch (Exception ex) {
                    SdkUtils.log('e', "Assistant error", "Error while showing assistant speak animation");
                }

                clearSpeakables();

                // The clip comes from the selected language and gender; a null anywhere in that
                // lookup falls back to the English clip.
                if (selectLangAgainAudio != null && selectLangAgainAudio.containsKey(selectedLanguage.toLowerCase())) {
                    try {
                        int audioResId = selectLangAgainAudio.get(selectedLanguage.toLowerCase()).get(assistantGender.toLowerCase());

                        appContext.getResources().openRawResourceFd(audioResId);
                        audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(selectLangAgainAudio.get(selectedLanguage.toLowerCase()).get(assistantGender.toLowerCase())), "0", selectedLanguage, MisariaAssistant.getInstance(), appContext);

                    } catch (NullPointerException ne) {
                        audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(selectLangAgainAudio.get("en").get(assistantGender.toLowerCase())), "0", selectedLanguage, MisariaAssistant.getInstance(), appContext);
                    }
                } else {
                    // When the selected language has no entry, the English clip in the same gender
                    // plays.
                    audioPlayer = new AudioPlayer(AudioPlayer.AudioType.LOCAL, String.valueOf(selectLangAgainAudio.get("en").get(assistantGender.toLowerCase())), "0", selectedLanguage, MisariaAssistant.getInstance(), appContext);
                }

                audioPlayer.play();
            }
        } else {
            if (assistantListener != null) {
                assistantListener.onLanguageNotSet();
            }
        }

        SdkUtils.log('e', TAG, "Assistant audio download error");

        // With no picker available, a language with zero local records, or an error reading the
        // count, switches to offline mode and shows the badge; stored records keep the language
        // usable.
        if (!showLanguageSelector) {
            if (currentActivity != null) {
                if (dataManager != null) {
                    dataManager.getLocalRecordCount(selectedLanguage).subscribeOn(Schedulers.newThread()).subscribe(new MaybeObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            if (integer == 0) {
                                setOfflineMode(true);
                                if (currentActivity != null) {
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (networkLayout != null) {
                                                int bvalue = (int) assistantShadowRadius;
                                                networkLayout.setPadding(bvalue, bvalue, bvalue, bvalue);

                                                networkLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            } else {
                                setLanguageSet(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            setOfflineMode(true);
                            if (currentActivity != null) {
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (networkLayout != null) {
                                            int bvalue = (int) assistantShadowRadius;
                                            networkLayout.setPadding(bvalue, bvalue, bvalue, bvalue);

                                            networkLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onComplete() {
                            // status is the value passed to onDownloadError; 404 also forces offline
                            // mode.
                            if (status == 404) {
                                if (networkLayout != null) {
                                    int bvalue = (int) assistantShadowRadius;
                                    networkLayout.setPadding(bvalue, bvalue, bvalue, bvalue);

                                    networkLayout.setVisibility(View.VISIBLE);
                                }
                                setOfflineMode(true);
                            }
                        }
                    });
                }
            }
        }

        // With a picker available, the selection is cleared so that the next tap opens the picker.
        if (showLanguageSelector) {
            setSpeakingLanguage(null);
        }
    }

    /**
     * Handles a playback error. Picker item audio only tells the adapter that it ended. For chain
     * audio, the callbacks receive the speakable's event, and the chain then continues as if the
     * item had finished, without the completion notice.
     */
    @Override
    public void onSpeechError(String source, Exception e) {

        if (languageAdapter != null && source.equalsIgnoreCase(languageAdapter.audioId)) {
            languageAdapter.onItemAudioFinished();
        } else {
            SdkUtils.log('e', TAG, "Assistant speech error : \n" + e.getLocalizedMessage());
            if (assistantCallback != null) {
                assistantCallback.onSpeakError();
            }

            if (speakables != null) {
                int speakableIndex;
                try {
                    speakableIndex = parseIntegerIndex(source);
                } catch (Exception ex) {
                    SdkUtils.log('e', TAG, "Chain speakable does not have an integer index.");
                    throw ex;
                }

                notifyError(speakableIndex, e);
            }

            // Passing false skips onSpeakComplete and the completion event, but the next speakable
            // still plays.
            onSpeechDone(source, false);
        }
    }

    /**
     * Clears the idle animation, then routes picker item audio to the adapter and chain audio to
     * the chain handler, marked as completed.
     */
    @Override
    public void onSpeechDone(String source) {
        clearIdleAnimation();

        if (languageAdapter != null && source != null && source.equalsIgnoreCase(languageAdapter.audioId)) {
            languageAdapter.onItemAudioFinished();
        } else {
            SdkUtils.log('d', TAG, "Assistant speech stopped");
            onSpeechDone(source, true);
        }
    }

    /**
     * Clearing the flag lets syncAssistantData start the meta syncs again.
     */
    @Override
    public void onSyncError(Throwable e) {
        SdkUtils.log('d', TAG, "Network connection: error");
        configDownloading = false;
    }

    @Override
    public void onLocalLanguagesReceived(List<LocalLanguage> language) {
        language.size();
    }

    @Override
    public void onSyncCompleted() {
        SdkUtils.log('d', TAG, "Network connection: finished");
    }

    /**
     * Builds the event the same way as notifySpeechComplete, but uses the assistant's currentState
     * as the state and calls onInteractionError with the error.
     */
    public static void notifyError(int speakableIndex, Exception error) {
        Speakable speakable = speakables.get(speakableIndex);

        InteractionEvent interactionEvent = null;

        int viewId = 0;

        if (speakable != null) {
            if (speakable.getTargetView() != null) {
                viewId = speakable.getTargetView().getId();
            } else if (!TextUtils.isEmpty(speakable.getViewId())) {
                viewId = parseViewId(speakable.getViewId());
            }

            interactionEvent = new InteractionEvent(speakable.getIndex(), viewId, currentState);
        }

        if (assistantCallback != null) {
            assistantCallback.onSpeakError();
        }

        if (interactionListener != null && interactionEvent != null) {
            interactionListener.onInteractionError(interactionEvent, error);
        }
    }

    /**
     * When this class serves as the app's Application, this makes that object the singleton, and
     * initialize then creates nothing.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Sets the flag and returns it.
     */
    public static boolean setOfflineMode(boolean isOffline) {
        offlineMode = isOffline;
        return isOffline;
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * Binds the assistant to an activity. The activity must be an AppCompatActivity, and must also
     * be castable to LifecycleOwner for lifecycle registration, otherwise the casts throw ClassCastException.
     * State and speakables are reset for each screen.
     */
    public static void attachAssistant(Activity activity, int ml, int mt, int mr, int mb, AssistantListener listener, AssistantCallback callback) {
        currentActivity = (AppCompatActivity) activity;
        assistantListener = listener;
        assistantCallback = callback;

        currentState = null;

        clearSpeakables();

        Analytics.addAssistantShowAction(analyticsClient);
        // Saved in dp for the showAssistant calls that onDataReceived makes later.
        marginLeft = ml;
        marginRight = mr;
        marginTop = mt;
        marginBottom = mb;
        idleActive = false;
        // Before the config is ready nothing is shown here. onDataReceived shows the assistant
        // later, using these stored margins.
        if (assistantReady) {
            // currentState was reset just above, so the null branch is the one that shows the
            // assistant here.
            String state = getCurrentState();

            if (state == null) {
                showAssistant(ml, mt, mb, mr, false);
            } else {
                if (state.equalsIgnoreCase("removeAssistant")) {
                    SdkUtils.log('d', TAG, "Assistant is removed");
                } else {
                    showAssistant(ml, mt, mb, mr, false);
                }
            }
        }

        // Registration makes the ON_PAUSE cleanup and the ON_RESUME sync run for this activity.
        registerLifecycle((LifecycleOwner) activity);
    }

    /**
     * Places the pointer at a dp position inside the content view, scaled by density: (10, 20) at
     * density 3 lands at (30, 60) px. Needs fingerAnim created by playAnimationFor and a current
     * activity.
     */
    public void showAtPosition(Integer x, Integer y) {
        getViewTop(contentView);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float density = 1;

        try {
            density = getDensity();
        } catch (MisariaAssistantException e) {
            SdkUtils.log('e', TAG, e.getMessage());
            return;
        }

        int supposedSizeInDp = getFingerSizePx();

        layoutParams.height = layoutParams.width = (int) (supposedSizeInDp * density);

        float x1 = x * density;
        float y1 = y * density;


        fingerAnim.setLayoutParams(layoutParams);

        fingerAnim.setX(x1);
        fingerAnim.setY(y1);

        contentView.requestLayout();
        contentView.addView(fingerAnim);

        fingerAnim.playAnimation();
    }

    /**
     * Starts the project, language and screen interaction meta syncs unless the config is ready or
     * already downloading, then syncs the saved language and closes the picker if it is open.
     */
    public static void syncAssistantData() {
        if (dataManager != null) {
            if (!assistantReady && !configDownloading) {
                dataManager.syncProjectMeta(appContext);
                dataManager.syncLanguageMeta();
                dataManager.syncScreenInteractionMeta();
            }

            // A saved language is requested whether or not the config is ready.
            if (!TextUtils.isEmpty(selectedLanguage)) {
                downloadLanguage(selectedLanguage);
            }
        }
        if (languageDialog != null) {
            if (languageDialog.isShowing()) {
                languageDialog.dismiss();
            }
        }
    }

    public static Runnable getIdleRunnable() {
        return idleRunnable;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Returns the singleton, logging an error when none exists yet; callers get null in that case.
     */
    public static MisariaAssistant getInstance() {
        if (instance == null) {
            SdkUtils.log('e', TAG, "Misaria Assistant is not Initialized. Call MisariaAssistant.initialize()");
        }

        return instance;
    }

    /**
     * Parses an utterance id. Any failure, including null, logs and returns 0, so a non-numeric id
     * maps to the first speakable.
     */
    public final Integer parseIntegerIndex(String intString) {
        try {
            return Integer.parseInt(intString);
        } catch (Exception ex) {
            SdkUtils.log('e', TAG, "Error converting string to integer");
            return 0;
        }
    }

    /**
     * Pointer animation kinds, each turned into a raw resource by SdkUtils.getAnimationRes.
     */
    public enum MisariaFingerAnim {
        ANIM_CLICK_NORMAL,
        ANIM_HOVER_NORMAL,
        ANIM_CLICK_BRIGHT,
        ANIM_HOVER_BRIGHT,
        ANIM_SWIPE_LEFT_NORMAL,
        ANIM_SWIPE_RIGHT_NORMAL
    }

    public enum MisariaFingerAnimSize {
        SMALL, MEDIUM, LARGE
    }

    /**
     * Quadrant results returned by getPositionInWindow.
     */
    public enum ViewPositionInWindow {
        CENTER, TOP_LEFT, TOP_RIGHT, EXTREME_BOTTOM
    }

    /**
     * Operating mode read by onInit, onDataReceived and the resume hook.
     */
    public enum AssistantType {
        OFFLINE, ONLINE
    }

    /**
     * Scans the running services for one whose class name matches; returns true when none matches
     * or there is no context.
     */
    public boolean isServiceNotRunning(Class<?> serviceClass) {
        if (appContext == null) {
            return true;
        }
        ActivityManager manager = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Schedules a one-off job for NetworkSchedulerService on any network, due within 500 ms. It
     * uses job id 0, so a new schedule replaces a pending one. Devices that reject the job only
     * log.
     */
    public final void scheduleNetworkJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (appContext != null) {
                try {
                    jobInfo = new JobInfo.Builder(0, new ComponentName(appContext, NetworkSchedulerService.class))
                            .setMinimumLatency(500)
                            .setOverrideDeadline(500)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();

                    jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobInfo);
                } catch (IllegalArgumentException e) {
                    SdkUtils.log('e', TAG, "Exception while starting network monitoring service, Device not supported.");
                }
            }
        }
    }

    /**
     * Places the pointer on a view using screen coordinates. Near the right edge it is shifted so
     * its right side lines up with the target's, plus 20 px; elsewhere it starts a quarter of the
     * way in. With a 220 px pointer, a 200-wide target at x 900 on a 1080 screen gives 900 - 20 +
     * 20 = 900, and at x 100 it gives 150.
     */
    public void showAtView(View targetView) {

        int[] coordinates = new int[2];

        int topAllowed = getViewTop(contentView);

        targetView.getLocationOnScreen(coordinates);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float density = 1;

        try {
            density = getDensity();
        } catch (MisariaAssistantException e) {
            SdkUtils.log('e', TAG, e.getMessage());
            return;
        }

        int supposedSizeInDp = getFingerSizePx();

        layoutParams.height = layoutParams.width = (int) (supposedSizeInDp * density);

        float x = 0;

        if (coordinates[0] + targetView.getWidth() >= getScreenWidthPx()) {
            x = coordinates[0] - (layoutParams.width - targetView.getWidth()) + 20;
        } else {
            x = coordinates[0] + (targetView.getWidth() / 4f);
        }

        // Subtracting the content view's top turns screen y into content coordinates, and the
        // extra 20 px lifts the pointer slightly.
        float y = coordinates[1] - topAllowed - 20;


        fingerAnim.setLayoutParams(layoutParams);

        fingerAnim.setX(x);
        fingerAnim.setY(y);

        contentView.requestLayout();
        contentView.addView(fingerAnim);

        fingerAnim.playAnimation();
    }

    /**
     * Returns a size in dp, not pixels (50, 80 or 150), and callers multiply it by density, so
     * MEDIUM at density 2.75 becomes 220 px.
     */
    public int getFingerSizePx() {
        return fingerAnimSize == MisariaFingerAnimSize.SMALL ? smallFingerSize : fingerAnimSize == MisariaFingerAnimSize.LARGE ? largeFingerSize : mediumFingerSize;
    }

    /**
     * Returns the activity's display density. Throws when no activity is attached, which makes the
     * pointer placement methods log and return.
     */
    public float getDensity() throws MisariaAssistantException {
        if (currentActivity != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float density = currentActivity.getResources().getDisplayMetrics().density;

            return density;
        } else {
            throw new MisariaAssistantException("Error while checking display size, Activity is cleared or not available");
        }
    }

    /**
     * Top of the view on screen, or 0 for null.
     */
    public int getViewTop(View view) {
        int top = 0;
        if (view != null) {
            int[] coordinates = new int[2];
            view.getLocationOnScreen(coordinates);
            top = coordinates[1];
        }
        return top;
    }

    /**
     * Returns true when the view exists and its direct parent is not a RecyclerView; null, a
     * RecyclerView parent or an exception all give false.
     */
    public boolean isViewOutsideRecycler(View targetView) {
        boolean r = false;
        if (targetView != null) {
            try {
                if (targetView.getRootView() != null && targetView.getParent() instanceof RecyclerView) {
                    r = false;
                } else {
                    r = true;
                }
            } catch (Exception ex) {
                SdkUtils.log('e', TAG, "Error while identifying rootView");
                r = false;
            }
        }
        return r;
    }

    /**
     * Screen width in pixels from the activity's resources, or 0 with no activity.
     */
    public int getScreenWidthPx() {
        if (currentActivity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float screenWidth = currentActivity.getResources().getDisplayMetrics().widthPixels;

            return (int) screenWidth;
        }
        return 0;
    }

    /**
     * Places the pointer inside a given parent view, next to the anchor, using window coordinates.
     * The horizontal rule matches showAtView but is checked against the parent's width. In the
     * parent's lower half, an anchor that reaches the parent's bottom flips the pointer upside
     * down and moves it up. The pointer is then added to the parent, which must be a ViewGroup.
     */
    public void showRelativeTo(View anchorView, View tView) {

        int[] coordinates = new int[2];

        int topAllowed = getViewTop(contentView);

        anchorView.getLocationOnScreen(coordinates);

        float density = 1;

        try {
            density = getDensity();
        } catch (MisariaAssistantException e) {
            SdkUtils.log('e', TAG, e.getMessage());
            return;
        }

        int supposedSizeInDp = getFingerSizePx();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.height = layoutParams.width = (int) (supposedSizeInDp * density);

        float x = 0;
        float y = 0;

        // Window coordinates replace the screen coordinates read earlier, and both x and y below
        // use them.
        anchorView.getLocationInWindow(coordinates);

        y = coordinates[1] - topAllowed;

        if (coordinates[0] + anchorView.getWidth() >= tView.getWidth()) {
            x = coordinates[0] - (layoutParams.width - anchorView.getWidth()) + 20;
        } else {
            x = coordinates[0] + (anchorView.getWidth() / 4f);
        }

        int loc[] = new int[2];

        tView.getLocationOnScreen(loc);

        final int topySourceMargin = loc[1];
        final int anchorLocation[] = new int[2];

        anchorView.getLocationOnScreen(anchorLocation);

        ViewPositionInWindow positionInWindow = getPositionInWindow(tView, coordinates[0], coordinates[1]);

        // The upward move is the pointer height divided by density, so 220 px at density 2.75
        // moves the pointer up by 80.
        if (positionInWindow == ViewPositionInWindow.EXTREME_BOTTOM) {
            if (anchorLocation[1] + anchorView.getHeight() >= (topySourceMargin + tView.getHeight() - topAllowed)) {
                y = y - (layoutParams.height / density);
                fingerAnim.setRotation(180);
            }
        }

        fingerAnim.setLayoutParams(layoutParams);

        fingerAnim.setX(x);
        fingerAnim.setY(y);

        tView.requestLayout();

        ((ViewGroup) tView).addView(fingerAnim);

        fingerAnim.playAnimation();
    }

    /**
     * Removes the current pointer on the UI thread, from the current speakable's parent view
     * unless that parent is a RecyclerView, and from the content view, then nulls it. Returns
     * false only for a null target; the target is not used otherwise.
     */
    public final boolean removeTargetAnimation(View targetView) {
        if (targetView == null) {
            SdkUtils.log('e', TAG, "No target view specified from which to remove animation");
            return false;
        } else {
            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fingerAnim != null && contentView != null) {
                            fingerAnim.cancelAnimation();
                            fingerAnim.clearAnimation();

                            Speakable speakable = null;

                            if (speakables != null && speakables.get(currentSpeakableIndex) != null) {
                                speakable = speakables.get(currentSpeakableIndex);
                            }
                            if (speakable != null) {
                                if (speakable.getParentView() != null && !(speakable.getParentView() instanceof RecyclerView)) {
                                    ((ViewGroup) speakable.getParentView()).removeView(fingerAnim);
                                }
                            }

                            if (contentView != null) {
                                contentView.removeView(fingerAnim);
                            }

                            fingerAnim = null;

                            SdkUtils.log('d', TAG, "assistant animation finished");
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Creates a fresh pointer for a speakable and places it, removing any previous pointer first.
     * Coordinate speakables target the content view; others need a target view, and without one
     * nothing happens.
     */
    public final void playAnimationFor(Speakable speakable) {
        MisariaFingerAnim animatableObj = speakable.getAnimation();

        View parentView = speakable.getParentView();

        View targetView = null;

        if (speakable.getViewType() == Speakable.VIEW_TYPE.VIEW_XY_COORDINATES) {
            targetView = contentView;
        } else {
            targetView = speakable.getTargetView();
        }

        if (targetView == null) {
            SdkUtils.log('e', TAG, "No target view specified.");
            return;
        }

        SdkUtils.log('d', TAG, "Playing animation for view with id:" + targetView.getId());

        LottieAnimationView previousAnim = fingerAnim;
        if (previousAnim != null) {
            previousAnim.cancelAnimation();
            fingerAnim.clearAnimation();

            fingerAnim = null;
            if (contentView != null) {
                contentView.removeView(previousAnim);
            }

            if (!(parentView instanceof RecyclerView) && parentView != null) {
                ((ViewGroup) parentView).removeView(previousAnim);
            }
        }

        fingerAnim = new LottieAnimationView(appContext);

        if (animatableObj == null) {
            fingerAnim.setAnimation(SdkUtils.getAnimationRes(defaultFingerAnim));
        } else {
            fingerAnim.setAnimation(SdkUtils.getAnimationRes(animatableObj));
        }

        fingerAnim.setRepeatMode(LottieDrawable.RESTART);
        // The pointer restarts up to 30 times, and its elevation is 10 above the target's so it
        // draws on top.
        fingerAnim.setRepeatCount(30);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fingerAnim.setElevation(targetView.getElevation() + 10);
        }

        if (contentView != null && currentActivity != null) {
            // A parent view that is not directly inside a RecyclerView gets relative placement
            // within that parent. Without a parent, or inside a recycler, the pointer goes into
            // the content view, either by coordinates or on the target.
            boolean outsideRecycler = isViewOutsideRecycler(parentView);
            if (outsideRecycler) {
                showRelativeTo(targetView, parentView);
            } else {
                if (speakable.getViewType() == Speakable.VIEW_TYPE.VIEW_XY_COORDINATES) {
                    // Coordinate targets carry their position in the view id as "x<x>y<y>"
                    String xyIdentifier = speakable.getViewId();

                    // For "x120y340" the numbers are 120 and 340 dp; a number that fails to parse
                    // stays 0.
                    String xs = xyIdentifier.substring(1, xyIdentifier.indexOf("y"));
                    String ys = xyIdentifier.substring(xyIdentifier.indexOf("y") + 1);

                    int xL = 0, yL = 0;
                    try {
                        xL = Integer.parseInt(xs);
                        yL = Integer.parseInt(ys);
                    } catch (NumberFormatException ne) {
                        SdkUtils.log('e', TAG, "Error while parsing position for webview interaction");
                    }

                    showAtPosition(xL, yL);
                } else {
                    showAtView(targetView);
                }
            }
        }
    }

    /**
     * Blocks repeat meta syncs in syncAssistantData until onDataReceived or onSyncError clears it.
     */
    @Override
    public void onProjectConfigSyncStarted() {
        SdkUtils.log('d', TAG, "assistant configuration download start");
        configDownloading = true;
    }

    /**
     * Marks the assistant as not ready.
     */
    @Override
    public void onLanguageMetaFailed() {
        assistantReady = false;
        SdkUtils.log('e', TAG, "assistant configuration download error");
    }

    /**
     * On COMPLETED, marks the language ready, hides the loading ring and the badge, closes the
     * picker, configures the voice and reports the language. Other statuses only log.
     */
    @Override
    public void onStatusChanged(DataManager.DownloadStatus downloadStatus, String language) {
        if (downloadStatus == DataManager.DownloadStatus.COMPLETED) {

            downloading = false;
            languageSet = true;

            onLoadingComplete();

            if (!TextUtils.isEmpty(assistantGender)) {
                AudioPlayer.configure(language, "IN", assistantGender);
            } else {
                AudioPlayer.setVoice(language);
            }

            if (networkLayout != null) {
                if (currentActivity != null) {

                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            networkLayout.setVisibility(View.GONE);
                        }
                    });

                    if (languageDialog != null && languageDialog.isShowing()) {
                        languageDialog.dismiss();
                    }
                }
            }

            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (assistantCallback != null) {
                                assistantCallback.onDownloadComplete();
                            }
                            if (interactionListener != null) {
                                interactionListener.onLanguageReady(language);
                            }
                        } catch (Exception ex) {
                            SdkUtils.log('e', TAG, "error while sending callback");
                        }
                    }
                });
            }

            // With autoSpeak, the screen's interactions play 500 ms later. The Handler is created
            // inside the UI-thread runnable so that it binds to the main looper.
            if (autoSpeak) {
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (assistantLayout != null) {
                                            fetchAndPlayInteraction(selectedLanguage, null);
                                        }
                                    } catch (Exception ex) {
                                        SdkUtils.log('e', TAG, "Error autoplaying assistant audio");
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            }
        }

        SdkUtils.log('d', TAG, "Assistant audio download complete " + downloadStatus + " for language:" + language);
    }

    /**
     * Records each arriving data type. A 1.1 project config with the disable flag marks the
     * assistant disabled and stops here. OFFLINE becomes ready on the first data. ONLINE waits
     * until three distinct types have arrived, since a repeat of the same type does not count, and
     * then shows the assistant on the attached activity with the stored margins.
     */
    @Override
    public void onDataReceived(DataManager.InitDataType initDataType, Float version, String configJson) {
        readyDataTypes.add(initDataType);

        if (initDataType == DataManager.InitDataType.PROJECT_CONFIG) {
            projectConfigJson = configJson;
            configVersion = version;

            if (version == 1.1f) {
                Gson gson = new Gson();
                try {
                    ProjectConfigV1 projectConfigV1 = GsonInstrumentation.fromJson(gson, projectConfigJson, ProjectConfigV1.class);

                    if (projectConfigV1 != null) {
                        if (projectConfigV1.isDisable_assistant()) {
                            assistantDisabled = true;
                            return;
                        }
                    }
                } catch (Exception ex) {
                    SdkUtils.log('e', "Assistant Config error", "Unable to identify assistant enable state");
                }
            }
        }

        SdkUtils.log('d', TAG, "assistant configuration download completed " + initDataType);
        if (getAssistantType() == AssistantType.OFFLINE) {
            assistantReady = true;
            configDownloading = false;
            if (getActivity() != null) {
                showAssistant(marginLeft, marginTop, marginBottom, marginRight, true);
            }
        } else {
            if (readyDataTypes.size() == 3) {
                assistantReady = true;
                configDownloading = false;

                Analytics.addCVAInitializationAction(analyticsClient);
                if (getActivity() != null) {
                    showAssistant(marginLeft, marginTop, marginBottom, marginRight, true);
                }
            }
        }
    }

    /**
     * Shuts the analytics client down before the app terminates.
     */
    @Override
    public void onTerminate() {
        analyticsClient.shutdown();
        super.onTerminate();
    }

    /**
     * On pause of the attached activity, closes the picker, stops audio and idle work, removes the
     * assistant views and nulls the assistant's static view fields so they stop holding the old
     * activity. The listeners and the activity are cleared too, so the next screen must attach
     * again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void clearSDKReferences() {
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
        }

        if (assistantImage != null) {
            assistantImage.animate().alpha(0f).setDuration(100);
        }

        clearAllInstances();

        if (idleHandler != null && idleRunnable != null) {
            idleHandler.removeCallbacks(idleRunnable);
        }
        clearIdleAnimation();
        if (contentView != null) {

            if (assistantParent != null) {
                assistantParent.removeAllViews();
            }

            contentView.removeView(assistantParent);
            contentView.removeView(assistantLayout);

            // These fields are static, so nulling them makes showAssistant look up fresh views for
            // the next activity.
            loadingAnim = null;
            idleAnim = null;
            assistantLayout = null;
            assistantParent = null;
            speakAnim = null;
            assistantImage = null;
            networkLayout = null;
            whiteLayer = null;
            contentView = null;
            languageDialog = null;
        }
        assistantListener = null;
        assistantCallback = null;
        currentActivity = null;
    }

    /**
     * On resume, in ONLINE mode on Lollipop or later, restarts data syncing when the assistant is
     * not ready or the network service is not running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @SuppressLint("CheckResult")
    public void setSpeakChainForActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (assistantType == AssistantType.ONLINE) {
                if (!assistantReady || isServiceNotRunning(NetworkSchedulerService.class)) {
                    startSpeakChain();
                }
            }
        }
    }

    /**
     * Continues setup once the speech engine reports in. It reports 200 or 500 to the init
     * listener, reads project settings from the bundled config, restores the saved language,
     * builds the audio maps, ids and DataManager, and then starts syncing. The asset must be
     * present and parse, because its fields are read without a null check.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onInit(int status) {
        if (AudioPlayer.isInitialized()) {
            ttsManager = TtsEngine.create();

            initListener.onInitialized(200);
        } else {
            initListener.onInitialized(500);
            SdkUtils.log('e', TAG, "Error initializing TTS: " + status);
        }

        String misariaCfgJson = readConfigJson();

        MisariaConfig misariaConfig = GsonInstrumentation.fromJson(new Gson(), misariaCfgJson, MisariaConfig.class);

        projectId = misariaConfig.getProjectId();
        deploymentNum = misariaConfig.getDeploymentNum();
        customerId = misariaConfig.getCustomerId();
        apiKey = misariaConfig.getApiKey();

        SdkUtils.log('d', "Project Id", "Project id in Misaria config: " + projectId);

        // Empty when no language was saved. The else branch below then reports onLanguageNotSet,
        // which reaches a listener only if attachAssistant has already set one.
        if (appContext != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            selectedLanguage = sharedPreferences.getString("assistant_lang", "");
        }

        noScreenInteractionAudio = CommonUtils.getNoScreenInteractionsAudioMap();
        selectLangAgainAudio = CommonUtils.getSelectLangAgainAudioMap();
        androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        sessionId = generateRandomId();

        // The same object is passed in each of its callback roles.
        dataManager = new DataManager(appContext, analyticsClient, dataListener, networkListener, languageListener, audioListener, configListener);

        if (!TextUtils.isEmpty(selectedLanguage)) {
            dataManager.syncLanguage(selectedLanguage);
        } else {
            if (assistantListener != null) {
                assistantListener.onLanguageNotSet();
            }
        }

        // ONLINE schedules the network job and, when connected, checks the stored data versions;
        // OFFLINE only syncs project meta.
        if (assistantType == AssistantType.ONLINE) {
            startSpeakChain();

            if (NetworkUtil.getConnectivityStatus(appContext) != 0) {
                dataManager.checkLocalDataVersions();
            }
        } else if (assistantType == AssistantType.OFFLINE) {
            dataManager.syncProjectMeta(appContext);
        }
    }

    /**
     * ONLINE only: on Lollipop or later this schedules the network job, and on older versions it
     * syncs immediately when connected.
     */
    public void startSpeakChain() {
        if (getAssistantType() == AssistantType.ONLINE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleNetworkJob();
            } else {
                if (NetworkUtil.getConnectivityStatus(appContext) != 0) {
                    syncAssistantData();
                }
            }
        }
    }

    /**
     * Advances the chain after an item ends. On the UI thread, it removes the pointer for
     * coordinate and view speakables. A completed item is reported, then the next index plays if
     * one remains, and after the last one the speaking animation stops. With three speakables, id
     * "1" plays index 2 and id "2" stops the chain; fallback clips use id "0", which with an empty
     * map also stops.
     */
    public final void onSpeechDone(String source, boolean completed) {
        SdkUtils.log('e', TAG, "speech done");
        int speakableIndex;

        try {
            speakableIndex = parseIntegerIndex(source);
        } catch (Exception ex) {
            SdkUtils.log('e', TAG, "Chain speakable does not have an integer index.");
            throw ex;
        }

        if (speakables != null) {
            final Speakable speakable = speakables.get(speakableIndex);

            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (speakable != null) {
                            if (speakable.getViewType() == Speakable.VIEW_TYPE.VIEW_XY_COORDINATES) {
                                removeTargetAnimation(contentView);
                            } else if (speakable.getViewType() == Speakable.VIEW_TYPE.VIEW_ANDROID_ID) {
                                removeTargetAnimation(speakable.getTargetView());
                            } else if (speakable.getViewId().equals("-1")) {
                                SdkUtils.log('d', TAG, "View id specified is -1");
                            }
                        }
                    }
                });
            }
        }

        if (completed) {
            notifySpeechComplete(speakableIndex);
        }

        if (speakables != null && speakableIndex < speakables.size() - 1) {
            playSpeakable(speakables.get(++speakableIndex));
        } else if (speakables != null) {
            stopSpeakAnimation();
        }
    }

    /**
     * Handles the start of any audio. Picker item audio only logs. For chain audio, it records
     * currentSpeakableIndex and reports onInteractionStart. It then, on the UI thread, logs
     * analytics, places the pointer for view and coordinate speakables, and stops the idle
     * animation unless the default audio id is the one playing.
     */
    @Override
    public void onSpeechStart(String speech) {

        if (speech != null) {
            if (assistantCallback != null) {
                assistantCallback.onSpeakStart();
            }

            if (languageAdapter != null && speech.equalsIgnoreCase(languageAdapter.audioId)) {
                SdkUtils.log('d', TAG, "Language screen item played");
            } else {
                SdkUtils.log('d', TAG, "Assistant speech started");

                int speakableIndex;

                try {
                    speakableIndex = parseIntegerIndex(speech);
                    currentSpeakableIndex = speakableIndex;
                } catch (Exception ex) {
                    SdkUtils.log('e', TAG, "Chain speakable does not have an integer index.");
                    throw ex;
                }

                InteractionEvent interactionEvent = null;

                int viewId = 0;

                if (speakables != null) {
                    final Speakable finalSpeakable = speakables.get(speakableIndex);

                    if (finalSpeakable != null) {
                        if (finalSpeakable.getTargetView() != null) {
                            viewId = finalSpeakable.getTargetView().getId();
                        } else {
                            // Integer.parseInt here, unlike parseViewId, leaves 0 for hex ids such
                            // as "0x10" and logs an error.
                            try {
                                viewId = Integer.parseInt(finalSpeakable.getViewId());
                            } catch (Exception ex) {
                                SdkUtils.log('e', TAG, "error converting view id");
                            }
                        }

                        interactionEvent = new InteractionEvent(finalSpeakable.getIndex(), viewId, finalSpeakable.getState());
                    }

                    if (interactionListener != null && interactionEvent != null) {
                        interactionListener.onInteractionStart(interactionEvent);
                    }

                    if (currentActivity != null) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSpeakable != null) {

                                    Analytics.addAssistantAudioPlay(analyticsClient, finalSpeakable.getContent());

                                    if (finalSpeakable.getViewType() == Speakable.VIEW_TYPE.VIEW_XY_COORDINATES
                                            || finalSpeakable.getViewType() == Speakable.VIEW_TYPE.VIEW_ANDROID_ID) {
                                        playAnimationFor(finalSpeakable);
                                    } else if (finalSpeakable.getViewType() == Speakable.VIEW_TYPE.NO_VIEW) {
                                        SdkUtils.log('d', TAG, "no action for finger anim");
                                    }
                                }

                                // Stop the idle animation unless the default audio item is the one speaking
                                if (!AudioPlayer.defaultValue.equals(speech)) {
                                    if (idleHandler != null && idleRunnable != null) {
                                        idleHandler.removeCallbacks(idleRunnable);
                                    }
                                    clearIdleAnimation();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Receives 200 from onInit when AudioPlayer is initialized, and 500 otherwise.
     */
    public interface InitListener {
        void onInitialized(int mode);
    }

    /**
     * Screen-level events: a missing language, the assistant being shown, and taps, where false
     * means a download was in progress.
     */
    public interface AssistantListener {
        void onLanguageNotSet();

        void onAssistantAvailable();

        void onAssistantClick(boolean isAssistantPlaying);
    }

    /**
     * Per-interaction events built from speakables, plus the outcomes of language downloads.
     */
    public interface InteractionListener {
        void onLanguageDownloadFailed();

        void onInteractionComplete(InteractionEvent event);

        void onInteractionError(InteractionEvent event, Exception exception);

        void onInteractionStart(InteractionEvent event);

        void onLanguageReady(String language);
    }

    /**
     * Older callback set, still called alongside InteractionListener for speak and download
     * events.
     */
    @Deprecated
    public interface AssistantCallback {
        void onDownloadFailed();

        void onSpeakStart();

        void onDownloadComplete();

        void onSpeakComplete();

        void onSpeakError();
    }
}
