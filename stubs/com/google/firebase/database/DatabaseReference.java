// Stand-in for Firebase Realtime Database's DatabaseReference (not served); written from the callers.
// A path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    private final FirebaseDatabase database;
    /** Segments joined by "/", no leading or trailing slash; "" is the root. */
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** @param pathString one or more segments, e.g. "a" or "a/b" */
    public DatabaseReference child(String pathString) {
        String sub = String.join("/", FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, path.isEmpty() ? sub : sub.isEmpty() ? path : path + "/" + sub);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. Nothing is written. */
    public DatabaseReference push() {
        long time, count;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime);
            lastPushTime = time;
            count = ++pushCount;
        }
        return child(encode(time, 8) + encode(count, 12));
    }

    private static String encode(long value, int length) {
        char[] out = new char[length];
        for (int i = length - 1; i >= 0; i--, value >>>= 6) out[i] = PUSH_CHARS.charAt((int) (value & 63));
        return new String(out);
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes each value at its path relative to this reference ("/a/b/c" keys); a null value
     * removes the node. All the writes happen at once.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> absolute = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) absolute.put(path + "/" + e.getKey(), e.getValue());
        database.write(absolute);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.write(Collections.singletonMap(path, null));
        return Tasks.forResult(null);
    }

    /** Reads the node now and calls the listener once, on a background thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getKey(), database.read(path));
        database.listenerExecutor.execute(() -> listener.onDataChange(snapshot));
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
