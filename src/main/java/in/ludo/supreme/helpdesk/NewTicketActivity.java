package in.ludo.supreme.helpdesk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.ludo.supreme.BaseActivityCompat;
import in.ludo.supreme.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ClickTracker;
import unnamed.EmitManager;
import unnamed.ErrorReporter;
import unnamed.HelpTopic;
import unnamed.HelpTopicsResponse;
import unnamed.LoaderDialog;
import unnamed.SocketConnectionManager;
import unnamed.TicketResponse;

/**
 * Raises a helpdesk ticket: the user picks one of the topics the server offers
 * (GET_HELPDESK_TOPICS, what 2746), describes the problem and submits it
 * (CREATE_NEW_HELPDESK_TICKET, what 2747). On success the ticket list comes back to the front and
 * reloads.
 */
public class NewTicketActivity extends BaseActivityCompat implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public RadioGroup topicsGroup;
    public EditText descriptionInput;
    public Button submitButton;
    public LoaderDialog loadingDialog;
    public Handler handler;
    public ArrayList<HelpTopic> topics = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_new_ticket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoaderDialog(this);
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        topicsGroup = findViewById(R.id.rgTopics);
        descriptionInput = findViewById(R.id.etTicketDescription);
        submitButton = findViewById(R.id.btnTicketSubmit);
        titleView.setText(getString(R.string.new_ticket));
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        createHandler();
        loadingDialog.show(getString(R.string.loading));
        EmitManager.emit(new JSONObject(), "GET_HELPDESK_TOPICS");
    }

    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(handler);
    }

    @Override
    public void onClick(View v) {
        ClickTracker.track();
        if (v.getId() == R.id.ivBack) {
            goBack();
        } else if (v.getId() == R.id.btnTicketSubmit) {
            submitTicket();
        }
    }

    public final void createHandler() {
        handler = new Handler(message -> {
            if (message.what == 70) {
                try {
                    loadingDialog.show(new JSONObject(message.obj.toString()).optString("message"));
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            } else if (message.what == 71) {
                loadingDialog.hide(0);
            } else if (message.what == 2746) {
                loadingDialog.hide(0);
                try {
                    HelpTopicsResponse response = AppConfig.gson.fromJson(message.obj.toString(), HelpTopicsResponse.class);
                    if (response != null && response.isSuccess()) {
                        showTopics(response.getTopics());
                    } else if (response != null) {
                        Toast.makeText(this, response.getError(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else if (message.what == 2747) {
                loadingDialog.hide(0);
                try {
                    TicketResponse response = AppConfig.gson.fromJson(message.obj.toString(), TicketResponse.class);
                    if (response != null && response.isSuccess()) {
                        Toast.makeText(this, getString(R.string.ticket_created), Toast.LENGTH_LONG).show();
                        // The list is brought back on top (onNewIntent), which reloads the open
                        // tickets with the new one among them.
                        Intent intent = new Intent(this, TicketsListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        launchActivity(intent, true);
                    } else if (response != null) {
                        Toast.makeText(this, response.getError(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            return false;
        });
    }

    /** One radio button per topic; its tag is the topic's index. */
    public final void showTopics(ArrayList<HelpTopic> list) {
        topics = list;
        topicsGroup.removeAllViews();
        for (int i = 0; i < topics.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(topics.get(i).getTitle());
            topicsGroup.addView(button);
        }
    }

    /** Needs a topic and a description; sends the topic's title as the ticket's subject. */
    public final void submitTicket() {
        View checkedButton = topicsGroup.findViewById(topicsGroup.getCheckedRadioButtonId());
        String description = descriptionInput.getText().toString().trim();
        if (checkedButton == null) {
            Toast.makeText(this, getString(R.string.choose_topic), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, getString(R.string.invalid_comment), Toast.LENGTH_SHORT).show();
            return;
        }
        HelpTopic topic = topics.get((Integer) checkedButton.getTag());
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("topicId", topic.getId());
            requestData.put("subject", topic.getTitle());
            requestData.put("description", description);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        loadingDialog.show(getString(R.string.ticket_loading));
        EmitManager.emit(requestData, "CREATE_NEW_HELPDESK_TICKET");
    }
}
