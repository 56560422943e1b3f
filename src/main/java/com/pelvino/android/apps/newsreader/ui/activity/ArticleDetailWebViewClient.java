/*
 * Web view client for the article web view activity that sends Google Play links to an external
 * app through a view intent and leaves other URLs to the library's default handling.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.thefinestartist.finestwebview.FinestWebViewActivity;
import timber.log.Timber;

class ArticleDetailWebViewClient extends FinestWebViewActivity.MyWebViewClient {
    final ArticleDetailWebViewActivity webViewActivity;

    ArticleDetailWebViewClient(ArticleDetailWebViewActivity webViewActivity) {
        // The base client is an inner class, so its constructor needs the enclosing activity
        // instance.
        webViewActivity.super();
        this.webViewActivity = webViewActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matching is case-insensitive; if starting the intent throws, the URL falls through to
        // default loading.
        if (url.toLowerCase().contains("market://") || url.toLowerCase().contains("play.google.com/store/apps/details")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.webViewActivity.startActivity(intent);
                return true;
            } catch (Exception ex) {
                Timber.e(ex, "Error opening Google Play link");
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
