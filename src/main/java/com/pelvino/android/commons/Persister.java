package com.pelvino.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps one object per class, stored as JSON (Gson) in a private SharedPreferences file under the
 * class name.
 */
public class Persister {

    private final SharedPreferences store;
    private final Gson gson = new Gson();

    public Persister(Context context) {
        this.store = context.getSharedPreferences("commons_persister", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored for the class or the stored JSON cannot be read.
     */
    public <T> T load(Class<T> type) {
        String json = store.getString(type.getName(), null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            timber.log.Timber.e(e, "Unable to load " + type.getName());
            return null;
        }
    }

    /**
     * Replaces the stored object of the same class; null is ignored.
     */
    public void save(Object object) {
        if (object != null) {
            store.edit().putString(object.getClass().getName(), gson.toJson(object)).apply();
        }
    }

    public void clear(Class<?> type) {
        store.edit().remove(type.getName()).apply();
    }
}
