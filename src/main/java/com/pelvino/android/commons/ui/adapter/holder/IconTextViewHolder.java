package com.pelvino.android.commons.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.ui.adapter.base.item.CategoryHeaderItem;

/**
 * A row with an optional icon and a text. It binds a {@link CategoryHeaderItem} (icon, text and
 * click), a Pair of code and title (the title), or any other item as its String.valueOf.
 */
public class IconTextViewHolder<T> extends RecyclerView.ViewHolder implements ItemHolder<T> {

    private final ImageView icon;
    private final TextView textView;

    /**
     * @param iconViewId the icon's id, or null for a row without one
     */
    public IconTextViewHolder(BaseItemAdapter adapter, View view, Integer iconViewId, int textViewId) {
        super(view);
        this.icon = iconViewId != null ? (ImageView) view.findViewById(iconViewId) : null;
        this.textView = (TextView) view.findViewById(textViewId);
    }

    @Override
    public void bind(T item) {
        if (item instanceof CategoryHeaderItem) {
            CategoryHeaderItem header = (CategoryHeaderItem) item;
            textView.setText(header.getText());
            if (icon != null) {
                icon.setImageDrawable(header.getIcon());
                icon.setVisibility(header.getIcon() != null ? View.VISIBLE : View.GONE);
            }
            itemView.setOnClickListener(header.getOnClickListener());
        } else if (item instanceof Pair) {
            textView.setText(String.valueOf(((Pair) item).second));
        } else if (item instanceof android.support.v4.util.Pair) {
            textView.setText(String.valueOf(((android.support.v4.util.Pair) item).second));
        } else {
            textView.setText(String.valueOf(item));
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getIcon() {
        return icon;
    }
}
