/*
 * Help topics screen. onCreate sets up the list with an adapter over an initially empty topics
 * list, builds the message handler, shows a loader and emits GET_HELP_TOPICS with language "en".
 * The handler, registered with SocketConnectionManager in onResume, hides the loader on code 71
 * and shows the payload's message on code 70. On code 2735 it parses a HelpTopicsResponse with
 * Gson and either swaps in the topics or toasts an error and goes back. finish dismisses the
 * loader and drops any queued handler messages.
 */
package in.ludo.supreme;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.HelpTopic;
import unnamed.HelpTopicsAdapter;
import unnamed.SocketConnectionManager;
import unnamed.HelpTopicsResponse;
import com.google.gson.Gson;
import unnamed.AppInitializer;
import unnamed.EmitManager;
import unnamed.DividerDecoration;
import unnamed.LoaderDialog;

@Instrumented
public class HelpDeskActivity extends BaseActivityCompat {
    /**
     * Created in onCreate, then dismissed and cleared in finish. Show and hide calls wrap their
     * access in try/catch and log failures.
     */
    public LoaderDialog progressDialog;

    public RecyclerView.LayoutManager layoutManager;
    public HelpTopicsAdapter topicsAdapter;
    public Handler messageHandler;
    public ImageView backButton;
    public TextView titleText;
    public RecyclerView topicsList;
    /**
     * The adapter starts with this same list. On success, both this field and adapter.topics are
     * pointed at the response's list.
     */
    public ArrayList<HelpTopic> topics = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_desk;
    }


    /**
     * Returning false from the lambda lets Handler fall through to its default handleMessage.
     * Codes other than 70, 71 and 2735 are ignored.
     */
    public final void createHandler() {
        messageHandler = new Handler(message -> {
            int what = message.what;
            if (what == 71) {
                hideProgress(0);
            } else if (what == 70) {
                // Code 70 expects a JSON payload and shows its "message" text in the loader. Bad
                // JSON is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    showProgress(jsonObject.optString("message"));
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            } else if (what == 2735) {
                // Hidden before parsing so the loader closes on success, on a server error and on
                // an exception alike.
                hideProgress(0);
                try {
                    HelpTopicsResponse helpTopicResponse = GsonInstrumentation.fromJson(new Gson(), message.obj.toString(), HelpTopicsResponse.class);
                    // A null response changes nothing and the screen stays open. Success replaces
                    // the list and notifyDataSetChanged redraws every row.
                    if (helpTopicResponse != null && helpTopicResponse.isSuccess()) {
                        topics = helpTopicResponse.getTopics();
                        topicsAdapter.topics = topics;
                        topicsAdapter.notifyDataSetChanged();
                    } else if (helpTopicResponse != null) {
                        // A failed response shows the server's error and leaves the screen.
                        Toast.makeText(HelpDeskActivity.this, helpTopicResponse.getError(), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a null message.obj ends here with a generic message, and
                    // the screen closes.
                    Toast.makeText(HelpDeskActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
            return false;

        });
    }

    /**
     * Shows the loader before emitting, so the 2735 branch has something to hide. Any exception is
     * logged without a toast.
     */
    public final void requestHelpTopics() {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("language", "en");
            showProgress(getResources().getString(R.string.help_topics_loading));
            EmitManager.emit(requestObject, "GET_HELP_TOPICS");
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Shows the progress UI with specified message
     */
    public void showProgress(String msg) {
        try {
            // Runs the dialog update through runOnUiThread so it can be called off the main
            // thread. The "%s" format turns a null msg into the text "null".
            runOnUiThread(() -> progressDialog.show(String.format("%s", msg)));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public void hideProgress(int delayMillis) {
        try {
            progressDialog.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * After the activity finishes, it dismisses the loader and clears every pending message and
     * callback on the handler. Replies still queued then never reach a closed screen.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new LoaderDialog(this);

        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.titleText);
        topicsList = findViewById(R.id.topicsList);
        layoutManager = new LinearLayoutManager(this);
        topicsList.setLayoutManager(layoutManager);
        DividerDecoration verticalDecoration = new DividerDecoration(this, R.drawable.divider);
        topicsList.addItemDecoration(verticalDecoration);
        topicsAdapter = new HelpTopicsAdapter(this, topics);
        topicsList.setAdapter(topicsAdapter);
        titleText.setText(getResources().getString(R.string.how_do_i_play));
        // Finishes, then sets no enter animation and a slide-out-right exit animation.
        backButton.setOnClickListener(view -> {
            AppInitializer.onButtonClick();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        });
        // The handler is built before the request is sent, but SocketConnectionManager only
        // receives it in onResume.
        createHandler();
        requestHelpTopics();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on every resume, because other screens register their own handler with the
        // same manager.
        SocketConnectionManager.setHandler(messageHandler);
    }
}
