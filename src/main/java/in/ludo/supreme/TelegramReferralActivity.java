package in.ludo.supreme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EmitManager;
import unnamed.ErrorReporter;
import unnamed.LoaderDialog;
import unnamed.SocketConnectionManager;
import unnamed.SoundPlayer;

/**
 * Refer and earn through Telegram: the user signs in to Telegram with a phone number and an OTP
 * (SEND_TELEGRAM_OTP 2771, VERIFY_TELEGRAM_OTP 2772), picks contacts (GET_TELEGRAM_CONTACTS 2773)
 * and the server sends them the referral message (GET_TELEGRAM_TEXT_MESSAGE 2775 shows it,
 * SEND_TELEGRAM_MESSAGES 2774 sends it). A failed step shows the server's error and stays.
 */
public class TelegramReferralActivity extends BaseActivityCompat {
    private View phoneSection;
    private View otpSection;
    private View contactsSection;
    private EditText phoneInput;
    private EditText otpInput;
    private ListView contactsList;
    private TextView messageText;
    private LoaderDialog loader;
    private Handler handler;
    /** The ids of the contacts, in the list's order. */
    private final List<String> contactIds = new ArrayList<>();
    private String referralMessage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_telegram_referral;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneSection = findViewById(R.id.telegram_phone_section);
        otpSection = findViewById(R.id.telegram_otp_section);
        contactsSection = findViewById(R.id.telegram_contacts_section);
        phoneInput = findViewById(R.id.telegram_phone);
        otpInput = findViewById(R.id.telegram_otp);
        contactsList = findViewById(R.id.telegram_contacts);
        messageText = findViewById(R.id.telegram_message);
        contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loader = new LoaderDialog(this);
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);

        findViewById(R.id.telegram_back).setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            closeScreen();
        });
        findViewById(R.id.telegram_send_otp).setOnClickListener(v -> sendOtp());
        findViewById(R.id.telegram_verify).setOnClickListener(v -> verifyOtp());
        findViewById(R.id.telegram_send).setOnClickListener(v -> sendMessages());
    }

    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(handler);
    }

    private void sendOtp() {
        SoundPlayer.playClickSound();
        String phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(this, R.string.telegram_enter_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        request("SEND_TELEGRAM_OTP", "phoneNumber", phone);
    }

    private void verifyOtp() {
        SoundPlayer.playClickSound();
        String otp = otpInput.getText().toString().trim();
        if (otp.isEmpty()) {
            Toast.makeText(this, R.string.telegram_enter_otp, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("phoneNumber", phoneInput.getText().toString().trim());
            data.put("otp", otp);
            emit(data, "VERIFY_TELEGRAM_OTP");
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    private void sendMessages() {
        SoundPlayer.playClickSound();
        JSONArray picked = new JSONArray();
        SparseBooleanArray checked = contactsList.getCheckedItemPositions();
        for (int i = 0; i < contactIds.size(); i++) {
            if (checked.get(i)) {
                picked.put(contactIds.get(i));
            }
        }
        if (picked.length() == 0) {
            Toast.makeText(this, R.string.telegram_pick_one, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("contactIds", picked);
            data.put("message", referralMessage);
            emit(data, "SEND_TELEGRAM_MESSAGES");
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    private void request(String event, String key, String value) {
        try {
            JSONObject data = new JSONObject();
            data.put(key, value);
            emit(data, event);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    private void emit(JSONObject data, String event) {
        loader.show(getString(R.string.localize_please_wait));
        EmitManager.emit(data, event);
    }

    private boolean handleMessage(Message msg) {
        if (msg.what < 2771 || msg.what > 2775) {
            return true;
        }
        loader.dismiss();
        JsonObject response;
        try {
            response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return true;
        }
        if (!response.has("success") || !response.get("success").getAsBoolean()) {
            showError(response);
            return true;
        }
        switch (msg.what) {
            case 2771:
                otpSection.setVisibility(View.VISIBLE);
                break;
            case 2772:
                phoneSection.setVisibility(View.GONE);
                otpSection.setVisibility(View.GONE);
                contactsSection.setVisibility(View.VISIBLE);
                emit(new JSONObject(), "GET_TELEGRAM_CONTACTS");
                break;
            case 2773:
                showContacts(response.has("contacts") && response.get("contacts").isJsonArray()
                        ? response.getAsJsonArray("contacts") : new JsonArray());
                emit(new JSONObject(), "GET_TELEGRAM_TEXT_MESSAGE");
                break;
            case 2775:
                referralMessage = response.has("message") && !response.get("message").isJsonNull()
                        ? response.get("message").getAsString() : null;
                messageText.setText(referralMessage);
                break;
            case 2774:
                Toast.makeText(this, R.string.telegram_sent, Toast.LENGTH_LONG).show();
                closeScreen();
                break;
        }
        return true;
    }

    private void showContacts(JsonArray contacts) {
        contactIds.clear();
        List<String> names = new ArrayList<>();
        for (JsonElement element : contacts) {
            JsonObject contact = element.getAsJsonObject();
            contactIds.add(contact.get("id").getAsString());
            names.add(contact.has("name") && !contact.get("name").isJsonNull()
                    ? contact.get("name").getAsString() : contact.get("id").getAsString());
        }
        contactsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void showError(JsonObject response) {
        String error = response.has("error") && !response.get("error").isJsonNull() ? response.get("error").getAsString() : null;
        Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.something_went_wrong) : error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        loader.destroy();
        super.onDestroy();
    }
}
