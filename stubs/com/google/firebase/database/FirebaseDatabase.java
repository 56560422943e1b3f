// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served); written from the callers.
// A small working store: one tree of values in memory (TreeMap nodes, Firebase key order),
// first loaded from the JSON file named by the system property "firebase.database.seed".
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseDatabase {

    /** System property naming the JSON file the store is first loaded from. */
    public static final String SEED_PROPERTY = "firebase.database.seed";

    static final Gson GSON = new Gson();

    /** Firebase key order: integer keys first, by value, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    /** Listeners are called here, never on the caller's (main) thread. */
    final Executor listenerExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firebase-database-stand-in");
        t.setDaemon(true);
        return t;
    });

    /** The whole tree: a TreeMap, or null when empty. */
    private Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(readSeed(System.getProperty(SEED_PROPERTY)));
        }
        return instance;
    }

    /** Drops the store; the next getInstance() loads the seed file again. For tests. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private static Object readSeed(String file) {
        if (file == null || file.isEmpty()) return null;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            return normalize(new JsonParser().parse(in));
        } catch (Exception e) {
            throw new DatabaseException("Cannot read database seed " + file + ": " + e, e);
        }
    }

    /** A deep copy of the node at the path (null when there is none). */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Writes (or with null removes) the values at the paths, all at once. */
    synchronized void write(Map<String, Object> valuesByPath) {
        for (Map.Entry<String, Object> e : valuesByPath.entrySet()) {
            root = put(root, segments(e.getKey()), 0, normalize(e.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        if (value == null && !(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]); else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    static String[] segments(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    /** Turns maps, lists, JSON and POJOs into tree form: TreeMap nodes and leaves, no empty nodes. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putChild(map, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putChild(map, String.valueOf(i), list.get(i));
        } else if (value instanceof JsonElement) {
            JsonElement json = (JsonElement) value;
            if (json.isJsonNull()) return null;
            if (json.isJsonPrimitive()) return leaf(json.getAsJsonPrimitive());
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) putChild(map, String.valueOf(i), array.get(i));
            } else {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) putChild(map, e.getKey(), e.getValue());
            }
        } else {
            return normalize(GSON.toJsonTree(value));
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object child = normalize(value);
        if (child != null) map.put(key, child);
    }

    private static Object leaf(JsonPrimitive p) {
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        String text = p.getAsString();
        return text.matches("-?\\d{1,18}") ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) map.put(e.getKey(), copy(e.getValue()));
        return map;
    }

    static Long asIndex(String key) {
        return key.matches("-?\\d{1,18}") ? Long.valueOf(key) : null;
    }
}
