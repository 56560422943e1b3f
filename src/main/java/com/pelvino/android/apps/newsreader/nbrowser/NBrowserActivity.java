/*
 * Shows a web page inside the app. onCreate builds a WebView with JavaScript on, makes it the
 * whole screen and loads the intent's data URI. Back presses walk the page history before leaving,
 * and onDestroy releases the WebView before the activity ends.
 */
package com.pelvino.android.apps.newsreader.nbrowser;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain in-app browser: a WebView that loads the intent's data URL.
 */
public class NBrowserActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A bare WebViewClient keeps clicked links loading in this view instead of another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Uri data = getIntent().getData();
        // Without data the view stays blank.
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
