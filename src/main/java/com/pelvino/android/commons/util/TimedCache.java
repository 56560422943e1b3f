package com.pelvino.android.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries expire a fixed time after they were put.
 */
public class TimedCache<K, V> {

    private final long lifetimeMillis;
    private final Map<K, V> values = new HashMap<>();
    private final Map<K, Long> times = new HashMap<>();

    public TimedCache(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    /**
     * Null when absent or older than the lifetime (an expired entry is removed).
     */
    public synchronized V get(K key) {
        Long time = times.get(key);
        if (time == null) {
            return null;
        }
        if (System.currentTimeMillis() - time > lifetimeMillis) {
            times.remove(key);
            values.remove(key);
            return null;
        }
        return values.get(key);
    }

    public synchronized void put(K key, V value) {
        values.put(key, value);
        times.put(key, System.currentTimeMillis());
    }
}
