/*
 * Runs a share-streak contest screen driven by EmitManager events. onCreate binds the views,
 * builds messageHandler and asks for share details; the 2782 reply stores shareDetails, and
 * updateStreakUi then draws the step row, turns on either the upload button or the share options,
 * and downloads the banner image. Sharing sends the banner file, or the text plus deeplink,
 * through a send intent aimed at one fixed package. Uploading goes through the upload dialog: each
 * selected slot gets a picked image in selectedShares, a URL request fills in signed URLs, and
 * UploadThread PUTs every image and posts one 2781 result per image. Once all images are uploaded
 * the payload is submitted, and the 2784 reply is shown in the dialog; the urlsRequested and
 * submitted flags stop a request being sent again while its reply is pending.
 */
package in.ludo.supreme;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsManager;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ConfigUtils;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.ClickTracker;
import unnamed.Clock;
import androidx.core.content.ContextCompat;
import unnamed.SocketConnectionManager;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import unnamed.LoaderDialog;
import unnamed.ErrorReporter;
import com.bumptech.glide.RequestBuilder;
import unnamed.EmitManager;
import unnamed.ResultDialog;
import unnamed.ShareDetails;
import unnamed.ShareDetailsResponse;
import unnamed.SubmitResponse;
import com.bumptech.glide.request.transition.Transition;
import unnamed.UploadDialog;
import unnamed.UploadUrlsResponse;

/**
 * All screen state sits in public fields shared by the main thread, the message handler and
 * UploadThread.
 */
@Instrumented
public class WhatsAppContestActivity extends BaseActivityCompat {

    /**
     * Built in initMessageHandler and handed to SocketConnectionManager on every resume. Its cases
     * handle the replies to the events this screen emits, and the upload results.
     */
    public Handler messageHandler;
    /**
     * Created in bindViews, so showLoader and hideLoader depend on bindViews having run first.
     * finish dismisses it and sets it to null.
     */
    public LoaderDialog loader;

    public ImageView closeButton,rulesButton,previewImage;
    public TextView headerText,subHeaderText,uploadButton,maxWinningText,minHourText,inactiveText,titleText;
    public LinearLayout bannerOption,textOption,uploadContainer,shareStepsContainer;

    {
        // Instance initializer: it runs each time the activity object is constructed, before the
        // constructor body and therefore before onCreate.
        AppSession.init();
    }
    /**
     * Set from the 2782 reply and null until then, which is why the click handlers and dialog
     * setup check it before reading any field.
     */
    public ShareDetails shareDetails;
    public UploadDialog uploadDialog;
    /**
     * FileProvider URI of the banner saved by loadShareImage. shareBannerImage does nothing while
     * it is null.
     */
    public Uri imageUri;
    /**
     * Upload size limit in whole megabytes, copied from shareDetails in updateStreakUi. It stays 0
     * until the details arrive.
     */
    public int maxImageSizeMb;
    public ActivityResultLauncher<String> pickImageLauncher;
    /**
     * Picked images keyed by slot. Slot 1 takes the banner entry and slot 2 the text entry of the
     * signed-URL reply. The map is created lazily by onImagePicked.
     */
    public Map<Integer,SelectedShare> selectedShares;
    public UploadUrlsResponse.Data signedUploadData;
    /**
     * Reused across submissions; the 2781 case overwrites its banner and text keys each time.
     */
    public JSONObject submitPayload = new JSONObject();
    /**
     * Stops a second submit emit while one is pending. The 2784 reply clears it.
     */
    public boolean submitted = false;
    /**
     * Stops a second signed-URL request while one is pending. The 2783 reply clears it.
     */
    public boolean urlsRequested = false;
    public UploadThread uploadThread;
    /**
     * Slot that the next picked image is stored under. onSlotSelected sets it, and it goes back to
     * 0 when the picker returns no image.
     */
    public int selectedIndex = 0;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_whatsapp_contest;
    }

    /**
     * Must run before anything touches the view fields or the loader, so onCreate calls it first.
     * It ends by drawing the upload button and the share options as inactive, and they stay that
     * way until the details reply calls updateStreakUi.
     */
    public final void bindViews() {

        closeButton = findViewById(R.id.close_button);
        rulesButton = findViewById(R.id.rules_button);

        headerText = findViewById(R.id.header_text);
        subHeaderText = findViewById(R.id.sub_header_text);
        bannerOption = findViewById(R.id.banner_option);
        textOption = findViewById(R.id.text_option);

        uploadButton = findViewById(R.id.upload_button);
        maxWinningText = findViewById(R.id.max_winning_text);
        minHourText = findViewById(R.id.min_hour_text);
        inactiveText = findViewById(R.id.inactive_text);
        previewImage = findViewById(R.id.preview_image);
        titleText = findViewById(R.id.text);
        uploadContainer = findViewById(R.id.upload_container);
        shareStepsContainer = findViewById(R.id.share_step_container);

        closeButton.setOnClickListener(v -> {
            ClickTracker.track();
            onBackPressed();
        });


        // Hidden by default; updateStreakUi shows it only when the streak can no longer be
        // completed.
        inactiveText.setVisibility(View.GONE);

        loader = new LoaderDialog(this);

        updateUploadButton(false);
        updateBannerOptions(false);

    }

    /**
     * Each call replaces both click listeners and both backgrounds, so the last call wins. The
     * options are live only when the flag is true and a streak is still running, meaning neither
     * streakComplete nor challengeComplete is set. Otherwise a tap shows shareInactiveReasonText,
     * and only while a streak is running.
     */
    public void updateBannerOptions(boolean uploadActive) {

        if(uploadActive && shareDetails != null && shareDetails.streakInfo != null
                && !shareDetails.streakInfo.streakComplete && !shareDetails.streakInfo.challengeComplete) {

            bannerOption.setOnClickListener(v -> {
                ClickTracker.track();
                shareBannerImage();
            });

            textOption.setOnClickListener(v -> {
                ClickTracker.track();
                shareText();
                // Pushed after shareText returns, so it is sent even when shareText started
                // nothing because the text was empty.
                AnalyticsManager.getInstance().withContext(this).pushEvent(AnalyticsManager.getInstance().eventShare);
            });


            bannerOption.setBackground(ContextCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.element_bg_white));
            textOption.setBackground(ContextCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.element_bg_white));

        } else {

            // Inactive listeners explain the reason instead of sharing. With no reason text, or
            // once the streak is over, a tap only records the click.
            bannerOption.setOnClickListener(v -> {
                ClickTracker.track();
                if (shareDetails != null && shareDetails.streakInfo != null &&
                        !shareDetails.streakInfo.streakComplete && !shareDetails.streakInfo.challengeComplete) {
                    if (shareDetails.shareInactiveReasonText != null) {
                        Toast.makeText(WhatsAppContestActivity.this, shareDetails.shareInactiveReasonText, Toast.LENGTH_LONG).show();
                    }
                }
            });

            textOption.setOnClickListener(v -> {
                ClickTracker.track();
                if (shareDetails != null && shareDetails.streakInfo != null && !shareDetails.streakInfo.streakComplete && !shareDetails.streakInfo.challengeComplete) {
                    if (shareDetails.shareInactiveReasonText != null) {
                        Toast.makeText(WhatsAppContestActivity.this, shareDetails.shareInactiveReasonText, Toast.LENGTH_LONG).show();
                    };
                }

            });

            bannerOption.setBackground(ContextCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.element_bg_inactive_surface));
            textOption.setBackground(ContextCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.element_bg_inactive_surface));

        }

    }

    /**
     * Follows the same pattern as updateBannerOptions: when active, a tap opens the upload dialog;
     * when inactive, a tap shows uploadInactiveReasonText while a streak is running.
     */
    public void updateUploadButton(boolean active) {
        if(active) {

            uploadButton.setOnClickListener(v -> {
                ClickTracker.track();
                showUploadDialog(UploadDialog.TYPE_UPLOAD);
            });

            uploadButton.setBackground(ContextCompat.getDrawable(this, R.drawable.element_bg_white));

        } else {

            uploadButton.setOnClickListener(v -> {
                ClickTracker.track();
                if (shareDetails != null && shareDetails.streakInfo != null && !shareDetails.streakInfo.streakComplete && !shareDetails.streakInfo.challengeComplete) {
                    if (shareDetails.uploadInactiveReasonText != null) {
                        Toast.makeText(WhatsAppContestActivity.this, shareDetails.uploadInactiveReasonText, Toast.LENGTH_LONG).show();
                    };
                }
            });

            uploadButton.setBackground(ContextCompat.getDrawable(this,R.drawable.element_bg_inactive_surface));

        }

    }

    /**
     * One picked screenshot. slot and shareUri come from the picker and screenshotTs from
     * getMediaTimestamp. fileName and signedUrl come from the 2783 reply, and uploaded is set by
     * UploadThread and read by the 2781 case.
     */
    public class SelectedShare {

        public int slot;
        public Uri shareUri;
        /**
         * Milliseconds, as normalised by getMediaTimestamp; sent as screenshotTs in the submit
         * payload.
         */
        public long screenshotTs;
        public String fileName;
        public String signedUrl;
        public boolean uploaded = false;

        public SelectedShare(int slot,long screenshotTs,Uri shareUri) {
            this.slot = slot;
            this.shareUri = shareUri;
            this.screenshotTs = screenshotTs;
        }
    }

    /**
     * Reads the first row for the URI and takes the first column it finds among DATE_TAKEN,
     * last_modified, DATE_MODIFIED and DATE_ADDED. It returns 0 when the cursor is null or has no
     * row, and Clock.now() when a row exists but holds no usable value. Any exception is logged,
     * and the value reached so far is returned.
     */
    public long getMediaTimestamp(Uri videoUri) {

        long timestamp = 0;
        Cursor cursor;
        cursor = getContentResolver().query(videoUri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN);
                if(dateIndex == -1) {
                    dateIndex = cursor.getColumnIndex("last_modified");
                }

                if(dateIndex == -1) {
                    dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                }

                if(dateIndex == -1) {
                    dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                }

                if (dateIndex != -1) {

                    timestamp = cursor.getLong(dateIndex);
                    // Values below 10^12 are treated as seconds and scaled to milliseconds, so
                    // 1,600,000,000 becomes 1,600,000,000,000. A value already at millisecond
                    // scale is kept as it is.
                    if (timestamp != 0 && timestamp < Long.parseLong("1000000000000")) {
                        timestamp = timestamp * 1000;
                    }
                } else {
                    timestamp = 0;
                }

                // Covers both a missing column and a stored zero.
                if(timestamp == 0) {
                    timestamp = Clock.now();
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } finally {
            // The cursor is closed on every path, including after a logged exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return timestamp;

    }

    /**
     * With a cached banner URI and isShare true, it shares straight away. Otherwise it downloads
     * shareDetails.imageUrl as a bitmap; updateStreakUi triggers this with isShare false. The
     * download finishes asynchronously, so imageUri stays null, and banner taps do nothing, until
     * onResourceReady has saved the file.
     */
    public final void loadShareImage(boolean isShare) {

        if(imageUri != null && isShare) {

            shareBannerImage();

        } else {

            try {

                RequestBuilder<Bitmap> builder = Glide.with(this)
                        .asBitmap();

                builder.load(shareDetails.imageUrl);
                builder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        try {

                            // Files go into an app-share folder in internal storage and are handed
                            // out only as the content URI built below.
                            File root = new File(getFilesDir(), "app-share");
                            if (!root.exists()) {
                                root.mkdirs();
                            }

                            // Named after shareDetails.day, so a later load for the same day
                            // overwrites the same file. Without a day, the current time in
                            // milliseconds keeps the names apart.
                            String fileName = shareDetails.day != null ? shareDetails.day : String.valueOf(System.currentTimeMillis());
                            File sharedFile = new File(root, fileName + ".jpg");


                            //write the bitmap to file
                            FileOutputStream fos = new FileOutputStream(sharedFile);
                            // Quality 100 keeps the saved JPEG as close to the downloaded bitmap
                            // as the format allows.
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();

                            imageUri = FileProvider.getUriForFile(WhatsAppContestActivity.this,
                                    String.format("%s.provider","in.crush.choco"), sharedFile);

                            // Only the isShare path shares after the download. The call from
                            // updateStreakUi just fills imageUri and the preview.
                            if (imageUri != null && isShare) {
                                shareBannerImage();
                            }

                            previewImage.setImageBitmap(resource);

                        } catch (IOException e) {
                            ErrorReporter.logException(e);
                        }

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {}
                });

            } catch (Exception e) {
                ErrorReporter.logException(e);
            }

        }

    }

    /**
     * Emits an empty request and leaves the loader showing. The reply arrives as message 2782,
     * which hides the loader and calls updateStreakUi.
     */
    public void requestShareDetails() {

        showLoader(getString(R.string.label_please_wait));
        JSONObject data = new JSONObject();
        EmitManager.emit(data, "GET_WHATSAPP_SHARE_DETAILS");

    }

    /**
     * Result callback of pickImageLauncher. Sizes are compared in whole megabytes after integer
     * division: a 6,186,598-byte image gives 5 and passes a limit of 5, while anything from 6 MB
     * up is rejected. An accepted image replaces any earlier one in the same slot, and the upload
     * dialog is told to show its last path segment.
     */
    public final void onImagePicked(Uri uri) {

        try {
            if (uri != null && uri.getPath() != null) {

                long size = ConfigUtils.getSize(this, uri);
                long sizeInMb = size / (1024 * 1024);

                if (sizeInMb > maxImageSizeMb) {
                    Toast.makeText(this, String.format(getString(R.string.label_max_filesize_allowed), maxImageSizeMb), Toast.LENGTH_SHORT).show();
                } else {
                    long timestamp = getMediaTimestamp(uri);
                    if (selectedShares == null) {
                        selectedShares = new HashMap<>();
                    }

                    selectedShares.put(selectedIndex, new SelectedShare(selectedIndex, timestamp, uri));

                    if(uploadDialog != null) {
                        uploadDialog.updateItem(selectedIndex, UploadDialog.ACTION_SET_IMAGE,uri.getLastPathSegment());
                    }

                }
            } else {
                // A cancelled picker returns null, so the slot index goes back to 0.
                selectedIndex = 0;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            Toast.makeText(getApplicationContext(), "Error while selecting file", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Every case returns false from the callback. Codes 2782, 2783 and 2784 answer the details,
     * signed-URL and submit emits, and UploadThread posts 2781 once per image. This must run in
     * onCreate, before onResume hands the handler to SocketConnectionManager.
     */
    public final void initMessageHandler() {

        this.messageHandler = new Handler(msg -> {

            // 70: show loader, 71: hide loader
            if (msg.what == 70) {
                try {
                    // Loader messages carry JSON text with a message field. A parse failure is
                    // logged and leaves the loader as it was.
                    JSONObject object = new JSONObject(msg.obj.toString());
                    showLoader(object.optString("message"));
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            } else if (msg.what == 71) {
                hideLoader(0);
            } else if (msg.what == 2782) {
                // share details received
                hideLoader(0);
                try {
                    Gson gson = AppConfig.gson;
                    ShareDetailsResponse response = gson.fromJson(msg.obj.toString(), ShareDetailsResponse.class);
                    if (response != null && response.isSuccess()) {

                        // Stored before updateStreakUi runs, because that method and every click
                        // handler read shareDetails.
                        shareDetails = response.data;
                        updateStreakUi();


                    } else if (!TextUtils.isEmpty(response.getError())) {
                        Toast.makeText(this, response.getError(), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // A details reply that cannot be parsed also closes the screen, since nothing
                    // can be shown without the details.
                    Toast.makeText(this, getResources().getString(R.string.label_unable_to_parse_response), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            } else if (msg.what == 2783) {
                // signed upload urls received
                hideLoader(0);
                // Cleared before parsing, so the user can request URLs again even if this reply
                // fails.
                urlsRequested = false;
                try {
                    Gson gson = AppConfig.gson;
                    UploadUrlsResponse response = gson.fromJson(msg.obj.toString(), UploadUrlsResponse.class);
                    if (response != null && response.isSuccess()) {


                        signedUploadData = response.data;

                        // The reply holds one URL pair for the banner and one for the text; slot 1
                        // takes the banner pair and slot 2 the text pair.
                        if(selectedShares.containsKey(1)) {
                            selectedShares.get(1).fileName = signedUploadData.banner.filename;
                            selectedShares.get(1).signedUrl = signedUploadData.banner.signedUrl;
                        }

                        if(selectedShares.containsKey(2)) {
                            selectedShares.get(2).fileName = signedUploadData.text.filename;
                            selectedShares.get(2).signedUrl = signedUploadData.text.signedUrl;
                        }

                        showLoader(getString(R.string.label_uploading));

                        // The thread copies selectedShares when it is constructed, so the URLs
                        // have to be filled in first, as done above.
                        uploadThread = new UploadThread();
                        uploadThread.start();


                    } else if (!TextUtils.isEmpty(response.getError())) {
                        Toast.makeText(this, response.getError(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    Toast.makeText(this, getString(R.string.label_bad_response), Toast.LENGTH_LONG).show();
                }
            } else if(msg.what == 2781) {
                // result of a single upload


                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    if(object.optBoolean("success")) {

                        // Runs once per upload result. Every uploaded share is written into
                        // submitPayload, under banner for slot 1 and under text for any other
                        // slot, and any share not yet uploaded keeps allUploaded false. With two
                        // images, the first success message finds one share pending and emits
                        // nothing; the second finds both uploaded and submits.
                        boolean allUploaded = true;

                        for(SelectedShare selectedShare : selectedShares.values()) {

                            if(selectedShare.uploaded) {
                                if(selectedShare.slot == 1) {
                                    JSONObject data = new JSONObject();
                                    data.put("fileName",selectedShare.fileName);
                                    data.put("screenshotTs",selectedShare.screenshotTs);
                                    submitPayload.put("banner",data);
                                } else {
                                    JSONObject data = new JSONObject();
                                    data.put("fileName",selectedShare.fileName);
                                    data.put("screenshotTs",selectedShare.screenshotTs);
                                    submitPayload.put("text",data);
                                }
                            } else {
                                allUploaded = (allUploaded && selectedShare.uploaded);
                            }
                        }

                        // submitted stops a repeated result from emitting the submit twice before
                        // the 2784 reply clears the flag.
                        if(allUploaded && !submitted) {
                            hideLoader(0);
                            submitted = true;
                            showLoader(getString(R.string.label_uploading));
                            EmitManager.emit(submitPayload, "SUBMIT_WHATSAPP_SHARES");
                        }

                    } else {
                        // A single failed upload hides the loader and reports the error. Shares
                        // uploaded before it keep their uploaded flag.
                        hideLoader(0);
                        Toast.makeText(this, getString(R.string.label_shares_update_error), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    hideLoader(0);
                    ErrorReporter.logException(e);
                    Toast.makeText(this, getString(R.string.label_shares_update_error), Toast.LENGTH_LONG).show();
                }

            } else if(msg.what == 2784) {
                // shares submitted

                submitted = false;
                hideLoader(0);
                try {
                    Gson gson = AppConfig.gson;
                    SubmitResponse response = gson.fromJson(msg.obj.toString(), SubmitResponse.class);

                    // The submit outcome goes to item 0 of the upload dialog, with the server
                    // message. Without an open dialog, or with a reply that cannot be parsed,
                    // nothing is shown.
                    if(response != null && response.isSuccess() && uploadDialog != null) {
                        uploadDialog.updateItem(0,UploadDialog.STATUS_SUCCESS,response.message);
                    } else if(response != null && !response.isSuccess() && uploadDialog != null) {
                        uploadDialog.updateItem(0,UploadDialog.STATUS_ERROR,response.message);
                    }

                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }

            return false;
        });
    }

    /**
     * Posts its work to the UI thread, so it can be called from the handler or from any other
     * thread.
     */
    public void showLoader(String message) {

        try {
            runOnUiThread(() -> {
                log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                loader.show(String.format("%s", message));
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    /**
     * Unlike showLoader, it calls the loader directly; every caller here is a handler case and
     * passes a delay of 0.
     */
    public void hideLoader(int delayMillis) {

        try {
            loader.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    /**
     * Both share methods call this before starting the share activity, so the event is emitted
     * even when the launch then fails and shows the error toast.
     */
    public final void logShareEvent(String type) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("shareType",type);
            EmitManager.emit(obj,"WHATSAPP_SHARE_EVENT");
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    /**
     * Dismisses and releases the loader, and drops every message and callback queued on
     * messageHandler at that moment, so those replies are not processed on a finishing screen.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (loader != null) {
                loader.dismiss();
                loader = null;
            }

            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With read access, it opens the content picker for any image type, and the result arrives in
     * onImagePicked. Without it, Dexter asks for READ_EXTERNAL_STORAGE; a grant calls this method
     * again, which takes the picker path once ConfigUtils reports that access is held.
     */
    public final void pickImageFromGallery() {

        boolean hasPermission = ConfigUtils.canReadStorage(this);

        if (hasPermission) {
            try {
                pickImageLauncher.launch("image/*");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }

        } else {

            Dexter.withContext(this)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            pickImageFromGallery();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                            // Only a permanent denial shows a dialog, which offers the app
                            // settings screen; an ordinary denial ends without any message.
                            if (response.isPermanentlyDenied()) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(WhatsAppContestActivity.this, 3);
                                alertDialogBuilder.setTitle(getString(R.string.label_permission_required));
                                alertDialogBuilder.setMessage(getString(R.string.message_permission_media_voice));
                                alertDialogBuilder.setPositiveButton(getString(R.string.label_ok), v -> {
                                    ConfigUtils.openAppSettings(WhatsAppContestActivity.this);
                                    v.dismiss();
                                });
                                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), AlertDialogBuilder::dismiss);
                                alertDialogBuilder.show();
                            }

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                            // Explains the need before asking again. The token has to be either
                            // continued or cancelled, and each button does one of the two.
                            AlertDialogBuilder builder = new AlertDialogBuilder(WhatsAppContestActivity.this,3);
                            builder.setTitle(getString(R.string.label_permission_required));
                            builder.setMessage(getString(R.string.message_read_storage_permission));
                            builder.setPositiveButton(getString(R.string.label_allow), v -> {
                                token.continuePermissionRequest();
                                v.dismiss();
                            });
                            builder.setNegativeButton(getString(R.string.cancel), v -> {
                                token.cancelPermissionRequest();
                                v.dismiss();
                            });
                            builder.show();


                        }
                    })
                    .onSameThread()
                    .check();
        }


    }

    /**
     * Sends the saved banner as one JPEG stream to a single fixed target package. setFlags
     * replaces any other flags with the read grant, which lets the receiving app open the content
     * URI. Any failure to launch, such as the package not being installed, shows an error toast.
     */
    public final void shareBannerImage() {

        if(imageUri == null) {
            return;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Story");
        sharingIntent.setType("image/jpeg");
        sharingIntent.setPackage("com.whatsapp");
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            logShareEvent("banner");
            startActivity(sharingIntent);
        } catch (Throwable e) {
            Toast.makeText(this, getString(R.string.label_error_sharing), Toast.LENGTH_LONG).show();
        }

    }

    public final void shareText() {

        if(shareDetails != null && !TextUtils.isEmpty(shareDetails.text)) {

            // The share text and the deeplink are joined with a single space between them.
            String message = shareDetails.text + " " + shareDetails.deeplinkUrl;

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Story");
            sharingIntent.setType("text/plain");
            sharingIntent.setPackage("com.whatsapp");
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                logShareEvent("text");
                startActivity(sharingIntent);
            } catch (Throwable e) {
                Toast.makeText(this, getString(R.string.label_error_sharing), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Builds the dialog once and reuses it, so its type, hints, size limit and listener reflect
     * the state at the first call. Hints fall back to empty strings and the limit to
     * maxImageSizeMb when details are missing. isAdded stops a second show while the dialog is on
     * screen, and an IllegalStateException from showing, which the fragment manager throws after
     * state is saved, is logged.
     */
    public void showUploadDialog(int type) {

        try {

            if(uploadDialog == null) {

                uploadDialog = new UploadDialog(this,type);

                uploadDialog.setBannerHint(shareDetails != null ? shareDetails.uploadBannerHint : "");
                uploadDialog.setTextHint(shareDetails != null ? shareDetails.uploadTextHint : "");
                uploadDialog.setImageSizeLimit(shareDetails != null ? shareDetails.uploadImageSizeLimit : maxImageSizeMb);

                uploadDialog.setListener(new UploadDialog.Listener() {
                    @Override
                    public void onUploadRequested() {

                        // Allows one pending URL request at a time; the flag is cleared by the
                        // 2783 reply.
                        if (!urlsRequested) {
                            urlsRequested = true;
                            showLoader(getString(R.string.label_please_wait));
                            JSONObject data = new JSONObject();
                            EmitManager.emit(data, "GET_WHATSAPP_SHARE_URLS");
                        }

                    }

                    @Override
                    public void onClose() {
                        // Closing the dialog closes the whole screen.
                        onBackPressed();
                    }

                    @Override
                    public void onSlotSelected(int type, boolean isSelected) {

                        // The slot type becomes the key that onImagePicked stores under and that
                        // the 2783 and 2781 cases read.
                        selectedIndex = type;

                        if(isSelected) {

                            pickImageFromGallery();

                        } else {

                            if(uploadDialog != null) {
                                // Deselecting clears the dialog row and removes the stored image,
                                // so that image is not uploaded.
                                uploadDialog.updateItem(selectedIndex, UploadDialog.ACTION_CLEAR,null);
                            }

                            if(selectedShares != null && selectedShares.containsKey(selectedIndex)) {
                                selectedShares.remove(selectedIndex);
                            }

                        }

                    }
                });

            }

            if(!uploadDialog.isAdded()) {
                uploadDialog.show(getSupportFragmentManager(),uploadDialog.getTag());
            }

        } catch (IllegalStateException e) {
            ErrorReporter.logException(e);
        }


    }

    /**
     * On success it shows the streak message with an OK button; otherwise it shows the
     * story-number text filled with shareCount and a try-again button.
     */
    public void showStreakDialog(boolean streakComplete,int shareCount) {

        String message = streakComplete ? getString(R.string.label_post_streak_success) :
                String.format(getString(R.string.label_story_number),shareCount);

        String title = getString(streakComplete ? R.string.label_congratulations :
                 R.string.label_streak_oops);

        String buttonText = getString(streakComplete ? R.string.ok : R.string.label_streak_try_again);

        ResultDialog dialog = new ResultDialog(this);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setIcon(streakComplete ? ContextCompat.getDrawable(this,R.drawable.ic_dialog_success) : ContextCompat.getDrawable(this,R.drawable.ic_dialog_fail));
        dialog.setButton(buttonText);
        dialog.show();

    }

    /**
     * Applies a fresh shareDetails: size limit, hint texts, button states, streak header, rules
     * button and step row, and then starts the banner download. Without streakInfo, the row shows
     * 7 steps and none of them is filled.
     */
    public void updateStreakUi() {

        if(shareDetails == null) {
            return;
        }

        maxImageSizeMb = shareDetails.uploadImageSizeLimit;
        maxWinningText.setText(String.format(getString(R.string.label_whatsapp_story_hint_two),shareDetails.maxWinningAmount));
        minHourText.setText(String.format(getString(R.string.label_whatsapp_story_hint_three),shareDetails.minHourToUpload));

        // The upload button follows isUploadActive and the share options get the opposite value,
        // so at most one of the two is live at a time.
        updateUploadButton(shareDetails.isUploadActive);
        updateBannerOptions(!shareDetails.isUploadActive);

        int shareCount = 0;
        int maxCount = 7;

        if(shareDetails.streakInfo != null) {

            shareCount = shareDetails.streakInfo.processedSharesCount;
            maxCount = shareDetails.streakInfo.getMaxShareCount();

            // The streak dialog appears only when the launching intent carries a positive
            // share-count extra.
            if(getIntent().hasExtra("whatsAppShareCount") && getIntent().getIntExtra("whatsAppShareCount",-1) > 0) {
                showStreakDialog(shareDetails.streakInfo.streakComplete,shareDetails.streakInfo.processedSharesCount);
            }

            // A finished streak or challenge disables everything. Clearing the listeners is
            // followed by updateBannerOptions(false), which sets new ones, but their checks fail
            // once either flag is set, so a tap only records the click.
            if(shareDetails.streakInfo.streakComplete || shareDetails.streakInfo.challengeComplete) {
                headerText.setText(getString(R.string.label_my_account));
                subHeaderText.setText(getString(R.string.label_congratulations));

                if(!shareDetails.streakInfo.streakComplete) {
                    subHeaderText.setVisibility(View.INVISIBLE);
                }

                textOption.setOnClickListener(null);
                bannerOption.setOnClickListener(null);

                bannerOption.setBackground(ContextCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.element_bg_inactive_surface));
                textOption.setBackground(ContextCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.element_bg_inactive_surface));
                updateUploadButton(false);
                updateBannerOptions(false);

            } else if(!shareDetails.streakInfo.isStreakPossible) {
                // When the streak cannot be finished, the reason text takes the place of the step
                // row; the row is still built below but stays invisible.
                inactiveText.setVisibility(View.VISIBLE);
                shareStepsContainer.setVisibility(View.INVISIBLE);
            }

            rulesButton.setOnClickListener(v -> {

                UploadDialog dialog = new UploadDialog(WhatsAppContestActivity.this,UploadDialog.TYPE_RULES);
                dialog.setRules(shareDetails.rules);
                dialog.setVideoOptions(shareDetails.showWhatsappReferralYoutubeVideo,shareDetails.watchVideo);
                dialog.show(getSupportFragmentManager(),"info");
            });

            // With no processed shares yet, the rules dialog opens by itself.
            if(shareCount < 1) {
                rulesButton.callOnClick();
            }

        }

        // Cleared first because updateStreakUi runs again on every 2782 reply.
        shareStepsContainer.removeAllViews();

        // Steps are numbered from 1 to maxCount. With maxCount 7 and shareCount 3, steps 1 to 3
        // get the filled circle, 4 to 6 stay plain, and step 7 shows the reward label. With
        // shareCount 7 or more, steps 1 to 6 are filled and step 7 gets the star.
        for (int i = 1;i <= maxCount;i++) {

            boolean divider = i != 1;

            // Inflated without a parent, so the layout parameters on the step layout's root are
            // ignored and the container's defaults apply.
            View shareStep = LayoutInflater.from(this).inflate(R.layout.view_whatsapp_share_step,null);
            View dividerView = shareStep.findViewById(R.id.divider);
            ImageView img = shareStep.findViewById(R.id.share_step_img);
            TextView stepText = shareStep.findViewById(R.id.share_step_text);

            if(divider) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }

            stepText.setText(String.format(getString(R.string.label_story_number),i));
            img.setSelected(false);

            if(shareCount >= maxCount && i == maxCount) {

                dividerView.setSelected(true);
                img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_whatsapp_star));
                img.setSelected(true);
                stepText.setTextColor(ContextCompat.getColor(this,R.color.white));
            } else if(i == maxCount) {

                img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_circle_bg));
                img.setSelected(true);
                stepText.setText(getString(R.string.label_story_reward));
                stepText.setTextColor(ContextCompat.getColor(this,R.color.color_yellow_primary));
            } else if(shareCount >= i) {

                dividerView.setSelected(true);
                img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.element_circle_primary));
                stepText.setTextColor(ContextCompat.getColor(this,R.color.white));

            } else {

                dividerView.setSelected(false);
                stepText.setTextColor(ContextCompat.getColor(this,R.color.color_yellow_primary));

            }

            shareStepsContainer.addView(shareStep);

        }

        if(!TextUtils.isEmpty(shareDetails.text)) {
            titleText.setText(shareDetails.text);
        }

        // Downloads the banner without sharing it, so that a later banner tap has a file to send.
        loadShareImage(false);

    }

    /**
     * Finishes without calling super, with the screen sliding out to the right.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * The order matters: views and loader come first, then the handler, then the details request
     * whose reply the handler parses. registerForActivityResult has to be called before the
     * activity is started, and calling it in onCreate meets that rule.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();
        initMessageHandler();
        requestShareDetails();

        pickImageLauncher = registerForActivityResult(new GetContent(), this::onImagePicked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands messageHandler to SocketConnectionManager on every resume, after onCreate has
        // built it.
        SocketConnectionManager.setHandler(messageHandler);
    }

    /**
     * Uploads each picked image in turn on its own thread and reports every outcome as message
     * 2781. The share list is copied from selectedShares when the thread object is created, so
     * later slot changes don't reach a running upload, while the SelectedShare objects themselves
     * are shared with the handler.
     */
    public class UploadThread extends Thread {

        private final ArrayList<SelectedShare> shares = new ArrayList<>(selectedShares.values());

        @Override
        public void run() {
            super.run();

            for(SelectedShare selectedShare : shares) {

                String mimeType = "image/jpeg";
                HttpURLConnection connection = null;

                try {

                    // Each image is sent as a PUT to its signed URL, with a 5-second connect
                    // timeout and an image/jpeg content type.
                    URL url = new URL(selectedShare.signedUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Type",mimeType);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    // The image is decoded and re-encoded as JPEG at quality 90, so the uploaded
                    // bytes differ from the picked file even when that file is already a JPEG.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), selectedShare.shareUri);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] bytes = byteArrayOutputStream.toByteArray();

                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();


                    int serverResponseCode = connection.getResponseCode();

                    // Only status 200 counts as success. Any other code, other 2xx codes included,
                    // marks the share as not uploaded.
                    if(serverResponseCode == 200){
                        InputStream is = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        StringBuilder responseBuilder = new StringBuilder();

                        while((line = rd.readLine()) != null) {
                            responseBuilder.append(line);
                            responseBuilder.append('\r');
                        }

                        rd.close();

                        // uploaded is set before the result is posted, so the 2781 case finds it
                        // when it counts finished shares.
                        selectedShare.uploaded = true;
                        notifyResult(true);
                    } else {
                        selectedShare.uploaded = false;
                        notifyResult(false);
                    }

                    connection.disconnect();

                } catch (IOException ioe) {
                    // An I/O failure is reported the same way as a bad status, and the loop moves
                    // on to the next share.
                    ioe.printStackTrace();
                    selectedShare.uploaded = false;
                    notifyResult(false);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }

        }

        /**
         * The Gson JsonObject prints as JSON text such as {"success":true}, which the 2781 case
         * parses back with org.json.
         */
        public void notifyResult(boolean success) {
            Message message = new Message();
            message.what = 2781;

            JsonObject object = new JsonObject();
            object.addProperty("success",success);
            message.obj = object;

            // Results are posted through the socket's shared handler, not through messageHandler
            // directly.
            SocketConnectionManager.handler.sendMessage(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupts and releases the upload thread if one was started.
        if(uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
    }




}
