package com.pelvino.android.commons.ui.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;

/**
 * A row of a {@link BaseItemAdapter}. The adapter calls {@link #bindItem(Object)}, which keeps the
 * item (see {@link #getItem()}) and calls {@link #bind(Object)}.
 */
public abstract class BaseViewHolder<A extends BaseItemAdapter, T> extends RecyclerView.ViewHolder {

    private final A adapter;
    private T item;

    public BaseViewHolder(A adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * Shows the item in the row.
     */
    protected abstract void bind(T item);

    public void bindItem(T item) {
        this.item = item;
        bind(item);
    }

    /**
     * The item last bound.
     */
    protected T getItem() {
        return item;
    }

    protected A getAdapter() {
        return adapter;
    }

    protected View findView(int id) {
        return itemView.findViewById(id);
    }

    protected FragmentActivity getActivity() {
        return adapter.getActivity();
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    protected Resources getResources() {
        return itemView.getResources();
    }
}
