/*
 * Runs the identity-verification screen. It asks the server for a form definition and shows one
 * radio button per document option. When an option is picked, it inflates that option's text,
 * dropdown, date and image fields into a container, each tagged with its field key. Image fields
 * go through a camera or gallery pick and a UCrop crop, and are tracked as UploadItem entries
 * keyed by field. On submit the inputs are validated; if images are needed, signed URLs are
 * requested, UploadThread PUTs each JPEG, and each result comes back through messageHandler, which
 * emits the final request once every item is uploaded. Server replies handled here arrive as
 * Messages on messageHandler, which onResume hands to SocketConnectionManager.
 */
package in.ludo.supreme;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.yalantis.ucrop.UCrop;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.KycDialogBuilder;
import unnamed.AppLogger;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;
import unnamed.EmitManager;
import unnamed.ImageSourceDialog;
import unnamed.ConfigUtils;
import unnamed.Clock;
import unnamed.AccountStatusResponse;
import unnamed.SignedUrlResponse;
import unnamed.LoaderDialog;
import unnamed.DrawableHelper;
import unnamed.AppConfig;
import unnamed.FormField;
import unnamed.DocumentOption;
import unnamed.UploadItem;
import unnamed.SocketConnectionManager;
import unnamed.LanguageUtils;
import unnamed.KycForm;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.AlertDialogBuilder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ErrorReporter;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;

@Instrumented
public class KYCActivity extends BaseActivityCompat {

    /**
     * Collected answers keyed by field key. Dropdown picks land here at once, text and date values
     * at submit time, and server file names after uploads succeed; the whole object is the payload
     * of the final request.
     */
    public JSONObject formData = new JSONObject();

    public TextView submitButton;
    public TextView titleView;
    public PreferenceManagerApp prefManager;

    /**
     * Doc type of the chosen option. buildFormFields and submitForm both look up the matching
     * DocumentOption by this value; resetFormState sets it to 0 just before the caller assigns the
     * new type.
     */
    public int documentType;
    /**
     * Options from the form reply, in the same order as their radio buttons were added.
     */
    public ArrayList<DocumentOption> documentOptions = new ArrayList<>();

    public LinearLayout fieldsContainer;
    public ActivityResultLauncher<Uri> cameraLauncher;
    public ActivityResultLauncher<String> galleryLauncher;
    /**
     * Key of the image field whose picker was opened last. onActivityResult attaches the cropped
     * image to the UploadItem with this key and updates the label tagged with it.
     */
    public String currentFieldKey = "";
    /**
     * Set when the final request is emitted, so a later upload-success message cannot emit it
     * again; cleared when the account-status reply arrives, which allows a retry.
     */
    public boolean requestSent = false;

    /**
     * Upload cap in megabytes for image fields. buildFormFields overwrites it for each image
     * field, so the value read last is the one the crop-size check in onActivityResult uses; with
     * 0, any cropped file of 1 MB or more is rejected there.
     */
    public int imageSizeLimit = 0;
    /**
     * One entry per image field key, created on the first successful crop. It holds the crop Uri,
     * and after the signed-URL reply also the JPEG bytes, the server file name and the signed URL.
     */
    public ArrayList<UploadItem> imageUploads;
    public Handler messageHandler;
    public LoaderDialog loader;

    /**
     * Non-null while uploads run. The signed-URL branch starts a thread only when this is null,
     * and cancelUploadThread interrupts and clears it.
     */
    public UploadThread uploadThread;
    public Uri cameraImageUri;
    public ImageSourceDialog imageSourceDialog;

    /**
     * GetContent callback. A null Uri means the user backed out. Otherwise the image is cropped
     * into a new file in the app's private files dir, named attachment_ plus a random number from
     * 0 to 998.
     */
    public final void onGalleryImagePicked(Uri uri) {
        if (uri != null) {
            String random = "attachment_" + new Random().nextInt(999) + ".jpg";
            Uri destination = Uri.fromFile(new File(getFilesDir(), random));
            startCrop(uri, destination);
        } else {
            Toast.makeText(this, getString(R.string.image_action_cancelled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * TakePicture callback. The flag is false when the camera app was cancelled or failed. On
     * success the photo is already in the file behind cameraImageUri, which launchCamera prepared.
     */
    public final void onCameraResult(boolean success) {
        if (success && cameraImageUri != null) {
            startCrop(cameraImageUri, cameraImageUri);
        } else {
            ErrorReporter.log("Take Photo Failure, Action Cancelled");
        }
    }

    /**
     * Opens the UCrop activity; its result returns through onActivityResult with
     * UCrop.REQUEST_CROP. Null Uris get a retry toast, and launch errors are reported instead of
     * being thrown.
     */
    public final void startCrop(Uri source, Uri destination) {
        try {
            if (source == null || destination == null) {
                Toast.makeText(this, R.string.please_try_again_later, Toast.LENGTH_LONG).show();
                return;
            }
            UCrop.of(source, destination).start(this);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * The Handler is built in onCreate without an explicit Looper, so it runs on the main thread
     * and every branch may touch views. UploadThread relies on this: it posts results here instead
     * of touching the UI itself.
     */
    public final void setupMessageHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                // Request to show the loader; the payload is JSON whose "message" text becomes the
                // loader caption.
                if (message.what == 70) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        showLoader(jsonObject.optString("message"));
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                } else if (message.what == 71) {
                    hideLoader(0);
                } else if (message.what == 2786) {
                    // Form-definition reply. The loader from onCreate is hidden first, whatever
                    // the outcome.
                    hideLoader(0);

                    try {
                        String json = message.obj.toString();
                        KycForm response = AppConfig.gsonInstance.fromJson(json, KycForm.class);

                        // Only a successful reply with a non-null option list builds the chooser.
                        // A null list, a server error or an unparsable payload each show a toast
                        // and leave the screen, because nothing can be filled in.
                        if (response != null && response.isSuccess()) {
                            documentOptions = response.getKycFormFields();
                            if (documentOptions == null) {
                                ErrorReporter.logException(new Exception("ResponseKycForm: null form fields"));
                                Toast.makeText(KYCActivity.this, "KycForm null form fields", Toast.LENGTH_LONG).show();
                                onBackPressed();
                                return false;
                            }
                            addDocumentRadioButtons();
                        } else if (response != null && response.getError() != null) {
                            Toast.makeText(KYCActivity.this, response.getError(), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        } else {
                            ErrorReporter.log("KYC Form response null");
                            Toast.makeText(KYCActivity.this, "KYC Form response null", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                        Toast.makeText(KYCActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                } else if (message.what == 2754) {
                    hideLoader(0);

                    try {
                        String json = message.obj.toString();
                        SignedUrlResponse response = AppConfig.gsonInstance.fromJson(json, SignedUrlResponse.class);

                        if (response != null && response.isSuccess()) {

                            // The positional pairing below needs exactly one signed URL per upload
                            // item. Any mismatch stops before an image is read: for example, two
                            // items and two URLs go on, while two items and one URL end here.
                            if (response.data == null || imageUploads == null || imageUploads.size() != response.data.signedUrls.size()) {
                                ErrorReporter.logException(new Exception("KYC Signed Url Exception"));
                                Toast.makeText(KYCActivity.this, "KYC Signed Url Exception", Toast.LENGTH_LONG).show();
                                return false;
                            }

                            int index = 0;
                            for (UploadItem uploadItem : imageUploads) {

                                // Each cropped image is decoded and re-encoded as JPEG at quality
                                // 90 into memory, so the upload thread only has to write bytes.
                                Bitmap bm = MediaStore.Images.Media.getBitmap(
                                        getContentResolver(), uploadItem.documentPathUri);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                uploadItem.data = baos.toByteArray();

                                // Position i in filenames and signedUrls belongs to the i-th item
                                // in imageUploads order.
                                uploadItem.fileName = response.data.filenames.get(index);
                                uploadItem.singedUrl = response.data.signedUrls.get(index);
                                // Cleared so the completion check in the upload-result branch
                                // waits for this round of uploads.
                                uploadItem.isDocumentUploaded = false;
                                index++;
                            }

                            // Prevents a second thread from starting while an earlier one is still
                            // referenced.
                            if (uploadThread == null) {
                                showLoader(getString(R.string.uploading_file_to_server));
                                uploadThread = new UploadThread();
                                uploadThread.start();
                            }

                        } else if (response != null && response.getError() != null) {
                            Toast.makeText(KYCActivity.this, response.getError(), Toast.LENGTH_LONG).show();
                        } else {
                            ErrorReporter.log("KYC Signed Url response null");
                            Toast.makeText(KYCActivity.this, "KYC Signed Url response null", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                        Toast.makeText(KYCActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }

                } else if (message.what == 2755) {
                    // Per-item upload result posted by sendUploadResultMessage. One message
                    // arrives for each item whose PUT returns or throws an IOException.
                    try {
                        JSONObject object = new JSONObject(message.obj.toString());
                        boolean allRequired = object.getBoolean("success");
                        // On success all items are rescanned. Each uploaded item's server file
                        // name is written to formData under its field key, and any item not yet
                        // done keeps isAllUploaded false. With two items, the first message sees
                        // one done and waits; the second sees both done and emits.
                        if (allRequired) {
                            boolean isAllUploaded = true;
                            for (UploadItem uploadItem : imageUploads) {
                                if (uploadItem.isDocumentUploaded) {
                                    formData.put(uploadItem.key, uploadItem.fileName);
                                } else {
                                    isAllUploaded = false;
                                }
                            }
                            if (isAllUploaded && !requestSent) {
                                hideLoader(0);
                                // The reference is dropped so that a later submit can start a
                                // fresh thread.
                                cancelUploadThread();
                                requestSent = true;
                                showLoader(getString(R.string.please_wait_));
                                // The final request carries every field value plus the uploaded
                                // file names; its reply is handled in the account-status branch.
                                EmitManager.emit(formData, "KYC_REQUEST");
                            }
                        } else {
                            // A failed item hides the loader, interrupts and clears the thread
                            // reference, and asks the user to retry. formData keeps whatever names
                            // were already written.
                            hideLoader(0);
                            cancelUploadThread();
                            ErrorReporter.log(getString(R.string.upload_failure_please_try_again_later_));
                            Toast.makeText(KYCActivity.this, getString(R.string.upload_failure_please_try_again_later_), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        hideLoader(0);
                        cancelUploadThread();
                        e.printStackTrace();
                    }
                } else if (message.what == 2756) {

                    // Account-status reply to the final request.
                    hideLoader(0);

                    try {
                        // Cleared first, so the user can submit again whatever this reply says.
                        requestSent = false;
                        String json = message.obj.toString();
                        AccountStatusResponse response = AppConfig.gsonInstance.fromJson(json, AccountStatusResponse.class);
                        // A null parse result throws here and falls into the catch below, which
                        // shows the generic error toast.
                        if (response.isSuccess()) {

                            // Updates the cached KYC status in the app-wide user data, if that
                            // data is loaded.
                            if (prefManager.userData != null &&
                                    prefManager.userData.getUserDetail() != null)
                                prefManager.userData.getUserDetail().setKycStatus(response.getKycStatus());

                            // Three success outcomes. A bank-delink notice gives a type 1 dialog
                            // that offers to link a bank account. A non-empty external message
                            // gives a type 2 dialog that leads home. Otherwise a plain success
                            // alert leads to the profile.
                            if (response.getBankAccountDelinkedHtml() != null) {

                                // The cached bank details are cleared to match the server's notice
                                // that the account was delinked.
                                if (prefManager.userData != null &&
                                        prefManager.userData.getUserDetail() != null)
                                    prefManager.userData.getUserDetail().setBankDetails(null);

                                int type = 1;
                                String title = response.getBankAccountDelinkedHtml().header;
                                String message1 = response.getBankAccountDelinkedHtml().message;
                                Drawable drawable = DrawableHelper.get(KYCActivity.this, R.drawable.ic_failed_le);
                                String positive = getString(in.ludo.supreme.R.string.link_bank_account);
                                String negative = getString(R.string.cancel);
                                showKycDialog(type, title, message1, drawable, positive, negative);

                            } else if (response.getExternalMessageHtml() != null &&
                                    !response.getExternalMessageHtml().isEmpty()) {

                                int type = 2;
                                String title = "";
                                String message1 = response.getExternalMessageHtml();
                                Drawable drawable = DrawableHelper.get(KYCActivity.this, R.drawable.ic_success);
                                String positive = getString(R.string.okay);
                                String negative = "";
                                showKycDialog(type, title, message1, drawable, positive, negative);

                            } else {

                                // Plain success alert. Its only button opens ProfileActivity and
                                // passes true to launchActivity.
                                new AlertDialogBuilder(KYCActivity.this, 2)
                                        .setTitle(getString(R.string.account_s))
                                        .setMessage(getString(R.string.kyc_successfully_verified))
                                        .setPositiveButton(getString(R.string.more), view -> {
                                            view.dismiss();
                                            Intent intent1 = new Intent(KYCActivity.this, ProfileActivity.class);
                                            // CLEAR_TOP brings an existing ProfileActivity in the
                                            // task forward and removes the activities above it,
                                            // instead of stacking a new copy.
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            launchActivity(intent1, true);
                                        }).show();
                            }

                        } else {
                            // Server-side failure: the error text is shown, and the user stays on
                            // the form to correct and resubmit.
                            new AlertDialogBuilder(KYCActivity.this, 1)
                                    .setTitle(getString(R.string.action_s))
                                    .setMessage(response.getError())
                                    .setPositiveButton(getString(R.string.more), Dialog::dismiss)
                                    .show();
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                        Toast.makeText(KYCActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * The type picks the button actions. On the positive button, 1 opens AddBankAccountActivity, 2
     * goes home, and 3 (the under-18 notice) only dismisses. The negative button dismisses and,
     * for types 1 and 2, also leaves this screen. Callers pass empty negative text for types 2 and
     * 3.
     */
    public void showKycDialog(int type, String title, String message, Drawable icon, String positive, String negative) {
        KycDialogBuilder builder = new KycDialogBuilder(this);
        builder.setType(type);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positive, DrawableHelper.get(this, R.drawable.chip_solid_lime_stroke_grey), alertDialog -> {

            if (type == 1) {
                Intent intent = new Intent(KYCActivity.this, AddBankAccountActivity.class);
                launchActivity(intent, true);
            } else if (type == 2) {
                AppSession.getInstance().navigator.openHome();
            }
            alertDialog.dismiss();
        });

        builder.setNegativeButton(negative, DrawableHelper.get(KYCActivity.this, R.drawable.dialog_button_lime), alertDialog -> {
            alertDialog.dismiss();
            if (type == 1 || type == 2) {
                KYCActivity.this.onBackPressed();
            }
        });

        builder.show();
    }

    /**
     * Ids follow list position, so the first option gets 0, the second 1, and so on.
     */
    public final void addDocumentRadioButtons() {

        int id = 0;
        for (DocumentOption option : documentOptions) {
            addDocumentRadioButton(option.getDocName(), id);
            id += 1;
        }
    }

    /**
     * Each option is shown as a RadioButton labelled with its doc name. The check listener in
     * onCreate finds the option by the button's text, so names must differ between options.
     */
    public final void addDocumentRadioButton(String name, int id) {

        View view = LayoutInflater.from(this).inflate(R.layout.radiobutton_document, null);
        RadioButton radioButton = view.findViewById(R.id.rbDocument);
        radioButton.setText(name);
        view.setId(id);
        docTypeGroup.addView(radioButton);
    }

    /**
     * Chooser of document options; it is shown and hidden together with expandView.
     */
    public RadioGroup docTypeGroup;
    public View expandView;

    /**
     * Rebuilds the field container for the current documentType, in a fixed order: text fields,
     * dropdowns, dates, then images. Each row is tagged with its field key so submitForm and
     * onActivityResult can find it with findViewWithTag.
     */
    public final void buildFormFields() {

        // Clearing first means switching options never leaves fields of the old option behind.
        if (fieldsContainer.getChildCount() > 0) {
            fieldsContainer.removeAllViews();
        }

        DocumentOption documentOption = null;
        for (DocumentOption option : documentOptions) {
            if (option.getDocType() == documentType) {
                documentOption = option;
                break;
            }
        }
        // An unknown doc type leaves the screen, since there is no field list to build.
        if (documentOption == null) {
            ErrorReporter.logException(new Exception("Selected Document option error"));
            onBackPressed();
            return;
        }

        if (documentOption.getTextFields() != null && !documentOption.getTextFields().isEmpty()) {
            int i = 0;
            for (String key : documentOption.getTextFields().keySet()) {
                // The last text field gets the Done key and the others Next; the key-set order
                // decides which one is last. With three text fields, indices 0 and 1 get Next and
                // index 2 gets Done.
                int imeOption = i == documentOption.getTextFields().size() - 1 ?
                        EditorInfo.IME_ACTION_DONE :
                        EditorInfo.IME_ACTION_NEXT;
                FormField field = documentOption.getTextFields().get(key);
                addTextField(key, field.getHint(), field.getType(), imeOption, field.getRegex(), field.getCharacterLimit());
                i++;
            }
        }

        if (documentOption.hasDropDownFields()) {
            for (String key : documentOption.getDropdownFields().keySet()) {
                FormField field = documentOption.getDropdownFields().get(key);
                addDropdownField(key, field.getDropdownOptions());
            }
        }

        if (documentOption.hasDateFields()) {

            for (String key : documentOption.getDateFields().keySet()) {
                FormField field = documentOption.getDateFields().get(key);
                addDateField(key, field.getHint());
            }
        }

        if (documentOption.hasImageFields()) {

            for (String key : documentOption.getImageFields().keySet()) {
                FormField field = documentOption.getImageFields().get(key);
                // Read before addImageField, which shows this limit in the row's helper text.
                imageSizeLimit = field.getUploadLimit();
                addImageField(key, field.getHint());
            }

        }
    }

    /**
     * The type picks the layout: numeric, text and alphanumeric each have their own two-row
     * layout, and any other value keeps the one-row default.
     */
    public final void addTextField(String fieldKey, String hint, String type, int imeOption, String regex, int maxLength) {

        int layoutId = R.layout.edittext_one_row;
        switch (type) {
            case "numeric":
                layoutId = R.layout.edittext_two_row_number;
                break;
            case "text":
                layoutId = R.layout.edittext_two_row_text;
                break;
            case "alphanumeric":
                layoutId = R.layout.edittext_two_row;
                break;
            default:
                break;
        }

        View text = LayoutInflater.from(this).inflate(layoutId, null);
        TextInputLayout layout = text.findViewById(R.id.containerEditText);
        TextInputEditText editText = text.findViewById(R.id.editText);

        editText.setImeOptions(imeOption);

        // A maxLength of 0 or less means no length cap.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        layout.setHint(hint);

        if (regex != null && !regex.isEmpty()) {

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Auto-advance: once the text matches the regex and reaches exactly maxLength,
                    // focus moves to the next TextInputEditText below. A 10-character field that
                    // gets a valid 10th character jumps ahead; with maxLength 0 the length test
                    // never holds, so there is no jump.
                    if (editable.toString().matches(regex) &&
                            editable.toString().length() == maxLength) {
                        try {
                            View next = editText.focusSearch(View.FOCUS_DOWN);
                            if (next instanceof TextInputEditText) {
                                next.requestFocus();
                            }
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                }
            });
        }
        // The tag goes on the inflated root. submitForm casts findViewWithTag's result to
        // TextInputLayout, so each of these layouts must have a TextInputLayout as its root.
        text.setTag(fieldKey);
        fieldsContainer.addView(text);
    }

    public final void addDropdownField(String fieldKey, ArrayList<String> items) {

        View dropDown = LayoutInflater.from(this).inflate(R.layout.spinner_one_row, null);
        ImageView statesImage = dropDown.findViewById(R.id.ivStates);
        // Only keys containing "state" show the states icon.
        if (fieldKey.contains("state")) {
            statesImage.setVisibility(View.VISIBLE);
        } else {
            statesImage.setVisibility(View.GONE);
        }
        Spinner appCompatSpinner = dropDown.findViewById(R.id.spinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.layout_simple_spinner_white_24sp);
        arrayAdapter.addAll(items);
        appCompatSpinner.setAdapter(arrayAdapter);
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The selection goes straight into formData. A Spinner also reports its initial
                // selection after layout, so the first item is normally recorded without a tap,
                // which is how required dropdowns pass submitForm's presence check.
                String item = adapterView.getAdapter().getItem(i).toString();
                AppLogger.log("KYCActivity", "onItemSelected tag: " + fieldKey + " item: " + item);
                recordFieldValue(fieldKey, item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dropDown.setTag(fieldKey);
        fieldsContainer.addView(dropDown);
    }

    /**
     * A tap on the row remembers this field's key and opens the camera/gallery chooser; the crop
     * result later attaches to that key.
     */
    public final void addImageField(String fieldKey, String hint) {

        View imageSelect = LayoutInflater.from(this).inflate(R.layout.image_select_one_row, null);
        TextView takePhotoText = imageSelect.findViewById(R.id.tvTakePhoto);
        TextView fileSelectedText = imageSelect.findViewById(R.id.tvImageSizeNote);

        takePhotoText.setText(hint);

        // The helper note appears only when a positive limit was read in buildFormFields.
        if (imageSizeLimit > 0) {
            String helperText = String.format(getString(R.string.allowed_upto_d_mb), imageSizeLimit);
            fileSelectedText.setText("* " + helperText);
            fileSelectedText.setVisibility(View.VISIBLE);
        }

        RelativeLayout containerTakePhoto = imageSelect.findViewById(R.id.containerImageSelect);

        containerTakePhoto.setOnClickListener(view -> {
            currentFieldKey = fieldKey;
            showImageSourceDialog();
        });

        // The tag is set on the title TextView, so onActivityResult can write the attached-file
        // label into it.
        takePhotoText.setTag(fieldKey);
        fieldsContainer.addView(imageSelect);
    }

    /**
     * Date row that starts with the text "DD/MM/YYYY", which submitForm treats as empty. The
     * Calendar belongs to this field, starts at Clock.now() and keeps the last pick, so reopening
     * the picker starts at the chosen date.
     */
    public final void addDateField(String fieldKey, String hint) {

        View dateField = LayoutInflater.from(this).inflate(R.layout.edittext_one_row_date, null);
        TextInputLayout layout = dateField.findViewById(R.id.containerDateEditText);
        TextInputEditText editText = dateField.findViewById(R.id.dateEditText);

        layout.setHint(hint);
        editText.setText("DD/MM/YYYY");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Clock.now());

        // DatePicker months are 0-based like Calendar.MONTH, so they are stored without
        // adjustment; the text is written as dd/MM/yyyy in Locale.US.
        DatePickerDialog.OnDateSetListener datePickerListener = (view, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            String selectedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
            editText.setText(selectedDate);

            // Birth-date keys are age-checked as soon as a date is picked, not only at submit.
            if (fieldKey.contains("dob")) {
                checkAgeUnder18(editText.getText().toString());
            }
        };

        editText.setOnClickListener(view -> {

            // The soft keyboard is hidden so it does not cover the picker dialog.
            hideKeyboard(KYCActivity.this);
            DatePickerDialog datePickerDialog = new DatePickerDialog(KYCActivity.this,
                    DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    datePickerListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Future dates cannot be picked; submitForm rejects them again for typed input.
            datePickerDialog.getDatePicker().setMaxDate(Clock.now());
            datePickerDialog.show();
        });

        // The tag sits on the TextInputLayout inside the row; submitForm finds it and reads the
        // value through getEditText.
        layout.setTag(fieldKey);
        fieldsContainer.addView(dateField);
    }

    /**
     * Static so any AppCompatActivity can use it; the date field calls it before showing the
     * picker.
     */
    public static void hideKeyboard(AppCompatActivity activity) {

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * put replaces any earlier value for the same key, so choosing another dropdown item
     * overwrites the previous one.
     */
    public final void recordFieldValue(String fieldKey, String fieldValue) {
        try {
            formData.put(fieldKey, fieldValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Age in whole years is the year difference, minus one if this year's birthday has not yet
     * come. If the birth year is 18 years back but today's month and day are before the birth
     * month and day, 18 becomes 17 and the type 3 under-18 dialog is shown. Parse failures are
     * printed and show nothing.
     */
    public final void checkAgeUnder18(String dateInput) {

        try {

            Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(dateInput);
            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();

            if (date != null)
                dob.setTime(date);
            else
                throw new Exception("Date is null in kyc");

            int year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                    (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                            today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))
                year--;

            int age = year;
            boolean isUnder18 = age < 18;
            if (isUnder18) {
                AppLogger.log("KYCActivity", "isUnder18: " + true + " " + age);
                int type = 3;
                String title = "";
                String message = getString(R.string.you_are_under_18);
                Drawable drawable = DrawableHelper.get(this, R.drawable.ic_success);
                String positive = getString(R.string.ok_);
                String negative = "";
                showKycDialog(type, title, message, drawable, positive, negative);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts the running upload thread, if any, and drops the reference so a later signed-URL
     * reply can start a new one.
     */
    public final void cancelUploadThread() {
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
                uploadThread = null;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Uploads imageUploads in list order, one PUT per item, to its signed URL with the JPEG bytes
     * as the body. It touches no views; each item's outcome is posted to messageHandler through
     * sendUploadResultMessage.
     */
    @Instrumented
    public class UploadThread extends Thread {

        @Override
        public void run() {
            super.run();

            for (UploadItem uploadItem : imageUploads) {

                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(uploadItem.singedUrl);

                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Only a 5-second connect timeout is set here.
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod("PUT");
                    // The content type matches the JPEG bytes prepared in the signed-URL branch.
                    httpURLConnection.setRequestProperty("Content-Type", "image/jpeg");

                    DataOutputStream request = new DataOutputStream(
                            httpURLConnection.getOutputStream());

                    request.write(uploadItem.data);
                    request.flush();
                    request.close();

                    // Only 200 counts as success; any other code, including other 2xx codes such
                    // as 201 or 204, marks the item as failed.
                    int responseCode = httpURLConnection.getResponseCode();

                    // check if the response is a success
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream responseStream = httpURLConnection
                                .getInputStream();

                        BufferedReader responseStreamReader = new BufferedReader(
                                new InputStreamReader(responseStream));

                        String line = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        // The response body is read to the end before the item is marked uploaded.
                        while ((line = responseStreamReader.readLine()) != null) {
                            stringBuilder.append(line).append("\r");
                        }
                        responseStreamReader.close();

                        // The flag is set before the message is posted, so the handler's rescan
                        // sees this item as done.
                        uploadItem.isDocumentUploaded = true;
                        sendUploadResultMessage(true);

                    } else {
                        uploadItem.isDocumentUploaded = false;
                        sendUploadResultMessage(false);
                    }

                    httpURLConnection.disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                    // A network or stream error is reported like a non-200 reply, so the handler
                    // stops the batch and asks for a retry.
                    uploadItem.isDocumentUploaded = false;
                    sendUploadResultMessage(false);
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }
    }

    /**
     * Wraps the outcome as {"success": status} and sends it to messageHandler; Handler.sendMessage
     * may be called from the upload thread. The handler turns the object back into text and parses
     * it again.
     */
    public final void sendUploadResultMessage(boolean status) {
        try {
            JSONObject object = new JSONObject();
            object.put("success", status);

            Message message = new Message();
            message.what = 2755;
            message.obj = object;

            messageHandler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates in order: text, dropdown, date, then image fields. The first failing field shows
     * its error message and returns, leaving formData partly filled. If all pass, it either
     * requests signed URLs when there are image fields or emits the final request directly.
     */
    public final void submitForm() {

        try {
            // The chosen doc type travels in the same payload as the field values.
            formData.put("documentType", documentType);

            DocumentOption documentOption = null;
            for (DocumentOption option : documentOptions) {
                if (option.getDocType() == documentType) {
                    documentOption = option;
                    break;
                }
            }
            if (documentOption == null) {
                ErrorReporter.logException(new Exception("Selected Document option error"));
                onBackPressed();
                return;
            }

            if (documentOption.hasTextFields()) {
                for (String key : documentOption.getTextFields().keySet()) {

                    FormField field = documentOption.getTextFields().get(key);
                    // Rows are found by the key tag set in addTextField; a missing row or a root
                    // that is not a TextInputLayout throws, and the catch at the end of this
                    // method handles it.
                    TextInputLayout containerLayout = fieldsContainer.findViewWithTag(key);
                    AppCompatEditText editText = (TextInputEditText) containerLayout.getEditText();
                    // A required field must be non-empty and, if it has a regex, match it; it is
                    // stored trimmed as typed. An optional field is stored only when non-empty,
                    // upper-cased and trimmed, so " ab12 " becomes "AB12".
                    if (field != null && field.isRequired()) {
                        if (editText != null &&
                                editText.getText() != null &&
                                !editText.getText().toString().isEmpty()) {

                            boolean matches = true;
                            if (field.hasRegex()) {
                                matches = editText.getText().toString().matches(field.getRegex());
                            }

                            if (!matches) {
                                Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                formData.put(key, editText.getText().toString().trim());
                            }

                        } else {
                            Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (editText != null && editText.getText() != null && !editText.getText().toString().isEmpty()) {
                        formData.put(key, editText.getText().toString().toUpperCase().trim());
                    }
                }
            }

            if (documentOption.hasDropDownFields()) {
                for (String key : documentOption.getDropdownFields().keySet()) {

                    FormField field = documentOption.getDropdownFields().get(key);
                    // Dropdowns are only checked for presence in formData, since the spinner
                    // listener has already written their values.
                    if (field.isRequired() && !formData.has(key)) {
                        Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            if (documentOption.hasDateFields()) {

                for (String key : documentOption.getDateFields().keySet()) {

                    TextInputLayout containerLayout = fieldsContainer.findViewWithTag(key);
                    TextInputEditText editText = (TextInputEditText) containerLayout.getEditText();

                    FormField field = documentOption.getDateFields().get(key);

                    String input = "";
                    if (editText != null) {
                        input = editText.getText().toString();
                    }

                    // Both blank text and the untouched placeholder count as missing.
                    if (input.isEmpty() || input.equals("DD/MM/YYYY")) {
                        Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        // Non-lenient parsing makes a day of 32 or a month of 13 throw
                        // ParseException instead of rolling over. The regex then demands two-digit
                        // day and month and a four-digit year, which the parser alone would not.
                        dateFormat.setLenient(false);
                        Date enteredDate = dateFormat.parse(input);
                        Date currentDate = new Date(Clock.now());
                        // Typed dates after the current time are refused, matching the picker's
                        // max date.
                        if (!input.matches("^[0-9]{2}/[0-9]{2}/[0-9]{4}$") || enteredDate.after(currentDate)) {
                            Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Same whole-year age rule as checkAgeUnder18, but measured against
                        // Clock.now(); under 18 shows the notice and blocks the submit.
                        if (key.contains("dob")) {

                            Calendar dob = Calendar.getInstance();
                            Calendar today = Calendar.getInstance();

                            dob.setTime(enteredDate);
                            today.setTime(currentDate);

                            int year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                                    (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                                            today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))
                                year--;

                            int age = year;
                            boolean isUnder18 = age < 18;
                            if (isUnder18) {
                                int type = 3;
                                String title = "";
                                String message = getString(R.string.you_are_under_18);
                                Drawable drawable = DrawableHelper.get(this, R.drawable.ic_success);
                                String positive = getString(R.string.ok_);
                                String negative = "";
                                showKycDialog(type, title, message, drawable, positive, negative);
                                return;
                            }
                        }
                    } catch (ParseException e) {
                        Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Dates are stored exactly as typed, in dd/MM/yyyy form.
                    formData.put(key, editText.getText().toString());
                }
            }

            // Counts image fields with a matching UploadItem, and every image field must have one.
            // With two image fields both cropped, urlCount is 2, which is the number of signed
            // URLs the handler expects back.
            int imageCount = 0;
            if (documentOption.hasImageFields()) {

                for (String key : documentOption.getImageFields().keySet()) {

                    FormField field = documentOption.getImageFields().get(key);
                    if (imageUploads == null || imageUploads.size() == 0) {
                        Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    boolean keyFound = false;
                    for (UploadItem uploadItem : imageUploads) {

                        if (uploadItem.key.equals(key)) {
                            keyFound = true;
                            break;
                        }
                    }

                    if (!keyFound) {
                        Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        imageCount = imageCount + 1;
                    }
                }
            }

            // With images, only the URL request goes out now, and the final request follows from
            // the handler after all uploads succeed. Without images, the final request is sent at
            // once.
            if (documentOption.hasImageFields()) {
                JSONObject object = new JSONObject();
                object.put("urlCount", imageCount);
                showLoader(getString(R.string.getting_your_form_fields));
                EmitManager.emit(object, "GET_KYC_SIGNED_URL");
            } else {

                EmitManager.emit(formData, "KYC_REQUEST");
            }

        } catch (JSONException | RuntimeException e) {
            // JSON errors and runtime errors, such as a failed row cast, are reported and end the
            // submit without a toast.
            ErrorReporter.logException(e);
        }
    }

    /**
     * Wires the toolbar, chooser, field container and submit button, then creates the loader and
     * handler and sends GET_KYC_FORM with the current language. The reply reaches the handler that
     * onResume registers, and onResume runs after onCreate. Result launchers must be registered
     * before the activity starts, and onCreate meets that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application object is cast to PreferenceManagerApp; the status branch reads the
        // cached user data from it.
        prefManager = (PreferenceManagerApp) getApplicationContext();

        TextView logo = findViewById(R.id.tvToolbarLogo);
        ImageView back = findViewById(R.id.ivBack);

        logo.setText(getString(R.string.e_k_y_c));
        back.setOnClickListener(view -> {
            ClickTracker.track();
            onBackPressed();
        });

        ImageView addImage = findViewById(R.id.ivAddFunds);
        titleView = findViewById(R.id.tvPaymentModeTitle);
        expandView = findViewById(R.id.expandView);
        submitButton = findViewById(R.id.tvSubmit);

        // The add icon only expands or collapses the document chooser.
        addImage.setOnClickListener(toggleListener);

        docTypeGroup = findViewById(R.id.documentTypeGroup);
        fieldsContainer = findViewById(R.id.containerFields);

        fieldsContainer.setOrientation(LinearLayout.VERTICAL);

        // Submit does nothing until a document option is checked.
        submitButton.setOnClickListener(null);
        docTypeGroup.setOnCheckedChangeListener((radioGroup, i) -> {

            // The group reports the checked id, and the button is found by it; an unchecked
            // callback leaves the current form as is.
            RadioButton radioButton = docTypeGroup.findViewById(i);
            if (radioButton.isChecked()) {
                submitButton.setOnClickListener(submitListener);
            } else {
                return;
            }

            // The option is matched by button text. Form state is reset before the new type is set
            // and its fields are built, so answers from another option never leak into the new
            // payload.
            for (DocumentOption option : documentOptions) {
                if (radioButton.getText().toString().equals(option.getDocName())) {
                    resetFormState();
                    documentType = option.getDocType();
                    titleView.setText(option.getDocName());
                    buildFormFields();
                    break;
                }
            }

            // Toggles the chooser, so a pick made while it is open collapses it.
            if (docTypeGroup.getVisibility() == View.GONE) {
                docTypeGroup.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.VISIBLE);
            } else {
                docTypeGroup.setVisibility(View.GONE);
                expandView.setVisibility(View.GONE);
            }
        });

        loader = new LoaderDialog(this);
        setupMessageHandler();
        // The loader stays up until the form-reply branch hides it.
        showLoader(getString(R.string.getting_your_form_fields));
        String language = LanguageUtils.getCurrentLanguage(KYCActivity.this);

        JSONObject object = new JSONObject();
        try {
            object.put("language", language);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        EmitManager.emit(object, "GET_KYC_FORM");

        cameraLauncher = registerForActivityResult(new TakePicture(), this::onCameraResult);
        galleryLauncher = registerForActivityResult(new GetContent(), this::onGalleryImagePicked);
    }

    /**
     * Starts a fresh formData object and clears the picked images. documentType is zeroed, and the
     * only caller sets it again right after.
     */
    public void resetFormState() {
        formData = new JSONObject();
        if (imageUploads != null) {
            imageUploads.clear();
        }
        currentFieldKey = "";
        documentType = 0;
    }

    /**
     * Attached to the submit button only once a document option is checked.
     */
    public View.OnClickListener submitListener = view -> {
        ClickTracker.track();
        submitForm();
    };

    /**
     * Shows or hides the document chooser and expandView together.
     */
    public View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (docTypeGroup.getVisibility() == View.GONE) {
                docTypeGroup.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.VISIBLE);
            } else {
                docTypeGroup.setVisibility(View.GONE);
                expandView.setVisibility(View.GONE);
            }
        }
    };

    public final void launchCamera() {
        try {
            String random = "attachment_" + new Random().nextInt(999) + ".jpg";
            File image = new File(getFilesDir(), random);
            cameraImageUri = Uri.fromFile(image);

            Uri path = FileProvider.getUriForFile(KYCActivity.this, "in.crush.choco.provider", image);
            cameraLauncher.launch(path);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No App found to perform action.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the image picker when storage-read permission is held. Otherwise it asks through
     * Dexter; a grant calls this method again, which then takes the first branch.
     */
    public final void pickImageFromGallery() {

        if (ConfigUtils.hasReadStoragePermission(this)) {

            try {
                galleryLauncher.launch("image/*");

            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }

        } else {
            //  Request Permission
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            pickImageFromGallery();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                            // A permanent denial can only be undone in system settings, so the
                            // dialog links there. A plain denial shows nothing.
                            if (response.isPermanentlyDenied()) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(KYCActivity.this, 3);
                                builder.setTitle(getString(R.string.action_s));
                                builder.setMessage(getString(R.string.you_have_permanently_denied_permissions));

                                builder.setPositiveButton(getString(R.string.setti), alertDialog -> {
                                    ConfigUtils.openAppSettings(KYCActivity.this);
                                    alertDialog.close();
                                });

                                builder.setNegativeButton(getString(in.ludo.supreme.R.string.cancel), AlertDialogBuilder::close);

                                builder.showDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                            // Explains why the permission is needed. The user's choice either
                            // continues or cancels the pending request through the token, which
                            // the request needs in order to end.
                            AlertDialogBuilder builder = new AlertDialogBuilder(KYCActivity.this, 3);
                            builder.setTitle(getString(R.string.action_s));
                            builder.setMessage(getString(R.string.permission_is_required_description));

                            builder.setPositiveButton(getString(R.string.more), dialog -> {

                                token.continuePermissionRequest();
                                dialog.close();
                            });

                            builder.setNegativeButton(getString(in.ludo.supreme.R.string.cancel), dialog -> {

                                token.cancelPermissionRequest();
                                dialog.close();
                            });

                            builder.showDialog();
                        }
                    }).onSameThread()
                    .check();
        }
    }

    /**
     * The chooser dialog is created once and reused; its callback routes to the gallery or the
     * camera. The isAdded check avoids showing the same fragment twice, and an
     * IllegalStateException from show, such as one thrown after state is saved, is reported.
     */
    public void showImageSourceDialog() {

        try {
            if (imageSourceDialog == null) {
                imageSourceDialog = new ImageSourceDialog(
                        this,
                        option -> {
                            if (option == ImageSourceDialog.GALLERY) {
                                pickImageFromGallery();
                            } else if (option == ImageSourceDialog.CAMERA) {
                                launchCamera();
                            }
                        }
                );
            }

            if (!imageSourceDialog.isAdded()) {
                imageSourceDialog.show(
                        getSupportFragmentManager(),
                        imageSourceDialog.getTag()
                );
            }

        } catch (IllegalStateException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chappal_kyc_app_update;
    }

    /**
     * Handles crop results. Whole megabytes are taken by integer division, so 3,145,728 bytes
     * gives 3 and is rejected when the limit is 2, while 2.9 MB gives 2 and passes. An accepted
     * image is stored on the UploadItem for currentFieldKey.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null){

            Uri resultUri = UCrop.getOutput(data);
            int fileSize = (int) new File(resultUri.getPath()).length() / (1024 * 1024);
            if (fileSize > imageSizeLimit) {
                Toast.makeText(this, String.format(getString(R.string.allowed_upto_d_mb), imageSizeLimit), Toast.LENGTH_LONG).show();
                return;
            }

            if (imageUploads == null) {
                imageUploads = new ArrayList<>();
            }

            // One item per field key: re-cropping for the same field replaces its Uri and clears
            // its uploaded flag instead of adding a second item.
            boolean keyFound = false;
            for (UploadItem uploadItem : imageUploads) {
                if (uploadItem.key.equals(currentFieldKey)) {

                    uploadItem.isDocumentUploaded = false;
                    uploadItem.documentPathUri = resultUri;
                    keyFound = true;
                    break;
                }
            }

            if (!keyFound) {
                UploadItem uploadItem = new UploadItem(currentFieldKey, resultUri);
                imageUploads.add(uploadItem);
            }

            // The label is the item count, an underscore and the file name, such as
            // "2_attachment_42.jpg" when two items exist; the count is the list size, not this
            // field's position.
            String temp = resultUri.getLastPathSegment();
            String success = String.format("%d_%s", imageUploads.size(), temp);

            Toast.makeText(this, getString(R.string.file_attached_successfully), Toast.LENGTH_LONG).show();
            if (fieldsContainer != null) {
                // Finds the title TextView tagged in addImageField for this key.
                TextView wizardTextView = fieldsContainer.findViewWithTag(currentFieldKey);
                if (wizardTextView != null) {
                    wizardTextView.setText(success);
                }
            }

        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR && data != null) {

            // A crop error is logged with UCrop's message and the user is asked to retry; the
            // image list is unchanged.
            Throwable cropError = UCrop.getError(data);
            ErrorReporter.log(cropError.getMessage());
            Toast.makeText(this, R.string.please_try_again_later, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Closes the screen with a slide-out animation and no enter animation; the handler branches
     * also use it to leave on errors.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Registers this screen's handler each time it comes to the foreground, so socket replies are
     * delivered to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(messageHandler);
    }

    /**
     * Stops a still-running upload thread when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUploadThread();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; the message is shown as given.
     */
    public void showLoader(String message) {
        try {
            runOnUiThread(() -> {
                logDebug("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                loader.show(String.format("%s", message));
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Called only from the handler on the main thread. After finish sets loader to null, the
     * resulting exception is caught and reported.
     */
    public void hideLoader(int milliSeconds) {
        try {
            loader.hide(milliSeconds);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Dismisses the loader and drops messages still queued on the handler, so a late reply already
     * posted does not act on a closing screen.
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
}
