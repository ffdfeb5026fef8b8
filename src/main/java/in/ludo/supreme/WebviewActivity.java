package in.ludo.supreme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.ConfigUtils;

/**
 * Shows the web page of the webviewUrl extra inside the app (a server CTA's WEBVIEW_LINK, the
 * game's links). Links open in the same view; back goes back through the pages, then closes.
 */
public class WebviewActivity extends BaseActivityCompat {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.webview_close).setOnClickListener(v -> closeScreen());
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ConfigUtils.resolveImageUrl(getIntent().getStringExtra("webviewUrl")));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeScreen();
        }
    }
}
