package in.ludo.supreme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AppSession;
import unnamed.ErrorReporter;

/**
 * The screen the server puts in front when the app is locked for this user (the config's
 * ninjaEligibility, opened by the login). It shows the server's texts; with redirectToSupreme the
 * button downloads the other app from supremeDownloadUrl, else it closes the app. While it is
 * shown, a login reply that still comes in closes the connection instead of opening the dashboard.
 */
public class LockedAppActivity extends BaseActivityCompat {

    public Handler loginHandler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_locked_app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView inviteText = findViewById(R.id.lockedInviteText);
        TextView subText = findViewById(R.id.lockedSubText);
        Button actionButton = findViewById(R.id.lockedActionButton);

        Intent intent = getIntent();
        boolean redirectToSupreme = intent.getBooleanExtra("redirectToSupreme", false);
        String downloadUrl = intent.getStringExtra("supremeDownloadUrl");
        inviteText.setText(intent.getStringExtra("ninjaInviteText"));
        if (redirectToSupreme && !TextUtils.isEmpty(downloadUrl)) {
            subText.setText(intent.getStringExtra("ninjaSubTextDownload"));
            setButtonText(actionButton, intent.getStringExtra("ninjaBtnTextDownload"), R.string.locked_app_download);
            actionButton.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            });
        } else {
            subText.setText(intent.getStringExtra("ninjaSubText"));
            setButtonText(actionButton, intent.getStringExtra("ninjaBtnText"), R.string.locked_app_close);
            actionButton.setOnClickListener(v -> finishAffinity());
        }

        loginHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1003) {
                AppSession.getInstance().mainClient.disconnectManually();
            }
            return true;
        });
        BaseActivity_Login.mainHandler = loginHandler;
    }

    private void setButtonText(Button button, String text, int fallback) {
        button.setText(TextUtils.isEmpty(text) ? getString(fallback) : text);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BaseActivity_Login.mainHandler == loginHandler) {
            BaseActivity_Login.mainHandler = null;
        }
    }
}
