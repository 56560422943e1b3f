/*
 * Shows a list of news sources grouped under country headers, with button rows, all from one list
 * of mixed objects whose class fixes each row type. Headers are flagged Pairs of code and name.
 * Clicking one adds or removes the code in expandedCountries and posts ITEMS_REFRESHED on the
 * event bus, so the list is rebuilt elsewhere rather than here. The adapter also counts enabled
 * sources against a resource limit and shows a toast when the count falls outside it, and filters
 * source rows by name.
 */
package com.pelvino.android.apps.newsreader.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.adapter.rows.SourceInfoViewHolder;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;
import com.pelvino.android.apps.newsreader.ui.util.ImageRequest;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.ui.adapter.holder.IconTextViewHolder;
import com.pelvino.android.commons.ui.adapter.holder.ItemHolder;
import com.pelvino.android.commons.ui.adapter.base.item.CategoryHeaderItem;
import com.pelvino.android.commons.ui.adapter.util.ItemSelectionHelper;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SourceInfoAdapter extends BaseItemAdapter<Object> {

	/**
	 * The ordinals serve as view type numbers, shared by getItemViewType and onCreateViewHolder.
	 */
	public enum ViewType {
		SOURCE_INFO, HEADER, BUTTON
	}

	/**
	 * Codes of countries whose sources are shown; the "other" header counts as expanded without
	 * being listed here.
	 */
	private final Set<String> expandedCountries = Collections.synchronizedSet(new HashSet<String>());
	private final NewsDataManager sourceInfoControl;
	private final SourceInfoListFragment fragment;
	private final int maxEnabledSources;
	/**
	 * Becomes true on the first setExpandedCountries call and stays true; volatile so that a write
	 * on one thread is seen by reads on others.
	 */
	private volatile boolean selectionInitialized;

	public SourceInfoAdapter(SourceInfoListFragment fragment) {
		super(fragment.getActivity());
		this.fragment = fragment;
		sourceInfoControl = fragment.getNewsDataManager();
		setSelectionHelper(new ItemSelectionHelper(this));
		maxEnabledSources = getResources().getInteger(R.integer.nwsr_feature_max_enabled_sources);
	}

	public SourceInfoListFragment getFragment() {
		return fragment;
	}

	public boolean isSelectionInitialized() {
		return selectionInitialized;
	}

	/**
	 * Marks the selection as initialised even when the set is null or empty, which leaves every
	 * country collapsed.
	 */
	public void setExpandedCountries(Set<String> countries) {
		selectionInitialized = true;
		expandedCountries.clear();
		if (!CollectionUtils.isEmpty(countries)) {
			expandedCountries.addAll(countries);
		}
	}

	/**
	 * Returns the live set, so changes made by the caller also change what the adapter shows.
	 */
	public Set<String> getExpandedCountries() {
		return expandedCountries;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		Object item = getItem(position);
		if (item instanceof SourceInfo) {
			type = ViewType.SOURCE_INFO.ordinal();
		} else if (item instanceof Pair) {
			type = ViewType.HEADER.ordinal();
		} else if (item instanceof CategoryHeaderItem) {
			type = ViewType.BUTTON.ordinal();
		} else {
			// Only SourceInfo, Pair and CategoryHeaderItem items may be in the list.
			throw new IllegalArgumentException("Unknown view type for item: " + item);
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		View view;

		if (viewType == ViewType.SOURCE_INFO.ordinal()) {
			view = getInflater().inflate(R.layout.row_sourceinfo, parent, false);
			holder = new SourceInfoViewHolder(this, view, sourceInfoControl);
		} else if (viewType == ViewType.HEADER.ordinal()) {
			view = getInflater().inflate(R.layout.row_sourceinfo_header_country, parent, false);
			holder = new IconTextViewHolder<>(this, view, R.id.icon, R.id.text);
		} else if (viewType == ViewType.BUTTON.ordinal()) {
			view = getInflater().inflate(R.layout.row_source_info_button, parent, false);
			// Button rows have no icon view, so null is passed for its id.
			holder = new IconTextViewHolder<>(this, view, null, R.id.text);
		} else {
			throw new IllegalArgumentException("Unknown view type: " + viewType);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object item = getItem(position);
		// Every row is first bound through its holder; header rows then get the title, chevron,
		// flag and click handling below.
		if (holder instanceof ItemHolder) {
			((ItemHolder) holder).bind(item);
		}
		if (getItemViewType(position) == ViewType.HEADER.ordinal()) {
			if (holder instanceof IconTextViewHolder) {
				Pair countryHeader = (Pair) getItem(position);
				String countryCode = (String) countryHeader.first;
				boolean isOther = "other".equals(countryCode);
				// The "other" group is always expanded and, further down, gets no click listener,
				// so it cannot be collapsed.
				boolean expanded = isOther || expandedCountries.contains(countryCode);
				IconTextViewHolder countryHolder = (IconTextViewHolder) holder;
				TextView textView = countryHolder.getTextView();
				String prefix = NewsAppType.getCurrent(getContext()) == NewsAppType.ADMIN ? countryCode + " - " : "";
				String title = prefix + countryHeader.second;
				textView.setText(title);
				int drawableId = expanded ?
								 R.drawable.ic_expand_more_white_36dp :
								 R.drawable.ic_expand_less_white_36dp;
				Drawable chevron = getResources().getDrawable(drawableId);
				int color = getResources().getColor(R.color.commons_gray_4);
				chevron = Colorizer.tint(chevron, color);
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, chevron, null);
				ImageView icon = countryHolder.getIcon();
				ImageRequest request = ImageLoader.with(getContext());
				request.into(icon);
				String localIconUrl = "file:///android_asset/flags/" + countryCode.toLowerCase(Locale.ROOT) + "_small.png";
				request.load(localIconUrl).into(icon);
				holder.itemView.setOnClickListener(isOther ? null : v -> toggleCountry(countryCode, v));
			}
		}
	}

	/**
	 * Flips the country between expanded and collapsed, then posts the refresh event for listeners
	 * to rebuild the list. It does not notify the adapter itself, and does nothing once the
	 * activity is gone.
	 */
	private void toggleCountry(String country, View view) {
		FragmentActivity activity = getActivity();
		if (AppUtils.isActivityAlive(activity)) {
			if (expandedCountries.contains(country)) {
				expandedCountries.remove(country);
			} else {
				expandedCountries.add(country);
			}
			EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ITEMS_REFRESHED));
		}
	}

	public boolean isWithinLimit() {
		return checkEnabledLimit(false);
	}

	/**
	 * Passing true adds one to the enabled count, as if one more source were turned on. The result
	 * is true only when the count is from 1 to maxEnabledSources. Example with a limit of 10 and
	 * 10 enabled: false gives 10, which is within the limit, while true gives 11, which fails and
	 * shows the toast. A count of 0 also fails with the toast.
	 */
	public boolean checkEnabledLimit(boolean ignoreCurrentSource) {
		boolean withinLimit;
		int count;

		count = countEnabledSources();
		if (ignoreCurrentSource) {
			count++;
		}
		if (count != 0 && count <= maxEnabledSources) {
			withinLimit = true;
		} else {
			withinLimit = false;

			FragmentActivity activity = getActivity();
			if (AppUtils.isActivityAlive(activity)) {
				String msg = activity.getResources().getString(
						R.string.sourceinfo_enabled_sources_constraint_msg, maxEnabledSources);

				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		}
		return withinLimit;
	}

	/**
	 * Counts the SourceInfo rows in the current items whose enabled flag is set, and logs the
	 * count at debug level.
	 */
	public int countEnabledSources() {
		List<SourceInfo> sourceInfos = getSourceInfos();
		int count = 0;
		if (!CollectionUtils.isEmpty(sourceInfos)) {
			for (SourceInfo sourceInfo : sourceInfos) {
				if (sourceInfo.isEnabled()) {
					count++;
				}
			}
		}
		timber.log.Timber.d("countEnabledSources --> " + count);
		return count;
	}

	/**
	 * Builds a new list holding only the SourceInfo entries from the items, in order, leaving out
	 * headers and buttons.
	 */
	public List<SourceInfo> getSourceInfos() {
		List<SourceInfo> items = new ArrayList<>();
		List objects = getItems();
		for (Object object : objects) {
			if (object instanceof SourceInfo) {
				items.add((SourceInfo) object);
			}
		}
		return items;
	}

	@Override
	protected boolean matchesFilter(Object item, String filter) {
		boolean excluded = false;
		if (item instanceof SourceInfo && !TextUtils.isEmpty(filter)) {
			SourceInfo sourceInfo = (SourceInfo) item;
			Locale locale = Locale.getDefault();
			String normalizedFilter = TextFormatUtils.normalize(filter).toLowerCase(locale);
			if (!TextFormatUtils.normalize(sourceInfo.getName()).toLowerCase(locale).contains(normalizedFilter)) {
				excluded = true;
			}
		}
		return excluded || super.matchesFilter(item, filter);
	}
}
