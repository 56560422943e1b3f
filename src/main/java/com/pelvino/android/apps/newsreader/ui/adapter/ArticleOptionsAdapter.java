/*
 * Shows a list of CategoryHeaderItem options, each in one icon-and-text row, and hands each item
 * to its row holder to bind.
 */
package com.pelvino.android.apps.newsreader.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvino.android.resources.R;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.ui.adapter.holder.IconTextViewHolder;
import com.pelvino.android.commons.ui.adapter.holder.ItemHolder;
import com.pelvino.android.commons.ui.adapter.base.item.CategoryHeaderItem;

public class ArticleOptionsAdapter extends BaseItemAdapter<CategoryHeaderItem> {

	public ArticleOptionsAdapter(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = getInflater().inflate(R.layout.row_article_options_item, parent, false);
		return new IconTextViewHolder<>(this, view, R.id.icon, R.id.text);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each holder comes from onCreateViewHolder, which always returns an IconTextViewHolder,
		// so this check only guards the cast.
		if (holder instanceof ItemHolder) {
			((ItemHolder) holder).bind(getItem(position));
		}
	}

}
