package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import in.ludo.supreme.R;

/**
 * A bottom sheet that tells the user to complete KYC first: a heading, a subheading, the documents
 * accepted as a bulleted list and, when shown, a button that goes on to KYC (the listener's
 * onProceed) and closes the sheet.
 */
public class KycSheetDialog extends BottomSheetDialog {

    /** Called when the user chooses to go on to KYC. */
    public interface Listener {
        void onProceed();
    }

    private final TextView headingView;
    private final TextView subheadingView;
    private final LinearLayout documentsLayout;
    private final TextView actionButton;
    private Listener listener;

    public KycSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_kyc_sheet);
        headingView = findViewById(R.id.kycSheetHeading);
        subheadingView = findViewById(R.id.kycSheetSubheading);
        documentsLayout = findViewById(R.id.kycSheetDocuments);
        actionButton = findViewById(R.id.kycSheetAction);
        actionButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onProceed();
            }
        });
    }

    public void setHeading(String heading) {
        headingView.setText(heading);
        headingView.setVisibility(TextUtils.isEmpty(heading) ? View.GONE : View.VISIBLE);
    }

    public void setSubheading(String subheading) {
        subheadingView.setText(subheading);
        subheadingView.setVisibility(TextUtils.isEmpty(subheading) ? View.GONE : View.VISIBLE);
    }

    /** One bullet row per document. */
    public void setDocuments(List<String> documents) {
        documentsLayout.removeAllViews();
        if (documents == null) {
            return;
        }
        for (String document : documents) {
            TextView row = new TextView(getContext());
            row.setText(String.format("\u2022 %s", document));
            row.setPadding(0, 10, 0, 0);
            documentsLayout.addView(row);
        }
    }

    public void setShowAction(boolean show) {
        actionButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void display() {
        show();
    }
}
