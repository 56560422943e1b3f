package com.pelvino.android.commons.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvino.android.commons.ads.AdmobNativeAdInfo;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;

/**
 * The row of a network native ad. This build has no ad network, so the row is hidden (gone, zero
 * height).
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    /**
     * @param ref          where the ad is shown (unused without an ad network), may be null
     * @param highlightAll whether the list shows every row highlighted
     */
    public AdViewHolder(BaseItemAdapter adapter, View view, Object ref, boolean highlightAll) {
        super(view);
    }

    public void bind(AdmobNativeAdInfo adInfo) {
        itemView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            params.height = 0;
            itemView.setLayoutParams(params);
        }
    }
}
