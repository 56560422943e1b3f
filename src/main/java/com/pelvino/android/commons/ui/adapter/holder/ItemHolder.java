package com.pelvino.android.commons.ui.adapter.holder;

/**
 * A row that binds its item itself.
 */
public interface ItemHolder<T> {

    void bind(T item);
}
