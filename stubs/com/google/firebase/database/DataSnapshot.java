// Stand-in for Firebase Realtime Database's DataSnapshot, written from this app's calls; holds a subtree as it was when read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Long, Double, Boolean, String, a Map for a node, null for a missing one. */
    public Object getValue() {
        return value;
    }

    /** As the type asked for; numbers convert to Integer, anything else must already be of that type. */
    public <T> T getValue(Class<T> type) {
        if (type == Integer.class && value instanceof Number) return type.cast(((Number) value).intValue());
        return type.cast(value);
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.join(new ArrayList<>(), path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), FirebaseDatabase.get(value, segments));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot(child.getKey().toString(), child.getValue()));
        }
        return children;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
