package com.pelvino.android.commons.ui.adapter.util;

import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.util.EventBus;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Multi-selection of an adapter's items. Every change redraws the adapter and posts an
 * {@link ItemSelectionEvent} on the EventBus.
 */
public class ItemSelectionHelper<T> {

    private final BaseItemAdapter adapter;
    private final Set<T> selectedItems = new LinkedHashSet<>();

    public ItemSelectionHelper(BaseItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Selection mode is on while at least one item is selected.
     */
    public boolean isSelectionActive() {
        return hasSelection();
    }

    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    public void toggleSelection(T item) {
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        changed(ItemSelectionEvent.Type.SELECTION_SET_CHANGED);
    }

    public void clearSelection() {
        selectedItems.clear();
        changed(ItemSelectionEvent.Type.SELECTION_CLEARED);
    }

    /**
     * Keeps only the selected items that are still among the given ones; a selection left empty
     * this way is cleared.
     */
    public void retainAll(Collection<T> items) {
        if (selectedItems.retainAll(items) && selectedItems.isEmpty()) {
            clearSelection();
        }
    }

    /**
     * A copy of the selected items, in selection order.
     */
    public Set<T> getSelectedItems() {
        return new LinkedHashSet<>(selectedItems);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    private void changed(ItemSelectionEvent.Type type) {
        adapter.notifyDataSetChanged();
        EventBus.getInstance().post(new ItemSelectionEvent(this, type));
    }

    /**
     * Posted when the selection of a helper changes.
     */
    public static class ItemSelectionEvent {

        public enum Type {
            SELECTION_SET_CHANGED, SELECTION_CLEARED
        }

        private final ItemSelectionHelper helper;
        private final Type type;

        public ItemSelectionEvent(ItemSelectionHelper helper, Type type) {
            this.helper = helper;
            this.type = type;
        }

        public ItemSelectionHelper getHelper() {
            return helper;
        }

        public Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return "ItemSelectionEvent{type=" + type + "}";
        }
    }
}
