/*
 * Binds one PrivateAdInfo to a house-ad row and opens the ad's url when the row is tapped. The
 * constructor looks up the three views once, and each may be missing from the layout. bind fills
 * the views that exist, hides the description and icon when their values are empty, and loads the
 * icon image with Glide. A non-empty url installs a listener that calls openUrl; an empty url
 * clears the listener.
 */
package com.pelvino.android.commons.ui.adapter.holder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;

import timber.log.Timber;

/**
 * A house-ad row (layouts row_list_private_native_ad and row_list_private_banner_ad): the views
 * title, text (the description) and icon, each optional. A tap opens the ad's url.
 */
public class PrivateAdViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView descriptionView;
    private final ImageView iconView;

    /**
     * @param adapter      the list adapter, or null for a row outside a list
     * @param highlightAll whether the list shows every row highlighted
     */
    public PrivateAdViewHolder(BaseItemAdapter adapter, View view, boolean highlightAll,
                               PrivateAdsManager adsManager) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title);
        descriptionView = (TextView) view.findViewById(R.id.text);
        iconView = (ImageView) view.findViewById(R.id.icon);
    }

    public void bind(PrivateAdInfo adInfo) {
        // Both house-ad layouts use this holder and need not contain every view, so each step
        // checks its view for null first.
        if (titleView != null) {
            titleView.setText(adInfo.getTitle());
        }
        if (descriptionView != null) {
            descriptionView.setText(adInfo.getDescription());
            descriptionView.setVisibility(TextUtils.isEmpty(adInfo.getDescription()) ? View.GONE : View.VISIBLE);
        }
        if (iconView != null) {
            if (TextUtils.isEmpty(adInfo.getIconUrl())) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                Glide.with(iconView.getContext()).load(adInfo.getIconUrl()).into(iconView);
            }
        }
        final String url = adInfo.getUrl();
        // Setting null matters because rows are recycled. Without it, a reused row bound to an ad
        // with no url would keep the previous ad's listener and open that ad's url.
        itemView.setOnClickListener(TextUtils.isEmpty(url) ? null : view -> openUrl(view.getContext(), url));
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity has no task to start into, so the view intent needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app opens the ad url: " + url);
        }
    }
}
