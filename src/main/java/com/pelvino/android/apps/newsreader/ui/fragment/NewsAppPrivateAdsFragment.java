/*
 * Extends the private-ads list with a language menu for reloading private ads. Picking a language
 * clears the ads manager and asks the config repository to load private ads for that language.
 * When the event bus later posts an ADS_LOADED event, the fragment reruns the inherited loadAds on
 * the main thread to show the result. The bus registration lasts from onCreate to onDestroy.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.commons.event.PrivateAdsEvent;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.resources.R;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class NewsAppPrivateAdsFragment extends PrivateAdsFragment {

    /** The App Configuration repository */
    @Inject
    AppConfigManager configRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive for the
        // fragment's whole lifetime, not only while its view exists.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DaggerHelper.inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each code becomes a menu item whose title is the code itself; onOptionsItemSelected
        // reads the language back from that title.
        String[] languages = new String[]{"en", "es", "de", "nl", "pt", "ru"};
        for (String language : languages) {
            menu.add(language);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            String language = String.valueOf(item.getTitle());
            if (!TextUtils.isEmpty(language)) {
                // This method does not refresh the list itself. The list is reloaded when
                // onPrivateAdsEvent receives ADS_LOADED.
                configRepository.getAdsManager().clearAds();
                configRepository.loadPrivateAds(configRepository.getAppConfig(), language);
                activity.setTitle(activity.getString(R.string.private_ads) + ": " + language);
                activity.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles event raised when loading private ads.
     *
     * @param event The private ads event
     */
    @Subscribe
    public void onPrivateAdsEvent(PrivateAdsEvent event) {
        timber.log.Timber.d("onPrivateAdsEvent() called with " + event);
        PrivateAdsEvent.Type type = event.getType();
        // Only ADS_LOADED is handled; every other event type is ignored.
        switch (type) {
            case ADS_LOADED:
                FragmentActivity activity = getActivity();
                if (AppUtils.isActivityAlive(activity)) {
                    // loadAds starts an AsyncTask, which must be executed on the main thread, so
                    // the call is posted there whatever thread delivered the event.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAds();
                        }
                    });
                }
                break;
        }
    }
}
