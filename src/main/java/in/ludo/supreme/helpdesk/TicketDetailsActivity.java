/*
 * Shows one helpdesk ticket with its comments and lets the user reply with text and cropped image
 * attachments. Solved tickets can also be reopened, but only on screen. Each request is a JSON
 * payload sent through EmitManager under an event name. Replies arrive as Messages at the Handler
 * built in createHandler and registered with SocketConnectionManager in onResume, and the
 * message's what code picks the branch. A loaded ticket is stored in ticket and drawn by
 * populateTicket, and a non-zero transaction id triggers a second request whose reply feeds
 * showTransaction. Attachments go from picker to UCrop to an upload in onActivityResult; the
 * upload reply adds the returned id to attachmentIds, which submitComment sends with the text.
 */
package in.ludo.supreme.helpdesk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.yalantis.ucrop.UCrop;

import in.ludo.supreme.BaseActivityCompat;
import in.ludo.supreme.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EmitManager;
import unnamed.TicketResponse;
import unnamed.ConfigUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.HelpdeskTicket;
import unnamed.LoaderDialog;
import unnamed.AppConfig;
import unnamed.Transaction;
import unnamed.AttachmentCallback;
import unnamed.TransactionResponse;
import unnamed.CommentsAdapter;
import unnamed.ImageLoader;
import unnamed.SocketConnectionManager;
import unnamed.TransactionDialog;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.AlertDialogBuilder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ErrorReporter;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;

@Instrumented
public class TicketDetailsActivity extends BaseActivityCompat implements View.OnClickListener {

    /**
     * Read from the "ticketId" intent extra in onCreate and sent with both the load and the
     * comment requests; a missing or empty value closes the screen before any request.
     */
    public String ticketId = "";
    /**
     * Last ticket delivered by a successful load; populateTicket reads it and expects it to be
     * set.
     */
    public HelpdeskTicket ticket;

    public Button submitButton;
    public EditText descriptionInput;
    public ImageView avatarView,attachButton;

    public ImageView backButton;
    public TextView subjectView, statusView, createdView, ticketNumberView;
    public TextView transactionLink;
    public RecyclerView commentsList;
    public CommentsAdapter commentsAdapter;
    public RecyclerView.LayoutManager layoutManager;

    public LoaderDialog loadingDialog;
    public RelativeLayout replyLayout;
    public LinearLayout closedLayout;
    public TextView reopenButton;
    public TextView updatedView;
    public ActivityResultLauncher<String> pickImageLauncher;
    public Handler handler;
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public TextView attachmentView;
    /**
     * Filesystem path of the last cropped image sent for upload, kept so the upload reply can show
     * its file name.
     */
    public String attachmentPath = "";
    /**
     * Server ids of uploaded attachments waiting for the next comment; replaced by an empty list
     * on each successful ticket load, so unsent attachments are dropped when the ticket reloads.
     */
    public ArrayList<String> attachmentIds = new ArrayList<>();
    /**
     * Session singleton; its avatarUrl is the image shown in avatarView.
     */
    public final AppSession appConfig = AppSession.getInstance();

    public final void initViews() {
        try {
            commentsList = findViewById(R.id.rvQues);
            subjectView = findViewById(R.id.tvTicketSubject);
            statusView = findViewById(R.id.tvTicketStatus);
            createdView = findViewById(R.id.tvTicketCreatedOn);
            ticketNumberView = findViewById(R.id.tvTitle);
            backButton = findViewById(R.id.ivBack);
            ticketNumberView = findViewById(R.id.tvTitle);
            avatarView = findViewById(R.id.ivAvatar);
            descriptionInput = findViewById(R.id.etTicketDescription);
            attachButton = findViewById(R.id.attachment);
            submitButton = findViewById(R.id.btnTicketSubmit);
            reopenButton = findViewById(R.id.btnReOpen);
            closedLayout = findViewById(R.id.layoutClosed);
            replyLayout = findViewById(R.id.layoutComment);
            updatedView = findViewById(R.id.tvTicketUpdatedOn);
            transactionLink = findViewById(R.id.tvTransaction);
            attachmentView = findViewById(R.id.attach_indi);
            backButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            attachButton.setOnClickListener(this);
            reopenButton.setOnClickListener(this);
            // Returning true consumes every touch, so the indicator never receives ordinary
            // clicks. Each qualifying release removes only the most recent id, so three
            // attachments need three taps before the indicator is hidden.
            attachmentView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on the trailing drawable removes the last attachment
                    if (event.getRawX() >= (attachmentView.getRight() - attachmentView.getTotalPaddingRight())) {
                        if (attachmentIds.size()>0) {
                            attachmentIds.remove(attachmentIds.size() - 1);
                        }
                        if (attachmentIds.size()==0){
                            attachmentView.setVisibility(View.GONE);
                        }
                    }
                }
                return true;
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_ticket_details;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View v) {
        ClickTracker.track();
        switch (v.getId()) {
            case R.id.btnTicketSubmit:
                // Only the text is checked: attachments without text still get the invalid-comment
                // toast and nothing is sent.
                if(TextUtils.isEmpty(descriptionInput.getText().toString())) {
                    Toast.makeText(this, getString(R.string.invalid_comment), Toast.LENGTH_SHORT).show();
                }else{
                    submitComment();
                }

                break;
            case R.id.ivBack:
                goBack();
                break;
            case R.id.btnReOpen:
                // Reopen only changes views here, and no request is sent: the label reads OPEN and
                // the reply box appears so a new comment can be submitted.
                replyLayout.setVisibility(View.VISIBLE);
                statusView.setText("OPEN");
                closedLayout.setVisibility(View.GONE);
                break;
            case R.id.attachment:
                 pickImageWithPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request so fetchTicket can show it at once.
        loadingDialog = new LoaderDialog(this);
        initViews();
        // Built after initViews because its branches write to the views; it starts receiving
        // messages only once onResume registers it.
        createHandler();

        ticketId = getIntent().getStringExtra("ticketId");
        // TextUtils.isEmpty treats null as empty, so a missing extra also ends the screen.
        if (TextUtils.isEmpty(ticketId)) {
            goBack();
        } else {
            fetchTicket();
            // The activity result API needs registration during creation, before the activity
            // starts, so it happens here; it only happens when a ticket id is present.
            pickImageLauncher = registerForActivityResult(new GetContent(), this::onPhotoPicked);
        }
    }
    /**
     * Requests the transaction linked to the ticket by its numeric id; the handler's 2760 branch
     * turns the reply into the transaction link. On a JSONException the trace is printed and
     * nothing is sent.
     */
    public void fetchTransaction(long tid) {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("tid", tid);
                EmitManager.emit(requestData, "GET_TRANSACTION");

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Receives the new id and the bare file name from the upload-reply branch. Ids are added
     * rather than replaced, so several images can go with one comment, while the indicator text
     * shows only the latest name.
     */
    public AttachmentCallback attachmentCallback = (attachmentId, path) -> {
        attachmentIds.add(attachmentId);
        if (attachmentView != null) {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setText(getString(R.string.attach, path));
        }
    };
    public void fetchTicket() {
        // The loader shown here stays until the handler hides it, on a 71 message or on the ticket
        // reply.
        showProgress(getString(R.string.loading));
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("ticketId", ticketId);
            EmitManager.emit(requestData, "GET_HELPDESK_TICKET");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void createHandler() {
        // Handler(Callback) binds to the looper of the creating thread, here the main thread from
        // onCreate, so branches may update views directly. Returning false lets the Handler's own
        // handleMessage run after the callback. Messages with other what codes are ignored.
        handler = new Handler(message -> {
            if (message.what == 70) {
                // message sent by the server
                try {
                    JSONObject response = new JSONObject(message.obj.toString());

                    String uiMsg = response.optString("message");
                    // The server text replaces the loader's message, and the loader stays visible.
                    showProgress(uiMsg);

                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            } else if (message.what == 71) {
                hideLoading();
            } else if (message.what == 2748) {
                // ticket details
                hideLoading();
                try {
                    JsonObject returnedData = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    TicketResponse ticketResponse = AppConfig.gson.fromJson(returnedData, TicketResponse.class);
                    if ((ticketResponse != null) && ticketResponse.isSuccess() && (ticketResponse.getHelpdeskTicket() != null)) {
                        // Pending ids, their indicator and the draft text are cleared before the
                        // ticket is drawn, so a reply never carries ids from before the reload.
                        attachmentIds = new ArrayList<>();
                        attachmentView.setVisibility(View.GONE);
                        descriptionInput.setText("");
                        descriptionInput.clearFocus();
                        ticket = ticketResponse.getHelpdeskTicket();
                        // A transaction id of 0 means no linked transaction: no second request is
                        // made and the link keeps its current state.
                        if (ticket.getTransactionId()!=0)
                        fetchTransaction(ticket.getTransactionId());
                        populateTicket();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else if (message.what == 2760) {
                // transaction linked to the ticket
                try {
                    JsonObject returnedData = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    TransactionResponse transactionResponse = AppConfig.gson.fromJson(returnedData, TransactionResponse.class);
                    if ((transactionResponse != null) && transactionResponse.isSuccess()) {
                        showTransaction(transactionResponse.getTransaction());
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else if (message.what == 2749) {
                // ticket changed, load it again
                fetchTicket();
            } else if (message.what == 2801) {
                // attachment uploaded
                hideLoading();
                try {
                    JSONObject respObj = new JSONObject(message.obj.toString());
                    JSONObject response = respObj.getJSONObject("response");
                    // The upload result is nested under "response"; when success is false or
                    // absent nothing is attached and no message is shown.
                    if(response.optBoolean("success")){
                        String attachmentId = response.getString("attachmentId");
                        // The name is everything after the last slash, so
                        // "/files/app-share/attachment_photo.jpg" gives "attachment_photo.jpg";
                        // with no slash, lastIndexOf returns -1 and the whole path is kept.
                        String name = attachmentPath.substring(attachmentPath.lastIndexOf("/") + 1);
                        attachmentCallback.onAttached(attachmentId, name);
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            return false;
        });
    }

    public final void pickImageWithPermission() {
        // With permission, the system picker opens for any image type; if no app can handle it, a
        // toast is shown instead.
        if (ConfigUtils.hasStoragePermission(this))
        {
            try {
                pickImageLauncher.launch("image/*");
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Without permission, Dexter requests READ_EXTERNAL_STORAGE. A grant re-enters this
            // method through openImagePicker, and onSameThread keeps the listener callbacks on the
            // calling thread.
            Dexter.withContext(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    openImagePicker(TicketDetailsActivity.this);
                }
                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // Only a permanent denial shows the dialog that leads to the app settings; an
                    // ordinary denial does nothing.
                    if (response.isPermanentlyDenied()) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(TicketDetailsActivity.this, 3);
                            dialog.setTitle(getString(R.string.storage));
                            dialog.setMessage(getString(R.string.needs_storage));
                            dialog.setPositiveButton(getString(in.ludo.supreme.R.string.setting), alertDialog -> {
                                        ConfigUtils.openAppSettings(TicketDetailsActivity.this);
                                        alertDialog.dismiss();
                                    });
                            dialog.setNegativeButton(getString(in.ludo.supreme.R.string.cancel), AlertDialogBuilder::dismiss);
                            dialog.show();
                    }
                }
                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // The rationale dialog either resumes the system request or cancels it
                            // through the token; Dexter needs one of the two calls for the request
                            // to finish.
                            AlertDialogBuilder dialog = new AlertDialogBuilder(TicketDetailsActivity.this, 3);
                            dialog.setTitle(getString(R.string.storage));
                            dialog.setMessage(getString(R.string.needbe_storage));
                            dialog.setPositiveButton(getString(R.string.allow), alertDialog -> {
                                        token.continuePermissionRequest();
                                        alertDialog.dismiss();
                                    });
                            dialog.setNegativeButton(getString(in.ludo.supreme.R.string.cancel), alertDialog -> {
                                        token.cancelPermissionRequest();
                                        alertDialog.dismiss();
                                    });
                            dialog.show();
                }
            }).onSameThread().check();
        }
    }

    /**
     * Static bridge used from the permission listener; it only calls pickImageWithPermission on
     * the given activity.
     */
    public static void openImagePicker(TicketDetailsActivity activity) {
        activity.pickImageWithPermission();
    }

    public final void onPhotoPicked(Uri imageUri) {
        // A null Uri comes from a cancelled pick and is only logged.
        if (imageUri != null) {
            try {
                // Every crop goes to the same file under the app's private files directory, so
                // each new crop overwrites the last one. A directory that cannot be created aborts
                // with a logged IOException.
                File mDestinationDir = new File(getFilesDir(), "app-share");
                if (!mDestinationDir.exists() && !mDestinationDir.mkdirs()) {
                    throw new IOException("Failed to create share directory");
                }

                startCrop(imageUri, Uri.fromFile(new File(mDestinationDir, "attachment_photo.jpg")));
            } catch (IOException e) {
                ErrorReporter.logException(e);
            }
        } else {
            ErrorReporter.log("Pick Photo Failure, Action Cancelled");
        }
    }

    public void submitComment() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("ticketId", ticketId);
            requestData.put("description", descriptionInput.getText().toString());
            // The id list becomes a JSON array, so with no attachments the payload carries an
            // empty array.
            requestData.put("attachmentIds", new JSONArray(attachmentIds));
            // The loader appears only after the payload is built; a JSONException before this
            // point shows no loader and sends nothing.
            showProgress(getString(R.string.ticket_loading));

            EmitManager.emit(requestData, "ADD_HELPDESK_TICKET_COMMENT");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showTransaction(@Nullable Transaction transaction) {

        // A null transaction leaves the link in its current state.
        if (transaction == null) {
            return;
        }
        SpannableString content = new SpannableString(getResources().getString(R.string.show_transaction));
        // The underline covers the whole text so it reads as a link; a click opens a
        // TransactionDialog with the transaction captured here.
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        transactionLink.setText(content);
        transactionLink.setVisibility(View.VISIBLE);
        transactionLink.setOnClickListener(v -> {
            new TransactionDialog(this).setTransaction(transaction).show();
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void populateTicket() {
        // Subject and labels pass through Html.fromHtml, so markup in the text is rendered rather
        // than shown raw.
        subjectView.setText(Html.fromHtml(ticket.getSubject()));
        // Only an exact lowercase "open" counts as open; any other status, such as "solved", is
        // labelled CLOSED.
        statusView.setText(Html.fromHtml(ticket.getStatus().equals("open") ? "OPEN" : "CLOSED"));
        createdView.setText(Html.fromHtml(getString(R.string.created_on) + " " + ConfigUtils.formatDate(ticket.getCreatedAt())));
        ticketNumberView.setText(String.format(getString(R.string.ticketNum), String.valueOf(ticket.getTicketNumber())));
        ticketNumberView.setTextSize(14);
        // The avatar comes from the session, not from the ticket.
        String avatarUrl = appConfig.avatarUrl;
        imageLoader.load(this, avatarUrl, avatarView);

        // A new layout manager and adapter are built on each load that has comments; when the list
        // is null or empty, the view keeps whatever it showed before.
        if (ticket.getComments() != null && ticket.getComments().size() > 0) {
            commentsList.setVisibility(View.VISIBLE);
            layoutManager = new LinearLayoutManager(this);
            commentsList.setLayoutManager(layoutManager);
            commentsAdapter = new CommentsAdapter(this, ticket.getComments());
            commentsList.setAdapter(commentsAdapter);
        }
        SpannableString content = new SpannableString(getString(R.string.reopen_ticket));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        reopenButton.setText(content);
        // Example: "solved" hides the reply box and shows the closed panel, the updated date and
        // reopen; "closed" shows the same panel without reopen.
        if (!ticket.getStatus().equals("open")) {
            updatedView.setText(Html.fromHtml(getString(R.string.statusTxt) + " " + ConfigUtils.formatDate(ticket.getUpdatedAt())));
            replyLayout.setVisibility(View.GONE);
            closedLayout.setVisibility(View.VISIBLE);
            if (ticket.getStatus().equals("solved")){
                reopenButton.setVisibility(View.VISIBLE);
            }
            else
                reopenButton.setVisibility(View.GONE);
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            closedLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a view holds focus, any touch hides the soft keyboard, and then the event is
        // dispatched as usual.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.dispatchTouchEvent(ev);
    }

    public final void showProgress(String message) {
        try {
            // The dialog is created lazily in case it is null when a message arrives.
            if (loadingDialog == null) {
                loadingDialog = new LoaderDialog(this);
            }
            // Formatting with "%s" passes the text through unchanged, except that a null message
            // shows as "null".
            loadingDialog.show(String.format("%s", message));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public final void hideLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoaderDialog(this);
            }
            loadingDialog.hide(0);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Output is capped at 2000 by 2000 pixels. UCrop starts its own activity, and its result
     * returns to onActivityResult under UCrop.REQUEST_CROP.
     */
    public final void startCrop(@NonNull Uri uri, @Nullable Uri uriDestination) {
        try {
            // If either Uri is null, a toast is shown and no crop starts.
            if ((uri == null) || (uriDestination == null)) {
                Toast.makeText(this, getResources().getString(R.string.crop_failed), Toast.LENGTH_LONG).show();
                return;
            }
            UCrop crop = UCrop.of(uri, uriDestination);
            crop = crop.withMaxResultSize(2000, 2000);
            crop.start(this);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop with a readable output path starts an upload; cancelled crops and
        // other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                if (data != null) {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null && resultUri.getPath() != null) {
                        try {
                            JSONObject requestData = new JSONObject();
                            // The upload payload carries the local file path and the session
                            // access token. The path is also stored so the 2801 reply can name the
                            // attachment.
                            requestData.put("filePath",resultUri.getPath());
                            requestData.put("auth", AppSession.getInstance().accessToken);
                            attachmentPath = resultUri.getPath();
                            showProgress(getString(R.string.loading));
                            EmitManager.emit(requestData, "HELP_DESK_ATTACHMENT");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume because other screens, such as the ticket list, register
        // their own handler in their onResume.
        SocketConnectionManager.setHandler(handler);
    }
}
