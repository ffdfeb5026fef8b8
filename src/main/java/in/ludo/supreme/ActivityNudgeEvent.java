package in.ludo.supreme;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.ludo.supreme.utils.GenericCTAHandler;
import in.ludo.supreme.utils.PreferenceManagerApp;

import org.json.JSONObject;

import unnamed.EmitManager;
import unnamed.ErrorReporter;
import unnamed.LoaderDialog;
import unnamed.Nudge;
import unnamed.NudgeRecord;
import unnamed.SocketConnectionManager;
import unnamed.SoundPlayer;

/**
 * Shows one nudge of the server: its title and message, a button that runs its CTA (or, without
 * one, only closes) and close. The dashboard hands the nudge itself ("nudge", JSON); a NUDGE CTA
 * hands its code ("paramCode"), and the nudge is fetched (GET_NUDGE, reply 2766). A shown nudge is
 * recorded for the user under "shownNudges", so the dashboard opens it only once.
 */
public class ActivityNudgeEvent extends BaseActivityCompat {
    private TextView titleText;
    private TextView messageText;
    private Button actionButton;
    private LoaderDialog loader;
    private Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nudge_event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = findViewById(R.id.nudge_title);
        messageText = findViewById(R.id.nudge_message);
        actionButton = findViewById(R.id.nudge_action);
        findViewById(R.id.nudge_close).setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            closeScreen();
        });
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        loader = new LoaderDialog(this);

        String nudgeJson = getIntent().getStringExtra("nudge");
        String code = getIntent().getStringExtra("paramCode");
        if (!TextUtils.isEmpty(nudgeJson)) {
            show(new Gson().fromJson(nudgeJson, Nudge.class));
        } else if (!TextUtils.isEmpty(code)) {
            try {
                JSONObject data = new JSONObject();
                data.put("paramCode", code);
                SocketConnectionManager.setHandler(handler);
                loader.show(getString(R.string.localize_please_wait));
                EmitManager.emit(data, "GET_NUDGE");
            } catch (Exception e) {
                ErrorReporter.logException(e);
                closeScreen();
            }
        } else {
            closeScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(handler);
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == 2766) {
            loader.dismiss();
            try {
                JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                if (response.get("success").getAsBoolean() && response.has("nudge") && response.get("nudge").isJsonObject()) {
                    show(new Gson().fromJson(response.get("nudge"), Nudge.class));
                    return true;
                }
                if (response.has("error") && !response.get("error").isJsonNull()) {
                    Toast.makeText(this, response.get("error").getAsString(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            closeScreen();
        }
        return true;
    }

    private void show(Nudge nudge) {
        if (nudge == null) {
            closeScreen();
            return;
        }
        titleText.setText(nudge.getTitle());
        messageText.setText(nudge.getMessage());
        if (nudge.getCta() != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> {
                SoundPlayer.playClickSound();
                new GenericCTAHandler(this, nudge.getCta()).handleCta();
                closeScreen();
            });
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> {
                SoundPlayer.playClickSound();
                closeScreen();
            });
        }
        recordShown(nudge);
    }

    private void recordShown(Nudge nudge) {
        if (TextUtils.isEmpty(nudge.getCode())) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        NudgeRecord record = null;
        String shown = prefs.getString("shownNudges", "");
        if (!shown.isEmpty()) {
            record = new Gson().fromJson(shown, NudgeRecord.class);
        }
        if (record == null) {
            record = new NudgeRecord();
        }
        record.addRecord(PreferenceManagerApp.getUid(), nudge.getCode());
        prefs.edit().putString("shownNudges", new Gson().toJson(record)).apply();
    }

    @Override
    public void onDestroy() {
        loader.destroy();
        super.onDestroy();
    }
}
