/*
 * A bound Android service relays messages between a client activity and the game sockets over
 * Messenger IPC. IncomingHandler takes numbered requests from the client and keeps the latest
 * replyTo messenger. Each request either forwards an event to the game or main server, saves a
 * preference, or sets up a socket. The static handler built by initHandler receives gameplay
 * events through GamePlayHelper and hands each one back to the client through
 * sendMessageToActivity. Join state is shared across calls: message 9 stores the join event,
 * message 10 marks the room ready, and while GTI_FAILED stays true the stored join is sent again
 * on socket connect, on event 1012, on rebind and on message 16. onBind and onNewIntent send the
 * user to login when the main socket session has no user data, and onDestroy clears the reply
 * channel, the handler and the shared AppConfig2 state.
 */
package `in`.cyritro.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import `in`.cyritro.core.interfaces.PlayingActivityState
import `in`.cyritro.core.utils.PreferenceManagerApp
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import unnamed.AppConfig2
import unnamed.AppLogger
import unnamed.AppUtils
import unnamed.Analytics
import unnamed.Clock
import unnamed.GamePlayHelper
import unnamed.Logger2
import unnamed.RequestSender
import unnamed.SocketConnectCallback
import unnamed.SocketListener

class GameplayService : Service(), SocketConnectCallback {

    /**
     * -1 means no index was given; createGameplaySocketAgain copies the value onto the socket only
     * when it differs from -1.
     */
    private var ng_idx = -1
    private val configuration: AppConfig2 = AppConfig2.getInstance()
    private var gameplayUrl: String? = null
    private var ng_ipx: String? = null
    private var connectionFailureThread: Thread? = null
    /**
     * Starts true and is cleared only by a 1006 event that arrives after the room is ready;
     * message 16 sets it back to true. While it and isRoomReady are both true, the stored join
     * event is resent.
     */
    private var GTI_FAILED = true
    private var processDeathOccurred = false
    /**
     * Only ever set to true, by message 10; every join resend requires it.
     */
    private var isRoomReady = false
    /**
     * Stored by message 9 and resent as is by processGameplayEntryPointEvents; a message 9 without
     * event_data keeps the previous joinEventData.
     */
    private var joinEvent:String? = null
    private var joinEventData: JSONObject? = null
    /**
     * Stamped on every join send and reported by message 14, which reports -1 when no join was
     * sent.
     */
    private var gtiRequestTime:Date? = null

    /**
     * Written by the main-looper handler and by sendMessageToActivity, which also runs on the
     * connection thread and from socket callbacks.
     */
    @Volatile
    private var mReplyToMessenger: Messenger? = null

    /**
     * Static, so other classes read the current game state, and GamePlayHelper can be handed the
     * same handler after the service rebuilds it.
     */
    companion object {

        @JvmStatic
        var state: PlayingActivityState = PlayingActivityState.game

        @JvmStatic
        var handler: Handler? = null
    }

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, which is the
     * thread running onBind; context is used only by message 18 to build its reply bundle.
     */
    inner class IncomingHandler(val context: Context) : Handler(){
        override fun handleMessage(receivedMessage: Message) {
            // Any message whose replyTo is set and differs from the stored one replaces it, so the
            // client that sent last becomes the one that receives replies.
            if(mReplyToMessenger == null && receivedMessage.replyTo != null){
                Logger2.log("******* mReplyToMessenger IS NULL, SO TAKING IT FROM RECEIVEDMESSAGE " +
                        "type ${receivedMessage.what} ******")
                mReplyToMessenger = receivedMessage.replyTo
            }else if(receivedMessage.replyTo != null && receivedMessage.replyTo != mReplyToMessenger){
                Logger2.log("******* mReplyToMessenger IS NOT SAME AS replyTo, SO TAKING IT FROM RECEIVEDMESSAGE " +
                        "type ${receivedMessage.what} ******")
                mReplyToMessenger = receivedMessage.replyTo
            }
            when (receivedMessage.what) {
                // set reply-to channel
                4 -> {
                    // Message 4 registers the client and sends 4 back as an ack, then stores the
                    // socket parameters. getInt yields 0 when "ngIdx" is absent, so ng_idx becomes
                    // 0 and is later copied onto the socket because 0 differs from -1. The bundle
                    // must carry GAME_STATE, because the non-null cast fails on null.
                    if(receivedMessage.replyTo != null) {
                        mReplyToMessenger = receivedMessage.replyTo
                        sendMessageToActivity(Message.obtain(null, 4))
                        gameplayUrl = receivedMessage.data.getString("gameplay_url")
                        ng_ipx = receivedMessage.data.getString("ingIpx")
                        ng_idx = receivedMessage.data.getInt("ngIdx")
                        state = receivedMessage.data.getSerializable("GAME_STATE") as PlayingActivityState
                        AppLogger.log("LUDO_LOGS", " SETTING GAME STATE " + state)
                        checkIfGamePlaySocketIsConnected()
                        GamePlayHelper.setHandler(handler)
                    }
                }
                5 -> {
                    val event = receivedMessage.data.getString("event")
                    val eventData = receivedMessage.data.getString("event_data")
                    // A missing event_data sends an empty JSON object to the game server.
                    val json = if (eventData != null) JSONObject(eventData) else JSONObject()
                    RequestSender.sendToGameServer(json, event)
                }
                9 ->{
                    // The join event is kept so it can be resent after a reconnect while no 1006
                    // has confirmed it.
                    joinEvent = receivedMessage.data.getString("event")
                    val eventData = receivedMessage.data.getString("event_data")
                    if (eventData != null) {
                        joinEventData = JSONObject(eventData)
                    }
                    AppLogger.log("LUDO_LOGS Unity Devon", "requesting Gti")
                    processGameplayEntryPointEvents()
                }
                15 ->{
                    val eventNameToPost = receivedMessage.data.getString("event")
                    val eventData = receivedMessage.data.getString("event_data")
                    if (eventData != null) {
                        // Copies each top-level key into a flat map, so {"a":1,"b":"x"} becomes
                        // a=1 and b="x"; nested objects stay JSONObject values.
                        val json = eventData.let { JSONObject(it) }
                        val properties: MutableMap<String, Any> = HashMap()
                        val it = json.keys()
                        while (it.hasNext()) {
                            val key = it.next() as String
                            val value = json[key]
                            properties[key] = value
                        }
                        Analytics.getInstance().getClient(this@GameplayService.applicationContext).pushEvent(eventNameToPost, properties)
                    }
                }
                14 ->{
                    // Reports the join as unanswered only when the room is ready and no 1006 has
                    // cleared GTI_FAILED since the last send; the socket state is read again for
                    // each property.
                    if(isRoomReady && GTI_FAILED){
                        Logger2.log("posting clevertap event as GTI was not arrived when user was leaving table isConnected: ${(configuration.gameplaySocket != null && configuration.gameplaySocket.isConnected())}")
                        val properties: MutableMap<String, Any> = HashMap()
                        properties["uid"] = PreferenceManagerApp.get_id()
                        properties["packageName"] = "com.example.app"
                        properties["gtiRequestTime"] = gtiRequestTime ?: -1
                        properties["date"] = Date(Clock.currentTime())
                        properties["tbid"] = configuration.TableId
                        properties["SerialNumber"] = PreferenceManagerApp.getMacId()
                        properties["isConnected"] = (configuration.gameplaySocket != null && configuration.gameplaySocket.isConnected())
                        val analytics = Analytics.getInstance().getClient(PreferenceManagerApp.getAppContext())
                        analytics.pushEvent(Analytics.getInstance().gtiNotReceivedEvent, properties)
                    }
                }
                12 ->{
                    val value_to_save = receivedMessage.data.getBoolean("value_to_save")
                    PreferenceManagerApp.setSoundEnabledAndNotify(value_to_save, true)
                }
                13 ->{
                    val ingfo = receivedMessage.data.getBoolean("value_to_save")
                    PreferenceManagerApp.setMusicEnabledAndNotify(ingfo, true)
                }
                17 ->{
                    val value_to_save = receivedMessage.data.getBoolean("value_to_save")
                    PreferenceManagerApp.setVibrateEnabled(value_to_save)
                }

                16 ->{
                    // Forces a retry: with the flag set, onNewIntent reconnects if needed and
                    // resends the join when the room is ready.
                    GTI_FAILED = true
                    onNewIntent()
                }
                11 ->{
                    val username = receivedMessage.data.getString("uid")
                    // Wraps the given uid under "uidForProfile" and sends it to the main server as
                    // event "MP".
                    val setUServerJson = JSONObject()
                    try {
                        setUServerJson.put("uidForProfile", username)
                        RequestSender.sendToMainServer(setUServerJson, "MP")
                    }catch( exception: JSONException){
                        Logger2.logException(exception)
                    }
                }
                19 ->{
                    val event = receivedMessage.data.getString("event")
                    val eventData = receivedMessage.data.getString("event_data")
                    // Works like message 5 but sends to the main server.
                    val json = if (eventData != null) JSONObject(eventData) else JSONObject()
                    RequestSender.sendToMainServer(json, event)
                }
                // move to playing screen
                18 ->{
                    try {
                        AppLogger.log("LUDO_LOGS", "--------- MOVE TO PLAYING SCREEN")
                        synchronized(this) {
                            val gameServerUrl =
                                receivedMessage.data.getString("url", "")
                            val tournamentId = receivedMessage.data.getLong("tournamentId")
                            val ngIdx = receivedMessage.data.getInt("Ng_idx")
                            val ngIpx = receivedMessage.data.getString("Ng_ipx", "")
                            val isMttTournament = receivedMessage.data.getBoolean("isMttTournament",false)
                            val tournamentJson = receivedMessage.data.getString("tournamentJson","")

                            // An empty url ends handling without any reply to the client.
                            if (TextUtils.isEmpty(gameServerUrl)) {
                                Logger2.logException(Exception("ActivityCountdown::MovingToPlayingScreen::Gameplay url empty"))
                                return
                            }

                            // getLong yields 0 when tournamentId is missing, so the check compares
                            // against a real value. If the existing socket already belongs to
                            // tournament 42 and 42 arrives again, nothing is rebuilt; any other id
                            // replaces the socket.
                            if(isGamePlaySocketAlreadyConnectedOrConnecting(tournamentId)){
                                return
                            }

                            configuration.createTournamentSocket(gameServerUrl, tournamentId)

                            // As with message 4, a missing "Ng_idx" reads as 0 and is therefore
                            // copied.
                            if (ngIdx != -1) {
                                configuration.gameplaySocket.ngIdx = ngIdx
                            }

                            if (!TextUtils.isEmpty(ngIpx)) {
                                configuration.gameplaySocket.ngIpx = ngIpx
                            }

                            // Only onAuthenticated answers the client: it sends message 18 with
                            // the server url, index, ipx, the chosen join event name and the
                            // tournament JSON, so the client joins only after authentication.
                            configuration.gameplaySocket.connectionListener = object :
                                SocketListener {
                                override fun onConnected() {
                                    Logger2.log("Connection established in Countdown Screen")
                                }

                                override fun onConnectionFailed() {
                                    Logger2.log("Connection Failed in Countdown Screen")
                                }

                                override fun onAuthenticated() {
                                    Logger2.log("Connection Authenticated in Countdown Screen")
                                    val data = AppUtils.createBundle(context)
                                    data.putString("gameServerUrl", gameServerUrl)
                                    data.putInt("ngIdx", ngIdx)
                                    data.putString("ingIpx", ngIpx)
                                    // isMttTournament defaults to false, so a missing flag selects
                                    // JOIN_TOURNAMENT_TABLE.
                                    val en = if(isMttTournament) "JOIN_MT_TOURNAMENT_TABLE" else "JOIN_TOURNAMENT_TABLE"
                                    data.putString("en", en)
                                    data.putString("data",tournamentJson)

                                    sendMessageToActivity(Message.obtain(null, 18).also {
                                        it.data = data
                                    })
                                }

                            }
                            configuration.gameplaySocket.connect(resources.getString(R.string.url_gameplay))
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                // terms and conditions
                8 -> {
                    sendMessageToActivity(Message.obtain(null, 8).also {
                        // The cast requires the application class to be PreferenceManagerApp; the
                        // terms text comes from its remote config.
                        val applicationContext = applicationContext as PreferenceManagerApp
                        val tnc = applicationContext.remoteConfig.tnc
                        val bundle = Bundle()
                        bundle.putString("tnc", tnc)
                        it.data = bundle
                    })
                }
                // move to tournament lobby
                20 -> {
                    Logger2.log("--------- MOVE TO LOBBY")
                    var finishFragmentOnly = false
                    // && binds tighter than ||, so finish is true when a PlayingScreen instance
                    // exists or when the gameplay socket exists and is connected; the client then
                    // closes only the fragment.
                    if (PlayingScreen.instance != null || configuration.gameplaySocket != null && configuration.gameplaySocket.isConnected()) {
                        Logger2.log("GamePlay running but this redirection got called...Closing Countdown screen")
                        finishFragmentOnly = true
                    }
                    val msgs = receivedMessage.data.getString("msg", "")
                    sendMessageToActivity(Message.obtain(null, 20).also {
                        val bundle = Bundle()
                        bundle.putBoolean("finish", finishFragmentOnly)
                        bundle.putString("msg", msgs)
                        it.data = bundle
                    })
                }

                10 -> {
                    isRoomReady = true
                }
                21->{
                    // Updates only the shared state, with no socket work; as in message 4,
                    // GAME_STATE must be present.
                    state = receivedMessage.data.getSerializable("GAME_STATE") as PlayingActivityState
                    AppLogger.log("LUDO_LOGS", " SETTTING GAME STATE " + state)
                }
                22 ->{
                    // Rebuilds the handler when doOnUnBind has cleared it, then registers it again
                    // with GamePlayHelper.
                    if(handler == null){
                        initHandler()
                    }
                    GamePlayHelper.setHandler(handler)
                }
            }
            // The base Handler implementation does nothing, so this call adds no behaviour.
            super.handleMessage(receivedMessage)
        }
    }

    private fun isGamePlaySocketAlreadyConnectedOrConnecting(tournamentId: Long?): Boolean {
        // True only when a gameplay socket exists and already carries the same tournament id.
        return tournamentId != null && configuration.gameplaySocket != null && configuration.gameplaySocket.tournamentId != null && configuration.gameplaySocket.tournamentId.equals(tournamentId)
    }

    private fun initHandler() {
        // Every call replaces the static handler, so the old instance stops receiving events once
        // GamePlayHelper is given the new one.
        handler = Handler { message: Message ->
            if (message.what == 1009) {
                try {
                    val jsonObject = JSONObject(message.obj.toString())
                    val `object` = jsonObject.getJSONObject("data")
                    if (`object`.optString("uid") == PreferenceManagerApp.get_id()) {
                        val MP = AppConfig2.getInstance()
                        if (`object`.has("auto") && `object`.getInt("auto") == 1) MP.isAutoLeft = true

                        val ownerLeft = `object`.optBoolean("ownerLeft", false)
                        if (ownerLeft) MP.isOwnerLeft = true

                        if (MP.tableData.get() != null) {
                            MP.tableData.set(null)
                        }
                        // user left table
                        val message_ = Message.obtain(null, 7)
                        sendMessageToActivity(message_)
                        return@Handler false
                    }
                }catch (e: Exception){
                    Logger2.logException(e)
                }
            }

            // A 1006 event clears GTI_FAILED only after the room is ready. When "flag" is false or
            // missing, the error is stored in AppConfig2 and what is rewritten, so
            // {"flag":false,"errorCode":3,"msg":"x"} is forwarded below with key 147852, which the
            // code's comment marks as finishing the play screen.
            if(message.what == 1006){
                AppLogger.log("LUDO_LOGS Unity Devon", "Gti received on GamePlayService")
                if(isRoomReady){
                    GTI_FAILED = false
                }
                val jsonObject = JSONObject(message.obj.toString())
                if (!jsonObject.optBoolean("flag")) {
                    configuration.errorCode = jsonObject.getInt("errorCode")
                    configuration.errorMessage = jsonObject.getString("msg")
                    configuration.hasError = true
                    // finish play screen
                    message.what = 147852
                }
            }

            if(message.what == 1012){
                // On event 1012 the pending join is resent when it is still unanswered and the
                // room is ready.
                if(GTI_FAILED && isRoomReady){
                    processGameplayEntryPointEvents()
                }
            }

            // forward every gameplay event to the activity
            val msgInfo = Message.obtain(null, 5)
            // Each event that reaches this point goes to the client as message 5, with its what
            // under "key" and the text of obj under "data"; a 1006 with obj {...} arrives as
            // key=1006 and data={...}.
            val data = Bundle()
            data.putInt("key", message.what)
            if (message.obj != null) {
                data.putString("data", message.obj.toString())
            }
            msgInfo.data = data
            sendMessageToActivity(msgInfo)

            // move to playing screen
            if (message.what == 18) {
                // Event 18 is also passed on unchanged as client message 18 with its original
                // bundle, and the handler is registered again.
                val msgIfo = Message.obtain(null, 18)
                msgIfo.data = message.data
                sendMessageToActivity(msgIfo)
                GamePlayHelper.setHandler(handler)
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing
            // here.
            false
        }
    }

    private fun redirectToLoginClearingTask(context: Context) {
        Logger2.logException(Exception("Process Death happened gameplay service"))
        val intent = Intent(context, Activity_Login::class.java)
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // drops the existing back stack so login is the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    override fun onBind(intent: Intent): IBinder {
        // Each bind creates a new IncomingHandler and Messenger; replies still go through the
        // shared mReplyToMessenger field.
        val messenger = Messenger(IncomingHandler(this))
        Logger2.log("********* GamePlayIpc BINDED(onBind) GOT CALLED  $this")
        initHandler()
        GamePlayHelper.setHandler(handler)
        // Makes this service the socket's connect callback, so onSocketConnect can resend the
        // pending join.
        configuration.gameplaySocket?.let {
            it.setConnectListener(this)
        }
        // Process death is assumed when the main socket, its session or its user data is null; the
        // binder is still returned after the redirect.
        processDeathOccurred = !(configuration.mainSocket?.session?.getUserData() != null)
        if (processDeathOccurred) {
            val context = PreferenceManagerApp.Pref_Context
            redirectToLoginClearingTask(context)
        }

        return messenger.binder
    }

    private fun checkIfGamePlaySocketIsConnected() {
        Logger2.log("isMainSocket Connected ${configuration.mainSocket?.isConnected() == true}")
        // An already connected socket only gets this service as its callback. Otherwise the socket
        // is rebuilt on a new thread, whose reference is kept so that onDestroy can interrupt it.
        if( configuration.gameplaySocket != null && configuration.gameplaySocket.isConnected()) {
            configuration.gameplaySocket.setConnectListener(this)
            return
        }
        connectionFailureThread = Thread {
            createGameplaySocketAgain()
        }
        connectionFailureThread?.start()
    }
    private fun createGameplaySocketAgain(){
        // Needs the url stored by message 4; without it the client gets 147852 instead of a
        // connection.
        if(!TextUtils.isEmpty(gameplayUrl)) {
            configuration.createGameplaySocket(gameplayUrl)
            if(ng_idx != -1) {
                configuration.gameplaySocket.ngIdx = ng_idx
            }
            if(!TextUtils.isEmpty(ng_ipx)) {
                configuration.gameplaySocket.ngIpx = ng_ipx
            }
            configuration.gameplaySocket.setConnectListener(this)
            // A failed connect sends 147852 to the client, and authentication registers the
            // current handler with GamePlayHelper again.
            configuration.gameplaySocket.connectionListener = object : SocketListener {
                override fun onConnected() {
                    Logger2.log("Connection established in Gameplay Screen")
                }

                override fun onConnectionFailed() {
                    Logger2.log("Connection Failed in Gameplay Screen")
                    // finish play screen
                    sendMessageToActivity(Message.obtain(null, 147852))
                }

                override fun onAuthenticated() {
                    Logger2.log("Connection Authenticated in Gameplay Screen")
                    try{
                        setGameplaySocketHandlerAndCallback()
                    }catch (e:Exception){
                        Logger2.logException(e)
                    }
                }
            }
            configuration.gameplaySocket.connect(resources.getString(R.string.url_gameplay))
        }else{
            Logger2.logException(Exception("Gameplay::CreateGamePlaySocketAgain::Gameplay url empty"))
            sendMessageToActivity(Message.obtain(null, 147852))
        }
    }

    private fun processGameplayEntryPointEvents() {
        // Sends whatever message 9 stored; if no message 9 has arrived, both the event and its
        // data are null.
        gtiRequestTime = Date(Clock.currentTime())
        RequestSender.sendToGameServer(joinEventData, joinEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("********* GameplayService ONDESTROY() CALLED $this")
        // Stops the rebuild thread before clearing shared state, so the thread does not go on
        // using the configuration that doOnUnBind resets.
        connectionFailureThread?.interrupt()
        connectionFailureThread = null
        doOnUnBind("SERVICE_ONDESTROY")
    }

    private fun setGameplaySocketHandlerAndCallback() {
        GamePlayHelper.setHandler(handler)
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        // Rebinding takes the same path as onNewIntent: handler check, session check, reconnect
        // and join resend.
        onNewIntent()
    }

    /**
     * Public and also reached through message 16. It rebuilds the handler if it was cleared and
     * redirects to login when the session is gone. Otherwise it makes sure the socket is connected
     * and resends the join when it is still unanswered and the room is ready.
     */
    fun onNewIntent() {
        Logger2.log("********* GamePlayIpc BINDED(onNewIntent) GOT CALLED  $this")
        if (handler == null) initHandler()
        GamePlayHelper.setHandler(handler)
        processDeathOccurred = !(configuration.mainSocket?.session?.getUserData() != null)
        if (processDeathOccurred) redirectToLoginClearingTask(PreferenceManagerApp.Pref_Context) else {
            checkIfGamePlaySocketIsConnected()
            if(GTI_FAILED && isRoomReady) {
                processGameplayEntryPointEvents()
            }
        }
    }


    override fun onSocketConnect() {
        // Resends the join after a socket connect, but only when it is still unanswered and the
        // room is ready.
        if(GTI_FAILED && isRoomReady){
            processGameplayEntryPointEvents()
        }
    }

    private fun sendMessageToActivity(msgInfo: Message) {
        try{
            // With no client channel the message is logged and dropped.
            if(mReplyToMessenger == null){
                Logger2.log("****** Missed event msgInfo ${msgInfo.what} ")
            }
            mReplyToMessenger?.send(msgInfo)
        }catch (throwable: Throwable){
            // A failed send clears the channel, so later messages are dropped until the client
            // sends a message with replyTo set.
            mReplyToMessenger = null
            Logger2.log("****** sendToActivity message failed msgInfo ${msgInfo.what}")
        }
    }

    private fun doOnUnBind(reason: String) {
        mReplyToMessenger = null
        // Removes queued messages before dropping the static handler, then resets the shared
        // AppConfig2 state; onDestroy is its only caller here.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
        AppConfig2.getInstance().reset()
    }

}
