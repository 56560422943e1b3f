package com.pelvino.android.commons.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus: an Otto Bus that accepts posts from any thread. Subscribers are called
 * on the posting thread.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
