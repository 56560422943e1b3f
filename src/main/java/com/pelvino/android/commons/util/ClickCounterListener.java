package com.pelvino.android.commons.util;

import android.content.Context;
import android.view.View;

/**
 * Runs an action on every n-th click; clicks and long clicks both count. The count starts again
 * after the action ran.
 */
public class ClickCounterListener implements View.OnClickListener, View.OnLongClickListener {

    private final Runnable action;
    private final int clicksNeeded;
    private int clicks;

    public ClickCounterListener(Context context, Runnable action, int clicksNeeded) {
        this.action = action;
        this.clicksNeeded = clicksNeeded;
    }

    @Override
    public void onClick(View view) {
        clicks++;
        if (clicks >= clicksNeeded) {
            clicks = 0;
            action.run();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        onClick(view);
        return true;
    }
}
