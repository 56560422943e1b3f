/*
 * An immutable holder of an optional icon, a text and a click listener. The two-argument
 * constructor passes a null icon, which IconTextViewHolder shows by hiding its icon view.
 */
package com.pelvino.android.commons.ui.adapter.base.item;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An icon-and-text row that runs an action when tapped (a header, button or option row), shown by
 * IconTextViewHolder.
 */
public class CategoryHeaderItem {

    private final Drawable icon;
    private final String text;
    private final View.OnClickListener onClickListener;

    public CategoryHeaderItem(Drawable icon, String text, View.OnClickListener onClickListener) {
        this.icon = icon;
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public CategoryHeaderItem(String text, View.OnClickListener onClickListener) {
        this(null, text, onClickListener);
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null text into the string "null" rather than throwing.
        return String.valueOf(text);
    }
}
