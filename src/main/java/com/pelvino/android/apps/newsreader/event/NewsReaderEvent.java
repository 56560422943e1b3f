package com.pelvino.android.apps.newsreader.event;

/**
 * Posted on the EventBus by NewsReaderControl when a refresh or a thumbnail pass ends.
 */
public class NewsReaderEvent {

    public enum Type {
        REFRESH_COMPLETED, THUMBNAILS_INSPECTION_FINISHED
    }

    private final Type type;
    private boolean successful;

    public NewsReaderEvent(Type type) {
        this.type = type;
    }

    public Type getType() { return type; }
    public boolean isSuccessful() { return successful; }

    public NewsReaderEvent setSuccessful(boolean successful) {
        this.successful = successful;
        return this;
    }

    @Override
    public String toString() {
        return "NewsReaderEvent{" + type + ", successful=" + successful + "}";
    }
}
