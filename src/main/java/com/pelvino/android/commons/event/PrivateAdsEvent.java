package com.pelvino.android.commons.event;

/**
 * Posted on the EventBus by PrivateAdsManager when its house ads change.
 */
public class PrivateAdsEvent {

    public enum Type {
        ADS_LOADED
    }

    private final Type type;

    public PrivateAdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PrivateAdsEvent{type=" + type + "}";
    }
}
