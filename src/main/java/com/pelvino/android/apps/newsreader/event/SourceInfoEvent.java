package com.pelvino.android.apps.newsreader.event;

/**
 * Posted on the EventBus when sources change. sourceId names the one source concerned, or is null
 * for a change of several.
 */
public class SourceInfoEvent {

    public enum Type {
        ENABLED_SOURCES_CHANGED, ITEMS_SAVED, COLOR_CHANGED, ITEM_REMOVED, ITEMS_UPDATED, ITEMS_REFRESHED
    }

    private final Type type;
    private final String sourceId;

    public SourceInfoEvent(Type type) {
        this(type, null);
    }

    public SourceInfoEvent(Type type, String sourceId) {
        this.type = type;
        this.sourceId = sourceId;
    }

    public Type getType() { return type; }
    public String getSourceId() { return sourceId; }

    @Override
    public String toString() {
        return "SourceInfoEvent{" + type + ", " + sourceId + "}";
    }
}
