/*
 * Shows the player's notification list and keeps it in step with the server over the socket. The
 * list arrives either as the "data" intent extra or, when that extra is absent, as the reply to an
 * "NRD" emit, delivered to the Handler as message 1054. onResume registers that Handler with
 * SocketConnectionManager. The Handler also shows and hides the loader, handles clear replies and
 * forwards other messages to the playing screen. The adapter shares its list with the
 * notifications field. Deleting a row updates the list at once and emits CLEAR_NOTIFICATION, while
 * clear-all waits for a successful 2727 reply before the list is emptied.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonIOException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.ludo.supreme.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInitializer;
import unnamed.AppLogger;
import unnamed.ConfigUtils;
import unnamed.EmitManager;
import unnamed.ErrorReporter;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import unnamed.ImageLoader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.LoaderDialog;
import unnamed.NotificationListener;
import unnamed.NotificationsResponse;
import unnamed.AppSession;
import unnamed.SocketConnectionManager;
import unnamed.TimeFormatter;

@Instrumented
public class Activity_Notifications extends BaseActivityCompat implements View.OnClickListener, NotificationListener {

    public ImageView backButton;
    public TextView titleText;
    public LinearLayout emptyLayout;
    public Button clearAllButton;
    public RecyclerView recyclerView;
    public WrapContentLinearLayoutManager layoutManager;
    public NotificationAdapter adapter;
    public TimeFormatter timeFormatter;
    public Handler handler;
    public LoaderDialog loader;

    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public AppSession userPrefs = AppSession.getInstance();
    /**
     * Shared click stamp: onClick debounces on it, the delete button sets it, and the row tap
     * ignores taps that come within 500 ms of it.
     */
    public long lastClickTime = 0;
    /**
     * Replaced on each successful load; the adapter holds this same list object, so clearing one
     * clears the other.
     */
    public ArrayList<NotificationsResponse.NotificationItem> notifications = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader = new LoaderDialog(this);
        getIntent().getBooleanExtra("isFromTable", false);

        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Views are bound before setupListeners sets text and listeners on them, and the Handler
        // is built here so that onResume can register it.
        bindViews();
        initHandler();
        setupListeners();

        // A null extra makes loadNotifications ask the server for the list instead of parsing it
        // here.
        String jsonData = getIntent().getStringExtra("data");
        loadNotifications(jsonData);
        JSONObject req = new JSONObject();
        // An empty "NRC" event is sent on every creation, whether or not the list came with the
        // intent.
        EmitManager.emit(req, "NRC");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
            // Set to null after release so later showLoader or hideLoader calls do nothing.
            loader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points socket message delivery at this screen's Handler each time the screen returns to
        // the foreground.
        SocketConnectionManager.setHandler(handler);
    }

    public final void bindViews() {
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);
        emptyLayout = findViewById(R.id.llEmptyNotification);
        clearAllButton = findViewById(R.id.btnClearAll);
        recyclerView = findViewById(R.id.rv_winning_bonus_history);
    }

    public final void initHandler() {
        // Dispatches on msg.what; branches 70, 2726, 2727 and 1054 read msg.obj as JSON text,
        // while 71 only hides the loader.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int i = msg.what;
                if (i == 70) {
                    try {
                        // optString gives an empty string when "message" is missing, so the loader
                        // then shows empty text.
                        showLoader(new JSONObject(msg.obj.toString()).optString("message"));
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }

                } else if (i == 71) {
                    hideLoader(0);
                } else if (i == 2726) {
                    hideLoader(0);
                    try {
                        // A reply with success true is only logged, because the row was already
                        // removed locally when the delete was tapped.
                        if (JsonParser.parseString(msg.obj.toString()).getAsJsonObject().get("success").getAsBoolean()) {
                            AppLogger.log("Activity_Notifications", "clear notification");
                        }
                    } catch (JsonIOException e) {
                        ErrorReporter.logException(e);
                    }
                } else if (i == 2727) {
                    hideLoader(0);
                    try {
                        if (JsonParser.parseString(msg.obj.toString()).getAsJsonObject().get("success").getAsBoolean()) {
                            // On success the shared list is emptied, the adapter recomputes the
                            // empty state, and the session counter is reset to match.
                            if (notifications != null) {
                                notifications.clear();
                            }
                            adapter.removeItems(0, true);
                            userPrefs.notificationCount = 0;
                        }
                    } catch (JsonIOException e2) {
                        ErrorReporter.logException(e2);
                    }
                } else if (i == 1054) {
                    hideLoader(0);
                    // Hides any loader, then builds the list from the reply to the NRD request.
                    loadNotifications(msg.obj.toString());
                } else if (PlayingScreen.sharedHandler != null && PlayingScreen.sharedHandler != null) {
                    // Other messages are passed on to the playing screen
                    Message msg2 = new Message();
                    // The incoming Message is still in use by this dispatch, so its contents are
                    // copied into a fresh Message for the other Handler.
                    msg2.copyFrom(msg);
                    PlayingScreen.sharedHandler.sendMessage(msg2);
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    public final void loadNotifications(String jsonData) {
        if (jsonData == null) {
            // Opened without the list (e.g. from a server CTA): it is asked for and arrives as 1054.
            EmitManager.emit(new JSONObject(), "NRD");
            return;
        }
        try {
            // Parsing into a JSONObject first makes malformed text fail with JSONException, which
            // is logged and leaves the screen unchanged. Gson then maps the text, and the list is
            // taken from data.requests.
            JSONObject notificationData = new JSONObject(jsonData);
            notifications = GsonInstrumentation.fromJson(new Gson(),
                    JSONObjectInstrumentation.toString(notificationData),
                    NotificationsResponse.class).getData().getRequests();

            // A null or empty list shows the empty layout. Otherwise a fresh adapter and layout
            // manager replace any earlier ones, so a second load rebuilds the whole view.
            if (notifications != null && notifications.size() > 0) {
                showEmptyState(false);
                adapter = new NotificationAdapter(notifications, this);
                layoutManager = new WrapContentLinearLayoutManager(
                        getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            } else {
                showEmptyState(true);
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    public final void setupListeners() {
        titleText.setText(getResources().getString(R.string.notifications));

        // Back closes the screen with a slide-out exit animation and no enter animation.
        backButton.setOnClickListener(v -> {
            AppInitializer.onUserClick();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        });

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                AppInitializer.onUserClick();
                // Rows stay on screen until the 2727 reply reports success.
                sendClearRequest(true, null);
            }
        });
    }

    public void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            clearAllButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            clearAllButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The loader is shown on the UI thread; formatting with %s turns a null message into the text
     * "null".
     */
    public final void showLoader(String msg) {
        if (this.loader != null) {
            runOnUiThread(() -> {
                logDebug("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + msg);
                loader.show(String.format("%s", msg));
            });
        }
    }

    /**
     * delayMillis is passed through to the loader's hide; every call in this class passes 0.
     */
    public void hideLoader(int delayMillis) {
        if (this.loader != null) {
            this.loader.hide(delayMillis);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_notifications;
    }

    @Override
    public void onNotificationClick(NotificationsResponse.NotificationItem notification) {
        // The read event is emitted for every tap, even if adding the id failed, and before any
        // navigation.
        JSONObject emitData = new JSONObject();
        try {
            emitData.put("notificationId", notification._id);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        EmitManager.emit(emitData, "READ_NOTIFICATION");
        // Referral, signup bonus and tournament refund notices open the wallet and close this
        // screen. The two tournament types open the lobby, and any other type is only marked read.
        if (notification.type.equals("REFERRAL_CODE_REDEMPTION_REFEREE")
                || notification.type.equals("REFERRAL_CODE_REDEMPTION_REFERRER")
                || notification.type.equals("SIGNUP_BONUS")
                || notification.type.equals("TOURNAMENT_REFUND")) {
            Intent wallet = new Intent(this, WalletActivity.class);
            wallet.putExtra("initiated_from", "notifications_screen");
            launchActivity(wallet, false);
            finish();
        } else if (notification.type.equals("TOURNAMENT_STARTING")
                || notification.type.equals("TOURNAMENT_PLAYING_ON_DIFFRENT_TABLE")) {
            ErrorReporter.log("Starting ActivityTournamentLobby 00");

            Intent intent = new Intent(getApplicationContext(),
                    ActivityTournamentLobby.class);
            launchActivity(intent, true);
        }
    }

    @Override
    public void onClick(View v) {
        // A call within 1000 ms of the last click is dropped without updating the stamp; otherwise
        // the stamp is the only thing refreshed.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }

    public void sendClearRequest(boolean isClearAll, String notificationId) {
        try {
            JSONObject emitData = new JSONObject();
            // The loader shown here is hidden by the 2726 or 2727 reply.
            showLoader(getResources().getString(R.string.loading));
            // The id is sent only for a single delete; clear-all sends an empty object.
            if (!isClearAll) {
                emitData.put("notificationId", notificationId);
                EmitManager.emit(emitData, "CLEAR_NOTIFICATION");
            } else {
                EmitManager.emit(emitData, "CLEAR_ALL_NOTIFICATIONS");
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Binds NotificationItem rows and removes them locally; items is the same list object as the
     * activity's notifications field.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
        public ArrayList<NotificationsResponse.NotificationItem> items;
        public NotificationListener listener;

        public NotificationAdapter(ArrayList<NotificationsResponse.NotificationItem> items,
                NotificationListener listener) {
            this.items = items;
            this.listener = listener;
            // Sets the activity's shared timeFormatter, which onBindViewHolder uses; each new
            // adapter replaces it.
            timeFormatter = new TimeFormatter(Activity_Notifications.this);
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
            NotificationsResponse.NotificationItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.subtitle);
            holder.timeView.setText(timeFormatter.format(item.createdAt));

            // Visibility is reset on every bind because holders are recycled; a profile picture
            // then swaps the type icon for the loaded image.
            holder.profileContainer.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.VISIBLE);

            if (item.profilePicture != null && !item.profilePicture.isEmpty()) {
                String imageUrl = ConfigUtils.getImageUrl(item.profilePicture);
                imageLoader.loadImage(Activity_Notifications.this, imageUrl,
                        holder.profileImage, holder.progressBar);
                holder.profileContainer.setVisibility(View.VISIBLE);
                holder.typeIcon.setVisibility(View.GONE);
            } else {
                // The type picks the icon; unknown types fall back to the tournament starting
                // icon.
                if (item.type.equals("REFERRAL_CODE_REDEMPTION_REFEREE") ||
                        item.type.equals("REFERRAL_CODE_REDEMPTION_REFERRER")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_refer));
                } else if (item.type.equals("SIGNUP_BONUS")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_signup));
                } else if (item.type.equals("TOURNAMENT_PLAYING_ON_DIFFRENT_TABLE")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tournament_different_table));
                } else if (item.type.equals("TOURNAMENT_STARTING")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tournament_starting));
                } else if (item.type.equals("TOURNAMENT_REFUND")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tournament_refund));
                } else if (item.type.equals("WINNING_BONUS")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_winning_bonus));
                } else if (item.type.equals("WINNING_CASH")) {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_winning_cash));
                } else {
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tournament_starting));
                }
            }

            // Compact mode hides the type icon after the choice above, leaving only the profile
            // picture if there is one.
            if (ConfigUtils.isCompactMode(Activity_Notifications.this
                    .getBaseContext())) {
                holder.typeIcon.setVisibility(View.GONE);
            }

            holder.deleteButton.setOnClickListener(v -> {
                // Stamping the click time here makes the row's tap listener ignore a tap that
                // lands within 500 ms of a delete.
                lastClickTime = SystemClock.elapsedRealtime();
                AppInitializer.onUserClick();
                userPrefs.notificationCount--;
                // The id is read before the row is removed. The session count drops by one without
                // waiting for the 2726 reply.
                sendClearRequest(false, items.get(position)._id);
                removeItems(holder.getAdapterPosition(), false);
            });

            holder.itemLayout.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                AppInitializer.onUserClick();
                if (listener != null) {
                    listener.onNotificationClick(items.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void removeItems(int position, boolean isClearAll) {
            try {
                if (!isClearAll) {
                    // Out-of-range positions, such as -1 from a holder no longer in the adapter,
                    // are ignored.
                    if (position >= 0 && position <= items.size() - 1) {
                        items.remove(position);
                        notifyItemRemoved(position);
                        // Rows after the removed one are rebound so their positions refresh. For
                        // example, removing position 2 of 5 leaves 4 items and calls
                        // notifyItemRangeChanged(2, 4).
                        notifyItemRangeChanged(position, items.size());
                    }
                } else {
                    // The size is recorded before emptying so that notifyItemRangeRemoved covers
                    // every former row.
                    int size = items.size();

                    logDebug("All Notifications ::::::::::::: " + items.size() + " " + items.toString());

                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            items.remove(items.get(i));
                        }
                        items.clear();
                        notifyItemRangeRemoved(0, size);
                    }

                }
                // The empty state is recomputed after either kind of removal.
                if (items.size() > 0) {
                    showEmptyState(false);
                } else {
                    showEmptyState(true);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        /**
         * Looks up each row's views once per inflated item, so each bind only sets data.
         */
        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            public ImageView typeIcon, deleteButton, profileImage;
            public TextView titleView, subtitleView, timeView;
            public RelativeLayout profileContainer;
            public ConstraintLayout itemLayout;
            public ProgressBar progressBar;

            public NotificationViewHolder(View view) {
                super(view);
                deleteButton = view.findViewById(R.id.iv_delete);
                typeIcon = view.findViewById(R.id.iv_type);
                profileContainer = view.findViewById(R.id.rlProfileImage);
                profileImage = view.findViewById(R.id.ivUserImageNoti);
                titleView = view.findViewById(R.id.notif_title);
                subtitleView = view.findViewById(R.id.notif_subtitle);
                timeView = view.findViewById(R.id.notif_time);
                itemLayout = view.findViewById(R.id.ll_item_notification);
                progressBar = view.findViewById(R.id.progressBarProfile);
            }
        }
    }
}
