/*
 * Shows the result of a tournament round and leads the player either back to a lobby or on into
 * the next round. onCreate reads the "data" JSON from the launching intent, and renderRoundResult
 * uses it to fill up to four ranked player rows, the round-won or round-lost panel and the
 * last-winner block, then plays a winner or loser sound. When the round was won, a countdown to
 * the next round runs; when it ends, or the start time has already passed, startProgressPolling
 * queries the server up to four times. handleRejoinResponse then opens a gameplay socket and moves
 * to PlayingScreen once that socket authenticates. The main socket listener is registered in
 * onResume, loader messages arrive through the static handler, and onDestroy stops the countdown,
 * sounds, polling and rejoin listener.
 */
package `in`.ludo.supreme

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation

import `in`.ludo.supreme.utils.PreferenceManagerApp
import `in`.ludo.supreme.utils.customviews.customCountdownView.CountdownView

import java.util.Collections
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.ActivityRoundWinnerBinding
import unnamed.AnalyticsManager
import unnamed.AppSession
import unnamed.ClickHelper
import unnamed.ConfigUtils
import unnamed.CountdownConfig
import unnamed.ErrorReporter
import unnamed.GameServerResponse
import unnamed.JsonDsl
import unnamed.ImageLoader
import unnamed.LoaderDialog
import unnamed.LoserSound
import unnamed.RestClient
import unnamed.ConnectionListener
import unnamed.SocketConnectionManager
import unnamed.TimeUtils
import unnamed.WinnerSound
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import com.google.gson.JsonObject
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import androidx.core.content.ContextCompat

/**
 * Implements View.OnClickListener for the play-online button and ConnectionListener for the main
 * socket's callbacks.
 */
class RoundWinnerActivity : BaseActivityKotlin<ActivityRoundWinnerBinding>(), View.OnClickListener, ConnectionListener {
    companion object {
        /**
         * Static so it can be reached without an activity reference. It is replaced on every
         * onCreate and cleared in onDestroy, so it holds the handler of the instance that was
         * created or destroyed last.
         */
        @JvmStatic
        var handler: Handler? = null
            private set
    }

    /**
     * Created in onCreate, but showLoader and hideLoader recreate it when it is null, so a call
     * after onDestroy gets a fresh dialog instead of failing.
     */
    private var loader: LoaderDialog? = null
    /**
     * elapsedRealtime of the last accepted click, used by onClick to drop taps that come within
     * 1000 ms of it.
     */
    private var lastClickTime: Long = 0
    /**
     * Ids of players counted as winners by renderRoundResult. Only membership matters: it decides
     * which sound plays.
     */
    private var playerIds = ArrayList<String>()
    /**
     * Remembers the listener this screen put on the gameplay connection, so onDestroy can remove
     * that listener and no other.
     */
    private var rejoinListener: ConnectionListener? = null
    private val imageLoader: ImageLoader = ImageLoader.init()
    /**
     * Taken from the binding in onCreate and set to null in onDestroy; configureCountdown does
     * nothing while it is null.
     */
    private var countdownView: CountdownView? = null
    private val configuration = AppSession.getInstance()
    /**
     * When true, the Alt variants of the screen-view and play-click analytics events are sent
     * instead.
     */
    private var useAlternateEvent = false
    /**
     * Holds the 5-second status log and the rejoin polling. Disposing it in onDestroy, or when the
     * gameplay socket authenticates, ends both.
     */
    private val disposables = CompositeDisposable()

    /**
     * Registers this screen with the main connection manager each time it comes to the front, as
     * current activity and listener. It also passes it the static handler, which onCreate has
     * built by then, because onCreate runs before onResume.
     */
    override fun onResume() {
        super.onResume()
        val manager = configuration.connectionManager
        manager.currentActivity = this
        manager.listener = this
        SocketConnectionManager.setHandler(handler)
    }

    // The main socket's progress while this screen is in front (it registers in onResume).

    override fun onConnected() {
        ErrorReporter.log("Main socket connected on RoundWinner Screen")
    }

    override fun onConnectionFailed() {
        ErrorReporter.log("Main socket connection failed on RoundWinner Screen")
    }

    /**
     * runOnUiThread is used because the loader is a dialog, and this callback is not guaranteed to
     * arrive on the main thread.
     */
    override fun onAuthenticated() {
        runOnUiThread { hideLoader() }
    }

    override fun inflateBinding(inflater: LayoutInflater) = ActivityRoundWinnerBinding.inflate(inflater)

    /**
     * Any exception in the setup block is only logged, so the reconnect check and status logging
     * below still run even when rendering fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        countdownView = viewBinding().countdownView
        try {
            loader = LoaderDialog(this)
            var data = this.intent.getStringExtra("data")
            // Builds the static handler here so that onResume, which follows, has a non-null
            // handler to pass on.
            initMessageHandler()
            setupViews()
            // Without a "data" extra, the result rows and panels keep whatever visibility the
            // layout gives them.
            if (data != null) {
                this.renderRoundResult(data)
            }
            val params =
                java.util.HashMap<String, Any?>()
            params["un"] = PreferenceManagerApp.getUserName()
            params["uid"] = PreferenceManagerApp.get_id()
            params["packageName"] = "in.crush.chocogold"
            // The event is sent with the user name, user id and a fixed package name as
            // parameters.
            AnalyticsManager.getInstance().getTracker(applicationContext)
                .pushEvent(
                    if (useAlternateEvent)
                        AnalyticsManager.getInstance().roundWinnerViewEventAlt else AnalyticsManager.getInstance().roundWinnerViewEvent,
                    params
                )
        } catch (ex: Exception) {
            ErrorReporter.logException(ex)
        }
        // Starts a reconnect, with the reconnecting text, when the main socket is down as the
        // screen opens.
        if (!configuration.connectionManager.isConnected()) {
            configuration.connectionManager.connect(getString(R.string.reconnecting))
        }
        // Logs internet and socket status every 5 seconds for as long as the screen lives; it is
        // held in disposables so it stops on dispose.
        disposables.add(Flowable.interval(5, TimeUnit.SECONDS).subscribe {
            logConnectionStatus()
        })
    }

    private fun initMessageHandler() {
        // Message code 70 carries a JSON string whose "message" field is shown in the loader; code
        // 71 hides the loader and sets a slide-out-right exit animation. Returning false leaves
        // the message unhandled, so Handler.handleMessage still runs after this callback.
        handler = Handler(Handler.Callback { inputMessage ->
            when (inputMessage.what) {
                70 -> try {
                    val nj = JSONObject(inputMessage.obj.toString())
                    val msg = nj.optString("message")
                    showLoader(msg)
                } catch (ex: JSONException) {
                    ErrorReporter.logException(ex)
                }
                71 -> {
                    hideLoader()
                    overridePendingTransition(0, android.R.anim.slide_out_right)
                }
            }
            false
        })
    }

    /**
     * Parses the round result and fills the screen in order: player rows from data.pi, round panel
     * from data.rpi, then last-winner info, then the sound. getString, getInt and getJSONObject
     * throw when a key is missing or has the wrong type. That ends the whole method in the catch
     * at the bottom, so later sections and the sound are skipped.
     */
    private fun renderRoundResult(jsonObj: String){
        try {
            val obj = JSONObject(jsonObj)
            val objData = obj.getJSONObject("data")
            val binding = viewBinding()
            // Hides the headers and the first row up front, so they appear only when "pi" is
            // present and a player with w 1 is found.
            binding.rank1Layout.visibility = View.GONE
            binding.prizeHeader.visibility = View.INVISIBLE
            binding.topHeading.visibility = View.GONE
            binding.scoreHeader.visibility = View.GONE
            if(objData.has("pi")) {
                binding.topHeading.visibility = View.VISIBLE
                binding.scoreHeader.visibility = View.VISIBLE
                var arrPlayer = objData.getJSONArray("pi")
                // Sorting puts players in slot order, so a sorted list of w 3, w 1, left gives w 1
                // first, then w 3, then the left player.
                val sortedPlayerOrderByRank = sortPlayersByRank(arrPlayer)
                printLog("_AFTRE SORT ::: $sortedPlayerOrderByRank")
                val size = sortedPlayerOrderByRank.length()
                // Only winners' ids (status "winner" or w 1, as Activity_Winner counts a win) are
                // collected here. The sound choice at the end depends on this list.
                for (j in 0 until size) {
                    if (sortedPlayerOrderByRank.getJSONObject(j).optString("status") == "winner" || sortedPlayerOrderByRank.getJSONObject(j).optInt("w") == 1) playerIds.add(sortedPlayerOrderByRank.getJSONObject(j).getString("_id"))
                    // The signed-in user's own entry sets the top heading from its HTML
                    // "screenTitle" and must carry an integer "chips".
                    if (sortedPlayerOrderByRank.getJSONObject(j)
                            .getString("_id") == PreferenceManagerApp.get_id()
                    ) {
                        val mmp = sortedPlayerOrderByRank.getJSONObject(j)
                            .getString("screenTitle")
                        binding.topHeading.text = Html.fromHtml(mmp)
                        val myPrize = "" + sortedPlayerOrderByRank.getJSONObject(j).getInt("chips")
                    }
                    // Only players with a "w" value and a status other than "left" get a row; the
                    // rest are counted for winners and the heading only.
                    if (sortedPlayerOrderByRank.getJSONObject(j)
                            .has("w") && sortedPlayerOrderByRank.getJSONObject(j)
                            .optString("status") != "left") {
                        val ww = sortedPlayerOrderByRank.getJSONObject(j).getInt("w")
                        val highLight: Drawable? =
                            ContextCompat.getDrawable(this, R.drawable.highlighted_winner_cell_bg)
                        // The w value picks the row: 1, 2 and 3 fill rows one to three, and any
                        // other value, such as 0 or 4, goes to row four. When more than one player
                        // has the same w value, the later one in sorted order overwrites the row.
                        if (ww == 1) {
                            if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getString("_id") == PreferenceManagerApp.get_id()
                            ) {
                                // The signed-in user's own row gets the highlighted background.
                                binding.rank1Layout.background = highLight
                            }
                            binding.rank1Layout.visibility = View.VISIBLE
                            binding.userName1.text = configuration.formatUserName(
                                sortedPlayerOrderByRank.getJSONObject(j).getString("un")
                            )
                            val p1 = sortedPlayerOrderByRank.getJSONObject(j).optString("pp")
                            val profileLink =
                                ConfigUtils.getProfileImageUrl(p1)
                            imageLoader.load(this, profileLink, binding.profileImage1)
                            binding.score1.text =
                                "" + sortedPlayerOrderByRank.getJSONObject(j).getInt("score")
                            val rankText = Html.fromHtml(
                                ConfigUtils.getRankText(sortedPlayerOrderByRank.getJSONObject(j).getInt("rank"))
                            )
                            binding.rank1.text = rankText
                            binding.prize1.visibility = View.INVISIBLE
                        } else if (sortedPlayerOrderByRank.getJSONObject(j).getInt("w") == 2) {
                            if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getString("_id") == PreferenceManagerApp.get_id()
                            ) {
                                binding.rank2Layout.background = highLight
                            }
                            binding.rank2Layout.visibility = View.VISIBLE
                            binding.userName2.text = configuration.formatUserName(
                                sortedPlayerOrderByRank.getJSONObject(j).getString("un")
                            )
                            val p1 = sortedPlayerOrderByRank.getJSONObject(j).optString("pp")
                            val profileLink: String = ConfigUtils.getProfileImageUrl(p1)
                            imageLoader.load(this, profileLink, binding.profileImage2)
                            val rankText = Html.fromHtml(
                                ConfigUtils.getRankText(sortedPlayerOrderByRank.getJSONObject(j).getInt("rank"))
                            )
                            binding.rank2.text = rankText
                            // A negative score shows as the text "Left"; row one shows its score
                            // as is.
                            binding.score2.text = "" + (if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getInt("score") > -1
                            ) sortedPlayerOrderByRank.getJSONObject(j)
                                .getInt("score") else "Left")
                            binding.prize2.visibility = View.INVISIBLE
                        } else if (sortedPlayerOrderByRank.getJSONObject(j).getInt("w") == 3) {
                            if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getString("_id") == PreferenceManagerApp.get_id()
                            ) {
                                binding.rank3Layout.background = highLight
                            }
                            binding.userName3.text = configuration.formatUserName(
                                sortedPlayerOrderByRank.getJSONObject(j).getString("un")
                            )
                            val p1 = sortedPlayerOrderByRank.getJSONObject(j).optString("pp")
                            val profileLink: String = ConfigUtils.getProfileImageUrl(p1)
                            binding.rank3Layout.visibility = View.VISIBLE
                            imageLoader.load(this, profileLink, binding.profileImage3)
                            val rankText = Html.fromHtml(
                                ConfigUtils.getRankText(sortedPlayerOrderByRank.getJSONObject(j).getInt("rank"))
                            )
                            binding.rank3.text = rankText
                            binding.score3.text = "" + (if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getInt("score") > -1
                            ) sortedPlayerOrderByRank.getJSONObject(j)
                                .getInt("score") else "Left")
                            binding.prize3.visibility = View.INVISIBLE
                        } else {
                            // Several players with w values outside 1 to 3 all write into row
                            // four, so only the last of them stays visible.
                            if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getString("_id") == PreferenceManagerApp.get_id()
                            ) {
                                binding.rank4Layout.background = highLight
                            }
                            binding.rank4Layout.visibility = View.VISIBLE
                            binding.userName4.text = configuration.formatUserName(
                                sortedPlayerOrderByRank.getJSONObject(j).getString("un")
                            )
                            val p1 = sortedPlayerOrderByRank.getJSONObject(j).optString("pp")
                            val profileLink: String = ConfigUtils.getProfileImageUrl(p1)
                            imageLoader.load(this, profileLink, binding.profileImage4)
                            binding.rank4.text = Html.fromHtml(
                                ConfigUtils.getRankText(sortedPlayerOrderByRank.getJSONObject(j).getInt("rank"))
                            )
                            binding.score4.text = "" + (if (sortedPlayerOrderByRank.getJSONObject(j)
                                    .getInt("score") > -1
                            ) sortedPlayerOrderByRank.getJSONObject(j)
                                .getInt("score") else "Left")
                            binding.prize4.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            // "rpi" picks between the winner panel, with progress and countdown, and the
            // round-lost panel with its own title.
            if(objData.has("rpi"))
            {
                val rpi = objData.getJSONObject("rpi")
                if (rpi.optBoolean("isRoundWon", false)) {
                    binding.winnerGroup.visibility = View.VISIBLE
                    binding.roundLostGroup.visibility = View.GONE
                    Glide
                        .with(this)
                        .asGif()
                        .load(R.drawable.ic_winner_crown)
                        .into(binding.progressImgView)
                    // Rounds completed over total rounds, for example 2 of 5, fill the bar two
                    // fifths of the way.
                    binding.progressBar.max = rpi.optInt("totalRoundsCount")
                    binding.progressBar.progress = rpi.optInt("completedRoundsCount")
                    // Widths are 0 until layout runs, so the crown is positioned in the first
                    // global layout pass; the listener removes itself so this happens once.
                    binding.progressImgView.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            binding.progressImgView.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                            val pb: ProgressBar = binding.progressBar
                            // Example: bar width 600, progress 2, max 5 gives 1200 / 5 = 240; with
                            // an 80-wide crown, 40 is added, so x = 280.
                            val w: Int = pb.width * pb.progress
                            val pos: Int = w / pb.max + binding.progressImgView.width / 2
                            binding.progressImgView.run { x = pos.toFloat() }
                        }
                    })
                    binding.roundProgressionTxtView.text =
                        rpi.optString("roundProgressTitle")
                    binding.nextRoundTimeTxtView.text =
                        rpi.optString("nextRoundStartTitle")
                    // Remaining time in ms is the start time minus the current time, clamped at 0.
                    // A start 90000 ms away gives 90000, which is under an hour and uses the mm:ss
                    // layout; a start time already passed gives 0.
                    configureCountdown(
                        if (rpi.optLong("nextRoundStartTime") > TimeUtils.getCurrentTime())
                            rpi.optLong("nextRoundStartTime") - TimeUtils.getCurrentTime() else 0L
                    );
                } else {
                    binding.winnerGroup.visibility = View.GONE
                    binding.roundLostGroup.visibility = View.VISIBLE
                    binding.moreChanceTextView.text =
                        rpi.optString("roundLostTitle")
                }
            }
            // Optional block: when it is absent, the last-winner group keeps its layout
            // visibility.
            var lastMTTWinnerInfo = objData.optJSONObject("lastMTTWinnerInfo");
            if (lastMTTWinnerInfo != null) {
                binding.lastWinnerGroup.visibility = View.VISIBLE
                binding.lastWinnerHeader.text =
                    lastMTTWinnerInfo.optString("header");
                binding.lastWinnerText.text = lastMTTWinnerInfo.optString("subText");
                imageLoader.load(this, ConfigUtils.getProfileImageUrl(lastMTTWinnerInfo.optString("profilePic")), binding.lastWinnerImage)
            }
            // Plays the winner sound when the signed-in user's id is among the winners collected
            // above, and the loser sound otherwise.
            if (playerIds.contains(PreferenceManagerApp.get_id())) {
                WinnerSound.play(applicationContext);
            } else {
                LoserSound.play(applicationContext);
            }
        } catch (ex: JSONException) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * The prize header is hidden in the standalone build.
     */
    private fun setupViews() {
        viewBinding().playOnlineButton.setOnClickListener(this)
        if (ConfigUtils.isStandaloneApp(this)) {
            viewBinding().prizeHeader.visibility = View.GONE;
        }
    }

    /**
     * Every tap first gets click feedback, including taps then dropped by the debounce below.
     */
    override fun onClick(view: View) {
        ClickHelper.performClickFeedback();

        // Example: a tap at 5000 ms after one at 4400 ms is 600 ms apart and is ignored; one at
        // 5500 ms is accepted and becomes the new reference.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Stops both result sounds before leaving or reconnecting; a failure here is only logged.
        try {
            WinnerSound.stop()
            LoserSound.stop()
        } catch (ex: Exception) {
            ErrorReporter.logException(ex)
        }
        if (view === viewBinding().playOnlineButton) {
            // With the main socket up, the lobby opens only when signup data is non-empty;
            // otherwise the socket connection is started again instead.
            if (configuration.connectionManager.isConnected()) {
                ErrorReporter.log("Clicked on Play Online and socket is Connected from winning screen")
                val signData = configuration.jsonData
                if (signData.getSignupData() != null && configuration.jsonData.getSignupData().length() > 0) {
                    ErrorReporter.log("Clicked on Play Online and Opening Activity")
                    // The standalone build goes to Dashboard, any other build to
                    // ActivityTournamentLobby, both with isLudoMode set.
                    val intent = Intent(
                        applicationContext, if (ConfigUtils.isStandaloneApp(this)) Dashboard::class.java else ActivityTournamentLobby::class.java
                    )
                    intent.putExtra("isLudoMode", true)
                    launchActivity(intent, true)
                } else {
                    ErrorReporter.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                    configuration.connectionManager.connect(getString(R.string.reconnecting))
                }
                // The play-click event is sent on every connected click, whether the lobby opened
                // or a reconnect was started.
                val params =
                    java.util.HashMap<String, Any?>()
                params["un"] = PreferenceManagerApp.getUserName()
                params["uid"] = PreferenceManagerApp.get_id()
                params["packageName"] = "in.crush.chocogold"
                AnalyticsManager.getInstance().getTracker(applicationContext)
                    .pushEvent(
                        if (useAlternateEvent)
                            AnalyticsManager.getInstance().playOnlineClickEventAlt else AnalyticsManager.getInstance().playOnlineClickEvent,
                        params
                    )
            } else {
                // With the main socket down, the click only starts a reconnect, and no analytics
                // event is sent.
                ErrorReporter.log("Calling socket connection from Dashboard on Play Online Check")
                configuration.connectionManager.connect(getString(R.string.reconnecting))
            }
        }
    }

    /**
     * Teardown order: countdown stopped and released, loader dismissed, sounds stopped, static
     * handler cleared, rejoin listener detached, then all Rx subscriptions disposed.
     */
    override fun onDestroy() {
        countdownView?.let {
            it.stop()
        }
        countdownView = null
        super.onDestroy()
        try {
            loader?.dismiss()
            loader = null
            WinnerSound.stop()
        } catch (ex: Exception) {
            ErrorReporter.logException(ex)
        }
        try {
            WinnerSound.stop()
            LoserSound.stop()
        } catch (ex: Exception) {
            ErrorReporter.logException(ex)
        }
        // Clears the static handler, so later messages have no handler from this screen to reach.
        handler = null
        // Clears the gameplay listener only while it is still the one this screen installed
        // (identity check), so a listener set by another screen stays.
        configuration.gameplayConnectionManager?.let { if (rejoinListener != null && it.listener === rejoinListener) it.listener = null }
        rejoinListener = null
        // Ends the status log and any rejoin polling still running.
        disposables.dispose()
    }

    /**
     * Uses a delay of 0 and creates a loader first when none exists; errors are logged and
     * swallowed.
     */
    private fun hideLoader() {
        try {
            Log.e("Winner", "GlobalLoaderSHOW: loaderFinish from activity :: ")
            if (null == loader) loader = LoaderDialog(this)
            loader?.hide(0)
        } catch (ex: Exception) {
            ErrorReporter.logException(ex)
        }
    }

    /**
     * Empty and without a super call, so the back key does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    private fun showLoader(message: String) {
        Log.e("Winner", "GlobalLoaderSHOW:  loader :: $loader")
        try {
            if (null == loader) loader = LoaderDialog(this)
            // Skips showing the dialog while the activity is finishing, so no dialog is opened on
            // a window that is going away.
            if (!isFinishing) {
                loader?.show(String.format("%s", message))
            }
        } catch (ex: Exception) {
            ErrorReporter.logException(ex)
        }
    }

    /**
     * Returns a new array with the same objects in ascending slot order; entries that are not JSON
     * objects are logged and dropped.
     */
    private fun sortPlayersByRank(arr: JSONArray): JSONArray {
        val sortedJsonArray = JSONArray()
        val jsonValues: MutableList<JSONObject> = java.util.ArrayList<JSONObject>()
        for (i in 0 until arr.length()) {
            try {
                jsonValues.add(arr.getJSONObject(i))
            } catch (e: JSONException) {
                ErrorReporter.logException(e)
            }
        }
        // Players with a "w" rank keep it; without one, "left" sorts as 100 and "loser" as 101
        Collections.sort(
            jsonValues,
            Comparator { a, b ->
                var valA = 0
                val keyA = "w"
                try {
                    valA = if (a.has(keyA)) {
                        a.getInt(keyA)
                    } else if (a.optString("status") == "left") {
                        100
                    } else {
                        0
                    }
                    valA = if (!a.has(keyA) && a.optString("status") == "loser") {
                        101
                    } else {
                        valA
                    }
                } catch (e: JSONException) {
                    // If a's "w" cannot be read as an int, the pair counts as equal.
                    return@Comparator 0
                }
                var valB = 0
                val keyB = "w"
                try {
                    valB = if (b.has(keyB)) {
                        b.getInt(keyB)
                    } else if (b.optString("status") == "left") {
                        100
                    } else {
                        0
                    }
                    valB = if (!b.has(keyB) && b.optString("status") == "loser") {
                        101
                    } else {
                        valB
                    }
                } catch (e: JSONException) {
                    // If b's "w" cannot be read as an int, a is compared against 0 instead.
                    return@Comparator valA.compareTo(0)
                }
                // Example: w 2 vs status "left" without w compares 2 with 100, so the w 2 player
                // comes first. A player with neither w nor status left or loser sorts as 0, ahead
                // of w 1.
                valA.compareTo(valB)
            })
        // Copies the sorted list into a fresh JSONArray; the input array itself is not reordered.
        for (i in 0 until jsonValues.size) {
            sortedJsonArray.put(jsonValues[i])
        }
        return sortedJsonArray
    }

    /**
     * Acts only on a poll response with success true, a "data" object, and a rejoinInfo whose
     * isJoinable is true and that has a "gameplayServer". Every poll tick that returns such a
     * response runs this setup again. Any exception is logged and ends the attempt.
     */
    private fun handleRejoinResponse(rejoinData: JsonObject) {
        try {
            // Converts the Gson object to org.json through its string form, so the same opt and
            // get accessors as the rest of the screen can be used.
            val data = JSONObject(rejoinData.toString())
            if (data.optBoolean("success")) {
                val innerData = data.optJSONObject("data")
                if (innerData != null) {
                    ErrorReporter.log("data not null")
                    // getJSONObject throws when "rejoinInfo" is missing, which lands in the catch
                    // at the end.
                    val rejoinInfo = innerData.getJSONObject("rejoinInfo")
                    val gameServerObj = rejoinInfo.optJSONObject("gameplayServer")
                    if (rejoinInfo.optBoolean("isJoinable") && gameServerObj != null) {
                        ErrorReporter.log("isJoinable true and gameplay server = $gameServerObj")
                        val gps_response: GameServerResponse =
                            GameServerResponse.fromJson(gameServerObj)
                        val gameplayURL = gps_response.gamePlaySocketUrl
                        // An empty socket URL is reported and no connection is made.
                        if (TextUtils.isEmpty(gameplayURL)) {
                            ErrorReporter.logException(Exception("gameplay url empty"))
                        } else {
                            // The gameplay connection is created before its ngIdx, ngIpx and
                            // listener are set, because those are written on the object it
                            // produces.
                            configuration.createGameplayConnection(gameplayURL)
                            // -1 means no index was sent, and an empty ngIpx means no value was
                            // sent; both keep the manager's existing values.
                            if (gps_response.ng_idx != -1) {
                                configuration.gameplayConnectionManager.ngIdx = gps_response.ng_idx
                            }
                            if (!TextUtils.isEmpty(gps_response.ng_ipx)) {
                                configuration.gameplayConnectionManager.ngIpx = gps_response.ng_ipx
                            }
                            ErrorReporter.log("trying socket connection")
                            // Only authentication triggers the move to the game; connect and
                            // failure are just logged.
                            configuration.gameplayConnectionManager.listener = object : ConnectionListener {
                                override fun onConnected() {
                                    ErrorReporter.log("Connection established in RoundWinner Screen")
                                }

                                override fun onConnectionFailed() {
                                    ErrorReporter.log("Connection Failed in RoundWinner Screen")
                                }

                                override fun onAuthenticated() {
                                    // Stops the polling and the status log, so no later tick
                                    // starts another rejoin.
                                    disposables.dispose()
                                    runOnUiThread { hideLoader() }
                                    ErrorReporter.log("Connection Authenticated in RoundWinner Screen")
                                    // Navigates only while the main connection manager still names
                                    // this screen as current, so an authentication arriving after
                                    // the user has moved on opens nothing.
                                    if (configuration.connectionManager.currentActivity != null && configuration.connectionManager.currentActivity is RoundWinnerActivity) {
                                        val tournamentLobbyIntent = Intent(
                                            this@RoundWinnerActivity,
                                            PlayingScreen::class.java
                                        )
                                        // PlayingScreen gets the join event name, an mttid
                                        // payload, the gameplay URL and the online flags.
                                        val `object` = JsonDsl.buildJson { put("mttid", rejoinInfo.optLong("mttid")) }
                                        tournamentLobbyIntent.putExtra("_ip", false)
                                        tournamentLobbyIntent.putExtra("en", "JOIN_MT_TOURNAMENT_TABLE")
                                        tournamentLobbyIntent.putExtra("data",
                                            JSONObjectInstrumentation.toString(`object`)
                                        )
                                        tournamentLobbyIntent.putExtra("gameServerUrl", gameplayURL)
                                        tournamentLobbyIntent.putExtra("isOnline", true)
                                        launchActivity(
                                            tournamentLobbyIntent,
                                            true
                                        )
                                    }
                                }
                            }
                            // Stored so onDestroy can tell whether the gameplay listener is still
                            // this one.
                            rejoinListener = configuration.gameplayConnectionManager.listener
                            configuration.gameplayConnectionManager.connect(resources.getString(R.string.please_wait))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }
    /**
     * Shows the reconnecting loader and queries the server on four ticks, 4, 8, 12 and 16 seconds
     * after the start. Each response goes to handleRejoinResponse, and errors are only logged.
     */
    private fun startProgressPolling() {
        var time = 0
        showLoader(getString(R.string.reconnecting))
        // interval emits 0, 1, 2, 3 and take(4) stops there; doOnNext records the latest index in
        // time, and each tick starts a request built from RestClient.fetchDefaults.
        val sv: Disposable = Flowable.interval(4, TimeUnit.SECONDS).take(4)
            .doOnNext { it -> time = it.toInt() }
            .flatMap { nj ->
                Flowable.fromSingle(
                    Single.create<JsonObject> { emitter ->
                        RestClient.fetchDefaults(
                            emitter
                        )
                    })
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { nj: JsonObject ->
                    ErrorReporter.log("Mtt User Progress Poll: $nj")
                    // The loader is hidden once a response arrives after the fourth tick (index
                    // 3), so it stays up through the earlier polls unless authentication hides it
                    // first.
                    if (time == 3) runOnUiThread { hideLoader() }
                    handleRejoinResponse(nj)
                }
            ) { e: Throwable ->
                ErrorReporter.log("Mtt User Progress Poll:  " + e.message)
            }
        disposables.add(sv)
    }

    /**
     * Picks a display layout by remaining time, sets a one-second listener that turns the timer
     * red under a minute, and starts polling when the countdown ends. Example: 7200000 ms is over
     * an hour and under a day, so it is shown as hh:mm.
     */
    private fun configureCountdown(timeLeft: Long) {
        ErrorReporter.log("Configure count down called");
        countdownView?.let { tvCountdown ->

            if (timeLeft > 86400000) {
                // more than 24 hours, use 'dd:hh' format
                tvCountdown.setTimeFieldsShown(true, true, false, false, false)
                val countDownConfig = CountdownConfig.Builder()
                countDownConfig.setSuffixDay("d")
                countDownConfig.setSuffixHour("h")
                countDownConfig.setShowDay(true)
                countDownConfig.setShowHour(true)
                tvCountdown.applyConfig(countDownConfig.build())
            } else if (timeLeft < 86400000 && timeLeft > 3600000) {
                // less than 24 hours and more than 1 hour, use 'hh:mm' format
                tvCountdown.setTimeFieldsShown(false, true, true, false, false)
                val countDownConfig = CountdownConfig.Builder()
                countDownConfig.setSuffixHour("h")
                countDownConfig.setSuffixMinute("m")
                countDownConfig.setShowHour(true)
                countDownConfig.setShowMinute(true)
                tvCountdown.applyConfig(countDownConfig.build())
            } else if (timeLeft < 3600000) {
                // less than 1 hour, use 'mm:ss' format
                tvCountdown.setTimeFieldsShown(false, false, true, true, false)

                val countDownConfig = CountdownConfig.Builder()
                countDownConfig.setSuffixMinute("m")
                countDownConfig.setSuffixSecond("s")
                countDownConfig.setTimeTextColor(-1)
                countDownConfig.setSuffixTextColor(-1)
                countDownConfig.setShowMinute(true)
                countDownConfig.setShowSecond(true)
                tvCountdown.applyConfig(countDownConfig.build())
            }
            // A start time already passed starts polling at once, since waiting on the countdown
            // would give no delay.
            if(timeLeft <= 0) {
                ErrorReporter.log("Countdown already zero, poll directly");
                startProgressPolling();
            }
            tvCountdown.setOnCountdownIntervalListener(
                1000,
                object : CountdownView.OnCountdownIntervalListener {
                    override fun onInterval(
                        cv: CountdownView,
                        remainTime: Long
                    ) {
                        // Under 60000 ms remaining, the timer switches to red text in mm:ss form
                        // and the timer image changes.
                        if (remainTime <  60 * 1000) {
                            ErrorReporter.log("Change Timer Color");
                            viewBinding().timerImage.setImageResource(R.drawable.timer_gif);
                            tvCountdown.applyConfig(
                                CountdownConfig.Builder()
                                    .setSuffixMinute("m")
                                    .setSuffixSecond("s")
                                    .setTimeTextColor(
                                        ContextCompat.getColor(
                                            this@RoundWinnerActivity,
                                            R.color.color_red
                                        )
                                    )
                                    .setSuffixTextColor(
                                        ContextCompat.getColor(
                                            this@RoundWinnerActivity,
                                            R.color.color_red
                                        )
                                    )
                                    .setShowMinute(true)
                                    .setShowSecond(true).build()
                            )
                            // Removes this listener after the switch, so the red config is applied
                            // only once.
                            cv.setOnCountdownIntervalListener(1000, null)
                        }
                    }
                }
            )
            // Polling for the rejoin starts when the countdown reaches zero.
            tvCountdown.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
                override fun onEnd(cv: CountdownView) {
                    ErrorReporter.log("Countdown reached zero");
                    startProgressPolling();
                }
            })
            // Started after the listeners are set, with the remaining time in ms.
            tvCountdown.start(timeLeft)
        }
    }

    /**
     * False when there is no active network.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo?.isConnected ?: false
    }

    /**
     * Called every 5 seconds by the interval set up in onCreate; it only logs the internet and
     * main-socket status.
     */
    private fun logConnectionStatus() {
        val isInternet = isNetworkConnected()
        val isSocketConnected = configuration.connectionManager.isConnected()
        ErrorReporter.log("internet connected =$isInternet socket connected = $isSocketConnected")
    }

}
