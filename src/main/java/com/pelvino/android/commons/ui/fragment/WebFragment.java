/*
 * Shows a web page in a WebView that is the fragment's root layout, loading the data URI of the
 * hosting activity's intent through WebViewHelper. Resume, pause, detach and destroy are forwarded
 * to the helper. The fragment is on the event bus only between onResume and onPause, so page-load
 * events that update the toolbar title reach it only while it is resumed. A menu item opens the
 * URI in a browser, and canGoBack and goBack expose the WebView's history.
 */
package com.pelvino.android.commons.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.squareup.otto.Subscribe;
import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.helper.WebViewHelper;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.EventBus;

@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment {

    protected static final String TAG = "WebFragment";

    private Uri dataUri;

    private WebViewHelper webViewHelper;

    /**
     * Only this constructor turns on the options menu; subclasses that use the layout constructor
     * get no menu unless they enable it.
     */
    public WebFragment() {
        this(R.layout.fragment_webview);
        setHasOptionsMenu(true);
    }

    protected WebFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        dataUri = intent.getData();

        // The intent's data URI is required; without it the fragment fails with
        // IllegalArgumentException.
        if (dataUri == null) {
            throw new IllegalArgumentException("Data URI must be provided!");
        }

        // The helper is created here, so the lifecycle callbacks below depend on onActivityCreated
        // having run first.
        webViewHelper = new WebViewHelper((BaseActivity) getActivity(), getWebView());
        webViewHelper.setup();

        webViewHelper.loadUrl(dataUri.toString());
    }

    protected WebView getWebView() {
        // The layout's root view must be a WebView; a subclass with another layout overrides this
        // method.
        return (WebView) getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getInstance().register(this);

        webViewHelper.onResume();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_web, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (AppUtils.isActivityAlive(getActivity())) {
            final MenuItem openInBrowserItem = menu.findItem(R.id.action_open_in_browswer);
            if (openInBrowserItem != null) {
                // Hidden while no URI is known; once onActivityCreated has returned, the URI is
                // never null.
                openInBrowserItem.setVisible(dataUri != null);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        timber.log.Timber.d("onOptionsItemSelected() called");

        final FragmentActivity activity = getActivity();

        if (AppUtils.isActivityAlive(activity)) {
            if (item.getItemId() == R.id.action_open_in_browswer) {
                AppUtils.openUrl(activity, dataUri.toString());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        webViewHelper.onPause();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        webViewHelper.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        webViewHelper.onDestroy();
    }

    @Subscribe
    public void onWebViewEvent(WebViewHelper.WebViewEvent event) {
        BaseActivity activity = (BaseActivity) getActivity();

        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }

        switch (event.getType()) {
            case PAGE_LOAD_STARTED:
            case PAGE_LOAD_FINISHED:
                // Both load start and load finish set the toolbar title to the page title, or to
                // the URL when the title is empty. Nothing changes when both are empty.
                WebView webView = event.getWebView();
                String title = webView.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = webView.getUrl();
                }

                if (!TextUtils.isEmpty(title)) {
                    Toolbar toolbar = activity.getToolbar();
                    if (toolbar != null) {
                        toolbar.setTitle(title);
                    }
                    // Rebuilding the menu makes onPrepareOptionsMenu run again.
                    activity.supportInvalidateOptionsMenu();
                }
                break;

            default:
                break;
        }
    }

    public boolean canGoBack() {
        // Also false when the activity is not alive, even if the WebView has history.
        return AppUtils.isActivityAlive(getActivity()) && webViewHelper.getWebView().canGoBack();
    }

    public void goBack() {
        if (AppUtils.isActivityAlive(getActivity())) {
            webViewHelper.getWebView().goBack();
        }
    }

}
