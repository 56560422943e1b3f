package com.pelvino.android.commons.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.pelvino.android.commons.ui.adapter.holder.BaseViewHolder;
import com.pelvino.android.commons.ui.adapter.holder.ItemHolder;
import com.pelvino.android.commons.ui.adapter.util.ItemSelectionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list adapter over items of type T with a text filter, an optional selection helper and one
 * selected item.
 * <p>
 * Binding: a {@link BaseViewHolder} row is bound (bindItem) before
 * {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} runs, so subclasses only add to it; the
 * default onBindViewHolder binds {@link ItemHolder} rows.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    /** Every item given to setItems. */
    private final List<T> allItems = new ArrayList<>();
    /** The items shown: allItems without those the filter leaves out. */
    private final List<T> items = new ArrayList<>();
    private String filter;
    private ItemSelectionHelper selectionHelper;
    private T selectedItem;
    private T focusedItem;

    public BaseItemAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the items; the current filter applies to them, and the selection keeps only the
     * items still there.
     */
    public void setItems(List<T> newItems) {
        allItems.clear();
        if (newItems != null) {
            allItems.addAll(newItems);
        }
        if (selectionHelper != null) {
            selectionHelper.retainAll(allItems);
        }
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Shows only the items that {@link #matchesFilter} does not leave out; null or "" shows all.
     */
    public void filter(String filter) {
        this.filter = filter;
        applyFilter();
        notifyDataSetChanged();
    }

    private void applyFilter() {
        items.clear();
        for (T item : allItems) {
            if (filter == null || filter.isEmpty() || !matchesFilter(item, filter)) {
                items.add(item);
            }
        }
    }

    /**
     * True when the filter leaves the item out. Subclasses test their items and fall back to this,
     * which leaves nothing out.
     */
    protected boolean matchesFilter(T item, String filter) {
        return false;
    }

    /**
     * The shown item at this position.
     */
    protected T getItem(int position) {
        return items.get(position);
    }

    /**
     * All items, including those the filter hides.
     */
    protected List<T> getItems() {
        return Collections.unmodifiableList(allItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bindItem(getItem(position));
        }
        onBindViewHolder(holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(getItem(position));
        }
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    protected Context getContext() {
        return activity;
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    protected void setSelectionHelper(ItemSelectionHelper selectionHelper) {
        this.selectionHelper = selectionHelper;
    }

    public ItemSelectionHelper getSelectionHelper() {
        return selectionHelper;
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the one selected item (null for none) and redraws the rows.
     */
    public void setSelectedItem(T item) {
        selectedItem = item;
        notifyDataSetChanged();
    }

    /**
     * Remembers the item that has the focus (null for none).
     */
    public void setFocusedItem(T item) {
        focusedItem = item;
    }
}
