/*
 * Shows a static contest notice: onCreate replaces the default dates and WhatsApp number with
 * intent extras when any extras are present, then initViews builds the notice text with a
 * clickable "Privacy Policy" link and routes back-button and WhatsApp taps to the shared onClick.
 * The privacy link opens the URL from the application config in a browser, and openWhatsapp opens
 * a chat link aimed only at the WhatsApp app.
 */
package in.ludo.supreme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.ludo.supreme.utils.PreferenceManagerApp;

import androidx.core.content.ContextCompat;
import unnamed.ClickTracker;
import unnamed.ErrorReporter;

/** Static contest-info screen with deep-links to a WhatsApp support chat. */
public class ContestActivity extends BaseActivityCompat implements View.OnClickListener {

    /**
     * Holds the notice text built in initViews, with the tappable privacy link.
     */
    public TextView privacyText;

    /** Tapping this opens a new {@link Intent#ACTION_VIEW} chat with the configured WhatsApp number. */
    public LinearLayout whatsappLayout;

    /** Toolbar title — set to "Contest" on launch. */
    public TextView headerText;

    /** Toolbar back button. */
    public ImageView backButton;

    /**
     * Default used only when the launching intent has no extras.
     */
    public String submissionDate = "9 September 2020";

    public String resultsDate = "11 September 2020";

    /** Phone number plugged into the WhatsApp deep link. */
    public String whatsappNumber = "+91-1234567890";

    @Override
    public int getLayoutId() {
        return R.layout.activity_contest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any extras trigger all three reads; a key missing from the bundle yields null, which the
        // concatenation in initViews prints as the word null.
        if (getIntent().getExtras() != null) {
            submissionDate = getIntent().getStringExtra("submissionDate");
            resultsDate = getIntent().getStringExtra("resultsDate");
            whatsappNumber = getIntent().getStringExtra("whatsappNumber");
        }

        // Runs after the extras are read so the notice text uses the passed-in values.
        initViews();
    }

    /**
     * Requires clickablePartText to occur in fullText; otherwise indexOf returns -1 and setSpan
     * throws. The span runs from the first occurrence to the end of the last one, e.g. "a PP b PP"
     * with "PP" gives 2..9, covering "PP b PP".
     */
    public static TextView applyClickableLink(TextView textView, String fullText, String clickablePartText, ClickableSpan clickableSpan) {
        SpannableString ss = new SpannableString(fullText);
        int startIndexOfLink = fullText.indexOf(clickablePartText);

        int col1Start = startIndexOfLink;
        int col1End = fullText.lastIndexOf(clickablePartText) + clickablePartText.length();

        ss.setSpan(clickableSpan, col1Start, col1End, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ss.setSpan(new UnderlineSpan(), col1Start, col1End, 0);

        textView.setText(ss);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return textView;
    }

    public final void initViews() {

        try {

            privacyText = findViewById(R.id.privacyText);
            whatsappLayout = findViewById(R.id.whatsappLayout);
            backButton = findViewById(R.id.backButton);
            headerText = findViewById(R.id.titleText);
            headerText.setText("Contest");

            String text = "Video bhjene ki last date " + submissionDate + ".\nResults " + resultsDate + " ko app pe declare honge.\nFor more info read our Privacy Policy";
            applyClickableLink(privacyText, text, "Privacy Policy", new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    ClickTracker.track();
                    PreferenceManagerApp app = (PreferenceManagerApp)getApplicationContext();
                    // Skips the tap when no config is loaded, so a missing privacy URL never
                    // reaches Uri.parse.
                    if (app != null && app.config != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.config.privacy));
                        // Starts the browser as a new task; if no app can handle the URL the
                        // exception is caught and only printed.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Paints the link white and turns off the span's own underline; the visible
                    // underline comes from the separate UnderlineSpan.
                    ds.setColor(ContextCompat.getColor(ContestActivity.this, in.ludo.supreme.R.color.white));
                    ds.setUnderlineText(false);

                }
            } );

            backButton.setOnClickListener(this);
            whatsappLayout.setOnClickListener(this);

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public void openWhatsapp() {

        PackageManager pm = getPackageManager();
        final Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            String url = "https://api.whatsapp.com/send?phone=" + whatsappNumber;
            // Pinning the package means only WhatsApp can handle the link, not a browser.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // resolveActivity returns null when WhatsApp is not installed, in which case the tap
            // silently does nothing.
            if (i.resolveActivity(pm) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        ClickTracker.track();
        // Only the two views registered in initViews reach this switch; other ids fall through.
        switch (view.getId()) {
            case R.id.whatsappLayout:
                openWhatsapp();
                break;
            case R.id.backButton:
                closeScreen();
                break;
        }
    }
}
