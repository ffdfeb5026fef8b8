/*
 * Onboarding screen where the user picks a language and, depending on config, enters or confirms a
 * name, then the result is sent to the server and the flow moves to the next step. onCreate reads
 * the "data" extra, applies the optional language-selection config, and wires the input,
 * radio-group and continue listeners. The continue button sends one of two requests. Replies come
 * back as Message objects to a Handler that is given to GamePlayHelper in onResume, and
 * handleServerMessage deals with them. State shared across these steps is selectedLanguage,
 * showNameField and languageChanged. languageChanged is set when continue is pressed and read when
 * code 2769 arrives, which decides whether the onboarding config is fetched again before
 * navigating.
 */
package `in`.cyritro.core

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.PreferenceManagerApp
import java.util.Date
import kotlin.math.roundToInt
import org.json.JSONObject
import unnamed.Analytics
import unnamed.AppConfig
import unnamed.AppViewModel
import unnamed.ClickTracker
import unnamed.Clock
import unnamed.ConfigSync
import unnamed.GamePlayHelper
import unnamed.JsonParser
import unnamed.LanguageSelectionConfig
import unnamed.LanguageUtils
import unnamed.LoaderDialog
import unnamed.Logger
import unnamed.OnboardingConfig
import unnamed.Parameters
import unnamed.RequestSender
import unnamed.SelectNameAndLanguageBinding
import unnamed.UiUtils

class SelectNameAndLanguageActivity : BaseActivityKotlin<SelectNameAndLanguageBinding>() {

    /**
     * Shared view-model instance; after a successful language update its state's loading flag is
     * set to false.
     */
    private val viewModel = AppViewModel.getInstance()

    /**
     * Created in onCreate, so it binds to the main thread's looper; every message it receives goes
     * to handleServerMessage.
     */
    private var handler: Handler? = null
    /**
     * Raw JSON from the "data" intent extra; both data.un and data.ult are read from it, and
     * parsing errors are caught at each read.
     */
    private var dataJson: String? = null

    private var loader: LoaderDialog? = null

    /**
     * An empty value means nothing is chosen, and continue then shows an error instead of sending.
     * It can be prefilled from the config's non-blank defaultLanguage.
     */
    private var selectedLanguage = ""
    /**
     * Comes from the config. When it is false, no name is required and only the language request
     * is sent.
     */
    private var showNameField = true

    /**
     * Compares the stored app language with the chosen one at the moment continue is pressed; the
     * 2769 branch uses it to decide whether to fetch the config again.
     */
    private var languageChanged = false
    override fun inflateBinding(inflater: LayoutInflater): SelectNameAndLanguageBinding {
        return SelectNameAndLanguageBinding.inflate(inflater)
    }

    private fun createHandler() {
        handler = Handler(Handler.Callback { message ->
            return@Callback handleServerMessage(message)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createHandler()

        // Must be read before applyLanguageSelection runs below, because that method parses
        // dataJson for the name and signup type.
        dataJson = intent.getStringExtra("data")
        binding.toolbar.backBtn.visibility = View.GONE
        binding.toolbar.title.setText(R.string.one_last_step)


        // Apply the language selection config
        (application as PreferenceManagerApp).deviceHelper?.languageSelection?.let {
            // Runs only when the app's deviceHelper and its languageSelection are both non-null;
            // otherwise the layout texts stay as they are and showNameField stays true.
            applyLanguageSelection(it)
            it.defaultLanguage

        }


        // Logs only on ACTION_DOWN, so each touch gives one event; returning false leaves the
        // touch unconsumed so the field still receives it normally.
        binding.nameInput.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val now = Date(Clock.now())
                Analytics.getInstance().forContext(this)
                    .pushEvent("EVENT_NAME_INPUT", mapOf(
                        "uid" to PreferenceManagerApp.getUid(),
                        "packageName" to "in.crush.chocogold",
                        "date" to now,
                        "screenName" to "language_selection"))
            }
            false
        }

        // Buttons carry their language code as tag. A checked button whose tag is neither "hi" nor
        // "en" leaves selectedLanguage unchanged but still enables continue.
        binding.languageGroup.setOnCheckedChangeListener { radioGroup, i ->
            ClickTracker.track()

            val selectedRadioButton = radioGroup.findViewById<RadioButton>(i)

            if (selectedRadioButton?.tag == "hi") {
                selectedLanguage = "hi"
            } else if (selectedRadioButton?.tag == "en") {
                selectedLanguage = "en"
            }

            binding.continueButton.isClickable = true
            binding.continueButton.alpha = 1.0f

            val now = Date(Clock.now())
            Analytics.getInstance().forContext(this)
                .pushEvent("EVENT_LANGUAGE_BUTTON_TAP", mapOf(
                    "uid" to PreferenceManagerApp.getUid(),
                    "packageName" to "in.crush.chocogold",
                    "date" to now,
                    "screenName" to "language_selection",
                    "language" to selectedLanguage))
        }

        binding.continueButton.setOnClickListener { view ->
            ClickTracker.track()
            // Trimmed, so a name made only of spaces counts as empty.
            val nameText = binding.nameInput.text.toString().trim()

            // Validate language selection always required
            if (selectedLanguage.isEmpty()) {
                showError(getString(R.string.please_select_language))
            } else if (showNameField && nameText.isEmpty()) {
                showError(getString(R.string.please_enter_name_to_proceed))
            } else {
                // With a name, both fields go out as RESET_NAME_AND_LANGUAGE; otherwise only the
                // language goes out as CHANGE_LANGUAGE_PREFERENCE. Example: stored "en" and chosen
                // "hi" sets languageChanged to true.
                if (showNameField) {
                    val json = UiUtils.json {
                        put("language", selectedLanguage)
                        put("name", nameText)
                    }
                    showLoader()
                    val currentLanguage = LanguageUtils.getLanguage(this)
                    languageChanged = !currentLanguage.equals(selectedLanguage)

                    RequestSender.send(json, "RESET_NAME_AND_LANGUAGE")
                } else {
                    val json = UiUtils.json {
                        put("language", selectedLanguage)
                    }
                    showLoader()
                    val currentLanguage = LanguageUtils.getLanguage(this)
                    languageChanged = !currentLanguage.equals(selectedLanguage)

                    RequestSender.send(json, "CHANGE_LANGUAGE_PREFERENCE")
                }
            }
        }

// Screen view event
        var ult = ""
        // A missing or unparsable data.ult is only logged, so the screen-view event is still sent
        // with an empty signupMethod.
        try {
            ult = JsonParser.parse(dataJson).asJsonObject.getAsJsonObject("data").get("ult").asString
        } catch (e: Exception) {
            Logger.log(e)
        }

        var now = Date(Clock.now())
        Analytics.getInstance().forContext(this)
            .pushEvent("EVENT_SCREEN_VIEW_LANGUAGE_SELECTION", mapOf(
                "uid" to PreferenceManagerApp.getUid(),
                "packageName" to "in.crush.chocogold",
                "date" to now,
                "signupMethod" to ult))
    }

    /**
     * Each text override is applied only when it is non-null, so layout defaults remain for absent
     * fields. The language buttons are also built here from the config's list.
     */
    private fun applyLanguageSelection(mt: LanguageSelectionConfig) {
        // Title
        mt.title?.let {
            binding.toolbar.title.text = it }

        // Name field label
        mt.nameFieldLabel?.let { binding.nameLabel.text = it }

        // Name field hint
        mt.nameFieldHint?.let { binding.nameInput.hint = it }

        // Language title
        mt.languageTitle?.let { binding.languageTitle.text = it }

        // Continue button
        mt.continueBtnText?.let { binding.continueButton.text = it }

        // Default language selection
        mt.defaultLanguage?.takeIf { it.isNotBlank() }?.let { selectedLanguage = it }

        // Control name field visibility
        showNameField = mt.showNameField

        // If name is null OR ult == "phone", keep nameText empty
        var nameText: String? = null
        // Any missing key or a null dataJson throws here; the error is logged and nameText stays
        // null.
        try {
            nameText = JsonParser.parse(dataJson)
                .asJsonObject
                .getAsJsonObject("data")
                .get("un")
                .asString
        } catch (e: Exception) {
            Logger.log(e)
        }

        // Like the name lookup above, a missing data.ult is only logged and leaves ult empty.
        var ult = ""
        try {
            ult = JsonParser.parse(dataJson)
            .asJsonObject
            .getAsJsonObject("data")
            .get("ult")
            .asString
        } catch (e: Exception) {
            Logger.log(e)
        }

        // For signups of type "phone" the name is cleared, so nothing is prefilled or displayed.
        if (ult.equals("phone")) {
            nameText = ""
        }

        if (!showNameField) {
            binding.nameFieldGroup.visibility = View.GONE
        }

        // If name is not null/blank
        if (!nameText.isNullOrBlank()) {
            // When the field is hidden, a known name is shown as formatted read-only text instead
            // of going into the input.
            if (showNameField) {
                // Fill the editable name input
                binding.nameInput.setText(nameText)
            } else {
                // Show as text instead of input
                binding.textName.text = getString(R.string.name_display_text, nameText)
                binding.textName.visibility = View.VISIBLE
            }
        }



        // Dynamic languages
        val flagDrawable = ContextCompat.getDrawable(this, R.drawable.mm_ic_option_selected)
        // Only "hi" and "en" get a background and are added to the group; any other code makes a
        // button that is never added. Example: ["hi","en","ta"] gives two buttons.
        mt.languages.forEachIndexed { index, lang ->

            val button = RadioButton(this).apply {
                tag = lang
                buttonDrawable = null
            }

            val backgroundRes = when (lang) {
                "hi" -> R.drawable.background_language_hin
                "en" -> R.drawable.background_language_eng
                else -> null
            }

            backgroundRes?.let {
                button.background = UiUtils.resolveDrawable(this@SelectNameAndLanguageActivity, it, flagDrawable)

                val layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )

                // index is the position in the config list, not among added buttons, so only entry
                // 0 skips the top margin.
                if (index != 0) {
                    val marginTop = resources
                        .getDimension(R.dimen.languageContainerMargin)
                        .roundToInt()

                    layoutParams.setMargins(
                        layoutParams.leftMargin,
                        marginTop,
                        layoutParams.rightMargin,
                        layoutParams.bottomMargin
                    )
                }

                binding.languageGroup.addView(button, layoutParams)
            }
        }

        // This runs before the change listener is set in onCreate, so checking the default button
        // sends no tap event. selectedLanguage was already taken from defaultLanguage above; with
        // no matching tag, nothing is preselected.
        val defaultButton =
            binding.languageGroup.findViewWithTag<RadioButton>(mt.defaultLanguage)

        defaultButton?.let {
            binding.continueButton.isClickable = true
            binding.continueButton.alpha = 1f
            it.isChecked = true
        }
    }


    /**
     * Saves onboarding progress: language, the untrimmed input text and the step flag. It then
     * copies the incoming extras, adds languagePreference, and opens the step the config gives
     * after LANGUAGE_SELECTION. Progress is saved even when deviceHelper is null, but no
     * navigation happens then.
     */
    private fun navigateToNextStep() {
        // Prepare data to pass

        val preQualifications = mapOf(
            "languagePreference" to selectedLanguage,
            "un" to binding.nameInput.text.toString(),
            OnboardingSteps.LANGUAGE_SELECTION.name to true)
        (application as PreferenceManagerApp).setOnboardingProgress(preQualifications)
        val config = (application as PreferenceManagerApp).deviceHelper
        val b = Bundle(intent.extras)
        b.putString("languagePreference", selectedLanguage)
        if (config != null) {
            config.navigateToStep(this, config.getNext(OnboardingSteps.LANGUAGE_SELECTION), b)
        }
    }

    private fun handleServerMessage(message: Message): Boolean {
        // Runs for every message, including code 70, which then shows the loader again.
        hideLoader()

        when (message.what) {

            // Language / name update response
            2738, 2763 -> {
                try {
                    val jo = JsonParser.parse(message.obj.toString()).asJsonObject
                    if (jo["success"].asBoolean && jo.has("language")) {
                        // Save language locally
                        LanguageUtils.setLanguage(applicationContext, jo["language"].asString)

                        val now = Date(Clock.now())
                        val eventData = mutableMapOf<String, Any?>(
                            "uid" to PreferenceManagerApp.getUid(),
                            "packageName" to "in.crush.chocogold",
                            "date" to now,
                            "language" to jo["language"].asString)

                        // When the reply has an updated name, it is both added to the event and
                        // stored as the user name.
                        if (jo.has(Parameters.UpdatedName)) {
                            eventData[Parameters.UpdatedName] = jo[Parameters.UpdatedName].asString

                            // Store the updated name locally
                            PreferenceManagerApp.setUserName(jo[Parameters.UpdatedName].asString)
                        }

                        // Push analytics event
                        Analytics.getInstance().forContext(this)
                            .pushEvent("EVENT_LANGUAGE_SELECTED", eventData)

                        val langText = if (jo["language"].asString == "en") "English" else "हिन्दी"
                        val successMessage = String.format(getString(R.string.language_switched_to), langText)
                        Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show()

                        if (viewModel != null) {
                            showLoader()
                            viewModel.state?.loading = false
                        }
                    } else {
                        // Uses the server's "error" text when present, otherwise a generic
                        // message.
                        val errorMsg = if (jo.has("error")) jo["error"].asString else getString(R.string.errorMessage)
                        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Logger.log(e)
                }
            }

            // Onboarding config response
            1070 -> {
                try {
                    val jo = JSONObject(message.obj.toString())

                    // A missing "success" counts as true. The parsed config replaces deviceHelper,
                    // so navigateToNextStep chooses the next step from the fresh config.
                    if (jo.optBoolean("success", true)) {
                        val jsonObject = JSONObject(message.obj.toString())
                        val configJson = jsonObject.getJSONObject("onboardingConfig")

                        val app = application as PreferenceManagerApp
                        app.deviceHelper =
                            AppConfig.gson.fromJson(configJson.toString(), OnboardingConfig::class.java)

                        hideLoader()
                        // Navigation is posted to the handler rather than run inside this
                        // message's handling.
                        postNavigation()

                    } else {
                        hideLoader()
                        Toast.makeText(this, jo.optString("error", getString(R.string.errorMessage)), Toast.LENGTH_SHORT).show()
                    }

                } catch (e: Exception) {
                    Logger.log(e)
                    Toast.makeText(this, R.string.errorMessage, Toast.LENGTH_SHORT).show()
                }

            }
            // Continue, reloading the onboarding config if the language changed
            2769 -> {
                if (!languageChanged) {
                    hideLoader()

                    postNavigation()
                } else {
                    // The refreshed config arrives later as code 1070, whose branch then
                    // navigates. The isFreeToGold extra is forwarded and defaults to false.
                    ConfigSync.refresh()

                    RequestSender.send(UiUtils.json {
                        put(
                            Parameters.isFreeToGold,
                            intent.getBooleanExtra(Parameters.isFreeToGold, false)
                        )
                    }, "GET_ONBOARDING_CONFIG")

                }
            }

            70 -> showLoader()

        }
        // Always false, so the Handler also runs its own handleMessage, which does nothing by
        // default.
        return false
    }

    /**
     * Nothing in this class hides the error again; a later valid submit leaves the old text
     * visible.
     */
    private fun showError(msg: String) {
        binding.errorText.text = msg
        binding.errorText.visibility = View.VISIBLE
    }

    /**
     * The dialog is created lazily and reused. It is not shown once the activity is finishing.
     */
    fun showLoader() {
        if (loader == null) loader = LoaderDialog(this)
        if (!isFinishing) loader?.show(String.format("%s", getString(R.string.loading)))
    }

    fun hideLoader() {
        if (loader == null) loader = LoaderDialog(this)
        loader?.hide(0)
    }

    private fun postNavigation() {
        // Does nothing if handler is null; it is set in onCreate, so calls after that are
        // delivered.
        handler?.post { navigateToNextStep() }
    }

    override fun onResume() {
        super.onResume()
        // The handler is passed to GamePlayHelper again each time the screen resumes.
        GamePlayHelper.registerHandler(handler)
    }
}
