package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for Unity's com.unity3d.player.UnityPlayer. The Unity engine and the game's Ludo board
 * (a Unity scene) cannot be had here, so this plain view plays their part towards the host
 * activity, the way the scene's scripts reach it through the activity's methods:
 * <ul>
 *   <li>on the first resume it "loads the scene" (half a second): it hands the activity a listener for the
 *       interface the activity names (setUnityCallback with a proxy of
 *       in.ludo.supreme.GameplayUnityListener), then calls onRoomReady() and
 *       onUnitySceneLoaded(time);</li>
 *   <li>game events the activity forwards (javaToUnityGamePlaySocketEvent) are shown as text:
 *       the table (GTI, 1006) with its players and scores, and the last event;</li>
 *   <li>its buttons send what the board would: "Refresh table" (sendGTIToServer) and "Leave table"
 *       (sendLeaveTableEventToServer);</li>
 *   <li>Back is reported as not handled (onUnityHandleBackPress(false)).</li>
 * </ul>
 * The lifecycle calls (resume, pause, windowFocusChanged, ...) only keep state; quit() and
 * unload() tell the lifecycle listener as the engine does.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer(stand-in)";
    private static final String LISTENER = "in.ludo.supreme.GameplayUnityListener";
    private static final long SCENE_LOAD_MS = 500;

    /** The activity hosting the player, as the engine keeps it for the game's scripts. */
    public static Activity currentActivity;

    private final IUnityPlayerLifecycleEvents lifecycleEvents;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView tableView;
    private final TextView eventView;
    private boolean sceneLoaded;
    private boolean destroyed;
    private String userId;
    private String tableId;
    private int seat;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
        LinearLayout board = new LinearLayout(context);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setGravity(Gravity.CENTER_HORIZONTAL);
        board.setPadding(32, 32, 32, 32);
        TextView title = text(context, "Ludo board (stand-in)", 20);
        tableView = text(context, "Waiting for the table…", 16);
        eventView = text(context, "", 14);
        Button refresh = new Button(context);
        refresh.setText("Refresh table");
        refresh.setOnClickListener(v -> {
            if (tableId != null) {
                call("sendGTIToServer", new Class[]{String.class}, tableId);
            }
        });
        Button leave = new Button(context);
        leave.setText("Leave table");
        leave.setOnClickListener(v -> {
            if (tableId != null) {
                call("sendLeaveTableEventToServer", new Class[]{String.class, int.class}, tableId, seat);
            }
        });
        board.addView(title);
        board.addView(tableView);
        board.addView(eventView);
        board.addView(refresh);
        board.addView(leave);
        addView(board, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A message to a game object of the scene; the stand-in scene has none, so it is logged. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    public View getView() {
        return this;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void pause() {
    }

    /** The first resume loads the scene, which takes the stand-in half a second. */
    public void resume() {
        if (sceneLoaded || destroyed) {
            return;
        }
        sceneLoaded = true;
        main.postDelayed(this::loadScene, SCENE_LOAD_MS);
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public void quit() {
        destroy();
        lifecycleEvents.onUnityPlayerQuitted();
    }

    public void unload() {
        lifecycleEvents.onUnityPlayerUnloaded();
    }

    public void newIntent(Intent intent) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    /** Input for the scene: Back is reported as not handled; other input is not used. */
    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BACK
                && ((KeyEvent) event).getAction() == KeyEvent.ACTION_UP) {
            call("onUnityHandleBackPress", new Class[]{boolean.class}, false);
            return true;
        }
        return false;
    }

    private void loadScene() {
        if (destroyed) {
            return;
        }
        try {
            Class<?> listenerType = Class.forName(LISTENER);
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class[]{listenerType},
                    (proxy, method, args) -> {
                        if ("equals".equals(method.getName())) {
                            return proxy == args[0];
                        } else if ("hashCode".equals(method.getName())) {
                            return System.identityHashCode(proxy);
                        } else if ("toString".equals(method.getName())) {
                            return "stand-in scene listener";
                        }
                        main.post(() -> onScriptCall(method.getName(), args));
                        return null;
                    });
            call("setUnityCallback", new Class[]{listenerType}, listener);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no " + LISTENER, e);
        }
        call("onRoomReady", new Class[0]);
        call("onUnitySceneLoaded", new Class[]{long.class}, System.currentTimeMillis());
    }

    /** What the activity tells the scene through its listener. */
    private void onScriptCall(String name, Object[] args) {
        if ("setGamePlayParams".equals(name)) {
            userId = (String) args[0];
        } else if ("javaToUnityGamePlaySocketEvent".equals(name)) {
            onGameEvent((Integer) args[0], (String) args[1]);
        } else if ("ConnectionRetry".equals(name)) {
            eventView.setText(Boolean.TRUE.equals(args[0]) ? "Reconnecting…" : "Connected");
        }
    }

    private void onGameEvent(int code, String data) {
        eventView.setText("Last game event: " + code);
        if (code != 1006 || data == null) {
            return;
        }
        try {
            JSONObject table = new JSONObject(data).getJSONObject("data");
            tableId = table.optString("tbid", tableId);
            StringBuilder text = new StringBuilder("Table ").append(tableId);
            JSONArray players = table.optJSONArray("pi");
            for (int i = 0; players != null && i < players.length(); i++) {
                JSONObject player = players.getJSONObject(i);
                if (player.optString("_id").equals(userId)) {
                    seat = i;
                }
                text.append('\n').append(player.optString("un")).append(": ").append(player.optInt("score"));
            }
            tableView.setText(text);
        } catch (Exception e) {
            Log.w(TAG, "unreadable table " + data, e);
        }
    }

    /** Calls a method of the host activity, as the scene's scripts do. */
    private void call(String name, Class<?>[] types, Object... args) {
        Activity activity = currentActivity;
        if (activity == null || destroyed) {
            return;
        }
        try {
            Method method = activity.getClass().getMethod(name, types);
            method.invoke(activity, args);
        } catch (Exception e) {
            Log.w(TAG, "calling " + name + " failed", e);
        }
    }

    private static TextView text(Context context, String value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 8, 0, 8);
        return view;
    }
}
