// Stand-in for FinestWebView's FinestWebViewActivity (not served); written from the callers.
// A plain screen with one WebView that loads the intent's "url" extra (or its data URI).
package com.thefinestartist.finestwebview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FinestWebViewActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new MyWebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null && getIntent().getData() != null) {
            url = getIntent().getData().toString();
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
