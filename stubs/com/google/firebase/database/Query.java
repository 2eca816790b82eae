// Stand-in for Firebase Realtime Database's Query, written from this app's calls; reads the tree kept by FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/**
 * orderByChild(c) with startAt/endAt/equalTo keeps the children whose child c is a String in the
 * range (equalTo(v) is startAt(v).endAt(v)), ordered by that String, then by key.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy, start, end;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String start, String end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, null, null);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Read and posted under the database's lock, so that a read from a thread comes in the order of the writes.
        synchronized (database) {
            deliver(listener, database.get(this));
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(listener, this);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(listener);
    }

    void deliver(ValueEventListener listener, Object value) {
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        StandIn.post(() -> listener.onDataChange(snapshot));
    }

    Object filter(Object node) {
        if (orderBy == null) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<?, ?>> matches = new ArrayList<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            String value = orderValue(child.getValue());
            if (value != null && (start == null || value.compareTo(start) >= 0) && (end == null || value.compareTo(end) <= 0)) matches.add(child);
        }
        Collections.sort(matches, (a, b) -> orderValue(a.getValue()).compareTo(orderValue(b.getValue())));
        Map<Object, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> match : matches) result.put(match.getKey(), match.getValue());
        return result.isEmpty() ? null : result;
    }

    private String orderValue(Object node) {
        Object value = node instanceof Map ? ((Map<?, ?>) node).get(orderBy) : null;
        return value instanceof String ? (String) value : null;
    }
}
