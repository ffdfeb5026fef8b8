/*
 * Shows a list of help topics fetched from the server. onCreate builds the loader, list and back
 * button, creates the message handler, then sends a GET_HELP_TOPICS request while the loader shows
 * a fetching message. onResume registers the handler with GamePlayHelper so replies reach it. A
 * successful reply replaces the list; an error reply or a parse failure shows a toast and leaves
 * the screen. The topics field and the adapter's list must point at the same list for the view to
 * show new topics.
 */
package in.cyritro.core;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrawableItemDecoration;
import unnamed.RequestSender;
import unnamed.HelpTopic;
import unnamed.HelpTopicsResponse;
import unnamed.HelpTopicsAdapter;
import unnamed.LoaderDialog;
import unnamed.AppConfig;
import unnamed.GamePlayHelper;
import unnamed.ClickTracker;
import unnamed.Logger2;
import unnamed.zq5;

public class HelpDeskActivity extends BaseActivityCompat {

    public ImageView backButton;
    public TextView titleText;
    public RecyclerView topicsList;
    public RecyclerView.LayoutManager layoutManager;

    public HelpTopicsAdapter topicsAdapter;

    /**
     * Starts empty so the adapter built in onCreate has a list before any reply; on success it is
     * replaced, not filled.
     */
    public ArrayList<HelpTopic> topics = new ArrayList<>();

    public Handler responseHandler;
    public LoaderDialog loader;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_desk;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader = new LoaderDialog(this);

        backButton = findViewById(R.id.iv_back_arrow);
        titleText = findViewById(R.id.tv_title);
        topicsList = findViewById(R.id.rv_topics);

        // Setup recycler view
        layoutManager = new LinearLayoutManager(this);
        topicsList.setLayoutManager(layoutManager);
        topicsList.addItemDecoration(new DrawableItemDecoration(this, R.drawable.right_arrow));

        topicsAdapter = new HelpTopicsAdapter(this, topics);
        topicsList.setAdapter(topicsAdapter);

        titleText.setText(getResources().getString(R.string.text_help_desk));

        backButton.setOnClickListener(view -> {
            ClickTracker.track();
            finish();
            // Passing 0 as the enter animation leaves the next screen unanimated while this one
            // slides out to the right.
            overridePendingTransition(0, android.R.anim.slide_out_right);
        });

        setupResponseHandler();
        loadHelpTopics();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, not only once, so the handler is registered each time this
        // screen comes back to the front.
        GamePlayHelper.setHandler(responseHandler);
    }


    /**
     * Messages are told apart by what: 70 shows the reply's message text in the loader, 71 passes
     * 0 to the loader, and 2735 carries the topics reply; other codes are ignored. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    public final void setupResponseHandler() {

        responseHandler = new Handler(message -> {
            if (message.what == 70) {
                try {
                    JSONObject dataObj = new JSONObject(message.obj.toString());
                    // optString gives an empty string when message is absent, so the loader then
                    // shows empty text instead of throwing.
                    String error = dataObj.optString("message");
                    showMessage(error);

                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            } else if (message.what == 71) {
                setLoading(0);
            } else if (message.what == 2735) {
                setLoading(0);
                try {
                    zq5 gson = AppConfig.gson;

                    // Parse data received from server
                    HelpTopicsResponse response = gson.l(message.obj.toString(), HelpTopicsResponse.class);

                    // A null result falls through both branches: the loader is already updated,
                    // but the list keeps its old content and the screen stays open.
                    if (response != null && response.isSuccess()) {

                        // We got success
                        topics = response.getTopics();

                        // The adapter holds its own reference, so without this assignment it would
                        // keep drawing the old empty list despite the notify.
                        topicsAdapter.topics = topics;
                        topicsAdapter.notifyDataSetChanged();
                    } else if (response != null) {
                        Toast.makeText(this, response.getError(), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                } catch (Exception ex) {
                    // Any failure while reading the reply ends the screen with a generic message,
                    // the same way an error reply does.
                    Toast.makeText(this, getResources().getString(R.string.text_something_went_wrong), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
            return false;
        });
    }


    public final void loadHelpTopics() {

        // We are calling API to get help topics
        try {
            JSONObject object = new JSONObject();

            // The language is fixed to English for every request.
            object.put("language", "en");

            showMessage(getResources().getString(R.string.text_fetching_help_topics));

            RequestSender.send(object, "GET_HELP_TOPICS");
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }


    public void showMessage(String message) {
        try {
            // Runs on the UI thread whichever thread calls it; the %s format passes the text
            // unchanged, and a null message becomes the text "null".
            runOnUiThread(() -> loader.showMessage(String.format(("%s"), message)));
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public void setLoading(int flag) {
        try {
            // Unlike showMessage, this is not posted to the UI thread; loader errors are only
            // logged.
            loader.update(flag);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Cleanup runs after super.finish. Nulling loader keeps a second finish from releasing it
        // twice, and clearing the handler drops queued replies so none reach the closing screen.
        try {
            if (loader != null) {
                loader.release();
                loader = null;
            }

            if (responseHandler != null) {
                responseHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
