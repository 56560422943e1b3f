/*
 * Configures a WebView so that web pages load inside it, while links with any other scheme are
 * opened with ACTION_VIEW in the apps that handle them. Each page start and finish, and each
 * main-frame error, is posted as a WebViewEvent on the shared EventBus. setup must run before the
 * first load, or no client is installed and no events are posted. After onDetach, non-web links
 * are no longer handed to other apps. onDestroy stops loading, takes the view out of its parent,
 * then destroys it.
 */
package com.pelvino.android.commons.ui.helper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.util.EventBus;

import timber.log.Timber;

/**
 * Sets up a WebView for a screen: JavaScript on, web pages load in the view, other links (mail,
 * store, ...) go to the apps that handle them. Page loads are posted as {@link WebViewEvent}s on
 * the EventBus. The screen forwards its lifecycle to the on* methods.
 */
public class WebViewHelper {

    /**
     * Not final because onDetach clears it, and openExternally checks it for null on each link.
     */
    private BaseActivity activity;
    private final WebView webView;

    public WebViewHelper(BaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setup() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openExternally(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                post(WebViewEvent.Type.PAGE_LOAD_STARTED);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                post(WebViewEvent.Type.PAGE_LOAD_FINISHED);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed subresources such as images are ignored, so PAGE_LOAD_ERROR means that
                // the page itself failed.
                if (request.isForMainFrame()) {
                    post(WebViewEvent.Type.PAGE_LOAD_ERROR);
                }
            }
        });
    }

    /**
     * Links other than http(s) open in the app that handles them; true when handled here.
     */
    private boolean openExternally(Uri uri) {
        String scheme = uri.getScheme();
        // With no activity, the link falls through and loads in the view.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || activity == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app opens " + uri);
        }
        // True even when no app took the link, so the WebView still does not try to load it.
        return true;
    }

    private void post(WebViewEvent.Type type) {
        // The event carries this helper's WebView, so subscribers can tell which view it came
        // from.
        EventBus.getInstance().post(new WebViewEvent(type, webView));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * Forgets the activity once the screen is gone.
     */
    public void onDetach() {
        activity = null;
    }

    public void onDestroy() {
        webView.stopLoading();
        // Only a ViewGroup parent can remove the view; with none, the view goes straight to
        // destroy.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    /**
     * A page load of a WebView.
     */
    public static class WebViewEvent {

        public enum Type {
            PAGE_LOAD_STARTED, PAGE_LOAD_FINISHED, PAGE_LOAD_ERROR
        }

        private final Type type;
        private final WebView webView;

        public WebViewEvent(Type type, WebView webView) {
            this.type = type;
            this.webView = webView;
        }

        public Type getType() {
            return type;
        }

        public WebView getWebView() {
            return webView;
        }

        @Override
        public String toString() {
            // Only the type is printed, not the WebView.
            return "WebViewEvent{type=" + type + "}";
        }
    }
}
