/*
 * Runs an onboarding walkthrough: a ViewPager shows image or GIF screens taken from the
 * application's deviceHelper walkthrough config, with previous, next and claim-bonus buttons.
 * onCreate builds the loader handler, copies the config's screens into the shared screens array,
 * then calls bindWalkthrough to set button texts, the adapter and the page listener. The adapter
 * and the listener both read that array, so it must be filled before bindWalkthrough runs. The
 * first view, page changes and completion push analytics events. Claim bonus records the
 * WALKTHROUGH step as done and asks deviceHelper to open the next onboarding step with the intent
 * extras.
 */
package `in`.cyritro.core

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.PreferenceManagerApp
import java.util.Date
import org.json.JSONObject
import unnamed.ActivityWalkthroughBinding
import unnamed.Analytics
import unnamed.AppConfig2
import unnamed.Clock
import unnamed.ClickTracker
import unnamed.GamePlayHelper
import unnamed.LoaderDialog
import unnamed.Logger2
import unnamed.RequestSender
import unnamed.ScreenItemBinding
import unnamed.WalkthroughConfig
import unnamed.WalkthroughScreen

class ActivityWalkthrough : BaseActivityKotlin<ActivityWalkthroughBinding>() {
    init {
        AppConfig2.getInstance()
    }

    /**
     * Stays empty unless the config supplies a non-empty list; the adapter count, the button
     * visibility checks and the click bounds all use its size, so an empty array gives a pager
     * with no pages.
     */
    private var screens: Array<WalkthroughScreen> = emptyArray()
    private var loader: LoaderDialog?=null
    /**
     * Assigned in initHandler, which onCreate calls before onResume registers it; reading it
     * before initHandler runs throws UninitializedPropertyAccessException.
     */
    private lateinit var messageHandler: Handler
    fun initHandler(): Unit {
        // The callback returns false, so the Handler's own handleMessage also runs after each
        // message.
        messageHandler = Handler {
            msg: Message ->
            // 70: show the loader with a message, 71: show the plain loader
            when (msg.what) {
                    70 -> {
                        try {
                            // A null obj or text that is not JSON throws here and is only logged;
                            // a missing "message" key does not throw.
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
     * Reuses one dialog, creating it only if no earlier call or onCreate has made one.
     */
    fun showLoader() {
        if (loader == null) loader = LoaderDialog(this)
        loader?.show(0)
    }
    fun showLoaderWithMessage(message:String?) {
        try {
            logDebug("<<<<<<<< LOADER SHOW IN WALK_THROUGH SCREEN: $message")
            if (loader == null) {
                loader = LoaderDialog(this)
            }
            loader?.showWithMessage(message)
        } catch (e: java.lang.Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Progress is saved before navigating, so the WALKTHROUGH step counts as done even when
     * deviceHelper is missing and the toast keeps the user on this screen.
     */
    fun navigateNext() {
        val deviceHelper = (application as PreferenceManagerApp).deviceHelper
        val map = mapOf(OnboardingSteps.WALKTHROUGH.name to true)
        (application as PreferenceManagerApp).setOnboardingProgress(map)
        if (deviceHelper != null) {
            // getNext picks the step after WALKTHROUGH, and the incoming extras are passed on to
            // it.
            deviceHelper!!.navigateToStep(
                this,
                deviceHelper.getNext(OnboardingSteps.WALKTHROUGH),
                intent.extras
            )
        } else {
            Toast.makeText(this, R.string.navigation_device_helper_not_found, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Sends the completion request with an empty JSON body, then pushes the analytics event; any
     * exception is logged and swallowed, so the click handler still calls navigateNext afterwards.
     */
    fun trackCompletion() {
        try {
            RequestSender.send(JSONObject() ,"WALKTHROUGH_COMPLETED")
            //track walk through complete
          val attr :MutableMap<String, Any> = mutableMapOf(
                "uid" to PreferenceManagerApp.getUid(),
                "date" to Date(Clock.now()),
                "packageName" to "in.crush.chocogold"
            )
            Analytics.instance()
                .forContext(this)
                .pushEvent("EVENT_WALK_THROUGH_COMPLETE",attr)
        } catch (e: java.lang.Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Button texts fall back to string resources when the config leaves them null; the returned
     * binding is the activity's own.
     */
    fun bindWalkthrough(data: WalkthroughConfig): ActivityWalkthroughBinding {
        binding.btnClaimBonus.text = data.btnClaimBonusText ?: getString(R.string.claim_bonus)
        binding.btnNext.text = data.btnNextText ?: getString(R.string.next)
        // Determine if walkthrough is mandatory
        if (data.mandatory) {
            if (screens.isNotEmpty()) {
                binding.btnClaimBonus.alpha=.5f
                binding.btnClaimBonus.isClickable = false
                binding.btnPrev.visibility = View.INVISIBLE
                binding.btnNext.visibility = View.VISIBLE
                binding.btnNext.isClickable= true
            }
        }
        if(screens.isEmpty()){
        }
        // The adapter reads screens on every getCount, so it sees the array assigned in onCreate.
        binding.viewPager.adapter = ScreenPagerAdapter()
        // Captured by the listener below and updated on each selection to tell the scroll
        // direction.
        var lastPosition =0
        binding.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // With 3 screens, position 0 hides previous, and position 2 hides and disables
                // next and enables claim bonus.
                binding.btnPrev.visibility = if (position== 0) View.INVISIBLE else View.VISIBLE
                binding.btnNext.visibility = if (position == screens.size - 1) View.INVISIBLE else  View.VISIBLE
                binding.btnNext.isClickable = position != screens.size - 1
                // Once the last page is reached, claim bonus stays enabled even after paging back.
                if (position == screens.size - 1) {
                    binding.btnClaimBonus.alpha=1f
                    binding.btnClaimBonus.isClickable= true
                }
                var t = ""
                // Moving from 0 to 1 gives "right" and from 2 to 1 gives "left"; equal positions
                // also give "left".
                if (lastPosition < position) {
                    t = "right"
                } else {
                    t = "left"
                }
                lastPosition = position
                //track game_rules details screen
                val attr1 = mutableMapOf(
                    "uid" to PreferenceManagerApp.getUid(),
                    "date" to Date(Clock.now()),
                    "packageName" to "in.crush.chocogold",
                    "screenName" to "game_rules",
                    "t" to t
                )
                Analytics.instance()
                    .forContext(this@ActivityWalkthrough)
                    .pushEvent("EVENT_RULES_SCROLL",attr1)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHandler()
        val deviceHelper = (application as PreferenceManagerApp).deviceHelper
        val zu = deviceHelper?.walkthrough
        if (zu != null) {
            // A null or empty screens list leaves the array empty, but bindWalkthrough still runs
            // with the config; with no config, no adapter is set at all.
            if (!zu.screens.isNullOrEmpty()) {
                screens = zu.screens
            }
            bindWalkthrough(zu)
        }
        // Replaces any dialog made earlier, so later loader calls use this instance.
        loader = LoaderDialog(this)
        binding.btnNext.setOnClickListener(onNextClicked@{ view: View ->
            if (binding.viewPager.currentItem < screens.size - 1) {
                ClickTracker.track()
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
            }
        })
        binding.btnPrev.setOnClickListener(onPrevClicked@{ view: View ->
            if (binding.viewPager.currentItem > 0) {
                ClickTracker.track()
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, true)
            }
        })
        // setOnClickListener makes a view clickable, so the state is saved before it and restored
        // after it to keep the mandatory lock from bindWalkthrough.
        val claimClickable = binding.btnClaimBonus.isClickable
        binding.btnClaimBonus.setOnClickListener(onClaimBonusClicked@{ view: View ->
            ClickTracker.track()
            trackCompletion()
            navigateNext()
        })
        binding.btnClaimBonus.isClickable = claimClickable
        // Pushed once per onCreate as the screen-view event.
        val map : MutableMap<String,Any> = mutableMapOf(
            "uid" to PreferenceManagerApp.getUid(),
            "date" to Date(Clock.now()),
            "packageName" to "in.crush.chocogold"
        )
        Analytics.instance()
            .forContext(this)
            .pushEvent("EVENT_SCREEN_VIEW_GAME_RULES",map)
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityWalkthroughBinding {
        return  ActivityWalkthroughBinding.inflate(inflater)
    }

    override fun onResume() {
        super.onResume()
        // Registered again on each resume, so loader messages from GamePlayHelper reach this
        // screen's handler.
        GamePlayHelper.registerHandler(messageHandler)
    }
    /**
     * Back presses go to handleBackPress only; the default back behaviour is not invoked here.
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    /**
     * One page per screen; each page's root view is also its key object, which isViewFromObject
     * compares by identity.
     */
    inner class ScreenPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return screens.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Types other than "image" and "gif" get an inflated page with no load started.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val screenItemBinding = ScreenItemBinding.inflate(
                LayoutInflater.from(container.context), container, false
            )
            val yu = screens[position]
            if (yu.type == "image") {
                screenItemBinding.progressBar.visibility = View.VISIBLE
                // The listener hides the progress bar on both success and failure; returning false
                // lets Glide still set the drawable or error handling on the target.
                Glide.with(screenItemBinding.ivGifImage)
                    .load(yu.url)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            screenItemBinding.progressBar.visibility = View.GONE
                            return false
                        }
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,  dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // Image has finished loading, hide the progress bar
                            screenItemBinding.progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into(screenItemBinding.ivGifImage)
            }
            else if (yu.type == "gif") {
                screenItemBinding.progressBar.visibility = View.VISIBLE
                // asGif decodes into an animated GifDrawable; a resource that cannot be decoded as
                // a GIF ends in onLoadFailed.
                Glide.with(screenItemBinding.ivGifImage)
                    .asGif()
                    .load(yu.url)
                    .listener(object : RequestListener<GifDrawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            screenItemBinding.progressBar.visibility = View.GONE
                            return false // Return false to allow Glide to handle the failure
                        }
                        override fun onResourceReady(
                            resource: GifDrawable,
                            model: Any,
                            target: Target<GifDrawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Image has finished loading, hide the progress bar
                            screenItemBinding.progressBar.visibility = View.GONE
                            return false // Return false to allow Glide to handle the resource ready
                        }
                    })
                    .into(screenItemBinding.ivGifImage)
            }
            // The root is added and then returned, so destroyItem can remove the same view and
            // isViewFromObject can match it.
            container.addView(screenItemBinding.root)
            return screenItemBinding.root
        }



        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Returning null means the adapter keeps no state of its own when the pager's state is
         * saved.
         */
        override fun saveState(): Parcelable? {
            return null
        }
    }
}
