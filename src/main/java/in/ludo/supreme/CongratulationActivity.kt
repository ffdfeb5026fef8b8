/*
 * Shows a congratulation screen for the free-to-gold onboarding step, with a Lottie animation, an
 * endlessly rotating image and texts from the tracker's config. Continue saves FREE_TO_GOLD as
 * done in the onboarding progress and navigates to the tracker's next step, or to Dashboard when
 * there is no tracker. A Handler created in onCreate and registered with the socket manager on
 * each resume shows or hides a loader dialog. finish dismisses that dialog and clears the
 * handler's pending messages.
 */
package `in`.ludo.supreme

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import `in`.ludo.supreme.model.OnboardingSteps
import `in`.ludo.supreme.utils.PreferenceManagerApp
import org.json.JSONObject
import unnamed.ActivityCongratulationBinding
import unnamed.AppInitializer
import unnamed.AppSession
import unnamed.CleverTapTracker
import unnamed.ErrorReporter
import unnamed.FType
import unnamed.LoaderDialog
import unnamed.SocketConnectionManager

class CongratulationActivity : BaseActivityKotlin<ActivityCongratulationBinding>() {
    private var loader: LoaderDialog? = null
    private var handler: Handler? = null

    init {
        AppSession.getInstance()
    }

    /**
     * Cleanup runs after super.finish; removeCallbacksAndMessages(null) drops every pending
     * message and callback on this handler, and any error is reported rather than thrown.
     */
    override fun finish() {
        super.finish()
        try {
            if (loader != null) loader!!.dismiss()
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHandler()
        loader = LoaderDialog(this@CongratulationActivity)

        // The language defaults to en when the extra is absent; only hi swaps the banner, and
        // every other value keeps the layout's banner.
        val lang = getIntent().getStringExtra("languagePreference") ?: "en"
        if ("hi" == lang) {
            requireBinding().ivBanner.setImageResource(R.drawable.congratulation_gold_bns_offer_hi)
        }

        val tracker: CleverTapTracker? = (getApplication() as PreferenceManagerApp).cleverTapTracker
        val copy: FType? = tracker?.freeToGold

        // Each config text falls back to a string resource when null; without a config the
        // layout's texts remain.
        if (copy != null) {
            requireBinding().tvContinueMessage.setText(copy.getContinueMessage() ?: getString(R.string.congrats_enjoy_exclusive_offer))
            requireBinding().btnContinue.setText(copy.getContinueBtnText() ?: getString(R.string.continue_str))
        }

        requireBinding().btnContinue.setOnClickListener(View.OnClickListener {
            AppInitializer.playClickFeedback()
            val application = getApplication() as PreferenceManagerApp
            val tracker = application.cleverTapTracker
            val progress = mapOf(OnboardingSteps.FREE_TO_GOLD.name to true)
            (getApplication() as PreferenceManagerApp).saveOnboardingProgress(progress)

            if (tracker != null) {
                val nextStep = tracker.getNext(OnboardingSteps.FREE_TO_GOLD)
                tracker.navigateToStep(this@CongratulationActivity, nextStep, getIntent().getExtras())
            } else {
                // Without a tracker the user goes straight to Dashboard with this intent's extras
                // copied over, and true is passed as the second argument to launchActivity.
                val intent = Intent(this@CongratulationActivity, Dashboard::class.java)
                intent.putExtras(getIntent())
                launchActivity(intent, true)
            }
        })

        requireBinding().lottieView.playAnimation()

        // Pivot types of 1 mean relative to the view itself, so 0.5f, 0.5f rotates around the
        // center; one full turn takes 5000 ms and repeats forever at constant speed.
        val rotate = RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f)
        rotate.setDuration(5000L)
        rotate.setRepeatCount(Animation.INFINITE)
        rotate.setInterpolator(LinearInterpolator())

        requireBinding().ivRotating.startAnimation(rotate)
    }

    override fun onResume() {
        super.onResume()
        SocketConnectionManager.setHandler(handler)
    }

    /**
     * Creates the dialog if needed; formatting with %s passes the text through unchanged, so a
     * percent sign in it is not read as a format specifier.
     */
    private fun showLoaderMessage(text: String) {
        try {
            log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: $text")
            if (loader == null) loader =
                LoaderDialog(this@CongratulationActivity)
            if (loader != null) loader!!.showMessage(java.lang.String.format("%s", *arrayOf<Any>(text)))
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityCongratulationBinding {
        return ActivityCongratulationBinding.inflate(inflater)
    }

    // Messages 70 and 71 drive the loader dialog
    private fun setupHandler() {
        // For message 70, parses msg.obj as JSON and reads the message field, which is empty when
        // missing; returning false also leaves the message to the Handler's own handleMessage.
        handler = Handler(Handler.Callback { msg ->
            when (msg.what) {
                70 -> {
                    try {
                        val message = JSONObject(msg.obj.toString()).optString("message")
                        showLoaderMessage(message)
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                    }
                }
                71 -> {
                    hideLoader()
                }

            }
            false
        })
    }

    /**
     * Uses the same creation-on-demand as showLoaderMessage, so a hide request that arrives before
     * the dialog exists still works; exceptions are reported.
     */
    private fun hideLoader() {
        try {
            if (loader == null) loader =
                LoaderDialog(this@CongratulationActivity)
            if (loader != null) loader!!.hide(0)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }
}
