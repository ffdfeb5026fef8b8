/*
 * Lets the player choose a profile avatar, either from a grid supplied by the server or from a
 * camera or gallery photo. The avatar list arrives as a JSON string in the launching intent, is
 * parsed into AvatarItem objects, sorted and shown three per row. Tapping a free or owned avatar
 * emits it under "UA", stores it in the session, notifies the profile screen and closes. Photos go
 * from the camera or the picker to UCrop, which makes a square image of at most 600 pixels;
 * onActivityResult then emits an upload request, and the server's reply comes back through
 * messageHandler, which is registered with the socket manager on every resume. A shared one-second
 * debounce on lastClickTime covers both buttons and every grid cell.
 */
package in.ludo.supreme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.yalantis.ucrop.UCrop;

import in.ludo.supreme.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.contract.ActivityResultContracts.TakePicture;
import unnamed.EmitManager;
import unnamed.ConfigUtils;
import unnamed.AvatarItem;
import unnamed.LoaderDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.ImageLoader;
import unnamed.SocketConnectionManager;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.AlertDialogBuilder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ErrorReporter;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;

public class Activity_AvatarSelection extends BaseActivityCompat implements View.OnClickListener {
    public Button cameraButton;
    public Button galleryButton;
    /**
     * Receives socket replies once onResume registers it; it is built in onCreate by initHandler.
     */
    public Handler messageHandler;
    /**
     * File URI of the shared photo file. It is set by takePhoto or onPhotoPicked and reused as the
     * crop output, so a taken photo is cropped in place.
     */
    public Uri photoUri;
    @Nullable
    public RecyclerView recyclerView;
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Filled by loadAvatars and then copied into the adapter.
     */
    public final ArrayList<AvatarItem> avatars = new ArrayList<>();
    @Nullable
    public LoaderDialog loader;
    public ActivityResultLauncher<Uri> takePhotoLauncher;
    public ActivityResultLauncher<String> pickPhotoLauncher;
    public final AppSession settings = AppSession.getInstance();
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted click, shared by the buttons and
     * the grid cells; any click within 1000 ms of it is dropped.
     */
    public long lastClickTime = 0L;

    @Override
    public int getLayoutId() {
        return R.layout.activity_avatar_selection;
    }

    public final void hideLoader() {
        // Does nothing once the dialog has been released; otherwise it hides the dialog with
        // argument 0.
        if (loader == null) return;
        loader.hide(0);
    }

    /**
     * Must run before loadAvatars, which uses the recyclerView set here.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        ImageView backButton = findViewById(R.id.backOne);
        // The back arrow records the click and leaves through closeScreen, without the click
        // debounce.
        backButton.setOnClickListener(view -> {
            ClickTracker.track();
            closeScreen();
        });
        TextView titleView = findViewById(R.id.headingText);
        titleView.setText(getString(R.string.avatar));
        cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.galleryButton);
        galleryButton.setOnClickListener(this);
    }

    // Scales a size given for a 1280px tall design to the screen height.
    public final int scaleHeight(int baseHeight) {
        // Integer math truncates: on a 1920px tall screen, scaleHeight(10) is 1920*10/1280 = 15.
        return (settings.screenHeight * baseHeight) / 1280;
    }

    // Scales a size given for a 720px wide design to the screen width.
    public final int scaleWidth(int baseWidth) {
        // Example: a screen width of 1080 gives scaleWidth(24) = 1080*24/720 = 36 and
        // scaleWidth(30) = 45.
        return (settings.screenWidth * baseWidth) / 720;
    }

    /**
     * Result of the gallery picker; a null uri means the user backed out. The picked image is
     * cropped into the app's own photo file, so photoUri is reset here before startCrop.
     */
    public final void onPhotoPicked(Uri uri) {
        try {
            if (uri != null) {
                File shareDir = new File(getFilesDir(), "app-share");
                // Creates the folder on first use. A failed mkdirs is turned into an IOException,
                // which is logged, and no crop starts.
                if (!shareDir.exists() && !shareDir.mkdirs())
                    throw new IOException("Failed to create share directory");
                photoUri = Uri.fromFile(new File(shareDir, "ludo_photo.jpg"));
                startCrop(uri, photoUri);
            } else {
                ErrorReporter.log("Pick Photo Failure, Action Cancelled");
            }
        } catch (IOException exception) {
            ErrorReporter.logException(exception);
        }
    }

    /**
     * Result of the camera: success is true when the camera app wrote to the file passed in
     * takePhoto. That same file is both the crop source and the crop destination.
     */
    public final void onPhotoTaken(boolean success) {
        if (success && photoUri != null) {
            startCrop(photoUri, photoUri);
        } else {
            ErrorReporter.log("Take Photo Failure, Action Cancelled");
        }
    }

    public final void initHandler() {
        // Every branch returns false, so the Handler's own handleMessage still runs after this
        // callback.
        messageHandler = new Handler(message -> {
            // Code 70 carries JSON whose message field is shown in the loader; a body that does
            // not parse is logged and nothing is shown.
            if (message.what == 70) {
                JSONObject response;
                try {
                    response = new JSONObject(message.obj.toString());
                } catch (JSONException exception) {
                    ErrorReporter.logException(exception);
                    return false;
                }
                showLoader(response.optString("message"));
                return false;
            }
            // Code 71 only hides the loader.
            if (message.what == 71) {
                hideLoader();
                return false;
            }
            // Code 1063 is relayed to the profile screen's handler, if one exists, as a fresh
            // message with the same code and no payload.
            if (message.what == 1063) {
                if (BaseProfileActivity.profileHandler != null) {
                    Message handlerMessage = new Message();
                    handlerMessage.what = 1063;
                    BaseProfileActivity.profileHandler.sendMessage(handlerMessage);
                }
                return false;
            }
            // Any other message is forwarded to the game screen while it is active.
            if (PlayingScreen.sharedHandler != null) {
                Message handlerMessage = new Message();
                handlerMessage.copyFrom(message);
                PlayingScreen.sharedHandler.sendMessage(handlerMessage);
                return false;
            }
            // Code 2781 answers the UPLOAD_IMAGE emit; the loader shown in onActivityResult is
            // hidden first, whatever the outcome.
            if (message.what == 2781) {
                hideLoader();
                try {
                    JSONObject response = new JSONObject(message.obj.toString());
                    if (response.getBoolean("isUploaded")) {
                        // The resolved image URL becomes the local profile picture and is sent to
                        // the server under "UA"; then the profile screen gets code 1010 and this
                        // screen closes.
                        String url = ConfigUtils.resolveImageUrl(response.optString("imageV1"), response.optString("image"));
                        settings.setProfilePicture(url);
                        JSONObject payload = new JSONObject();
                        payload.put("AvatarImage", url);
                        EmitManager.emit(payload, "UA");
                        if (BaseProfileActivity.profileHandler != null) {
                            Message replyMessage = new Message();
                            replyMessage.what = 1010;
                            BaseProfileActivity.profileHandler.sendMessage(replyMessage);
                        }
                        closeScreen();
                    } else if (response.has("externalMessage")) {
                        Toast.makeText(getApplicationContext(), response.getString("externalMessage"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception exception) {
                    ErrorReporter.logException(exception);
                }
            }
            return false;
        });
    }

    /**
     * The camera app gets a FileProvider content URI for the file, while photoUri keeps the plain
     * file URI that onPhotoTaken and UCrop use afterwards; both point to the same ludo_photo.jpg.
     */
    public final void takePhoto() {
        try {
            File shareDir = new File(getFilesDir(), "app-share");
            if (!shareDir.exists() && !shareDir.mkdirs())
                throw new IOException("Failed to create share directory");
            File photoFile = new File(shareDir, "ludo_photo.jpg");
            photoUri = Uri.fromFile(photoFile);
            Uri uri = FileProvider.getUriForFile(this, "in.crush.choco.provider", photoFile);
            takePhotoLauncher.launch(uri);
        } catch (IOException exception) {
            ErrorReporter.logException(exception);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(), "No App found to perform action.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When storage access is already present, the system picker opens for any image type.
     * Otherwise Dexter asks for READ_EXTERNAL_STORAGE, and once it is granted this method runs
     * again and checks access before launching.
     */
    public final void pickPhoto() {
        if (ConfigUtils.hasStorageAccess(this)) {
            try {
                pickPhotoLauncher.launch("image/*");
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }
        } else {
            Dexter.withContext(this)
                    .withPermission("android.permission.READ_EXTERNAL_STORAGE")
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            if (response.isPermanentlyDenied()) {
                                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(Activity_AvatarSelection.this, 3);
                                dialogBuilder.setTitle(Activity_AvatarSelection.this.getString(R.string.permissionRequired));
                                dialogBuilder.setMessage(Activity_AvatarSelection.this.getString(R.string.settingsMessage));
                                dialogBuilder.setPositiveButton(Activity_AvatarSelection.this.getString(R.string.settings), dialog -> {
                                    ConfigUtils.openAppSettings(Activity_AvatarSelection.this);
                                    dialog.dismiss();
                                });
                                dialogBuilder.setNegativeButton(Activity_AvatarSelection.this.getString(R.string.cancel), dialog -> {
                                    dialog.dismiss();
                                });
                                dialogBuilder.show();
                            }
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            pickPhoto();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(Activity_AvatarSelection.this, 3);
                            dialogBuilder.setTitle(Activity_AvatarSelection.this.getString(R.string.permissionRequired));
                            dialogBuilder.setMessage(Activity_AvatarSelection.this.getString(R.string.permissionMessage2));
                            dialogBuilder.setPositiveButton(Activity_AvatarSelection.this.getString(R.string.allow), dialog -> {
                                token.continuePermissionRequest();
                                dialog.dismiss();
                            });
                            dialogBuilder.setNegativeButton(Activity_AvatarSelection.this.getString(R.string.cancel), dialog -> {
                                token.cancelPermissionRequest();
                                dialog.dismiss();
                            });
                            dialogBuilder.show();
                        }
                    }).onSameThread().check();
        }
    }

    /**
     * Reads data.allAvatarData.newArray2 from the intent JSON. If any level is missing, a toast
     * says the avatars could not be fetched and the grid stays empty. Entries that are not objects
     * are skipped.
     */
    public final void loadAvatars(String json) {
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            JSONArray avatarsArray = null;
            if (data != null) data = data.optJSONObject("allAvatarData");
            if (data != null) avatarsArray = data.optJSONArray("newArray2");
            if (avatarsArray != null) {
                for (int i = 0; i != avatarsArray.length(); ++i) {
                    JSONObject avatar = avatarsArray.optJSONObject(i);
                    if (avatar != null) {
                        AvatarItem item = new AvatarItem();
                        item.setAvatarId(avatar.optString("_id"));
                        // Missing fields fall back to the opt defaults: an absent price becomes 0,
                        // which the click rule treats as free, and an absent IsPurchase becomes 0,
                        // meaning not bought.
                        item.setAvatarPath(ConfigUtils.resolveImageUrl(avatar.optString("AvatarImageV1"), avatar.optString("AvatarImage")));
                        item.setAvatarPrice(avatar.optLong("AvatarPrice"));
                        item.setIsPurchased(avatar.optInt("IsPurchase"));
                        item.setIsPurchased(avatar.optInt("IsPurchase"));
                        // The selected look depends only on whether the ispro key is present,
                        // whatever its value.
                        item.setSelected(avatar.has("ispro"));
                        avatars.add(item);
                    }
                }
                // Sorted by AvatarItem's own ordering before display.
                Collections.sort(avatars);
                AvatarAdapter adapter = new AvatarAdapter(avatars);
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(this, getString(R.string.cannotFetchAvatarMessage), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException exception) {
            ErrorReporter.logException(exception);
        }
    }

    /**
     * Holds its own copy of the list it is given, so later changes to avatars are not shown until
     * a new adapter is set.
     */
    public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {
        public final ArrayList<AvatarItem> items = new ArrayList<>();

        public AvatarAdapter(ArrayList<AvatarItem> items) {
            this.items.addAll(items);
        }

        @NonNull
        @Override
        public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
            return new AvatarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder viewHolder, int position) {
            AvatarItem item = items.get(position);
            String avatarUrl = item.getAvatarPath();
            if (item.isSelected()) {
                viewHolder.unselectedOverlay.setVisibility(View.INVISIBLE);
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unselectedOverlay.setVisibility(View.VISIBLE);
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }

            // An IsPurchase value of 1 shows the purchased label and hides the coin; any other
            // value shows the formatted price with the coin.
            if (item.getIsPurchased() == 1) {
                viewHolder.priceText.setText(R.string.purchased);
                viewHolder.coinIcon.setVisibility(View.GONE);
            } else {
                viewHolder.priceText.setText(settings.formatAmount(item.getAvatarPrice()));
                viewHolder.coinIcon.setVisibility(View.VISIBLE);
            }
            // The spinner is made visible before each load and handed to ImageLoader together with
            // the target view.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            imageLoader.load(Activity_AvatarSelection.this, avatarUrl, viewHolder.avatarImage, viewHolder.progressBar);
            viewHolder.clickArea.setOnClickListener(view -> {
                // Uses the same lastClickTime as onClick, so a tap within 1000 ms of any earlier
                // accepted tap is ignored. Here the debounce runs before ClickTracker.track, and
                // the time is recorded even when the avatar turns out to be locked.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                ClickTracker.track();
                JSONObject json = new JSONObject();
                // Only free or already purchased avatars can be applied.
                if (item.getAvatarPrice() != 0 && item.getIsPurchased() != 1)
                    return;
                try {
                    // A failure in put is only logged; the emit below still goes out.
                    json.put("AvatarImage", item.getAvatarPath());
                } catch (JSONException exception) {
                    ErrorReporter.logException(exception);
                }
                // Applies the avatar without any upload: it is sent to the server under "UA",
                // stored in the local session, and code 10590 goes to the profile screen before
                // the screen slides out.
                EmitManager.emit(json, "UA");
                settings.setProfilePicture(item.getAvatarPath());
                if (BaseProfileActivity.profileHandler != null) {
                    Message message = new Message();
                    message.what = 10590;
                    BaseProfileActivity.profileHandler.sendMessage(message);
                }
                finish();
                Activity_AvatarSelection.this.overridePendingTransition(0, android.R.anim.slide_out_right);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Sizes text and padding for the screen once, when the holder is created, using the outer
         * activity's scaleWidth and scaleHeight.
         */
        public class AvatarViewHolder extends RecyclerView.ViewHolder {
            public Button actionButton;
            public ImageView avatarImage;
            public ImageView coinIcon;
            @NonNull
            public FrameLayout clickArea;
            @NonNull
            public FrameLayout container;
            @NonNull
            public ProgressBar progressBar;
            @NonNull
            public TextView priceText;
            @NonNull
            public ImageView selectedIcon;
            @NonNull
            public LinearLayout unselectedOverlay;

            public AvatarViewHolder(@NonNull View itemView) {
                super(itemView);
                actionButton = itemView.findViewById(R.id.action);
                // 24 units on a 720px-wide design.
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Activity_AvatarSelection.this.scaleWidth(24));
                actionButton.setTypeface(settings.typeface);
                avatarImage = itemView.findViewById(R.id.avatar);
                progressBar = itemView.findViewById(R.id.avatarProgress);
                priceText = itemView.findViewById(R.id.price);
                selectedIcon = itemView.findViewById(R.id.selectedIcon);
                coinIcon = itemView.findViewById(R.id.coin);
                unselectedOverlay = itemView.findViewById(R.id.unselectedOverlay);
                clickArea = itemView.findViewById(R.id.clickArea);
                container = itemView.findViewById(R.id.container);
                container.setPadding(Activity_AvatarSelection.this.scaleWidth(30), Activity_AvatarSelection.this.scaleHeight(10),
                        Activity_AvatarSelection.this.scaleWidth(30), Activity_AvatarSelection.this.scaleHeight(10));
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Activity_AvatarSelection.this.scaleWidth(20));
                priceText.setTypeface(settings.typeface);
            }
        }
    }

    public final void showLoader(String message) {
        // Does nothing once onDestroy has released the dialog.
        if (loader == null) return;
        loader.show(message);
    }

    /**
     * Starts UCrop with a 1:1 aspect ratio and output capped at 600 by 600; the result returns
     * through onActivityResult under UCrop.REQUEST_CROP. A null input or output shows a generic
     * error toast instead, and any exception is logged.
     */
    public final void startCrop(@Nullable Uri inputUri, Uri outputUri) {
        try {
            if (inputUri != null && outputUri != null) {
                UCrop.of(inputUri, outputUri)
                        .withAspectRatio(1.0f, 1.0f)
                        .withMaxResultSize(600, 600)
                        .start(this);
            } else {
                Toast.makeText(Activity_AvatarSelection.this, getResources().getString(R.string.wentWrong), Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri == null || resultUri.getPath() == null) return;
            logMessage("UCrop Result Uri" + resultUri.getPath());
            try {
                JSONObject payload = new JSONObject();
                payload.put("filePath", resultUri.getPath());
                // The upload name is made unique with the current time in milliseconds; for
                // example, 12345 gives /upload/avatar-12345.jpg before resolveImageUrl.
                payload.put("url", ConfigUtils.resolveImageUrl("/upload/avatar-" + System.currentTimeMillis() + ".jpg"));
                // The loader stays up until the 2781 reply reaches messageHandler.
                showLoader(getString(R.string.uplaodingImage));
                EmitManager.emit(payload, "UPLOAD_IMAGE");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Unlike in the grid cells, every click is tracked here, including clicks the debounce
        // then drops.
        ClickTracker.track();
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (view == cameraButton) {
            takePhoto();
        } else if (view == galleryButton) {
            pickPhoto();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new LoaderDialog(this);
        initViews();
        initHandler();
        loadAvatars(getIntent().getStringExtra("data"));
        takePhotoLauncher = registerForActivityResult(new TakePicture(), this::onPhotoTaken);
        pickPhotoLauncher = registerForActivityResult(new GetContent(), this::onPhotoPicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog and clears the field, so later loader calls become no-ops.
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this screen's handler with the socket manager each time the screen comes to
        // the front, so server replies such as the upload result reach the callback built in
        // initHandler.
        SocketConnectionManager.setHandler(messageHandler);
    }
}
