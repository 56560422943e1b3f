/*
 * Customises the shared about screen with values from the app configuration. It binds the logo and
 * wires the order-an-app button to a URL from string resources. For configurations marked as
 * overriders, it replaces the app name, feedback email and website with any non-empty configured
 * values and hides the order button. Clicks and long clicks on the version label feed a counter
 * listener that opens the private ad list activity.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.ui.activity.PrivateAdListActivity;
import com.pelvino.android.commons.ui.fragment.AboutFragment;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.ClickCounterListener;
import com.pelvino.android.resources.R;

import javax.inject.Inject;

public class NewsReaderAboutFragment extends AboutFragment {

    /** The App Configuration repository */
    @Inject AppConfigManager repository;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection precedes every use of repository below, starting with the logo binding.
        DaggerHelper.inject(this);

        FavoriteIcons.bindLogo(getActivity(), findView(R.id.logo_container), repository, false);

        findView(R.id.order_an_app).setOnClickListener(v -> AppUtils.openUrl(getActivity(), getString(R.string.commons_order_an_app_url)));
        // check for app overrides
        AppConfig appConfig = repository.getAppConfig();
        // Without a config, or when it is not an overrider, the default texts and the order button
        // stay as laid out.
        if (appConfig != null && appConfig.isOverrider()) {
            // Each field is replaced independently; an empty configured value keeps the default
            // text.
            if (!TextUtils.isEmpty(appConfig.getAppName())) {
                TextView appNameView = (TextView) findView(R.id.about_app_name);
                appNameView.setText(appConfig.getAppName());
            }
            if (!TextUtils.isEmpty(appConfig.getFeedbackEmail())) {
                TextView emailView = (TextView) findView(R.id.about_feedback_email);
                emailView.setText(appConfig.getFeedbackEmail());
            }
            if (!TextUtils.isEmpty(appConfig.getWebsiteUrl())) {
                TextView websiteView = (TextView) findView(R.id.about_website_url);
                websiteView.setText(appConfig.getWebsiteUrl());
            }
            // Overrider apps hide the order button even though its click listener was set above.
            View orderAnAppButton = findView(R.id.order_an_app);
            if (orderAnAppButton != null) {
                orderAnAppButton.setVisibility(View.GONE);
            }
        }
        // The same listener handles both clicks and long clicks on the version label, and calls
        // openPrivateAdList when it fires.
        ClickCounterListener clickCounter = new ClickCounterListener(getActivity(), () -> openPrivateAdList(), 7);
        View versionView = findView(com.pelvino.android.commons.R.id.about_version_name);
        versionView.setOnClickListener(clickCounter);
        versionView.setOnLongClickListener(clickCounter);
    }

    /**
     * Opens the private ad list.
     */
    private void openPrivateAdList() {
        FragmentActivity activity = getActivity();
        // When AppUtils.isActivityAlive rejects the activity, the counter firing does nothing.
        if (AppUtils.isActivityAlive(activity)) {
            activity.startActivity(new Intent(activity, PrivateAdListActivity.class));
        }
    }
}
