/*
 * Screen where a user either creates a private table by choosing an entry (boot) value and a
 * player count, or joins one by typing a share code. Requests go out through EmitManager, and
 * replies come back to the static messageHandler, which is handed to SocketConnectionManager in
 * onCreate and again on every resume. The verification replies store roomData and then take one of
 * four paths: connect straight to the gameplay socket, hand off to GameLauncher, open the deposit
 * screen, or start a PaymentFlow. connectToGame opens PlayingScreen once that socket
 * authenticates. selectedBootValue, selectedChip and maxPlayers are shared by the chip clicks, the
 * custom amount watcher, the players radio group, createTable and the launch extras.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.model.ChallengeState;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Resource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.WalletListener;
import unnamed.EmitManager;
import unnamed.DailyChallenge;
import unnamed.FeatureFlags;
import com.bumptech.glide.Glide;
import unnamed.ConfigUtils;
import unnamed.Clock;
import com.google.gson.JsonObject;
import unnamed.AnalyticsManager;
import com.google.gson.JsonParser;
import unnamed.InfoDialog;
import unnamed.DistributionDialog;
import unnamed.LoaderDialog;
import unnamed.ConnectionListener;
import unnamed.ActivityTracker;
import unnamed.AppConfig;
import unnamed.ApiUtils;
import unnamed.ImageLoader;
import unnamed.SocketConnectionManager;
import unnamed.GameLauncher;
import unnamed.AppConfigData;
import unnamed.DialogCallback;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.AlertDialogBuilder;
import unnamed.PayoutData;
import unnamed.Rooms;
import unnamed.GameplaySocketClient;
import unnamed.JoinPaymentCallback;
import unnamed.ConfigManager;
import unnamed.PaymentFlow;
import unnamed.ErrorReporter;
import unnamed.GameConnectionListener;
import unnamed.CreatePaymentCallback;

/**
 * Activity that acts as its own click listener, the game connection listener used by GameLauncher,
 * and the wallet listener whose refreshWalletCoins redraws the coin total.
 */
@Instrumented
public class PlayWithFriends extends BaseActivityCompat implements View.OnClickListener, GameConnectionListener, WalletListener {

   public ImageView avatarImage, howToPlayIcon, settingsIcon, rewardsIcon, headerImage;
   /**
    * selectedChip is the boot value chip last picked, or the first chip after populateBootValues.
    * The custom amount watcher greys it out while text is typed and highlights it again when the
    * text is cleared.
    */
   public TextView usernameText, errorText, createErrorText, selectedChip,
           badgeText, bootValueText, prizeDistributionText, homeButtonText, challengesButtonText, referAndEarnText, playersText;
   public LoaderDialog loader;
   public final AppSession session = AppSession.getInstance();
   public final ImageLoader imageLoader = ImageLoader.getInstance();
   public InfoDialog infoDialog;
   public DistributionDialog distributionDialog;

   public Button walletButton, joinButton,  createButton;
   public ConstraintLayout createLayout, joinLayout;
   public RelativeLayout walletLayout;
   public RadioGroup modeRadioGroup, playersRadioGroup;
   /**
    * Boot value as a string, starting at "0". It is set from a chip, from the raw custom amount
    * text, or from a chip's text with the currency prefix removed. "0" hides the entry fee row and
    * selects the free path when a created table is verified. createTable parses it as a long.
    */
   public String selectedBootValue = "0";
   public EditText customAmountInput, shareCodeInput;
   /**
    * Starts at 2 or 4 depending on the feature flag. After that the players radio group sets it to
    * 2, 3 or 4. It is read by createTable, by the distribution dialog, and by the launch extras
    * when roomData is null.
    */
   public int maxPlayers = FeatureFlags.instance.isTwoPlayerDefault() ? 2 : 4;
   public Group dailyChallengeGroup;
   public Group referGroup;

   public LinearLayout entryFeeLayout;
   public ImageView entryFeeIcon,liveChallengeIcon;
   public FlexboxLayout bootValuesLayout;
   /**
    * Payout data for this screen. It comes from the AppConfig cache when that is set, otherwise
    * from the reply to message code 2612.
    */
   public PayoutData payoutData;
   /**
    * single_radio is bound to the four player button and fixed_amount_radio to the two player
    * button. populateBootValues checks one of them depending on whether four players is hidden.
    */
   public RadioButton single_radio;
   public RadioButton fixed_amount_radio;


   /**
    * Static, and replaced each time initHandler runs. SocketConnectionManager is pointed at it so
    * that server replies reach this screen.
    */
   public static Handler messageHandler;
   /** The app config this screen reads, as BaseActivityCompat keeps it (remoteConfig). */
   public AppConfigData appConfigData;
   /**
    * The same WeakReference object is passed to register in onResume and to unregister in
    * onDestroy, so both calls name the same entry.
    */
   public WeakReference<WalletListener> selfRef = new WeakReference<>(this);

    public ImageButton backButton;

    public ImageButton liveChallengeButton;
   public ImageButton referralButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must be set before initViews, which reads appConfigData without a null check for the
      // button titles and feature switches.
      appConfigData = remoteConfig;

      // initViews must run first, because handleShareCodeIntent uses shareCodeInput and
      // joinButton, and initHandler's replies call methods that touch the views.
      initViews();
      handleShareCodeIntent();
      initHandler();
      // Replies to the requests sent below (and by the share code join) come to this screen.
      SocketConnectionManager.setHandler(messageHandler);

      // The payout data is cached in AppConfig, so it is requested from the server only while that
      // cache is empty. The reply with code 2612 fills both the cache and this field and then
      // calls populateBootValues.
      payoutData = AppConfig.payoutData;
      if (payoutData == null) {
         JSONObject jsonObject = new JSONObject();
         EmitManager.emit(jsonObject, "PWF_GET_PAYOUT_DISTRIBUTION");
      } else {
         populateBootValues();
      }

   }

   /**
    * Lets another screen open this one with a share code. The join button is clicked in code, so
    * the USB debugging check in onClick and the minimum length check in joinTableByShareCode still
    * apply.
    */
   public void handleShareCodeIntent() {
      String shareCode = getIntent().getStringExtra("shareCode");
      if (!TextUtils.isEmpty(shareCode)) {
         shareCodeInput.setText(shareCode);
         joinButton.performClick();
      }
   }

   public void initViews() {
      loader = new LoaderDialog(this);

      joinButton = findViewById(R.id.pwf_join_button);
      bootValueText = findViewById(R.id.pwf_boot_value_label);
      createButton = findViewById(R.id.pwf_create_button);
      joinButton.setOnClickListener(this);
      createButton.setOnClickListener(this);

      avatarImage = findViewById(R.id.pwf_avatar);
      usernameText = findViewById(R.id.pwf_user_name);
      walletButton = findViewById(R.id.pwf_wallet_button);
      settingsIcon = findViewById(R.id.pwf_settings);
      errorText = findViewById(R.id.pwf_join_error);
      createErrorText = findViewById(R.id.pwf_create_error);
      howToPlayIcon = findViewById(R.id.pwf_how_to_play);
      rewardsIcon = findViewById(R.id.pwf_notifications);
      badgeText = findViewById(R.id.pwf_notification_badge);
      liveChallengeIcon = findViewById(R.id.pwf_challenge_icon);
      walletLayout = findViewById(R.id.pwf_wallet_layout);

      headerImage = findViewById(R.id.pwf_header_image);
      prizeDistributionText = findViewById(R.id.pwf_prize_distribution);
      // The prize distribution label is underlined across its whole length to show that it can be
      // tapped.
      String title = getString(R.string.pwf_prize_distribution);
      SpannableString content = new SpannableString(title);
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      prizeDistributionText.setText(content);

      createLayout = findViewById(R.id.pwf_create_section);
      joinLayout =  findViewById(R.id.pwf_join_section);
      modeRadioGroup =  findViewById(R.id.pwf_mode_group);
      playersRadioGroup =  findViewById(R.id.pwf_players_group);
      entryFeeIcon = findViewById(R.id.pwf_entry_fee_icon);
      entryFeeLayout = findViewById(R.id.pwf_entry_fee_layout);
      backButton = findViewById(R.id.pwf_home_button);
      liveChallengeButton = findViewById(R.id.pwf_challenge_button);
      referralButton = findViewById(R.id.pwf_refer_button);
      homeButtonText = findViewById(R.id.pwf_home_label);
      challengesButtonText = findViewById(R.id.pwf_challenge_label);
      referAndEarnText = findViewById(R.id.pwf_refer_label);
      dailyChallengeGroup = findViewById(R.id.pwf_challenge_group);
      referGroup = findViewById(R.id.pwf_refer_group);
      playersText = findViewById(R.id.pwf_players_text);
      fixed_amount_radio = findViewById(R.id.pwf_players_two);
      single_radio = findViewById(R.id.pwf_players_four);

      rewardsIcon.setOnClickListener(this);
      howToPlayIcon.setOnClickListener(this);
      settingsIcon.setOnClickListener(this);
      walletButton.setOnClickListener(this);
      avatarImage.setOnClickListener(this);
      prizeDistributionText.setOnClickListener(this);
      backButton.setOnClickListener(this);
      liveChallengeButton.setOnClickListener(this);
      referralButton.setOnClickListener(this);
      // Each title from the config replaces the layout's default text only when the config
      // provides one.
      if(appConfigData.homeButtonTitle != null){
         homeButtonText.setText(appConfigData.homeButtonTitle);
      }
      if(appConfigData.challengesButtonTitle != null){
         challengesButtonText.setText(appConfigData.challengesButtonTitle);
      }
      if(appConfigData.referAndEarnButtonTitle != null){
         referAndEarnText.setText(appConfigData.referAndEarnButtonTitle);
      }

      // The daily challenge icon is updated only while the feature is enabled. The observer is
      // registered with this activity as its owner.
      if(appConfigData.isDailyChallengeEnabled){
         dailyChallengeGroup.setVisibility(View.VISIBLE);
         ApiUtils.dailyChallengeState.observe(this, this::onDailyChallengeUpdate);
      }
      else {
         dailyChallengeGroup.setVisibility(View.GONE);
      }

      if(appConfigData.isReferNavigationIconEnabled){
         referGroup.setVisibility(View.VISIBLE);
      }
      else {
         referGroup.setVisibility(View.GONE);
      }


      createLayout.setVisibility(View.VISIBLE);
      // The mode tabs switch between the join section and the create section. The create section
      // is shown first, as set just above.
      modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            ClickTracker.track();
            int id = group.getCheckedRadioButtonId();
            switch (id) {
               case R.id.pwf_join_tab: {
                  joinLayout.setVisibility(View.VISIBLE);
                  createLayout.setVisibility(View.GONE);
               }
               break;
               case  R.id.pwf_create_tab: {
                  joinLayout.setVisibility(View.GONE);
                  createLayout.setVisibility(View.VISIBLE);
               }
               break;
            }
         }
      });

      // A checked players button sets maxPlayers and refreshes the players label. Checking a
      // button in code, as populateBootValues does, also comes through here.
      playersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            ClickTracker.track();
            switch(group.getCheckedRadioButtonId()) {
               case R.id.pwf_players_four: {
                  maxPlayers = 4;
               }
               break;
               case R.id.pwf_players_two: {
                  maxPlayers = 2;
               }
               break;
               case R.id.pwf_players_three: {
                  maxPlayers = 3;
               }
               break;
            }
            updateMaxPlayersText();
         }
      });

      customAmountInput = findViewById(R.id.pwf_custom_amount);
      shareCodeInput = findViewById(R.id.pwf_share_code);
      bootValuesLayout = findViewById(R.id.pwf_boot_values);

      // Any typed amount becomes selectedBootValue as raw text. For example, typing 50 gives "50",
      // greys the selected chip and hides the entry fee row. Clearing the field puts the selected
      // chip back: a chip reading the currency prefix, a space and 10 is split once on that prefix
      // and space, which yields "10".
      customAmountInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            selectedBootValue = s.toString();
            if (selectedChip != null) {
               selectedChip.setBackground(getResources().getDrawable(R.drawable.pwf_chip));
            }
            // Empty text with no chip selected leaves selectedBootValue as the empty string, which
            // createTable later turns into "0".
            if (s.toString().equals("")) {
               if (selectedChip != null) {
                  selectedChip.setBackground(getResources().getDrawable(R.drawable.pwf_chip_selected));

                  selectedBootValue = selectedChip.getText().toString().contains(getString(R.string.pwf_currency_prefix) + " ") ?
                          selectedChip.getText().toString().split(getString(R.string.pwf_currency_prefix) + " ", 2)[1] : selectedChip.getText().toString();

                  entryFeeLayout.setVisibility(View.VISIBLE);
                  if (!ConfigUtils.isCashHidden(PlayWithFriends.this))
                     entryFeeIcon.setVisibility(View.VISIBLE);
                  updateMaxPlayersText();

               } else {
                  entryFeeLayout.setVisibility(View.GONE);
                  entryFeeIcon.setVisibility(View.GONE);
               }
            } else {
               entryFeeLayout.setVisibility(View.GONE);
               entryFeeIcon.setVisibility(View.GONE);
            }
            // Only the join error is cleared here. The create error stays as it is.
            errorText.setVisibility(View.GONE);
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });

      // Editing the share code hides any join error left from an earlier attempt.
      shareCodeInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            errorText.setVisibility(View.GONE);
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });

      ConfigManager.load();

      loadUserData();
      // With cash hidden, the wallet controls are made invisible, so they keep their space in the
      // layout.
      if(ConfigUtils.isCashHidden(this)){
         walletButton.setVisibility(View.INVISIBLE);
         walletLayout.setVisibility(View.INVISIBLE);
         howToPlayIcon.setVisibility(View.INVISIBLE);
      }else{
         walletButton.setVisibility(View.VISIBLE);
         walletLayout.setVisibility(View.VISIBLE);
         howToPlayIcon.setVisibility(View.VISIBLE);
      }
      // This block runs after the cash check, so it decides the final visibility of the
      // how-to-play icon: the icon is shown whenever howToPlayEnabled is true, even if cash is
      // hidden, and is gone when appConfigData is null.
      if (appConfigData != null && String.valueOf(appConfigData.howToPlayEnabled) != null) {
         if (howToPlayIcon != null) {
            if (appConfigData.howToPlayEnabled) {
               howToPlayIcon.setVisibility(View.VISIBLE);
            } else {
               howToPlayIcon.setVisibility(View.GONE);
            }
         }
      } else {
         if (howToPlayIcon != null) {
            howToPlayIcon.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Anything other than a Success with data clears the icon. COMPLETED shows a static image,
    * NOT_JOINED and JOINED show an animated GIF, and NOT_STARTED, ENDED and CLAIMED clear it. The
    * memory cache is skipped, so each update loads the image again.
    */
   public final void onDailyChallengeUpdate(Resource<DailyChallenge> result) {
      DailyChallenge dc = null;
      if (result instanceof Resource.Success) {
         dc = (DailyChallenge) ((Resource.Success) result).getData();
      }

      if (dc != null) {
         ChallengeState challengeState = dc.getStatus();
         switch (challengeState) {
            case COMPLETED: {
               Glide.with(this)
                       .load(R.drawable.pwf_challenge_done)
                       .skipMemoryCache(true)
                       .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                       .into(liveChallengeIcon);
            }break;
            case NOT_JOINED:
            case JOINED: {
               Glide.with(this)
                       .asGif()
                       .load(R.drawable.pwf_challenge_live)
                       .skipMemoryCache(true)
                       .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                       .into(liveChallengeIcon);
            }break;
            case NOT_STARTED:
            case ENDED:
            case CLAIMED: {
               liveChallengeIcon.setImageDrawable(null);
            }break;
         }

      } else {
         liveChallengeIcon.setImageDrawable(null);
      }
   }

   public void populateBootValues() {
      // setChecked triggers the players radio listener. Checking the four player button therefore
      // sets maxPlayers to 4 and updates the label, and checking the two player button sets it to
      // 2.
      if (FeatureFlags.instance.isFourPlayerHidden()) {
         single_radio.setVisibility(View.GONE);
         fixed_amount_radio.setChecked(true);
      } else {
         single_radio.setVisibility(View.VISIBLE);
         single_radio.setChecked(true);
      }
      // With no payout data, or with cash hidden, the boot value controls are hidden and
      // selectedBootValue keeps its earlier value, which is "0" on a fresh screen.
      if (payoutData == null || ConfigUtils.isCashHidden(this)) {
         bootValueText.setVisibility(View.GONE);
         customAmountInput.setVisibility(View.GONE);
         bootValuesLayout.setVisibility(View.GONE);
      } else {
         PreferenceManagerApp m = ((PreferenceManagerApp)this.getApplicationContext());
         if(m != null && m.config != null){
            // The custom amount field is only ever made visible here, and only when variable
            // amount tables are allowed. This method never hides it in that case.
            if(m.config.isAllowVariableAmountTable() && !ConfigUtils.isCashHidden(this)){
               customAmountInput.setVisibility(View.VISIBLE);

            }
         }

         bootValuesLayout.setVisibility(View.VISIBLE);

         bootValueText.setVisibility(View.VISIBLE);
         int count = 0;
         // At most the first three boot values become chips. Any further values are not offered
         // except through the custom amount field.
         for (String bootValue : payoutData.getBootValues()) {
            if (count == 3) break;
            TextView bv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_pwf_boot_value, null, false);
            bv.setText(ConfigUtils.formatBootValue(bootValue, ConfigUtils.isCashHidden(this)));
            if (selectedBootValue != null && selectedBootValue.equals(bootValue)) {
               bv.setBackground(getResources().getDrawable(R.drawable.pwf_chip_selected));
            } else {
               bv.setBackground(getResources().getDrawable(R.drawable.pwf_chip));
            }

            // Clearing the custom amount first fires its watcher, which highlights the old chip
            // and sets selectedBootValue from that chip's text. The lines that follow then replace
            // both with this chip's values, so this order must stay.
            bv.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  ClickTracker.track();
                  customAmountInput.setText("");
                  if (selectedChip != null && selectedChip != bv) {
                     selectedChip.setBackground(getResources().getDrawable(R.drawable.pwf_chip));
                  }
                  selectedBootValue = bootValue;
                  bv.setBackground(getResources().getDrawable(R.drawable.pwf_chip_selected));
                  selectedChip = bv;
                  // A chip click also enables the create button.
                  createButton.setEnabled(true);
                  if (selectedBootValue.equals("0")) {
                     entryFeeLayout.setVisibility(View.GONE);
                     entryFeeIcon.setVisibility(View.GONE);
                  } else {
                     entryFeeLayout.setVisibility(View.VISIBLE);
                     if (!ConfigUtils.isCashHidden(PlayWithFriends.this))
                        entryFeeIcon.setVisibility(View.VISIBLE);
                     updateMaxPlayersText();

                  }
               }
            });

            // The first chip always becomes the selection. This overrides any earlier
            // selectedBootValue, including one highlighted by the comparison above.
            if (count == 0) {
               selectedBootValue = bootValue;
               selectedChip = bv;
               bv.setBackground(getResources().getDrawable(R.drawable.pwf_chip_selected));
            }

            bootValuesLayout.addView(bv);
            count++;
         }
      }
      // Ends with the entry fee row matching the selection. A boot value of "0" hides it, and any
      // other value shows it and refreshes the player count text.
      if (selectedBootValue.equals("0")) {
         entryFeeLayout.setVisibility(View.GONE);
         entryFeeIcon.setVisibility(View.GONE);
      } else {
         entryFeeLayout.setVisibility(View.VISIBLE);
         if (!ConfigUtils.isCashHidden(PlayWithFriends.this))
            entryFeeIcon.setVisibility(View.VISIBLE);
         updateMaxPlayersText();

      }
   }

   /**
    * The label shows one less than the maximum, then the maximum. For example, maxPlayers 4 fills
    * the format with 3 and 4, and 2 fills it with 1 and 2. Any other value leaves the text
    * unchanged.
    */
   public void updateMaxPlayersText() {
      switch (maxPlayers) {
         case 4: {
            playersText.setText(String.format(getString(R.string.pwf_players_format), 3, 4));
         } break;
         case 3: {
            playersText.setText(String.format(getString(R.string.pwf_players_format), 2, 3));
         } break;
         case 2: {
            playersText.setText(String.format(getString(R.string.pwf_players_format), 1, 2));
         } break;
      }
   }


   public final void loadUserData(){
      debugLog("set Userata ::: "+ (this.session.signupData.getJson() != null));
      DisplayMetrics displayMetrics = new DisplayMetrics();
      (getWindowManager()).getDefaultDisplay().getMetrics(displayMetrics);


      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headerImage.getLayoutParams();
      // The header height keeps a width to height ratio of 4.1. For example, a 1080 pixel wide
      // screen gives 1080 / 4.1 = 263.4, which truncates to 263.
      layoutParams.height = (int) (session.screenWidth/4.1);
      layoutParams.width = session.screenWidth;
      // With signup data present, the avatar, name, coins and badge are filled in. The wallet
      // shows actual plus added plus bonus coins: for example 100 + 50 + 20 = 170 goes to
      // formatCoins.
      if (this.session.signupData.getJson() != null && this.session.signupData.getJson().length() > 0) {
         String url = this.session.profileImageUrl;
         debugLog("Profile picture =>>>> URL : "+url);
         this.imageLoader.loadImage(this, url, this.avatarImage, null);

         usernameText.setText(PreferenceManagerApp.getUserName());
         PreferenceManagerApp applicationContext = ((PreferenceManagerApp) this.getApplicationContext());
         if (applicationContext.userData != null) {
            walletButton.setText(ConfigUtils.formatCoins(applicationContext.userData.getUserDetail().getActualCoins() + applicationContext.userData.getUserDetail().getAddedCoins() + applicationContext.userData.getUserDetail().getBonusCoins(), ConfigUtils.isCashHidden(this)));
         }
         updateBadge();
      } else {
         debugLog("set Userata ::: 2 " + (this.session.signupData.getJson() != null));
         ErrorReporter.log( "Calling socket connection from PWF on Setting User Data and Signup Data null");
         this.session.socketConnection.connect(getString(R.string.pwf_reconnecting));
      }
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_play_with_friends;
   }


   @Override
   public void onBackPressed() {
      goBack();
   }

   // Handles server responses and internal messages routed to this screen
   public final void initHandler(){
      // Dispatches on msg.what. Every path except the direct join connect returns false, so
      // Handler's own handleMessage also runs for those messages.
      messageHandler = new Handler(msg -> {
         // Code 70 shows the loader with the message field of a JSON payload. A payload that
         // cannot be parsed is logged, and no loader is shown.
         if(msg.what == 70) {
            try {
               JSONObject obj = new JSONObject(msg.obj.toString());
               String messageText = obj.optString("message");
               loader.showLoader(messageText);
            } catch (JSONException e) {
               ErrorReporter.logException(e);
            }
         } else if(msg.what == 71) {
            loader.hide(0);

         } else  if(msg.what == 1004) {
            // Codes 1004 and 1054 hide the loader and pass the raw payload string as the data
            // extra, to the profile screen and the notifications screen respectively.
            loader.hide(0);
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("data", msg.obj.toString());
            this.openActivity(intent, false);
         } else if(msg.what == 1054) {
            loader.hide(0);
            Intent intent = new Intent(this, Activity_Notifications.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("data", msg.obj.toString());
            this.openActivity(intent, false);
         } else if(msg.what == 2612) {
            try {
               loader.hide(0);
               if (msg.obj != null) {
                  JsonObject obj2 = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                  if(obj2 != null && obj2.get("success").getAsBoolean()){
                     AppConfig.payoutData = payoutData = AppConfig.gson.fromJson(obj2.get("payoutDistribution").toString(), PayoutData.class);
                     populateBootValues();
                  }
               }
            } catch (JsonParseException e) {
               ErrorReporter.logException(e);
            }

         } else if(msg.what == 2613) {
            try {
               loader.hide(0);
               if (msg.obj != null) {
                  JsonObject obj2 = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                  if(obj2 != null && obj2.get("success").getAsBoolean() && obj2.has("data")){
                     roomData = AppConfig.gson.fromJson(obj2.get("data").toString(), Rooms.RoomData.class);
                     if (roomData != null && roomData.getGameplayServer() != null) {
                        if(roomData != null && roomData.getBootvalueInRupees() == 0) {
                           String roomUrl = this.roomData.getGamePlaySocketUrl();
                           // An empty gameplay URL is logged and the connection is not started.
                           // Because the loader was already hidden, the user gets no message in
                           // this case.
                           if(TextUtils.isEmpty(roomUrl)) {
                              ErrorReporter.logException(new Exception("Playwithfriends::ValidateRoomCode::Gameplay url empty"));
                              return false;
                           }

                           session.initGameConnection(roomUrl);

                           // A value of -1 leaves the connection's existing ngIdx unchanged, and
                           // an empty ngIpx leaves ngIpx unchanged.
                           if(roomData.getNg_idx() != -1) {
                              this.session.gameConnection.ngIdx = roomData.getNg_idx();
                           }

                           if(!TextUtils.isEmpty(roomData.getNg_ipx())) {
                              this.session.gameConnection.ngIpx = roomData.getNg_ipx();
                           }

                           connectToGame(true);
                           return true;
                        }
                        else if (roomData != null && !roomData.isBalanceInsufficient()) {
                           String roomUrl = this.roomData.getGamePlaySocketUrl();
                           if(TextUtils.isEmpty(roomUrl)) {
                              ErrorReporter.logException(new Exception("ActivityCountdown::GameStarted::Gameplay url empty"));
                              return false;
                           }

                           session.initGameConnection(roomUrl);

                           if(roomData.getNg_idx() != -1) {
                              this.session.gameConnection.ngIdx = roomData.getNg_idx();
                           }

                           if(!TextUtils.isEmpty(roomData.getNg_ipx())) {
                              this.session.gameConnection.ngIpx = roomData.getNg_ipx();
                           }
                           // start the game
                           startGame(true);
                        } else if (((PreferenceManagerApp) this.getApplicationContext()).config != null &&
                                ((PreferenceManagerApp) this.getApplicationContext()).config.isDepositEnabled() &&
                                        !ConfigUtils.isCashHidden(this)
                        && FeatureFlags.isDepositFlowEnabled()) {
                           // The deposit intent uses request code 101, which onActivityResult
                           // handles. Here isJoinRoom is put as false, while the create branch
                           // puts it as true.
                           Intent intent = new Intent(this, DepositActivity.class);
                           intent.putExtra("initiated_from", "pwf");
                           intent.putExtra("openAddMoneyFlow", true);
                           intent.putExtra("isJoinRoom", false);
                           openActivityForResult(intent, 101);
                        } else {
                           new PaymentFlow(this, new JoinPaymentCallback(this)).start();
                        }

                     } else {
                        this.errorText.setVisibility(View.VISIBLE);
                        this.errorText.setText(getString(R.string.pwf_table_unavailable));
                     }
                  } else {
                     // A failed verification shows the server's error text under the join section.
                     this.errorText.setVisibility(View.VISIBLE);
                     this.errorText.setText(obj2.get("error").getAsString());
                  }

               }
            } catch (JsonParseException e) {
               ErrorReporter.logException(e);
            }

         } else if(msg.what == 2614) {
            try {
               loader.hide(0);
               if (msg.obj != null) {
                  JsonObject obj2 = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                  if(obj2 != null && obj2.get("success").getAsBoolean() && obj2.has("data")){
                     roomData = AppConfig.gson.fromJson(obj2.get("data").toString(), Rooms.RoomData.class);
                     if (selectedBootValue.equals("0")) {
                        String roomUrl = this.roomData.getGamePlaySocketUrl();
                        if(TextUtils.isEmpty(roomUrl)) {
                           ErrorReporter.logException(new Exception("Playwithfriends::ValidateRoomCreation::Gameplay url empty"));
                           return false;
                        }

                        session.initGameConnection(roomUrl);

                        if(roomData.getNg_idx() != -1) {
                           this.session.gameConnection.ngIdx = roomData.getNg_idx();
                        }

                        if(!TextUtils.isEmpty(roomData.getNg_ipx())) {
                           this.session.gameConnection.ngIpx = roomData.getNg_ipx();
                        }

                        connectToGame(false);

                     } else if (roomData != null && !roomData.isBalanceInsufficient()) {
                        String roomUrl = this.roomData.getGamePlaySocketUrl();
                        if(TextUtils.isEmpty(roomUrl)) {
                           ErrorReporter.logException(new Exception("Playwithfriends::ValidateRoomCreation::Gameplay url empty"));
                           return false;
                        }

                        session.initGameConnection(roomUrl);

                        if(roomData.getNg_idx() != -1) {
                           this.session.gameConnection.ngIdx = roomData.getNg_idx();
                        }

                        if(!TextUtils.isEmpty(roomData.getNg_ipx())) {
                           this.session.gameConnection.ngIpx = roomData.getNg_ipx();
                        }

                        startGame(false);
                     } else if (((PreferenceManagerApp) this.getApplicationContext()).config != null &&
                             ((PreferenceManagerApp) this.getApplicationContext()).config.isDepositEnabled() &&
                                     !ConfigUtils.isCashHidden(this) && FeatureFlags.isDepositFlowEnabled()) {
                        Intent intent = new Intent(this, DepositActivity.class);
                        intent.putExtra("initiated_from", "pwf");
                        intent.putExtra("openAddMoneyFlow", true);
                        intent.putExtra("isJoinRoom", true);
                        intent.putExtra("entryFee", roomData.getBootvalueInRupees());
                        openActivityForResult(intent, 101);

                     } else {
                        new PaymentFlow(this, new CreatePaymentCallback(this)).start();
                     }
                  } else {
                     // A failed creation shows the server's error text only when cash is visible.
                     // With cash hidden, a generic unavailable message is shown instead.
                     this.createErrorText.setVisibility(View.VISIBLE);
                     if(!ConfigUtils.isCashHidden(this)) {
                        this.createErrorText.setText(obj2.get("error").getAsString());
                     }
                     else {
                        this.createErrorText.setText(getString(R.string.pwf_create_unavailable));
                     }
                  }

               }
            } catch (JsonParseException e) {
               ErrorReporter.logException(e);
            }

         } else if (msg.what == 1083) {
            loadUserData();
         }
         return false;
      });
   }

   /**
    * Set by the verification replies and kept until the next one. The authenticated listener,
    * startGame and the analytics event all read it.
    */
   public Rooms.RoomData roomData;

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         // The wallet opens only for a logged in user who has signup data. Otherwise the tap has
         // no visible effect.
         case R.id.pwf_wallet_button: {
            ClickTracker.track();

            if (PreferenceManagerApp.isLoggedIn()) {
               if((this.session.signupData.getJson() != null && this.session.signupData.getJson().length() > 0)){
                  Intent walletIntent = new Intent(this, WalletActivity.class);
                  walletIntent.putExtra("initiated_from", "pwf");
                  openActivity(walletIntent, false);
               }
            }
         }
         break;
         case R.id.pwf_settings: {
            ClickTracker.track();
            openActivity(new Intent(PlayWithFriends.this, Activity_Dashboard_Setting.class)
                                  .putExtra("initiated_from", "pwf"), false);

         }
         break;
         case R.id.pwf_how_to_play: {
            ClickTracker.track();
            Intent in = new Intent(this, Activity_HowToPlayVideo.class);
            in.putExtra("isTimeBasedLudo", true);
            openActivity(in, false);
         }
         break;
         // The payout distribution is looked up by the boot value string, for example "10",
         // together with the current maxPlayers.
         case R.id.pwf_prize_distribution: {
            ClickTracker.track();
            if (payoutData != null) {
               distributionDialog = new DistributionDialog(this, payoutData.getDistribution().get(selectedBootValue), selectedBootValue, maxPlayers, "");
               distributionDialog.display();
            }
         }
         break;
         // When the config asks for it, an active USB debugging setting blocks joining and shows a
         // warning instead. The create button below applies the same check.
         case R.id.pwf_join_button: {
            ClickTracker.track();
            AppConfigData data = appConfigData;
            if (data != null && data.checkForADB && ConfigUtils.isUsbDebuggingEnabled(this)) {
               showUsbDebugWarning();
            } else {
               joinTableByShareCode();
            }
         }
         break;
         case R.id.pwf_create_button: {
            ClickTracker.track();
            AppConfigData data = appConfigData;
            if (data != null && data.checkForADB && ConfigUtils.isUsbDebuggingEnabled(this)) {
               showUsbDebugWarning();
            } else {
               createTable();
            }
         }
         break;
         // Without a login an info dialog is shown. With a login but no signup data, nothing
         // happens.
         case R.id.pwf_notifications: {
            ClickTracker.track();
            if (PreferenceManagerApp.isLoggedIn()) {
               if ((this.session.signupData.getJson() != null && this.session.signupData.getJson().length() > 0)) {
                  loader.showLoader(getResources().getString(R.string.pwf_please_wait));

                  EmitManager.emit(new JSONObject(), "NRD");
               }
            }else{
               this.showInfoDialog(getResources().getString(R.string.pwf_login_needed_title), getResources().getString(R.string.pwf_login_needed_message));
            }
         }
         break;
         case R.id.pwf_avatar: {

            ClickTracker.track();
            if (PreferenceManagerApp.isLoggedIn()) {

               if ((this.session.signupData.getJson() != null && this.session.signupData.getJson().length() > 0)) {
                  JSONObject requestData = new JSONObject();
                  try {
                     requestData.put("uidForProfile", PreferenceManagerApp.getUserId());
                  } catch (JSONException e) {
                     ErrorReporter.logException(e);
                  }
                  loader.showLoader(getResources().getString(R.string.pwf_please_wait));
                  EmitManager.emit(requestData, "MP");
               }
            }else{
               this.showInfoDialog(getResources().getString(R.string.pwf_login_needed_title), getResources().getString(R.string.pwf_login_needed_message));
            }
            // The profile click event is sent whether or not the user is logged in.
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("uid", PreferenceManagerApp.getUserId());
            eventMap.put("packageName", "in.crush.chocogold");
            eventMap.put("date", new Date(Clock.now()));
            eventMap.put("initiated_from", "pwf");
            AnalyticsManager.getInstance().getTracker(this).pushEvent(AnalyticsManager.getInstance().profileClickEvent, eventMap);
         }
         break;
         case R.id.pwf_challenge_button: {

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("uid", PreferenceManagerApp.getUserId());
            eventMap.put("packageName", "in.crush.chocogold");
            eventMap.put("date", new Date(Clock.now()));
            AnalyticsManager.getInstance().getTracker(PreferenceManagerApp.getInstance()).pushEvent("EVENT_CLICK_LIVE_CHALLENGE", eventMap);

            ClickTracker.track();
            Intent intent = new Intent(this, DailyChallengeActivity.class);
            // The challenge screen is opened with CLEAR_TOP. Its analytics event is sent before
            // the click is tracked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openActivity(intent, true);
         }
         break;
         case R.id.pwf_refer_button: {
            ClickTracker.track();
            Intent intent = new Intent(this, ActivityReferral.class);
            intent.putExtra("initiated_from", "pwf_cta");
            openActivity(intent, false);
         }
         break;
         case R.id.pwf_home_button: {
            ClickTracker.track();
            goBack();
         }
         break;

      }
   }

      // Game connection implementation
   @Override
   public void connectToGame(boolean isJoin) {

      // The server URL is read before the listener is set, so the value passed to PlayingScreen is
      // the URL that initGameConnection stored. The listener has to be in place before connect is
      // called so that the authenticated callback reaches it.
      GameplaySocketClient connection = session.gameConnection;
      String gameUrl = connection.serverUrl;
      connection.listener = new ConnectionListener() {
         @Override
         public void onConnected() {
            ErrorReporter.log("Connection established in PWF Screen");
         }

         // A failed connection is only logged. The screen does not change.
         @Override
         public void onConnectionFailed() {
            ErrorReporter.log("Connection Failed in PWF Screen");
         }


         @Override
         public void onAuthenticated() {
            ErrorReporter.log("Connection Authenticated in PWF Screen");
            try {
               JSONObject data = new JSONObject();
               PreferenceManagerApp app = (PreferenceManagerApp) (PlayWithFriends.this.getApplicationContext());
               Intent intent = new Intent(PlayWithFriends.this, PlayingScreen.class);
               intent.putExtras(ConfigUtils.getLaunchExtras(PlayWithFriends.this));
               intent.putExtra("_ip", true);
               // A join sends the share code. A create sends a TableData object, for example
               // {"bv":10,"gt":"normal","np":4,"uid":...}, with bv and np taken from roomData when
               // it is set. The isJoinRoom extra is false for a join and true for a create.
               intent.putExtra("en", isJoin ? "PWF_FIND_TABLE_AND_JOIN" : "CREATE_PWF_TABLE");
               intent.putExtra("gameServerUrl", gameUrl);
               JSONObject room = new JSONObject();
               if (isJoin) {
                  data.put("shareCode", PlayWithFriends.this.shareCodeInput.getText().toString());
                  intent.putExtra("data", data.toString());
                  intent.putExtra("isJoinRoom", false);

               } else {
                  intent.putExtra("isJoinRoom", true);
                  data.put("bv", roomData == null ? selectedBootValue : roomData.getBootvalueInRupees());
                  data.put("gt", "normal");
                  data.put("np", roomData == null ? maxPlayers : roomData.getMaximumPlayers());
                  data.put("uid", PreferenceManagerApp.getUserId());
                  room.put("TableData", data);
                  intent.putExtra("data", room.toString());
               }

               PlayWithFriends.this.openActivity(intent, true);
            } catch (JSONException e) {
               ErrorReporter.logException(e);
            }

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("uid", PreferenceManagerApp.getUserId());
            eventMap.put("date", new Date(Clock.now()));
            eventMap.put("maximumPlayers", roomData == null ? maxPlayers : roomData.getMaximumPlayers());
            eventMap.put("entry_fee", roomData == null ? selectedBootValue : roomData.getBootvalueInRupees());
            if (roomData != null) {
               eventMap.put("tbid", roomData.getTableId());
               // The prize pot is looked up by the maximum player count written as a string, for
               // example "4", and is added to the event only when that key is present.
               String key = String.valueOf(roomData.getMaximumPlayers());
               if(roomData.getPayoutDistribution() != null && roomData.getPayoutDistribution().containsKey(key))
                  eventMap.put("prize_pot", roomData.getPayoutDistribution().get(key));
            }
            eventMap.put("packageName", "in.crush.chocogold");
            AnalyticsManager.getInstance().getTracker(PlayWithFriends.this).pushEvent(AnalyticsManager.getInstance().pwfGameStartEvent, eventMap);
         }
      };

      this.session.gameConnection.connect(getResources().getString(R.string.pwf_connecting_table));
   }

   /**
    * The launcher is kept in a field and receives this activity as its game connection listener
    * together with the current roomData.
    */
   public void startGame(boolean isJoin) {
      launcher = new GameLauncher(this, isJoin, false, this, roomData);
      launcher.launch();
   }

   public final void showUsbDebugWarning() {
      // The config's message is used when present, otherwise the default string. The button opens
      // the developer settings, and if they cannot be opened the exception is logged and the
      // dialog stays dismissed.
      String text = appConfigData.disableUsbDebuggingMessage == null ? getString(R.string.pwf_usb_debugging_message)
              : appConfigData.disableUsbDebuggingMessage;
      AlertDialogBuilder dialog = new AlertDialogBuilder(this, 1);
      dialog.setTitleText(getString(R.string.pwf_usb_debugging_title));
      dialog.setMessageText(text);
      dialog.setButton(getResources().getString(R.string.pwf_usb_settings), d -> {
         ClickTracker.track();
         d.dismiss();
         try {
            this.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
         } catch (Exception e) {
            ErrorReporter.logException(e);
         }
      });
      dialog.show();
   }

   public GameLauncher launcher;

   /**
    * Shows the same three part coin sum as loadUserData. It is skipped when user data or the
    * button is not yet available.
    */
   @Override
   public void refreshWalletCoins(){
      PreferenceManagerApp applicationContext = ((PreferenceManagerApp) this.getApplicationContext());
      if (applicationContext != null && applicationContext.userData != null && this.walletButton != null) {
         walletButton.setText(ConfigUtils.formatCoins(applicationContext.userData.getUserDetail().getActualCoins() + applicationContext.userData.getUserDetail().getAddedCoins() + applicationContext.userData.getUserDetail().getBonusCoins(), ConfigUtils.isCashHidden(this)));// call this method when changes happen in coins
      }
   }

   /**
    * Shows the notification count when it is positive and hides the badge otherwise. It runs on
    * resume and after user data loads.
    */
   public void updateBadge(){
      if(session.notificationCount > 0) {
         badgeText.setVisibility(View.VISIBLE);
         badgeText.setText(String.valueOf(session.notificationCount));
      } else {
         badgeText.setVisibility(View.GONE);

      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Handles only request 101 with result data; a null data intent is ignored. On success the
      // join or the create is sent again, depending on the returned isJoinRoom. On failure a
      // payment failed message is shown under the matching section.
      if (requestCode == 101 && data != null) {
         boolean isJoinRoom = data.getBooleanExtra("isJoinRoom", false);
         boolean isSuccess = data.getBooleanExtra("isSuccess", false);
         if (isSuccess) {
            if (isJoinRoom) {
               joinTableByShareCode();
            } else {
               createTable();
            }
         } else {
            if (isJoinRoom) {
               errorText.setVisibility(View.VISIBLE);
               errorText.setText(getString(R.string.pwf_payment_failed));
            } else {
               createErrorText.setVisibility(View.VISIBLE);
               createErrorText.setText(getString(R.string.pwf_payment_failed));
            }
         }
      }
   }

   public void createTable() {
      // An empty selection becomes "0", which is a free table.
      if (TextUtils.isEmpty(selectedBootValue)){
         selectedBootValue =  "0";
      }

      JSONObject requestData = new JSONObject();
      try {
         // Text that is not a whole number, such as "2.5", throws before either field is added.
         // The exception is logged and an empty request is still emitted. The reply arrives as
         // message code 2614.
         requestData.put("bootValue", Long.parseLong(selectedBootValue));
         requestData.put("maximumPlayers", maxPlayers);
      } catch (Exception e) {
         ErrorReporter.logException(e);
      }
      loader.showLoader(getString(R.string.pwf_please_wait));
      EmitManager.emit(requestData, "PWF_VERIFY_TABLE_CREATIONS_DETAILS");
   }

   public void joinTableByShareCode() {
      // Codes shorter than four characters stop here and show the join error with whatever text it
      // currently holds. Valid codes are sent, and the reply arrives as message code 2613.
      if (shareCodeInput.getText().toString().length() < 4) {
         errorText.setVisibility(View.VISIBLE);
         return;
      } else {
         errorText.setVisibility(View.GONE);
      }

      JSONObject requestData = new JSONObject();
      try {
         requestData.put("shareCode", shareCodeInput.getText().toString());
      } catch (JSONException e) {
         ErrorReporter.logException(e);
      }
      loader.showLoader(getString(R.string.pwf_please_wait));
      EmitManager.emit(requestData, "PWF_VERIFY_SHARE_CODE");
   }

   public void showInfoDialog(String titleText, String descriptionText) {
      // Only one info dialog exists at a time. A dialog that is still showing is closed before the
      // new one is made.
      if (this.infoDialog != null && this.infoDialog.isShowing()) {
         this.infoDialog.close();
      }
      this.infoDialog = new InfoDialog(this, new DialogCallback() {
         @Override
         public void onConfirm() {
            ClickTracker.track();
            PlayWithFriends.this.infoDialog.close();
         }

         @Override
         public void onCancel() {
         }
      });

      // The content is set after display is called.
      this.infoDialog.display();
      this.infoDialog.setContent(descriptionText, titleText, getString(R.string.pwf_ok), null);

   }

   @Override
   public void onDestroy(){
      super.onDestroy();
      // Unregisters the same WeakReference that onResume registered.
      ActivityTracker.getInstance().unregister(selfRef);
   }

   @Override
   public void onResume() {
      super.onResume();
      // The handler is handed back to SocketConnectionManager on every resume, not only in
      // onCreate, so replies are routed here whenever this screen is in front.
      SocketConnectionManager.setHandler(messageHandler);
      ActivityTracker.getInstance().register(selfRef);
      updateBadge();

   }

   /**
    * No reaction to network changes is implemented here.
    */
   @Override
   public void onNetworkStateChanged(boolean connected) {

   }

   /**
    * Pointer capture changes are ignored.
    */
   @Override
   public void onPointerCaptureChanged(boolean hasCapture) {
      
   }
}
