package com.pelvino.android.commons.ui.helper;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.adapter.holder.PrivateAdViewHolder;

/**
 * Shows one house ad inside a container, as a banner or native ad row.
 */
public class PrivateAdRenderer {

    private final FragmentActivity activity;
    private final ViewGroup container;
    private final PrivateAdsManager adsManager;

    public PrivateAdRenderer(FragmentActivity activity, ViewGroup container, PrivateAdsManager adsManager) {
        this.activity = activity;
        this.container = container;
        this.adsManager = adsManager;
    }

    /**
     * Replaces the container's views with the ad; with no ad the container is GONE.
     */
    public void showAd(PrivateAdInfo adInfo) {
        container.removeAllViews();
        if (adInfo == null) {
            container.setVisibility(View.GONE);
            return;
        }
        int layoutId = adInfo.isBannerAd() ? R.layout.row_list_private_banner_ad : R.layout.row_list_private_native_ad;
        View view = activity.getLayoutInflater().inflate(layoutId, container, false);
        new PrivateAdViewHolder(null, view, false, adsManager).bind(adInfo);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }
}
