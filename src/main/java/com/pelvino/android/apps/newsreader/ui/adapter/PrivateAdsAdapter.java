/*
 * Turns a list of AdInfo items into RecyclerView rows. getItemViewType picks a banner or native
 * layout for each item, onCreateViewHolder inflates that layout into a PrivateAdViewHolder that
 * shares the injected PrivateAdsManager, and onBindViewHolder fills only PrivateAdInfo items.
 * matchesFilter, the base adapter's filter hook, checks a normalized, lower-cased query against
 * each ad's title and description.
 */
package com.pelvino.android.apps.newsreader.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.commons.ads.AdInfo;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.ui.adapter.holder.PrivateAdViewHolder;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import java.util.Locale;

/**
 * The house-ads list: one native or banner ad row per PrivateAdInfo. The filter keeps the ads
 * whose title or description holds the query.
 */
public class PrivateAdsAdapter extends BaseItemAdapter<AdInfo> {

    private static final int TYPE_NATIVE = 0;
    private static final int TYPE_BANNER = 1;

    private final PrivateAdsManager adsManager;

    public PrivateAdsAdapter(FragmentActivity activity) {
        super(activity);
        // The manager is fetched once from the app component and passed to every holder this
        // adapter creates.
        adsManager = DaggerHelper.getNewsAppComponent(activity).getAppConfigControl().getAdsManager();
    }

    @Override
    public int getItemViewType(int position) {
        AdInfo item = getItem(position);
        // Any item that is not a PrivateAdInfo, such as an AdmobNativeAdInfo, gets the native
        // layout.
        return item instanceof PrivateAdInfo && ((PrivateAdInfo) item).isBannerAd() ? TYPE_BANNER : TYPE_NATIVE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_BANNER ? R.layout.row_list_private_banner_ad : R.layout.row_list_private_native_ad;
        View view = getInflater().inflate(layout, parent, false);
        return new PrivateAdViewHolder(this, view, false, adsManager);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdInfo item = getItem(position);
        if (item instanceof PrivateAdInfo) {
            ((PrivateAdViewHolder) holder).bind((PrivateAdInfo) item);
        }
    }

    /**
     * True (the ad is left out) when a query is given and neither the title nor the description
     * holds it.
     */
    @Override
    protected boolean matchesFilter(AdInfo item, String filter) {
        boolean excluded = false;
        if (item instanceof PrivateAdInfo && !TextUtils.isEmpty(filter)) {
            PrivateAdInfo ad = (PrivateAdInfo) item;
            String query = normalize(filter);
            // The ad is left out only when neither field holds the query; a null title or
            // description becomes an empty string here, so it simply fails to match.
            excluded = !normalize(ad.getTitle()).contains(query) && !normalize(ad.getDescription()).contains(query);
        }
        // The base adapter's result is still OR-ed in, so anything the base filter excludes stays
        // excluded.
        return excluded || super.matchesFilter(item, filter);
    }

    private static String normalize(String text) {
        return text == null ? "" : TextFormatUtils.normalize(text).toLowerCase(Locale.getDefault());
    }
}
