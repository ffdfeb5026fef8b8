/*
 * Shows a congratulation screen whose texts come from the deviceHelper freeToGold config, with a
 * Hindi image variant and confetti and rotation animations. The continue button marks FREE_TO_GOLD
 * as done and asks deviceHelper for the next onboarding step, or opens Dashboard with this
 * intent's extras when there is no deviceHelper. As on the walkthrough, a message handler that
 * shows the loader is built in onCreate and registered with GamePlayHelper on each resume. finish
 * dismisses the loader and drops the handler's pending messages.
 */
package `in`.cyritro.core

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.PreferenceManagerApp
import org.json.JSONObject
import unnamed.AppConfig2
import unnamed.ClickTracker
import unnamed.CongratulationBinding
import unnamed.GamePlayHelper
import unnamed.LoaderDialog
import unnamed.Logger2

class CongratulationActivity : BaseActivityKotlin<CongratulationBinding>() {
    init {
        AppConfig2.getInstance()
    }

    /**
     * Returns null until initHandler has run in onCreate.
     */
    fun getMessageHandler(): Handler? {
        return messageHandler
    }
    private var loader: LoaderDialog?=null
    private var messageHandler: Handler? = null

    fun showLoaderWithMessage(message:String?) {
        try {
            logDebug("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: $message")
            if (loader == null) loader = LoaderDialog(this)
            // Formatting with "%s" turns a null message into the text "null" rather than passing
            // null on.
            loader?.showWithMessage(String.format("%s", message))
        } catch (e: java.lang.Exception) {
            Logger2.logException(e)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): CongratulationBinding {
        return CongratulationBinding.inflate(inflater)
    }

    fun initHandler(): Unit {
        messageHandler = Handler {
            msg: Message ->
            // 70: show the loader with a message, 71: show the plain loader
            when (msg.what) {
                70 -> {
                    try {
                        var jsonObject = JSONObject(msg.obj.toString())
                        var messageLoader = jsonObject.optString("message")
                        showLoaderWithMessage(messageLoader)
                    }catch (e: java.lang.Exception) {
                        Logger2.logException(e)
                    }
                }
                71 ->{  showLoader() }
                else -> {
                }
            }
            return@Handler false
        }

    }
    /**
     * Unlike the walkthrough version, failures while creating or showing the dialog are caught and
     * logged.
     */
    fun showLoader() {
        try {
            if (loader == null) loader = LoaderDialog(this)
            loader?.show(0)
        } catch (e: java.lang.Exception) {
            Logger2.logException(e)
        }
    }
    /**
     * Clearing all callbacks and messages with a null token stops any queued message from showing
     * the loader after the activity finishes.
     */
    override fun finish() {
        super.finish()
        try {
            loader?.dismiss()
            getMessageHandler()?.removeCallbacksAndMessages(null)
        } catch (e: java.lang.Exception) {
            Logger2.logException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHandler()
        loader = LoaderDialog(this)
        // Only "hi" swaps the image; any other value, including the "en" default, keeps the image
        // from the layout.
        val language = intent.getStringExtra("languagePreference") ?: "en"
        if (language == "hi") {
            binding.imageView.setImageResource(R.drawable.ic_congratulation_hi)
        }
        val deviceHelper = (application as PreferenceManagerApp).deviceHelper
        val ft = deviceHelper?.freeToGold
        // Without a freeToGold config, both texts stay as the layout sets them.
        if (ft != null) {
           binding.messageText.text = ft.continueMessage ?: getString(R.string.continue_message)
            binding.continueButton.text = ft.continueBtnText ?: getString(R.string.continue_text)
        }
        binding.continueButton.setOnClickListener(onClickListener@{ view: View ->
            ClickTracker.track()
            // deviceHelper is read again at click time rather than reusing the value from
            // onCreate.
            val deviceHelper = (application as PreferenceManagerApp).deviceHelper
            val map = mapOf(OnboardingSteps.FREE_TO_GOLD.name to true)
            (application as PreferenceManagerApp).setOnboardingProgress(map)
            if (deviceHelper != null) {
                deviceHelper.navigateToStep(
                    this,
                    deviceHelper.getNext(OnboardingSteps.FREE_TO_GOLD),
                    intent.extras
                )
            } else {
                // Fallback when there is no deviceHelper: Dashboard receives every extra from this
                // activity's intent.
                val intent = Intent(this, Dashboard::class.java)
                intent.putExtras(this@CongratulationActivity.intent)
                launchActivity(intent, true)
            }
        })
        binding.confettiView.playAnimation()

        // Pivots at half the view's width and height, so the image spins about its own centre.
        val rotate = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // One full turn every 5000 ms with a linear interpolator and infinite repeats gives a
        // steady 72 degrees per second.
        rotate.duration = 5000
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator=LinearInterpolator()
        binding.rotatingImage.startAnimation(rotate)
    }

    override fun onResume() {
        super.onResume()
      GamePlayHelper.registerHandler(messageHandler)
    }
}
