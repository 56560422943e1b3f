/*
 * Binds a SourceInfo to a row in the source list. The row shows the name, with a trailing warning
 * or "new" icon, plus the logo, a colour strip and an enabled checkbox. Tapping the logo switches
 * the source on or off on a background thread, limited by the adapter's enabled limit. Tapping the
 * row toggles selection while the adapter's ItemSelectionHelper is active and otherwise opens the
 * source editor, and a long press toggles selection. Row state is read from the adapter's fragment
 * (filtered or broken sources), from NewsDataManager (new sources) and from the selection helper.
 */
package com.pelvino.android.apps.newsreader.ui.adapter.rows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvino.android.app.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.thumbnail.CenteredImageSpan;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.adapter.SourceInfoAdapter;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;
import com.pelvino.android.apps.newsreader.ui.util.ImageRequest;
import com.pelvino.android.commons.ui.adapter.holder.BaseViewHolder;
import com.pelvino.android.commons.ui.adapter.util.ItemSelectionHelper;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;

public class SourceInfoViewHolder extends BaseViewHolder<SourceInfoAdapter, SourceInfo> {

    private final SourceInfoAdapter adapter;
    private final NewsDataManager sourceControl;

    private final ImageView logoView;
    private final ImageView enabledView;
    private final TextView nameView;
    private final View colorView;

    public SourceInfoViewHolder(SourceInfoAdapter adapter, View view, NewsDataManager sourceControl) {
        super(adapter, view);
        this.sourceControl = sourceControl;
        this.adapter = adapter;

        nameView = (TextView) findView(R.id.sourceinfo_row_name);

        logoView = (ImageView) findView(R.id.sourceinfo_row_logo);
        enabledView = (ImageView) findView(R.id.sourceinfo_row_enabled_indicator);
        colorView = findView(R.id.sourceinfo_row_color);
    }


    @Override
    protected void bind(SourceInfo source) {
        ImageRequest req = ImageLoader.with(getContext());
        req.clear(logoView);

        final String sourceId = source.getId();
        CharSequence sourceName = source.getName();
        Resources resources = getResources();
        SourceInfoListFragment fragment = adapter.getFragment();
        // The warning wins over the "new" marker: a filtered source never shows the new icon.
        boolean hasWarning = fragment.isSourceFiltered(source);
        if (hasWarning) {
            // Each branch sets the typeface explicitly because a reused row may still carry bold
            // from a new source.
            nameView.setTypeface(Typeface.DEFAULT);
            // Two spaces are appended and only the last is replaced by the icon span, so the first
            // separates icon and name. For example, "Tech" becomes "Tech  " of length 6, and the
            // span covers index 5 only.
            SpannableString spannableString = new SpannableString(sourceName + "  ");
            Drawable drawable = resources.getDrawable(R.drawable.ic_warning_white_24dp);
            int colorRes = resources.getColor(R.color.warning_sign_color);
            int colorResBad = resources.getColor(R.color.warning_sign_bad_color);

            // A broken URL switches the icon to the stronger warning colour.
            colorRes = fragment.isUrlBroken(source) ? colorResBad : colorRes;

            Drawable tinted = Colorizer.tint(drawable, colorRes);
            // The bounds are set to the drawable's intrinsic size so the span has a size to draw
            // at.
            tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());

            CenteredImageSpan span = new CenteredImageSpan(tinted);
            spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sourceName = spannableString;

        } else {
            boolean isNew = sourceControl.isNewSource(sourceId);
            if (isNew) {
                // New sources are shown in bold with a red badge.
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
                SpannableString spannableString = new SpannableString(sourceName + "  ");
                Drawable drawable = resources.getDrawable(R.drawable.ic_new_releases_white_24dp);
                int colorRes = resources.getColor(R.color.commons_red_0);
                Drawable tinted = Colorizer.tint(drawable, colorRes);
                tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());

                CenteredImageSpan span = new CenteredImageSpan(tinted);
                spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sourceName = spannableString;

            } else {
                nameView.setText(sourceName);
                nameView.setTypeface(Typeface.DEFAULT);
            }
        }
        // Applies whichever text the branches above produced, plain or with an icon.
        nameView.setText(sourceName);

        // Source image
        boolean enabled = source.isEnabled();
        String logoUrl = source.getLogoUrl();
        boolean hasLogo = !TextUtils.isEmpty(logoUrl);
        if (hasLogo) {
            this.logoView.setImageDrawable(null);
            // The RSS icon doubles as placeholder and error image, so a failed load looks the same
            // as a source with no logo.
            req.load(logoUrl).placeholder(R.drawable.ic_rss_feed_white_48dp).error(R.drawable.ic_rss_feed_white_48dp).into(logoView);

        } else {
            this.logoView.setImageResource(R.drawable.ic_rss_feed_white_48dp);

        }
        // Disabled sources show their logo at 40% opacity.
        float newAlpha = enabled ? 1.0f : 0.4f;
        logoView.setAlpha(newAlpha);

        // Is enabled?

        int sourceColor = !TextUtils.isEmpty(source.getColor()) ? Colorizer.parseColor(source.getColor())
                : getResources().getColor(R.color.commons_gray_2);
        // Falls back to gray when the source has no colour string.
        colorView.setBackgroundColor(sourceColor);

        // Both the icon and its tint follow the enabled flag: a primary-coloured checked box or a
        // gray empty one.
        int iconId = enabled ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_outline_blank_white_24dp;
        Drawable drawable = resources.getDrawable(iconId);

        int colorRes = resources.getColor(
                enabled ? R.color.commons_primary_color : R.color.commons_gray_4);
        Drawable tinted = Colorizer.tint(drawable, colorRes);
        enabledView.setImageDrawable(tinted);


        // Enable/disable...
        this.logoView.setOnClickListener(view -> toggleSource(source, view));

        NewsAppType newsAppType = NewsAppType.getCurrent(getContext());

        // In TECH_NEWS mode, sources with a category cannot be selected; in every other mode all
        // sources can.
        final boolean selectable = (newsAppType != NewsAppType.TECH_NEWS || source.getCategory() == null);

        // Open...
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (AppUtils.isActivityAlive(activity)) {

                    ItemSelectionHelper helper = getAdapter().getSelectionHelper();
                    // While selection is active a tap only toggles selection, and on a
                    // non-selectable row it does nothing.
                    if (helper != null && helper.isSelectionActive()) {
                        if (selectable) {
                            helper.toggleSelection(getItem());
                        }

                    } else {
                        // Runs with the item held at click time.
                        new ActivityAsyncTask<SourceInfo, Void, String>(getActivity()) {
                            @Override
                            protected String doInBackground(SourceInfo... args) {
                                return loadSourceId(args);
                            }

                            @Override
                            protected void onPostExecute(String sourceId) {
                                openEditor(sourceId);

                            }

                            // The id captured at bind time is returned unchanged, except in
                            // TECH_NEWS when it was null. In that case the source is first marked
                            // seen through NewsDataManager and its id is read again afterwards.
                            protected String loadSourceId(SourceInfo... args) {
                                SourceInfo source = args[0];
                                NewsAppType newsAppType = NewsAppType.getCurrent(getActivity());
                                if (newsAppType == NewsAppType.TECH_NEWS && sourceId == null) {
                                    sourceControl.markSourceSeen(source);
                                    return source.getId();
                                }
                                return sourceId;
                            }

                            protected void openEditor(String sourceId) {
                                super.onPostExecute(sourceId);
                                Activity activity = getActivity();
                                // Re-checked because the activity may have finished during the
                                // background step.
                                if (AppUtils.isActivityAlive(activity)) {
                                    activity.startActivity(
                                            new Intent(activity, EditConfigSourceActivity.class)
                                                    .putExtra("param_source_id", sourceId)
                                    );
                                }
                            }


                        }.execute(getItem());
                    }
                }
            }
        });

        // Highlights selected rows with the accent colour and all others with the card colour.
        ItemSelectionHelper selectionHelper = getAdapter().getSelectionHelper();
        View.OnLongClickListener onLongClickListener = null;

        if (selectionHelper != null && selectable) {
            boolean selected = selectionHelper.isSelected(getItem());
            int color = getResources().getColor(
                    selected ? R.color.commons_accent_color : R.color.cardview_background_color
            );
            itemView.setBackgroundColor(color);
            onLongClickListener = view -> onRowLongClick(view);
        } else {
            // A reused row may still show an earlier item's selection highlight.
            itemView.setBackgroundColor(getResources().getColor(R.color.cardview_background_color));
        }
        // Passing null removes a long-click handler left from an earlier item when this row is not
        // selectable.
        itemView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Disabling is always allowed; enabling proceeds only if checkEnabledLimit(true) passes. The
     * toggle itself runs on a new thread, off the main thread.
     */
    private void toggleSource(final SourceInfo source, View view) {
        // Enabling is allowed only while the adapter's limit is not exceeded
        if (source.isEnabled() || getAdapter().checkEnabledLimit(true)) {
            new Thread() {
                @Override
                public void run() {
                    sourceControl.toggleSource(source);
                }
            }.start();
        }
    }

    /**
     * Only installed when a selection helper exists, so getSelectionHelper is non-null here.
     * Returning true consumes the long press, so no click follows it.
     */
    private boolean onRowLongClick(View view) {
        if (AppUtils.isActivityAlive(getActivity())) {
            getAdapter().getSelectionHelper().toggleSelection(getItem());
        }
        return true;
    }
}
