// Stand-in for Firebase Realtime Database's DataSnapshot (not served); written from the callers.
// A copy of one node of the in-memory tree; getValue maps it onto a class through Gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    /** A TreeMap, a leaf (String, Long, Double, Boolean) or null for a missing node. */
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** The children in key order; none for a leaf or a missing node. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) node).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    /**
     * The node as the given class (a bean with a no-arg constructor, or String, Long, ...), or null
     * when the node is missing. A node whose keys are 0..n list indices reads as a list.
     */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) return null;
        Object value = plain(node);
        if (valueType.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) return valueType.cast(value);
        try {
            return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Cannot convert " + this + " to " + valueType.getName(), e);
        }
    }

    /** Nodes become LinkedHashMaps in key order, or ArrayLists when their keys are list indices. */
    private static Object plain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<?, ?> map = (TreeMap<?, ?>) node;
        Long last = FirebaseDatabase.asIndex((String) map.lastKey());
        Long first = FirebaseDatabase.asIndex((String) map.firstKey());
        if (first != null && first >= 0 && last != null && last < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                while (list.size() < Long.parseLong((String) e.getKey())) list.add(null);
                list.add(plain(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + plain(node) + " }";
    }
}
