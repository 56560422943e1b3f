package com.pelvino.android.commons.ui.util;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MenuItem;

/**
 * Menu items shown only under a condition. An item is conditional once a condition is registered
 * for its id; none is by default.
 */
public final class MenuItemUtils {

    /**
     * Decides whether a conditional item is shown.
     */
    public interface Condition {
        boolean isMet(Activity activity, MenuItem item);
    }

    private static final SparseArray<Condition> CONDITIONS = new SparseArray<>();

    private MenuItemUtils() {
    }

    public static synchronized void register(int itemId, Condition condition) {
        CONDITIONS.put(itemId, condition);
    }

    public static synchronized boolean isConditionalItem(int itemId) {
        return CONDITIONS.get(itemId) != null;
    }

    public static synchronized Condition getCondition(int itemId) {
        return CONDITIONS.get(itemId);
    }

    /**
     * True when the condition holds; a null condition always holds.
     */
    public static boolean isConditionMet(Activity activity, MenuItem item, Condition condition) {
        return condition == null || condition.isMet(activity, item);
    }
}
