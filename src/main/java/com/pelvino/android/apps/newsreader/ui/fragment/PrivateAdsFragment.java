/*
 * Lists the private ads that the ads manager reports as pickable, filtered by the search query.
 * onActivityCreated injects the repository, builds the recycler view and calls loadAds. Its
 * background task reads the manager's ads, and on completion it hands the pickable ones to the
 * adapter. Subclasses call loadAds again to reload, and each call cancels the task before it.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.ui.adapter.PrivateAdsAdapter;
import com.pelvino.android.commons.ads.AdInfo;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.fragment.FilterableBaseFragment;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.resources.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class PrivateAdsFragment extends FilterableBaseFragment {

    /** The App Configuration repository */
    @Inject
    AppConfigManager repository;

    private PrivateAdsAdapter adsAdapter;
    /**
     * At most one load is tracked; loadAds replaces it after cancelling, and onDestroyView cancels
     * it.
     */
    private AsyncTask loadTask;

    public PrivateAdsFragment() {
        super(R.layout.commons_recyclerview);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must come before loadAds, because its task reads repository.
        DaggerHelper.inject(this);
        BaseActivity activity = (BaseActivity) getActivity();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adsAdapter = new PrivateAdsAdapter(activity);
        recyclerView.setAdapter(adsAdapter);
        loadAds();
    }

    @SuppressLint("StaticFieldLeak")
    protected void loadAds() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new com.pelvino.android.commons.ui.util.ActivityAsyncTask<Void, Void, List<AdInfo>>(this) {

            @Override
            protected List<AdInfo> doInBackground(Void... voids) {
                return filterPickableAds(voids);
            }

            @Override
            protected void onPostExecute(List<AdInfo> result) {
                showAds(result);
            }

            protected List<AdInfo> filterPickableAds(Void... voids) {
                PrivateAdsManager adsManager = repository.getAdsManager();
                List<AdInfo> resultList = new ArrayList<>();
                Set<PrivateAdInfo> privateAds = adsManager.getPrivateAds();
                // A null set yields an empty list, so the adapter is never handed null.
                if (privateAds != null) {
                    for (PrivateAdInfo adInfo : privateAds) {
                        // isPickable is called with null as its first argument for every ad; only
                        // ads it accepts are listed.
                        if (adsManager.isPickable(null, adInfo)) {
                            resultList.add(adInfo);
                        }
                    }
                }
                return resultList;
            }

            protected void showAds(List<AdInfo> result) {
                super.onPostExecute(result);
                // Skips the update when the task finishes after the activity is gone.
                if (AppUtils.isActivityAlive((BaseActivity) getActivity())) {
                    adsAdapter.setItems(result);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no result
            // reaches the adapter after the view is destroyed.
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onQueryChanged(String query) {
        FragmentActivity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            // Filtering is left to the adapter and happens only while the activity is alive.
            adsAdapter.filter(query);
        }
    }
}
