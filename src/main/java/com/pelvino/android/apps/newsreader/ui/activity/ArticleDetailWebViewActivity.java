package com.pelvino.android.apps.newsreader.ui.activity;

import android.os.Bundle;

import com.thefinestartist.finestwebview.FinestWebViewActivity;

/**
 * FinestWebView screen for an article page; its web view client (ArticleDetailWebViewClient) opens
 * Play Store links in the store.
 */
public class ArticleDetailWebViewActivity extends FinestWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(new ArticleDetailWebViewClient(this));
    }
}
