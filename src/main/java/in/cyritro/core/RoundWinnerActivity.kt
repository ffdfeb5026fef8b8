/*
 * Shows the result of a tournament round from the JSON string passed as the "data" extra and then
 * waits for the player's next step. The results are sorted by "w" and shown on up to four rank
 * cards, followed by either a round-progress panel or a round-lost message, and optionally the
 * last winner. If the round was won, a countdown runs to the next round's start; when it ends, the
 * progress API is polled, and a joinable rejoin answer connects the gameplay socket, which on
 * authentication opens PlayingScreen. A static Handler lets other code show or hide the loader,
 * and one CompositeDisposable holds the periodic connection logger and the poll.
 */
package `in`.cyritro.core

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import `in`.cyritro.core.utils.PreferenceManagerApp
import `in`.cyritro.core.utils.customviews.customCountdownView.CountdownView

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppConfig
import unnamed.AppConfig2
import unnamed.AppUtils
import unnamed.Analytics
import unnamed.Clock
import unnamed.ClickTracker
import unnamed.CompositeDisposable
import unnamed.ContextCompat
import unnamed.CountdownConfig
import unnamed.Flowable
import unnamed.GamePlayHelper
import unnamed.Glide
import unnamed.ImageLoader
import unnamed.JsonBuilder
import unnamed.JsonObject
import unnamed.LoaderDialog
import unnamed.Logger2
import unnamed.ProgressApi
import unnamed.Publisher
import unnamed.RoundWinnerBinding
import unnamed.Schedulers
import unnamed.ServiceHelper
import unnamed.Single
import unnamed.SocketListener
import unnamed.TimerHelper
import unnamed.TournamentJoinInfo

/**
 * The activity is its own click listener; setupViews registers it only on playOnlineButton.
 */
class RoundWinnerActivity constructor(): BaseActivityKotlin<RoundWinnerBinding>(), android.view.View.OnClickListener {
    private var loader: LoaderDialog? = null
    private var countdownView: CountdownView? = null
     /**
      * Holds the elapsedRealtime of the last accepted click. For example, with an accepted click
      * at 5000 ms, a click at 5600 ms (600 < 1000) is ignored.
      */
     var lastClickTime: Long = 0
    /**
     * Picks which of the two analytics event names is pushed, both when the screen is shown and
     * when Play Online is clicked.
     */
    private var useAltEvents: Boolean = false
    /**
     * Keeps the listener this screen put on the gameplay socket, so onDestroy clears the socket's
     * listener only if it is still this one.
     */
    private var rejoinListener: SocketListener? = null
    companion object {
        /**
         * Shared by every instance: each onCreate replaces it through initHandler, and onDestroy
         * sets it back to null.
         */
        private var handler: Handler? = null
        /**
         * Values of Message.what that the handler understands: show the loader or hide it.
         */
        const val LOADER_SHOW = 70
        const val LOADER_HIDE = 71

        @JvmStatic
        fun getLoaderHandler(): Handler? {
            return handler
        }
    }
    override fun inflateBinding(inflater: LayoutInflater): RoundWinnerBinding {
        val binding = RoundWinnerBinding.inflate(inflater)
        return binding
    }
    private val imageLoader: ImageLoader = ImageLoader.init()
    /**
     * Ids of the winning rows, filled in renderRoundResults and read there to choose between
     * ServiceHelper and TimerHelper.
     */
    private var playerIds: ArrayList<String> = arrayListOf()
    private val gameManager: AppConfig2 = AppConfig2.getInstance()
    /**
     * Holds the 5-second connection logger and the progress poll; d() disposes them in onDestroy
     * and when the rejoin socket authenticates.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        countdownView = binding.countdownView

        // The loader is created before initHandler, so early LOADER_SHOW messages find it. Any
        // exception here is logged and the rest of onCreate still runs.
        try {
            this.loader = LoaderDialog(this)
            val data = intent.getStringExtra("data")
            initHandler()
            setupViews()
            // When the extra is missing, no results are drawn, but the shown event is still
            // pushed.
            data?.let {
                renderRoundResults(it)
            }
            // The event payload is the user name, the user id and a fixed package name.
            val map = HashMap<String, Any?>()
            map["un"] = PreferenceManagerApp.getUserName()
            map["uid"] = PreferenceManagerApp.get_id()
            map["packageName"] = "com.example.game"
            if (useAltEvents) {
                Analytics.getInstance().getTracker(applicationContext).pushEvent(Analytics.getInstance().roundWinnerShownAltEvent, map)
            } else {
                Analytics.getInstance().getTracker(applicationContext).pushEvent(Analytics.getInstance().roundWinnerShownEvent, map)
            }


        } catch (e: Exception) {
            Logger2.logException(e)
        }
        AppConfig.screenOpenedAt = Clock.now()
        // Reconnects the main socket when it is down; the string is the message it is given.
        if (!gameManager.mainSocket.isConnected()) {
            gameManager.mainSocket.connect(getString(R.string.reconnecting))
        }
        // Every 5 seconds, logs network and socket state until the subscriptions are disposed.
        disposables.b(Flowable.interval(5L, TimeUnit.SECONDS).subscribe(::onPeriodicCheck))
    }

    override fun onDestroy() {
        // The view is dropped, so a later configureCountdown returns at once.
        countdownView?.stop()
        countdownView = null
        super.onDestroy()
        try {
            if (this.loader != null) {
                this.loader?.dismiss()
                this.loader = null
            }
            ServiceHelper.stop()
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        try {
            ServiceHelper.stop()
            TimerHelper.stop()
        } catch (e: Exception) {
            Logger2.logException(e)
        }

        // Afterwards getLoaderHandler returns null.
        handler = null
        // The identity check leaves alone any listener that another screen has installed on the
        // shared gameplay socket since then.
        if (rejoinListener != null && gameManager.gameplaySocket.socketListener === rejoinListener) {
            gameManager.gameplaySocket.socketListener = null
        }
        rejoinListener = null
        disposables.d()
    }

    private fun initHandler() {

        // No Looper is passed, so the Handler binds to the looper of the thread calling
        // initHandler, the main thread from onCreate. Returning false lets the message go on to
        // the Handler's own handleMessage.
        handler = Handler { msg ->
            when (msg.what) {
                LOADER_SHOW -> {
                    val json: JSONObject
                    try {
                        // msg.obj must print as JSON. For {"message":"Joining"} the loader shows
                        // "Joining"; a missing key gives an empty message, and malformed text is
                        // logged with nothing shown.
                        json = JSONObject(msg.obj.toString())
                        val message: String = json.optString("message")
                        this@RoundWinnerActivity.showLoader(message)
                    } catch (e: JSONException) {
                        Logger2.logException(e)
                    }
                }
                LOADER_HIDE -> {
                    // Hides the loader and sets a slide-out-right exit animation with no enter
                    // animation.
                    this@RoundWinnerActivity.loaderFinish()
                    this@RoundWinnerActivity.overridePendingTransition(0, android.R.anim.slide_out_right)
                }
            }
            false
        }
    }

    private fun setupViews() {
        binding.playOnlineButton.setOnClickListener(this)
        // In dashboard mode the prize header is hidden.
        if (AppUtils.isDashboardMode(this)) {
            binding.prizeHeader.visibility = View.GONE
        }
    }

    /**
     * Expects {"data":{...}}. A missing "data" or a missing required key throws JSONException,
     * which is logged; views already changed keep their state.
     */
    private fun renderRoundResults(s: String) {
        try {
            val jsonObject = JSONObject(s)
            val dataObject = jsonObject.getJSONObject("data")
            val binding = binding
            // Everything is hidden first, and each block below shows only what its data supports.
            binding.rank1Layout.visibility = View.GONE
            binding.prizeHeader.visibility = View.INVISIBLE
            binding.topHeading.visibility = View.GONE
            binding.scoreHeader.visibility = View.GONE
            if (dataObject.has("pi")) {
                binding.topHeading.visibility = View.VISIBLE
                binding.scoreHeader.visibility = View.VISIBLE
                // "pi" is the player list; after sorting, the lowest "w" is handled first.
                val dataParams: JSONArray = dataObject.getJSONArray("pi")
                val sortedParams: JSONArray = sortPlayersByWinRank(dataParams)
                debugLog("_AFTRE SORT ::: $sortedParams")
                var score: String
                var i = 0
                val len = sortedParams.length()
                while (i < len) {
                    val `object`: JSONObject = sortedParams.getJSONObject(i)
                    // Only winners' ids (status "winner" or w 1) are collected for the sound below.
                    if (`object`.optString("status") == "winner" || `object`.optInt("w") == 1) playerIds.add(`object`.getString("_id"))
                    // The current user's row sets the heading from its "screenTitle" HTML.
                    if (`object`.getString("_id") == PreferenceManagerApp.get_id()) {
                        binding.topHeading.text = Html.fromHtml(`object`.getString("screenTitle"))
                        score = `object`.getInt("chips").toString() + ""
                    }

                    // Rows with no "w" or with status "left" get no card.
                    if (`object`.has("w") && `object`.optString("status") != "left") {
                        // This highlight background is applied only to the card of the current
                        // user.
                        val borderShape: Drawable? = ContextCompat.getDrawable(this, R.drawable.winnings_card_board_more_active)
                        // "w" picks the card: 1, 2 and 3 have their own cards, and every other
                        // value writes card 4, so with w 4 and w 5 the w 5 row, sorted later, is
                        // the one shown.
                        if (`object`.getInt("w") == 1) {
                            if (`object`.getString("_id") == PreferenceManagerApp.get_id()) {
                                binding.rank1Layout.background = borderShape
                            }
                            binding.rank1Layout.visibility = View.VISIBLE

                            binding.rank1Name.text = gameManager.formatUserName(`object`.getString("un"))
                            var imageUrl = AppUtils.getProfilePicUrl(`object`.optString("ppv1"),`object`.optString("pp"))
                            imageLoader.loadImage(this, imageUrl, binding.rank1Image)
                            // Card 1 shows the score as is; cards 2 to 4 show "Left" for a score
                            // of -1 or below.
                            binding.rank1Score.text = `object`.getInt("score").toString()
                            binding.rank1Position.text = Html.fromHtml(AppUtils.formatRank(`object`.getInt("rank")))
                            binding.prize1.visibility = View.INVISIBLE
                        } else {
                            if (`object`.getInt("w") == 2) {
                                if (`object`.getString("_id") == PreferenceManagerApp.get_id()) {
                                    binding.rank2Layout.background = borderShape
                                }
                                binding.rank2Layout.visibility = View.VISIBLE
     
                                binding.rank2Name.text = gameManager.formatUserName(`object`.getString("un"))
                                var imageUrl = AppUtils.getProfilePicUrl(`object`.optString("ppv1"), `object`.optString("pp"))
                                imageLoader.loadImage(this, imageUrl, binding.rank2Image)
                                binding.rank2Position.text = Html.fromHtml(AppUtils.formatRank(`object`.getInt("rank")))
                                // For example, score 0 shows "0" and score -1 shows "Left".
                                binding.rank2Score.text = if (`object`.getInt("score") > -1) (`object`.getInt("score").toString() + "") else "Left"
                                binding.prize2.visibility = View.INVISIBLE
                            } else {
                                if (`object`.getInt("w") == 3) {
                                    if (`object`.getString("_id") == PreferenceManagerApp.get_id()) {
                                        binding.rank3Layout.background = borderShape
                                    }
                                    binding.rank3Name.text = gameManager.formatUserName(`object`.getString("un"))
                                    var imageUrl = AppUtils.getProfilePicUrl(`object`.optString("ppv1"), `object`.optString("pp"))
                                    binding.rank3Layout.visibility = View.VISIBLE
                                    imageLoader.loadImage(this, imageUrl, binding.rank3Image)
                                    binding.rank3Position.setText(Html.fromHtml(AppUtils.formatRank(`object`.getInt("rank"))))
                                    binding.rank3Score.text = if (`object`.getInt("score") > -1) (`object`.getInt("score").toString() + "") else "Left"
                                    binding.prize3.visibility = View.INVISIBLE
                                } else {
                                    if (`object`.getString("_id") == PreferenceManagerApp.get_id()) {
                                        binding.rank4Layout.background = borderShape
                                    }
                                    binding.rank4Layout.visibility = View.VISIBLE
                                    
                                    binding.rank4Name.text = gameManager.formatUserName(`object`.getString("un"))
                                    var profilePic = AppUtils.getProfilePicUrl(`object`.optString("ppv1"), `object`.optString("pp"))
                                    imageLoader.loadImage(this, profilePic, binding.rank4Image)
                                    binding.rank4Position.text = Html.fromHtml(AppUtils.formatRank(`object`.getInt("rank")))
                                    binding.rank4Score.text = if (`object`.getInt("score") > -1) (`object`.getInt("score").toString() + "") else "Left"
                                    binding.prize4.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                    i++
                }
            }

            // "rpi" holds round progress: isRoundWon true shows the progress panel and countdown,
            // and false or missing shows the lost message.
            if (dataObject.has("rpi")) {
                val rPI = dataObject.getJSONObject("rpi")
                if (rPI.optBoolean("isRoundWon", false)) {
                    binding.winnerGroup.visibility = View.VISIBLE
                    binding.roundLostGroup.visibility = View.GONE
                    Glide.with(this).l().A0(R.drawable.ic_blue_trophy).into(binding.progressTrophy)
                    binding.roundProgressBar.setMax(rPI.optInt("totalRoundsCount"))
                    binding.roundProgressBar.setProgress(rPI.optInt("completedRoundsCount"))

                    // Positioning waits for layout, because the bar and trophy widths are 0 before
                    // it. Example: progress 2, max 4, bar width 400 gives 200; plus half of a
                    // 40-wide trophy gives x = 220.
                    binding.progressTrophy.getViewTreeObserver().addOnGlobalLayoutListener {
                        binding.progressTrophy.getViewTreeObserver().removeOnGlobalLayoutListener(null)
                        val progress = binding.roundProgressBar.getProgress() * binding.roundProgressBar.getWidth() / binding.roundProgressBar.getMax()
                        val x = progress + binding.progressTrophy.getWidth() / 2
                        binding.progressTrophy.setX(x.toFloat())
                    }

                    binding.roundProgressTitle.text = rPI.optString("roundProgressTitle")
                    binding.nextRoundStartTitle.text = rPI.optString("nextRoundStartTitle")
                    // Remaining ms to the next round; if the time is past or missing, 0 is passed.
                    // Example: start 1,000,000 with now 940,000 gives 60,000.
                    this.configureCountdown(if (rPI.optLong("nextRoundStartTime") > Clock.now()) rPI.optLong("nextRoundStartTime") - Clock.now() else 0L)
                } else {
                    binding.winnerGroup.visibility = View.GONE
                    binding.roundLostGroup.visibility = View.VISIBLE
                    binding.roundLostTitle.text = rPI.optString("roundLostTitle")
                }
            }
            // Optional block; when absent, lastWinnerGroup keeps its layout visibility.
            val lastMTTWinnerInfo = dataObject.optJSONObject("lastMTTWinnerInfo")
            if (lastMTTWinnerInfo != null) {
                binding.lastWinnerGroup.visibility = View.VISIBLE
                binding.lastWinnerHeader.text = lastMTTWinnerInfo.optString("header")
                binding.lastWinnerSubText.text = lastMTTWinnerInfo.optString("subText")
                val profilePicUrl = AppUtils.getProfilePicUrl(lastMTTWinnerInfo.optString("profilePicV1"), lastMTTWinnerInfo.optString("profilePic"))
                imageLoader.loadImage(this, profilePicUrl, binding.lastWinnerImage)
            }

            // ServiceHelper runs only when the current user is among the winners collected above,
            // and TimerHelper otherwise. Both are stopped in onDestroy and on any click.
            if (playerIds.contains(PreferenceManagerApp.get_id())) {
                ServiceHelper.start(applicationContext)
            } else {
                TimerHelper.start(applicationContext)
            }
        } catch (e: JSONException) {
            Logger2.logException(e)
        }
    }


    /**
     * Orders rows by ascending "w". A row without "w" gets 100 if status is "left", 101 if
     * "loser", otherwise 0, which sorts ahead of w 1. Example: loser, w 2, w 1 gives 101, 2, 1, so
     * the order is w 1, w 2, loser.
     */
    private class RankComparator : Comparator<JSONObject> {
        private val sortKey = "w"

        override fun compare(a: JSONObject, b: JSONObject): Int {
            var val1 = 0
            var val2 = 0
            // A non-integer "w" throws, and the catch leaves any value not yet read at 0.
            try {
                if (a.has(sortKey)) {
                    val1 = a.getInt(sortKey)
                } else {
                    if (a.optString("status") == "left") {
                        val1 = 100
                    }
                    if (a.optString("status") == "loser") {
                        val1 = 101
                    }
                }

                if (b.has(sortKey)) {
                    val2 = b.getInt(sortKey)
                } else {
                    if (b.optString("status") == "left") {
                        val2 = 100
                    }
                    if (b.optString("status") == "loser") {
                        val2 = 101
                    }
                }
            } catch (e: JSONException) {
            }
            val r = val1.compareTo(val2)
            return r

        }
    }

    /**
     * Copies the objects into a list, logging and skipping entries that are not objects. It sorts
     * them with the stable Collections.sort, so equal keys keep input order, and returns a new
     * array, leaving the input unchanged.
     */
    private fun sortPlayersByWinRank(array: JSONArray): JSONArray {
        val sortedArray = JSONArray()
        val jsonValues = ArrayList<JSONObject>()

        var i = 0
        val length = array.length()
        while (i < length) {
            try {
                jsonValues.add(array.getJSONObject(i))
            } catch (e: JSONException) {
                Logger2.logException(e)
            }

            i++
        }

        Collections.sort(jsonValues, RankComparator())
        var i1: Int = 0
        val len = jsonValues.size
        while (i1 < len) {
            sortedArray.put(jsonValues[i1])
            i1++
        }
        return sortedArray;
    }

    /**
     * super is not called, so the back key does nothing here.
     */
    override fun onBackPressed() {
        // Back not supported on This Screen
    }

    /**
     * Called for each poll response. It returns quietly when "success" is false or "data" is
     * missing; a missing "rejoinInfo" throws and is logged. It connects only when isJoinable is
     * true and gameplayServer is an object.
     */
    private fun handleRejoinResponse(hr: JsonObject) {
        try {
            val jsonObject = JSONObject(hr.toString())
            val status = jsonObject.optBoolean("success")
            if (!status) {
                return
            }
            val data = jsonObject.optJSONObject("data") ?: return
            Logger2.log("data not null")
            val rejoinInfo= data.getJSONObject("rejoinInfo")
            val gameplayServer = rejoinInfo.optJSONObject("gameplayServer")

            if (rejoinInfo.optBoolean("isJoinable") && gameplayServer != null) {
                Logger2.log("isJoinable true and gameplay server = $gameplayServer")
                val joinInfo: TournamentJoinInfo = TournamentJoinInfo.Parser.parse(gameplayServer)
                val gamePlaySocketUrl = joinInfo.getGamePlaySocketUrl()
                // Without a socket URL there is nothing to connect to, so it logs and stops.
                if (TextUtils.isEmpty(gamePlaySocketUrl)) {
                    Logger2.logException(Exception("gameplay url empty"))
                    return
                }
                gameManager.setGameplayUrl(gamePlaySocketUrl)
                // -1 and an empty string mean no value, and the socket keeps its current ngIdx and
                // ngIpx.
                if (joinInfo.getNg_idx() != -1) gameManager.gameplaySocket.ngIdx =
                    joinInfo.getNg_idx()
                if (!TextUtils.isEmpty(joinInfo.getNg_ipx())) gameManager.gameplaySocket.ngIpx =
                    joinInfo.getNg_ipx()
                Logger2.log("trying socket connection")

                // On authentication it disposes every subscription, which stops the poll and the
                // logger, and hides the loader on the UI thread. It opens PlayingScreen only while
                // the main socket's current activity, set in onResume, is a RoundWinnerActivity.
                val listener = object : SocketListener {
                    override fun onConnectionEstablished() {
                        Logger2.log("Connection established in RoundWinner Screen")
                    }
                    override fun onConnectionFailed() {
                        Logger2.log("Connection Failed in RoundWinner Screen")
                    }

                    override fun onAuthenticated() {
                        disposables.d()
                        runOnUiThread { this@RoundWinnerActivity.loaderFinish() }
                        Logger2.log("Connection Authenticated in RoundWinner Screen")
                        if (gameManager.mainSocket.currentActivity !== null && gameManager.mainSocket.currentActivity is RoundWinnerActivity) {
                            val intent = Intent(this@RoundWinnerActivity, PlayingScreen::class.java)
                            // The join payload is {"mttid": id}; optLong gives 0 when the key is
                            // missing.
                            val obj: JSONObject = JsonBuilder.json {
                                put("mttid", rejoinInfo.optLong("mttid"))
                            }
                            intent.putExtra("_ip", false)
                            intent.putExtra("en", "JOIN_MT_TOURNAMENT_TABLE")
                            intent.putExtra("data", obj.toString())
                            intent.putExtra("gameServerUrl", gamePlaySocketUrl)
                            intent.putExtra("isOnline", true)
                            launchActivity(intent, true)
                        }
                    }
                }
                // Saved so onDestroy can tell whether the socket still holds this listener.
                rejoinListener = listener
                gameManager.gameplaySocket.socketListener = listener
                gameManager.gameplaySocket.connect(resources.getString(R.string.restJoiningTourney))
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Creates the dialog if none exists and skips showing once the activity is finishing. The
     * handler's LOADER_SHOW calls this, and so does startProgressPoll.
     */
    fun showLoader(s: String) {
        Log.e("Winner","GlobalLoaderSHOW:  loader :: " + loader)
        try {
            if (this.loader == null) {
                this.loader = LoaderDialog(this)
            }
            if (loader == null || isFinishing) {
                return
            }
            this.loader?.show(String.format("%s", s))
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }
    /**
     * If no dialog exists, one is created before hide(0) is called on it.
     */
    private fun loaderFinish() {
        try {
            Log.e("Winner","GlobalLoaderSHOW: loaderFinish from activity :: ")
            if (this.loader == null)
                this.loader = LoaderDialog(this)
            if (this.loader != null)
                this.loader?.hide(0)
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }
    /**
     * CountDown Timer
     */
    private fun configureCountdown(ct: Long) {
        Logger2.log("Configure count down called")
        val cd=countdownView?: return
        if (ct > (24 * 3600 * 1000)) {
            cd.setTimeUnitsShown(true, true, false, false, false)
            val builder = CountdownConfig.Builder()
            builder.setSuffixDay("d")
            builder.setSuffixHour("h")
            builder.setShowDay(true)
            builder.setShowHour(true)
            cd.applyConfig(builder.build())
        } else if (ct < (24 * 3600 * 1000) && ct > (3600 * 1000)) {
            cd.setTimeUnitsShown(false, true, true, false, false)
            val builder = CountdownConfig.Builder()
            builder.setSuffixHour("h")
            builder.setSuffixMinute("m")
            builder.setShowHour(true)
            builder.setShowMinute(true)
            cd.applyConfig(builder.build())
        } else if (ct < (3600 * 1000)) {
            cd.setTimeUnitsShown(false, false, true, true, false)
            val builder = CountdownConfig.Builder()
            builder.setSuffixMinute("m")
            builder.setSuffixSecond("s")
            builder.setTimeTextColor(-1)
            builder.setSuffixTextColor(-1)
            builder.setShowMinute(true)
            builder.setShowSecond(true)
            cd.applyConfig(builder.build())
        }
        // A zero or negative time starts polling here, without waiting for the end listener.
        if (ct <= 0L) {
            Logger2.log("Countdown already zero, poll directly")
            this@RoundWinnerActivity.startProgressPoll()
        }
        // Checked every 1000 ms: once fewer than 60,000 ms remain, the icon and text turn red, and
        // the listener is removed, so the switch happens once.
        cd.setOnCountdownIntervalListener(1000L) { cd2, rt ->
            if(rt < 60000){
                Logger2.log("Change Timer Color")
                binding.timerIcon.setImageResource(R.drawable.ic_timer_blue)
                val builder = CountdownConfig.Builder()
                builder.setSuffixMinute("m")
                builder.setSuffixSecond("s")
                builder.setTimeTextColor(ContextCompat.getColor(this@RoundWinnerActivity, R.color.pp_red_ticket2))
                builder.setSuffixTextColor(ContextCompat.getColor(this@RoundWinnerActivity, R.color.pp_red_ticket2))
                builder.setShowMinute(true)
                builder.setShowSecond(true)
                cd.applyConfig(builder.build())
                cd2.setOnCountdownIntervalListener(1000L, null)
            }
        }
        // When the countdown ends, rejoin polling starts.
        cd.setOnCountdownEndListener { cd2 ->
            Logger2.log("Countdown reached zero")
            this@RoundWinnerActivity.startProgressPoll() }
        cd.start(ct)
    }
    /**
     * Shows the loader, then emits ticks 0 to 3 at 4, 8, 12 and 16 s. Each tick fetches progress
     * and hands the answer to handleRejoinResponse. retry holds the latest tick, so the answer
     * that arrives while it is 3 hides the loader. Errors are only logged.
     */
    private fun startProgressPoll() {
        var retry = 0
        val string = this.getString(R.string.reconnecting)
        this.showLoader(string)
        disposables.b(
            Flowable.interval(4L, TimeUnit.SECONDS)
            .take(4)
            .doOnNext{ retry = it.toInt() }
            .flatMap{
                return@flatMap this.fetchProgressSingle(it)
            }
            .subscribeOn(Schedulers.b())
            .subscribe({ hr: JsonObject ->
                Logger2.log("Mtt User Progress Poll: $hr")
                if (retry == 3) {
                    // Posted to the UI thread because the subscriber may run on another thread.
                    runOnUiThread { this@RoundWinnerActivity.loaderFinish() }
                }
                this@RoundWinnerActivity.handleRejoinResponse(hr)
            }, { e ->
                Logger2.log("Mtt User Progress Poll:  " + e.message)
            })
        )
    }
    /**
     * Wraps the fetchUserProgress call so it runs when subscribed; the tick argument is not used.
     */
    private fun fetchProgressSingle(it: Long): Publisher<JsonObject> {
        return Flowable.fromSingle(Single.fromCallable { ProgressApi.fetchUserProgress() })
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen as the main socket's current activity, which the rejoin listener
        // checks before opening PlayingScreen.
        gameManager.mainSocket.currentActivity = this
        gameManager.mainSocket.currentContext = this

        // Hands the loader handler to GamePlayHelper so other code can post LOADER_SHOW and
        // LOADER_HIDE.
        GamePlayHelper.setHandler(handler)
    }

    /**
     * The tick count is ignored; each tick only logs.
     */
    private fun onPeriodicCheck(it: Long) {
        logConnectionStatus()
    }

    private fun logConnectionStatus() {
        Logger2.log("internet connected =${isNetworkConnected()} socket connected = ${gameManager.mainSocket.isConnected()}")
    }

    /**
     * False when there is no active network, otherwise the active network's connected state.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        return !(activeNetwork == null) && (activeNetwork!!.isConnected)
    }

    /**
     * Taps within 1000 ms of the last accepted one are dropped. Before anything else, both helpers
     * are stopped for any accepted click.
     */
    override fun onClick(v: View) {
        ClickTracker.track()
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        try {
            ServiceHelper.stop()
            TimerHelper.stop()
        } catch (e: Exception) {
            Logger2.logException(e)
        }

        if (v === binding.playOnlineButton) {
            // With the main socket connected and non-empty signup data, this opens the Dashboard
            // in dashboard mode or the tournament lobby otherwise; with empty signup data it only
            // reconnects. The click event is pushed only while the socket is connected.
            if(gameManager.mainSocket.isConnected()){
                Logger2.log("Clicked on Play Online and socket is Connected from winning screen")
                if (gameManager.signupData.get() != null && gameManager.signupData.get().length() > 0) {
                    Logger2.log("Clicked on Play Online and Opening Activity")
                    val intent = Intent(
                        applicationContext,
                        if (AppUtils.isDashboardMode(this)) Dashboard::class.java else ActivityTournamentLobby::class.java
                    )
                    intent.putExtra("isLudoMode", true)
                    launchActivity(intent, true)
                } else {
                    Logger2.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                    gameManager.mainSocket.connect(getString(R.string.reconnecting))
                }
                val map = HashMap<String, Any?>()
                map["un"] = PreferenceManagerApp.getUserName()
                map["uid"] = PreferenceManagerApp.get_id()
                map["packageName"] = "com.example.game"
                if (useAltEvents) {
                    Analytics.getInstance().getTracker(applicationContext).pushEvent(Analytics.getInstance().playOnlineClickAltEvent, map)
                } else {
                    Analytics.getInstance().getTracker(applicationContext).pushEvent(Analytics.getInstance().playOnlineClickEvent, map)
                }
            }else{
                // When the socket is down, the click only triggers a reconnect and sends no
                // analytics.
                Logger2.log("Calling socket connection from Dashboard on Play Online Check")
                gameManager.mainSocket.connect(getString(R.string.reconnecting))
            }

        }
    }

}
