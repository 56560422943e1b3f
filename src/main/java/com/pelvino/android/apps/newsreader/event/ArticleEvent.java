package com.pelvino.android.apps.newsreader.event;

/**
 * Posted on the EventBus by ArticleRepository when articles change. sourceId null means "any
 * source".
 */
public class ArticleEvent {

    public enum Type {
        ARTICLE_READ, ARTICLE_BOOKMARK_CHANGED, ITEMS_ADDED, ITEMS_UPDATED, ITEMS_REMOVED
    }

    private final Type type;
    private final String sourceId;

    public ArticleEvent(Type type, String sourceId) {
        this.type = type;
        this.sourceId = sourceId;
    }

    public Type getType() { return type; }
    public String getSourceId() { return sourceId; }

    @Override
    public String toString() {
        return "ArticleEvent{" + type + ", " + sourceId + "}";
    }
}
