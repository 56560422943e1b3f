/*
 * Shows a mixed list of articles and ads: setItems keeps the plain article list and, when an ad is
 * set before it, inserts that ad at a random early row and then at fixed intervals.
 * getItemViewType decides each row's kind from the item's class, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the item and holder back to those same
 * types. A search query stored on the adapter is applied to article rows at bind time.
 * colorForCategory hands out one colour per category name from a static cache that all instances
 * share.
 */
package com.pelvino.android.apps.newsreader.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.activity.SearchArticlesActivity;
import com.pelvino.android.apps.newsreader.ui.adapter.rows.ArticleThumbnailHolder;
import com.pelvino.android.apps.newsreader.ui.adapter.rows.ArticleViewHolder;
import com.pelvino.android.commons.ads.AdInfo;
import com.pelvino.android.commons.ads.AdmobNativeAdInfo;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.ui.adapter.holder.AdViewHolder;
import com.pelvino.android.commons.ui.adapter.holder.PrivateAdViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ArticleAdapter extends BaseItemAdapter<Object> {

	/**
	 * Copy of the last list given to setItems, without any inserted ad rows.
	 */
	private final List<Object> items = new ArrayList<>();
	private final boolean highlightAll;
	private final boolean showSource;
	/**
	 * Row index of the first ad, between 1 and 8 inclusive, chosen once per adapter.
	 */
	private final int adOffset;
	private final NewsDataManager sourceInfoControl;
	private final AppConfigManager appConfigControl;
	/**
	 * Must be set before setItems for ads to be inserted; the same instance is inserted at every
	 * ad position.
	 */
	private AdInfo adInfo;
	private boolean adsLoaded;
	private String searchQuery;
	/**
	 * Static, so every adapter instance reuses the colour already given to a category.
	 */
	private final static Map<String, String> categoryColorCache = new ConcurrentHashMap<>();

	/**
	 * The ordinal of each constant is the view type number, so getItemViewType and
	 * onCreateViewHolder must agree on this order.
	 */
	private enum ViewType {
		STANDARD, HIGHLIGHTED, PRIVATE_NATIVE_AD, PRIVATE_BANNER_AD, ADMOB_NATIVE_AD
	}

	public ArticleAdapter(FragmentActivity activity, boolean showSource, boolean highlightAll) {
		super(activity);
		this.highlightAll = highlightAll;
		this.showSource = showSource;

		adOffset = new Random().nextInt(8) + 1;

		sourceInfoControl = DaggerHelper.getNewsAppComponent(getActivity()).getSourceInfoControl();
		appConfigControl = DaggerHelper.getNewsAppComponent(getActivity()).getAppConfigControl();

	}

	public boolean isHighlightAll() {
		return highlightAll;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	@Override
	public void setItems(List<Object> itemList) {

		items.clear();
		items.addAll(itemList);

		// With no ad set, or once adsLoaded is true, the list goes to the base adapter unchanged.
		if (adInfo != null && !adsLoaded) {
			itemList = new ArrayList<>();
			int row = 0;
			for (Object item : items) {
				itemList.add(item);
				// Highlighted lists use a wider gap between ads.
				int adInterval = isHighlightAll() ? 17 : 13;
				// Add ads.
				if (row == adOffset || (row > adInterval && row % adInterval == 0)) {
					itemList.add(adInfo);
				}
				row++;
			}
			super.setItems(itemList);
		} else {
			super.setItems(itemList);
		}
	}

	public void setSearchQuery(String query) {
		searchQuery = query;
		// Rebinds every row so the new query is applied; a null or empty query skips the highlight
		// call at bind time.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		View view;
		if (viewType == ViewType.STANDARD.ordinal()) {
			view = getInflater().inflate(R.layout.row_article, parent, false);
			holder = new ArticleViewHolder(this, view, sourceInfoControl, showSource, highlightAll);
		} else if (viewType == ViewType.HIGHLIGHTED.ordinal()) {
			view = getInflater().inflate(R.layout.row_article_highlighted, parent, false);
			holder = new ArticleThumbnailHolder(this, view, sourceInfoControl, showSource, highlightAll);
		} else if (viewType == ViewType.ADMOB_NATIVE_AD.ordinal()) {
			view = getInflater().inflate(R.layout.row_list_medium_native_ad, parent, false);
			// The null argument is passed because this holder is built without its third
			// parameter.
			holder = new AdViewHolder(this, view, null, isHighlightAll());
		} else if (viewType == ViewType.PRIVATE_NATIVE_AD.ordinal()) {
			view = getInflater().inflate(R.layout.row_list_private_native_ad, parent, false);
			holder = new PrivateAdViewHolder(this, view, isHighlightAll(), appConfigControl.getAdsManager());
		} else if (viewType == ViewType.PRIVATE_BANNER_AD.ordinal()) {
			view = getInflater().inflate(R.layout.row_list_private_banner_ad, parent, false);
			holder = new PrivateAdViewHolder(this, view, isHighlightAll(), appConfigControl.getAdsManager());
		} else {
			throw new IllegalArgumentException("Unknown ViewType: " + viewType);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		Object item = getItem(position);
		if (type == ViewType.ADMOB_NATIVE_AD.ordinal()) {
			((AdViewHolder) holder).bind((AdmobNativeAdInfo) item);
		} else if (type == ViewType.PRIVATE_NATIVE_AD.ordinal() ||
				   type == ViewType.PRIVATE_BANNER_AD.ordinal()) {
			((PrivateAdViewHolder) holder).bind((PrivateAdInfo) item);
		} else {
			// The highlighted type also takes this branch, so the holder built for it is used
			// through this cast.
			ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
			viewHolder.bindArticle((Article) item);
			if (!TextUtils.isEmpty(searchQuery)) {
				viewHolder.highlight(searchQuery);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof AdmobNativeAdInfo) {
			return ViewType.ADMOB_NATIVE_AD.ordinal();
		} else if (item instanceof PrivateAdInfo) {
			return ((PrivateAdInfo) item).isBannerAd() ?
				   ViewType.PRIVATE_BANNER_AD.ordinal() :
				   ViewType.PRIVATE_NATIVE_AD.ordinal();
		} else {
			boolean highlighted;
			Article article = (Article) item;
			// Search results never use the highlighted layout, even when highlightAll is set.
			if (getActivity() instanceof SearchArticlesActivity) {
				highlighted = false;
			} else if (highlightAll) {
				highlighted = true;
			} else {
				// Outside search and without highlightAll, a row is highlighted only if the
				// resource flag is on and the article has a thumbnail URL.
				boolean shouldHighlight = getResources().getBoolean(R.bool.nwsr_row_highlight_all_items);
				highlighted = shouldHighlight && !TextUtils.isEmpty(article.getThumbnailUrl());
			}
			return highlighted ? ViewType.HIGHLIGHTED.ordinal() : ViewType.STANDARD.ordinal();
		}
	}

	/**
	 * Returns the cached colour for a category, or picks a random one from the colour array that
	 * no other category holds yet. When every colour is taken, the first colour of the shuffled
	 * list is reused, so two categories can share a colour. A null category gets the fixed
	 * default.
	 */
	public String colorForCategory(String category) {
		String bgColor = null;
		if (category != null) {
			bgColor = categoryColorCache.get(category);
			if (bgColor == null) {
				String[] categoryColors = getResources().getStringArray(R.array.categories_colors);
				// Arrays.asList wraps the array in a fixed-size list, which shuffle can still
				// reorder in place.
				List<String> colorList = Arrays.asList(categoryColors);
				Collections.shuffle(colorList);
				// A snapshot of the colours in use, so the scan below does not read the map while
				// it changes.
				List<String> currentColors = new ArrayList<>(categoryColorCache.values());
				for (String color : colorList) {
					if (!currentColors.contains(color)) {
						bgColor = color;
						break;
					}
				}
				if (bgColor == null) {
					bgColor = colorList.get(0);
				}
				if (bgColor != null) {
					categoryColorCache.put(category, bgColor);
				}
			}
		}
		if (bgColor == null) {
			bgColor = "#c1cdc1";
		}
		return bgColor;
	}

}
