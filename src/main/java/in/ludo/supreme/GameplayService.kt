/*
 * A bound service that relays between the gameplay socket and a client activity over Messenger
 * IPC. Clients send numbered messages to MessengerHandler, which records the client's replyTo,
 * sets up or rebuilds the gameplay socket, emits events and applies settings. Socket traffic
 * arrives on the static handler built in initHandler, which updates shared AppSession state and
 * forwards each event to the client. The flags isRoomReady and GTI_FAILED decide when the stored
 * join event is sent again: while the room is ready and game table info has not arrived, a socket
 * connect, a 1012 socket message, a rebind or client message 16 each re-emit it.
 */
package `in`.ludo.supreme

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import `in`.ludo.supreme.utils.PreferenceManagerApp
import java.util.Date
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import unnamed.AnalyticsManager
import unnamed.AppLogger
import unnamed.AppSession
import unnamed.ConnectionListener
import unnamed.EmitManager
import unnamed.ErrorReporter
import unnamed.SocketConnectListener
import unnamed.SocketConnectionManager
import unnamed.TimeUtils

class GameplayService : Service(), SocketConnectListener {
    /**
     * Volatile because sendMessageToActivity also runs on connectionFailureThread, not just on the
     * main looper, and may clear this field there.
     */
    @Volatile
    private var mReplyToMessenger: Messenger? = null
    private var gameplayUrl: String? = null
    private var ng_ipx: String? = null
    /**
     * Stays -1 until message 4 arrives; Bundle.getInt returns 0 for a missing key, so after
     * message 4 it is never -1.
     */
    private var ng_idx = -1
    private var isRoomReady: Boolean = false
    private var joinEvent: String? = null
    /**
     * Set on each join emit and reported in the message 14 event, or -1 if the join event was
     * never emitted.
     */
    private var gtiRequestTime: Date? = null
    private var connectionFailureThread: Thread? = null
    private var joinEventData: JSONObject? = null
    /**
     * Starts true and becomes false only when game table info (1006) arrives while isRoomReady is
     * set; message 16 sets it back to true.
     */
    private var GTI_FAILED = true
    /**
     * True when the main connection has no socket on bind or rebind, which is treated as a
     * restarted process.
     */
    private var processDeathOccurred: Boolean = false
    private val configuration: AppSession = AppSession.getInstance()

    /**
     * After a reconnect, the join event is sent again if the room is ready and table info is still
     * missing.
     */
    override fun onSocketConnect() {
        if (GTI_FAILED && isRoomReady) {
            processGameplayEntryPointEvents()
        }
    }

    /**
     * Runs client messages; the numbers in the when below are the IPC protocol shared with the
     * client.
     */
    inner class MessengerHandler(context: Context) : Handler() {
        override fun handleMessage(receivedMessage: Message) {
            // A replyTo sent with any message becomes the reply channel, so a rebound client gets
            // replies without sending message 4 again.
            if (mReplyToMessenger == null && receivedMessage.replyTo != null) {
                ErrorReporter.log("******* mReplyToMessenger IS NULL, SO TAKING IT FROM RECEIVEDMESSAGE type ${receivedMessage.what} ******")
                this@GameplayService.mReplyToMessenger = receivedMessage.replyTo
            } else if (receivedMessage.replyTo != null && receivedMessage.replyTo != mReplyToMessenger) {
                ErrorReporter.log("******* mReplyToMessenger IS NOT SAME AS replyTo, SO TAKING IT FROM RECEIVEDMESSAGE type ${receivedMessage.what} ******")
                this@GameplayService.mReplyToMessenger = receivedMessage.replyTo
            }

            when (receivedMessage.what) {
                // registers the reply channel and connects the gameplay socket
                4 -> {
                    // Message 4 is acknowledged with message 4. It then stores the connection
                    // details that createGameplaySocketAgain needs, checks the socket and hands
                    // the handler to SocketConnectionManager.
                    if (receivedMessage.replyTo != null) {
                        mReplyToMessenger = receivedMessage.replyTo
                        sendMessageToActivity(
                            Message.obtain(
                                null,
                                4
                            )
                        )
                        gameplayUrl = receivedMessage.data.getString("gameplay_url")
                        ng_ipx = receivedMessage.data.getString("ingIpx")
                        // A missing ngIdx key reads as 0 here.
                        ng_idx = receivedMessage.data.getInt("ngIdx")
                        checkIfGamePlaySocketIsConnected()
                        setGameplaySocketHandlerAndCallback()
                    }
                }

                // emits a gameplay event on the socket
                5 -> {
                    val event = receivedMessage.data.getString("event")
                    val event_data = receivedMessage.data.getString("event_data")

                    // When event_data is absent, the event is emitted with an empty JSON object.
                    val data_json =
                        if (event_data != null) JSONObject(event_data) else JSONObject()
                    EmitManager.emitGameplay(data_json, event)
                }

                // sends the terms and conditions back to the activity
                8 -> {
                    // Returns the terms text from the app config to the client as message 8 under
                    // the key "tnc".
                    val appContext =
                        applicationContext as PreferenceManagerApp
                    val tnc = appContext.config.tnc
                    val message =
                        Message.obtain(null, 8)
                    val b = Bundle()
                    b.putString("tnc", appContext.config.tnc)
                    message.data = b
                    sendMessageToActivity(message)
                }

                // join event of the room
                9 -> {
                    // The join event and its data are kept, so every later retry re-emits the same
                    // payload; the event is emitted here whether or not table info has already
                    // arrived.
                    joinEvent = receivedMessage.data.getString("event")
                    val event_data = receivedMessage.data.getString("event_data")
                    if (event_data != null) {
                        joinEventData = JSONObject(event_data)
                    }
                    AppLogger.log("LUDO_LOGS Unity Anuj", "requesting Gti")

                    processGameplayEntryPointEvents()
                }

                // Nothing in this service sets isRoomReady back to false.
                10 -> isRoomReady = true

                11 -> {
                    val uid = receivedMessage.data.getString("uid")
                    val jsonObject = JSONObject()
                    try {
                        // Requests a profile by emitting "MP" on the main emit path, not the
                        // gameplay one.
                        jsonObject.put("uidForProfile", uid)
                        EmitManager.emit(jsonObject, "MP")
                    } catch (e: JSONException) {
                        ErrorReporter.logException(e)
                    }
                }
                12 -> {
                    // Messages 12, 13 and 17 each persist one boolean setting read from
                    // "value_to_save".
                    PreferenceManagerApp.applyMusicSetting(
                        receivedMessage.data.getBoolean("value_to_save"),
                        true
                    )
                }
                17 -> PreferenceManagerApp.applyVibrateSetting(
                    receivedMessage.data.getBoolean("value_to_save")
                )
                13 -> PreferenceManagerApp.applySoundSetting(
                    receivedMessage.data.getBoolean("value_to_save"),
                    true
                )
                // reports that the game table info did not arrive before leaving the table
                14 -> {
                    // The event is reported only if the room was ready and table info never came.
                    // The event carries whether the gameplay socket was connected at that moment.
                    if (isRoomReady && GTI_FAILED) {
                        ErrorReporter.log("posting clevertap event as GTI was not arrived when user was leaving table isConnected: ${configuration.connectionManagerGameplay?.isConnected() ?: false}")

                        val params: MutableMap<String, Any?> = HashMap()


                        params["uid"] = PreferenceManagerApp.get_id()
                        params["packageName"] = "in.crush.chocogold"
                        // Falls back to -1 when the join event was never emitted.
                        params["gtiRequestTime"] = gtiRequestTime ?: -1
                        params["date"] = Date(TimeUtils.getCurrentTimeMillis())
                        params["tbid"] = configuration.TableId
                        params["SerialNumber"] = PreferenceManagerApp.getMacId()
                        params["isConnected"] = configuration.connectionManagerGameplay?.isConnected() ?: false
                        AnalyticsManager.getInstance().getCleverTapInstance(PreferenceManagerApp.getAppContext())
                            .pushEvent(AnalyticsManager.getInstance().GTI_NOT_RECEIVED, params)
                    }
                }
                // pushes a custom analytics event
                15 -> {
                    val eventName = receivedMessage.getData().getString("event")
                    val event_data = receivedMessage.getData().getString("event_data")
                    val data =
                        if (event_data != null) JSONObject(event_data) else null
                    val additionalProperties: MutableMap<String, Any> = HashMap()

                    // Every key in event_data becomes an event property. Without event_data,
                    // nothing is pushed.
                    if (data != null) {
                        for (key in data.keys()) {
                            val value = data[key]
                            additionalProperties[key] = value!!
                        }
                        AnalyticsManager.getInstance().getCleverTapInstance(applicationContext)
                            .pushEvent(eventName, additionalProperties)
                    }
                }

                // waits for the game table info again
                16 -> {
                    // Forces a retry: onNewIntent re-emits the join event if the room is ready and
                    // the main socket still exists.
                    GTI_FAILED = true
                    onNewIntent()
                }
                else -> {}
            }
            // Handler's own handleMessage does nothing, so this call has no effect on the result.
            super.handleMessage(receivedMessage)
        }
    }

    private fun setGameplaySocketHandlerAndCallback() {
        // The handler may have been rebuilt by initHandler, so it is registered again here.
        SocketConnectionManager.setHandler(handler)
    }

    override fun onBind(intent: Intent): IBinder {
        // Each bind builds a fresh Messenger and replaces the shared static handler. Socket
        // messages then reach this instance.
        val mMessenger = Messenger(MessengerHandler(this))
        ErrorReporter.log("********* GamePlayIpc BINDED(onBind) GOT CALLED  $this")
        initHandler()
        SocketConnectionManager.setHandler(handler)


        if (configuration.connectionManagerGameplay != null) {
            configuration.connectionManagerGameplay.setSocketConnectListener(this)
        }
        // If the main socket is gone, the app state is taken as lost. The user is sent to login,
        // but the binder is still returned.
        processDeathOccurred =
            configuration.connectionManager?.socketState?.getSocket() == null
        if (processDeathOccurred) {
            val context = PreferenceManagerApp.Pref_Context
            redirectToLoginClearingTask(context)
        }

        return mMessenger.binder
    }

    private fun doOnUnBind(reason: String) {
        // Drops pending socket messages and clears the static handler before the gameplay
        // connection is released, so the handler gets no further socket events to forward. The
        // reason argument is not read.
        mReplyToMessenger = null
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        AppSession.getInstance().releaseGameplayConnection()
    }

    override fun onDestroy() {
        super.onDestroy()
        ErrorReporter.log("********* GameplayService ONDESTROY() CALLED $this")
        // Stops a pending reconnect attempt before the connection is released.
        if (connectionFailureThread != null) {
            connectionFailureThread?.interrupt()
            connectionFailureThread = null
        }
        doOnUnBind("SERVICE_ONDESTROY")
    }

    private fun initHandler() {
        // With a Handler.Callback, returning false lets Handler.handleMessage run as well. Every
        // message except the own-uid 1009 case ends by being forwarded to the client.
        handler = Handler { msg ->
            var json: JSONObject
            // rematch status of the table
            if (msg.what == 1009) {
                try {
                    json = JSONObject(msg.obj.toString())
                    val innerObject = json.getJSONObject("data")
                    // Only a rematch update for this user sets isAuto and ownerLeft, clears
                    // rematchInfo and sends message 7. That message returns early and is not
                    // forwarded; parse errors fall through to forwarding.
                    if (innerObject.optString("uid") == PreferenceManagerApp.get_id()) {
                        val hg = AppSession.getInstance()
                        if (innerObject.has("auto") && innerObject.getInt("auto") == 1) {
                            hg.isAuto = true
                        }
                        if (innerObject.optBoolean("ownerLeft", false)) {
                            hg.ownerLeft = true
                        }
                        if (hg.rematchInfo.get() != null) {
                            hg.rematchInfo.set(null)
                        }
                        sendMessageToActivity(Message.obtain(null, 7))
                        return@Handler false
                    }
                } catch (e: Exception) {
                    ErrorReporter.logException(e)
                }
            }

            // game table info
            if (msg.what == 1006) {
                AppLogger.log("LUDO_LOGS Unity Anuj", "Gti received on GamePlayService")
                // Table info arriving before message 10 leaves GTI_FAILED true, so later triggers
                // still re-emit the join event.
                if (isRoomReady) {
                    //received Gti when in room
                    GTI_FAILED = false
                }
                json = JSONObject(msg.obj.toString())
                // A reply without a true flag stores the error in AppSession and renumbers the
                // message to 147852, the same code sent on connection failure, so the client gets
                // key 147852 instead of 1006.
                if (!json.optBoolean("flag")) {
                    configuration.errorCode = json.getInt("errorCode")
                    configuration.errorMessage = json.getString("msg")
                    configuration.hasError =
                        true
                    msg.what =
                        147852
                }
            }
            if (msg.what == 1012) {
                // Message 1012 is still forwarded to the client after the retry check.
                if (GTI_FAILED && isRoomReady) {
                    // game table info has not arrived yet, request it again
                    processGameplayEntryPointEvents()
                }
            }
            //sending socket data to the activity
            val res = Message.obtain(null, 5)
            // Example: socket message 1012 with a JSON obj reaches the client as message 5 with
            // key=1012 and data set to the JSON text; data is left out when obj is null.
            val bundle = Bundle()
            bundle.putInt("key", msg.what)
            if (msg.obj != null) {
                bundle.putString("data", msg.obj.toString())
            }
            res.data = bundle
            sendMessageToActivity(res)
            return@Handler false
        }
    }

    /**
     * Rebinding reuses the existing handler and re-checks the sockets instead of building a new
     * Messenger.
     */
    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        onNewIntent()
    }

    /**
     * Builds the handler only if onDestroy cleared it. On process death it redirects to login.
     * Otherwise it reconnects the socket if needed and re-emits the join event while table info is
     * missing.
     */
    fun onNewIntent() {
        ErrorReporter.log("********* GamePlayIpc BINDED(onBind) GOT CALLED  $this")
        if (handler == null) {
            initHandler()
        }
        SocketConnectionManager.setHandler(handler)
        processDeathOccurred =
            configuration.connectionManager?.socketState?.getSocket() == null
        if (processDeathOccurred) {
            val context = PreferenceManagerApp.Pref_Context
            redirectToLoginClearingTask(context)
        } else {
            checkIfGamePlaySocketIsConnected()
            if (GTI_FAILED && isRoomReady) {
                // game table info has not arrived yet, request it again
                processGameplayEntryPointEvents()
            }
        }
    }

    /**
     * NEW_TASK is needed when starting from a non-activity context, and CLEAR_TASK removes the
     * existing task stack so login becomes the only screen.
     */
    private fun redirectToLoginClearingTask(context: Context) {
        ErrorReporter.logException(Exception("Process Death happened gameplay service"))
        val intent = Intent(context, Activity_Login::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /**
     * A connected gameplay socket just gets this service as its connect listener. Otherwise a
     * fresh connection is built on a background thread, using the details stored by message 4.
     */
    private fun checkIfGamePlaySocketIsConnected() {
        ErrorReporter.log("isMainSocket Connected " + (configuration.connectionManager?.isConnected() ?: false))
        if (configuration.connectionManagerGameplay != null && configuration.connectionManagerGameplay.isConnected()) {
            configuration.connectionManagerGameplay.setSocketConnectListener(this)
        } else {
            connectionFailureThread = Thread {
                run {
                    createGameplaySocketAgain()
                }
            }
            connectionFailureThread?.start()
        }
    }

    /**
     * Without a gameplay url there is nothing to connect to, so the client gets 147852 instead.
     */
    private fun createGameplaySocketAgain() {
        if (!gameplayUrl.isNullOrEmpty()) {
            configuration.createGameplayConnection(gameplayUrl)
            // Skips the index while it is still -1, meaning message 4 never arrived.
            if (ng_idx != -1) {
                configuration.connectionManagerGameplay.ngIdx = ng_idx
            }
            if (!ng_ipx.isNullOrEmpty()) {
                configuration.connectionManagerGameplay.ngIpx = ng_ipx
            }
            configuration.connectionManagerGameplay.setSocketConnectListener(this)
            configuration.connectionManagerGameplay.listener = object : ConnectionListener {
                override fun onConnected() {
                    ErrorReporter.log("Connection established in Gameplay Screen")
                }

                // This callback sends the same 147852 code as a failed table-info reply, so the
                // client can handle both the same way.
                override fun onConnectionFailed() {
                    ErrorReporter.log("Connection Failed in Gameplay Screen")
                    sendMessageToActivity(
                        Message.obtain(
                            null,
                            147852
                        )
                    )
                }

                // Re-registers the handler once the new socket is authenticated, so its messages
                // reach this service.
                override fun onAuthenticated() {
                    ErrorReporter.log("Connection Authenticated in Gameplay Screen")
                    try {
                        setGameplaySocketHandlerAndCallback()
                    } catch (e: Exception) {
                        ErrorReporter.logException(e)
                    }
                }
            }
            configuration.connectionManagerGameplay.connect(resources.getString(R.string.Ludo_Game_Lobby))
        } else {
            ErrorReporter.logException(Exception("Gameplay::CreateGamePlaySocketAgain::Gameplay url empty"))
            sendMessageToActivity(
                Message.obtain(
                    null,
                    147852
                )
            )
        }
    }

    /**
     * Stamps the request time and emits the stored join event on the gameplay socket; a join event
     * that was never set is emitted as null.
     */
    private fun processGameplayEntryPointEvents() {
        gtiRequestTime = Date(TimeUtils.getCurrentTimeMillis())
        EmitManager.emitGameplay(joinEventData, joinEvent)
    }

    /**
     * With no client messenger, the message is logged and dropped.
     */
    private fun sendMessageToActivity(message: Message) {
        try {
            // sending message to activity(sending the socket data to activity)
            if (mReplyToMessenger == null) {
                ErrorReporter.log("****** Missed event msgInfo ${message.what} ")
            }
            mReplyToMessenger?.send(message)
        } catch (t: Throwable) {
            // A failed send clears the messenger, so the next client message that carries a
            // replyTo restores the channel.
            mReplyToMessenger = null
            ErrorReporter.log("****** sendToActivity message failed msgInfo ${message.what}")
        }
    }

    /**
     * Static, so SocketConnectionManager and onDestroy share one handler; each initHandler call
     * replaces it.
     */
    companion object {
        @JvmStatic
        var handler: Handler? = null
    }
}
