/*
 * Runs an onboarding walkthrough in which a ViewPager pages through screens taken from the
 * application tracker's config, each showing an image or GIF loaded with Glide. onCreate must copy
 * the config's screens into the screens field before bindWalkthrough runs, because both the
 * adapter count and the button visibility rules read that array. Next and Prev move the pager one
 * page at a time, and reaching the last page reveals the claim button. Its click logs completion,
 * saves the walkthrough step as done and asks the tracker to navigate to the next onboarding step.
 * A Handler, registered with the socket manager on resume, shows or hides a loader dialog on
 * request.
 */
package `in`.ludo.supreme

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import `in`.ludo.supreme.model.OnboardingSteps
import `in`.ludo.supreme.utils.PreferenceManagerApp
import java.util.Date
import org.json.JSONObject
import unnamed.ActivityWalkthroughBinding
import unnamed.AnalyticsManager
import unnamed.AppInitializer
import unnamed.AppSession
import unnamed.CleverTapTracker
import unnamed.ErrorReporter
import unnamed.EmitManager
import unnamed.ItemWalkthroughBinding
import unnamed.LoaderDialog
import unnamed.SocketConnectionManager
import unnamed.TimeUtils
import unnamed.WalkthroughConfig
import unnamed.WalkthroughScreen

class ActivityWalkthrough : BaseActivityKotlin<ActivityWalkthroughBinding>() {
    private var loader: LoaderDialog? = null
    private var handler: Handler? = null
    /**
     * Stays empty until onCreate copies a non-empty screen list from the config; while it is empty
     * the pager has no pages and the mandatory branch in bindWalkthrough is skipped.
     */
    private var screens: Array<WalkthroughScreen> = arrayOf()

    init {
        AppSession.getInstance()
    }

    /**
     * Creates the dialog on first use if loader is still null, so hiding never dereferences null;
     * zero is passed straight to the dialog's hide.
     */
    private fun hideLoader() {
        if (loader == null) {
            loader = LoaderDialog(this@ActivityWalkthrough)
        }
        loader!!.hide(0)
    }

    /**
     * Logs the text, then creates the dialog if needed and shows it; any exception is reported
     * rather than thrown, so a bad handler message cannot crash the activity.
     */
    private fun showLoaderMessage(message: String) {
        try {
            log("<<<<<<<< LOADER SHOW IN WALK_THROUGH SCREEN: $message")
            if (loader == null) {
                loader = LoaderDialog(this@ActivityWalkthrough)
            }
            loader!!.showMessage(message)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    /**
     * Applies config labels, falling back to string resources when a text is null, then installs
     * the pager adapter and a page listener before returning the binding.
     */
    fun bindWalkthrough(data: WalkthroughConfig): ActivityWalkthroughBinding {
        val binding: ActivityWalkthroughBinding = requireBinding()
        binding.btnClaimBonus.setText(data.btnClaimBonusText ?: getString(R.string.welcome_to_crush))
        binding.btnNext.setText(data.btnNextText ?: getString(R.string.next))

        // For a mandatory walkthrough with screens, the user starts with only Next available; the
        // claim button stays hidden until the last page is selected.
        if (data.mandatory && screens.isNotEmpty()) {
            binding.btnClaimBonus.setVisibility(View.INVISIBLE)
            binding.btnClaimBonus.setClickable(false)
            binding.btnPrev.setVisibility(View.INVISIBLE)
            binding.btnNext.setVisibility(View.VISIBLE)
            binding.btnNext.setClickable(true)
        }

        binding.viewPager.setAdapter(WalkthroughPagerAdapter())
        // Captured by the listener and updated on each selection, so it holds the previously
        // selected page across callbacks.
        var lastPosition: Int = 0
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                binding.btnPrev.setVisibility(if (position == 0) View.INVISIBLE else View.VISIBLE)
                // On the last page Next hides and stops taking clicks; with 3 screens, position 2
                // hides Next and shows the claim button, while position 1 shows both Prev and
                // Next. Once shown, the claim button stays visible when paging back, since no
                // branch hides it again.
                binding.btnNext.setVisibility(if (position == screens.size - 1) View.INVISIBLE else View.VISIBLE)
                binding.btnNext.setClickable(position != screens.size - 1)
                if (position == screens.size - 1) {
                    binding.btnClaimBonus.setVisibility(View.VISIBLE)
                    binding.btnClaimBonus.setClickable(true)
                }
                // Direction comes from comparing with the last selected page: going from 1 to 2
                // gives "right", from 2 to 1 gives "left", and an equal position also gives
                // "left".
                val t = if (lastPosition < position) "right" else "left"
                lastPosition = position

                val params = mapOf(
                    "uid" to PreferenceManagerApp.Companion.getUid(),
                    "date" to Date(TimeUtils.getCurrentTime()),
                    "packageName" to "in.crush.chocogold",
                    "screenName" to "game_rules",
                    "t" to t
                )
                // Sends a rules-scroll analytics event on every page selection, carrying the user
                // id, the current time, a fixed package name, the screen name and the direction.
                AnalyticsManager.getInstance().getCleverTap(this@ActivityWalkthrough).pushEvent("EVENT_RULES_SCROLL", params)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        return binding
    }

    /**
     * Routes back presses to handleBackPressed rather than calling the superclass implementation.
     */
    override fun onBackPressed() {
        handleBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler is created first so that onResume can register it; the loader dialog is
        // created later in this method.
        setupHandler()
        val application = getApplication() as PreferenceManagerApp
        val tracker: CleverTapTracker? = application.cleverTapTracker
        // With no tracker or no walkthrough config, bindWalkthrough is skipped, so no adapter is
        // set and the buttons keep their layout defaults.
        val copy: WalkthroughConfig? = tracker?.walkthrough

        if (copy != null) {
            // A null or empty screen list from the config leaves the empty default in place.
            if (!copy.screens.isNullOrEmpty()) {
                this.screens = copy.screens
            }
            bindWalkthrough(copy)
        }

        loader = LoaderDialog(this@ActivityWalkthrough)
        val binding: ActivityWalkthroughBinding = requireBinding()

        // The bounds checks stop Next from going past the last page and Prev from going before the
        // first; click feedback plays only when the page actually changes.
        binding.btnNext.setOnClickListener {
            if (binding.viewPager.getCurrentItem() < screens.size - 1) {
                AppInitializer.playClickFeedback()
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1, true)
            }
        }

        binding.btnPrev.setOnClickListener {
            if (binding.viewPager.getCurrentItem() > 0) {
                AppInitializer.playClickFeedback()
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() - 1, true)
            }
        }

        binding.btnClaimBonus.setOnClickListener {
            AppInitializer.playClickFeedback()
            logWalkthroughCompleted()
            completeWalkthrough()
        }

        // The screen-view event is sent once per onCreate, so it is sent again after the activity
        // is recreated.
        val params = mapOf(
            "uid" to PreferenceManagerApp.Companion.getUid(),
            "date" to Date(TimeUtils.getCurrentTime()),
            "packageName" to "in.crush.chocogold"
        )
        AnalyticsManager.getInstance().getCleverTap(this@ActivityWalkthrough).pushEvent("EVENT_SCREEN_VIEW_GAME_RULES", params)
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity's handler on every resume so that socket messages for the loader
        // are delivered to this screen.
        SocketConnectionManager.setHandler(handler)
    }

    /**
     * Marks WALKTHROUGH as done in the saved onboarding progress, then asks the tracker for the
     * following step and navigates there, passing this intent's extras along. Without a tracker
     * the progress is still saved, but only an error toast appears and the user stays on this
     * screen.
     */
    private fun completeWalkthrough() {
        val application = getApplication() as PreferenceManagerApp
        val tracker: CleverTapTracker? = application.cleverTapTracker
        val progress = mapOf(OnboardingSteps.WALKTHROUGH.name to true)
        (getApplication() as PreferenceManagerApp).saveOnboardingProgress(progress)

        if (tracker != null) {
            val nextStep: OnboardingSteps? = tracker.getNext(OnboardingSteps.WALKTHROUGH)
            tracker.navigateToStep(this, nextStep, intent.extras)
        } else {
            Toast.makeText(this@ActivityWalkthrough, R.string.error_load_screen, Toast.LENGTH_SHORT).show()
        }
    }

    private fun logWalkthroughCompleted() {
        try {
            // Emits an empty JSON payload under WALKTHROUGH_COMPLETED before the analytics event;
            // a failure in either is reported, not thrown.
            EmitManager.emit(JSONObject(), "WALKTHROUGH_COMPLETED")
            val params = mapOf(
                "uid" to PreferenceManagerApp.Companion.getUid(),
                "date" to Date(TimeUtils.getCurrentTime()),
                "packageName" to "in.crush.chocogold"
            )
            AnalyticsManager.getInstance().getCleverTap(this@ActivityWalkthrough).pushEvent("EVENT_WALK_THROUGH_COMPLETE", params)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityWalkthroughBinding {
        return ActivityWalkthroughBinding.inflate(inflater)
    }

    // Messages 70 and 71 drive the loader dialog
    private fun setupHandler() {
        // Message 70 expects msg.obj to print as a JSON object and reads its message field, which
        // is empty when missing; unparsable text is reported. Returning false lets the Handler's
        // own handleMessage run as well.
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
     * Builds pages on demand from screens; each page is its own root view, which isViewFromObject
     * matches by identity and destroyItem removes.
     */
    inner class WalkthroughPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = screens.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = ItemWalkthroughBinding.inflate(LayoutInflater.from(container.context), container, false)
            val screen = screens[position]

            // Only the types image and gif load anything; any other type yields a page with no
            // image and the progress bar left in its layout default.
            if ("image" == screen.getType()) {
                binding.progressBar.setVisibility(View.VISIBLE)
                val request: RequestBuilder<Drawable> = Glide.with(binding.ivGifImage).load(screen.getUrl())
                // The listener only hides the progress bar, on success or failure; returning false
                // lets Glide still set the result or error drawable on the target.
                request.listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        binding.progressBar.setVisibility(View.GONE)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        binding.progressBar.setVisibility(View.GONE)
                        return false
                    }
                })
                request.into(binding.ivGifImage)
            } else if ("gif" == screen.getType()) {
                binding.progressBar.setVisibility(View.VISIBLE)
                // asGif decodes the URL as an animated GifDrawable rather than a plain Drawable.
                val request: RequestBuilder<GifDrawable> = Glide.with(binding.ivGifImage).asGif()
                request.load(screen.getUrl())
                request.listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                        binding.progressBar.setVisibility(View.GONE)
                        return false
                    }

                    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        binding.progressBar.setVisibility(View.GONE)
                        return false
                    }
                })
                request.into(binding.ivGifImage)
            }

            container.addView(binding.root)
            return binding.root
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Returning null saves no pager state, so pages are rebuilt from screens after
         * restoration.
         */
        override fun saveState(): Parcelable? = null
    }
}
