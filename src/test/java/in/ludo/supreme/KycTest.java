package in.ludo.supreme;

import static in.ludo.supreme.MoneyFlows.dialogWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 15, KYC: the document form the server defines (GET_KYC_FORM), a photo from the gallery (the
 * crop stand-in hands it back uncropped) uploaded to the signed URL the server gives, and the
 * submission; reached as the app does, from the withdraw screen when the withdrawals reach the KYC
 * count.
 */
@RunWith(RobolectricTestRunner.class)
public class KycTest {
    private GameServer server;
    private JsonObject data;
    private KYCActivity kyc;
    private View root;

    @Before
    public void setUp() throws Exception {
        MoneyFlows.reset();
        data = MoneyFlows.data(d -> d.getAsJsonObject("user").add("withdrawalCount",
                d.getAsJsonObject("config").getAsJsonObject("remoteConfig").get("withdrawalCountForKyc")));
        server = new GameServer(MoneyFlows.write(data));
        AppDriver.bindServices();
        WithdrawAmountActivity withdraw = MoneyFlows.tapThrough(MoneyFlows.openWallet(), R.id.withdrawText, WithdrawAmountActivity.class);
        kyc = MoneyFlows.tapThrough(withdraw, R.id.goToKycButton, KYCActivity.class);
        root = kyc.getWindow().getDecorView();
        // The user allowed the app to read photos when the app asked before.
        shadowOf(kyc.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private JsonObject document(int index) {
        return data.getAsJsonObject("kyc").getAsJsonArray("kycFormFields").get(index).getAsJsonObject();
    }

    /** Opens the document list if it is folded and picks the type by its name; its form is built. */
    private void choose(JsonObject document) {
        if (root.findViewById(R.id.documentTypeGroup).getVisibility() != View.VISIBLE) {
            kyc.findViewById(R.id.ivAddFunds).performClick();
        }
        View radio = AppDriver.find(root.findViewById(R.id.documentTypeGroup), document.get("docName").getAsString());
        assertNotNull(document.get("docName") + " is offered", radio);
        radio.performClick();
    }

    /** The field the form shows for the key. */
    private TextView field(String key) {
        return ((TextInputLayout) root.findViewWithTag(key)).getEditText();
    }

    /** Picks a date of birth in the date field's picker. */
    private void pickDate(String key, int year) {
        field(key).performClick();
        DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog();
        picker.updateDate(year, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
    }

    /** Taps the image row, Gallery, and picks a photo; the crop screen hands it back. */
    private void attachPhoto(String key) throws Exception {
        File photo = new File(kyc.getCacheDir(), key + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((View) root.findViewWithTag(key).getParent()).performClick();
        AppDriver.run(300);
        AppDriver.dialog().findViewById(R.id.imageSourceGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(kyc).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(kyc).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        MoneyFlows.answer(kyc);
        assertEquals(kyc.getString(R.string.file_attached_successfully), MoneyFlows.toast());
    }

    @Test
    public void fillTheFormUploadAPhotoAndSubmit() throws Exception {
        JsonObject pan = document(0);
        choose(pan);
        String textKey = pan.getAsJsonObject("textFields").keySet().iterator().next();
        String dateKey = pan.getAsJsonObject("dateFields").keySet().iterator().next();
        String imageKey = pan.getAsJsonObject("imageFields").keySet().iterator().next();
        field(textKey).setText("ABCDE1234F");
        pickDate(dateKey, 1990);
        assertEquals("15/01/1990", field(dateKey).getText().toString());
        attachPhoto(imageKey);
        kyc.findViewById(R.id.tvSubmit).performClick();

        String submitted = kyc.getString(R.string.kyc_successfully_verified);
        assertTrue("the KYC is submitted", dialogWith(submitted).contains(submitted));
        JsonObject user = MoneyFlows.user(server);
        assertEquals(data.getAsJsonObject("kyc").get("statusOnSubmit").getAsString(), user.getAsJsonObject("kycStatus").get("status").getAsString());
        JsonObject form = user.getAsJsonObject("kycForm");
        assertEquals(pan.get("docType").getAsInt(), form.get("documentType").getAsInt());
        assertEquals("ABCDE1234F", form.get(textKey).getAsString());
        assertEquals("15/01/1990", form.get(dateKey).getAsString());
        try (InputStream photo = new URL(server.url + "/upload/" + form.get(imageKey).getAsString()).openStream()) {
            // the form attaches the picked photo re-encoded as JPEG; those bytes are what the URL keeps
            assertArrayEquals("the photo reached its signed URL", kyc.imageUploads.get(0).data, photo.readAllBytes());
        }
    }

    @Test
    public void theFormChecksEachFieldBeforeAnythingIsSent() throws Exception {
        JsonObject pan = document(0), second = document(1);
        kyc.findViewById(R.id.tvSubmit).performClick();
        AppDriver.run(300);
        choose(second);
        for (String key : second.getAsJsonObject("textFields").keySet()) {
            assertNotNull("the form has " + key, root.findViewWithTag(key));
        }
        for (Map.Entry<String, JsonElement> dropdown : second.getAsJsonObject("dropdownFields").entrySet()) {
            Adapter options = ((Spinner) root.findViewWithTag(dropdown.getKey()).findViewById(R.id.spinner)).getAdapter();
            JsonArray expected = dropdown.getValue().getAsJsonObject().getAsJsonArray("dropdownOptions");
            assertEquals("the form offers the " + dropdown.getKey() + " choices", expected.size(), options.getCount());
            assertEquals(expected.get(0).getAsString(), options.getItem(0));
        }
        choose(pan);
        assertNull("switching documents rebuilds the form", root.findViewWithTag(second.getAsJsonObject("textFields").keySet().iterator().next()));

        String textKey = pan.getAsJsonObject("textFields").keySet().iterator().next();
        String dateKey = pan.getAsJsonObject("dateFields").keySet().iterator().next();
        String imageKey = pan.getAsJsonObject("imageFields").keySet().iterator().next();
        field(textKey).setText("ABCDE12345");
        kyc.findViewById(R.id.tvSubmit).performClick();
        assertEquals("the number must match the pattern", error(pan, "textFields", textKey), MoneyFlows.toast());
        field(textKey).setText("ABCDE1234F");
        kyc.findViewById(R.id.tvSubmit).performClick();
        assertEquals("a date is needed", error(pan, "dateFields", dateKey), MoneyFlows.toast());
        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        pickDate(dateKey, thisYear - 10);
        String under18 = kyc.getString(R.string.you_are_under_18);
        assertTrue("picking a child's date warns", MoneyFlows.texts(AppDriver.dialog()).contains(under18));
        AppDriver.dialog().dismiss();
        kyc.findViewById(R.id.tvSubmit).performClick();
        assertTrue("and blocks the form", MoneyFlows.texts(AppDriver.dialog()).contains(under18));
        AppDriver.dialog().dismiss();
        pickDate(dateKey, thisYear - 30);
        kyc.findViewById(R.id.tvSubmit).performClick();
        assertEquals("a photo is needed", error(pan, "imageFields", imageKey), MoneyFlows.toast());
        AppDriver.run(1000);
        assertEquals("nothing reached the server", data.getAsJsonObject("user").getAsJsonObject("kycStatus").get("status").getAsString(),
                MoneyFlows.user(server).getAsJsonObject("kycStatus").get("status").getAsString());
    }

    private static String error(JsonObject document, String kind, String key) {
        return document.getAsJsonObject(kind).getAsJsonObject(key).get("fieldErrorMessage").getAsString();
    }
}
