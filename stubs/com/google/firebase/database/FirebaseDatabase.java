// Stand-in for Firebase Realtime Database, written from this app's calls; one tree of values kept on this device in filesDir/standin/database.json.
package com.google.firebase.database;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

import standin.StandIn;

/**
 * The tree is a TreeMap per node (children in key order) with Long, Double, Boolean and String
 * leaves. A write copies the nodes on its path and never changes a node in place, so a snapshot
 * can hold a subtree as it is. Empty nodes do not exist: writing null or an empty map removes.
 */
public class FirebaseDatabase {
    private static final String FILE = "database.json";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static FirebaseDatabase instance;
    private static long lastPushTime;

    private final Context app;
    private final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private Object root;

    private FirebaseDatabase(Context app) throws Exception {
        this.app = app;
        root = fromJson(StandIn.readJson(FILE));
    }

    /** One instance per running application, loaded from that application's files. */
    public static synchronized FirebaseDatabase getInstance() {
        Context app = StandIn.context();
        if (instance == null || instance.app != app) {
            try {
                instance = new FirebaseDatabase(app);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> join(List<String> path, String more) {
        List<String> joined = new ArrayList<>(path);
        for (String segment : more.split("/")) if (!segment.isEmpty()) joined.add(segment);
        return joined;
    }

    /** Keys that sort in the order they are made: 8 characters of time, then 12 random ones. */
    static synchronized String pushKey() {
        long time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time /= 64) key[i] = PUSH_CHARS.charAt((int) (time % 64));
        for (int i = 8; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(key);
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    synchronized Object get(Query query) {
        return query.filter(get(root, query.path));
    }

    /** Writes each value of updates at path + its key, as one change, saved before it is seen. */
    synchronized Task<Void> write(List<String> path, Map<String, ?> updates) {
        Object next = root;
        for (Map.Entry<String, ?> update : updates.entrySet()) {
            next = put(next, join(path, update.getKey()), 0, store(update.getValue()));
        }
        try {
            StandIn.writeJson(FILE, next == null ? new JSONObject() : (JSONObject) toJson(next));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        Object before = root;
        root = next;
        for (Map.Entry<ValueEventListener, Query> listener : listeners.entrySet()) {
            Query query = listener.getValue();
            Object now = query.filter(get(next, query.path));
            if (!Objects.equals(query.filter(get(before, query.path)), now)) query.deliver(listener.getKey(), now);
        }
        return Tasks.forResult(null);
    }

    synchronized void listen(ValueEventListener listener, Query query) {
        listeners.put(listener, query);
        query.deliver(listener, get(query));
    }

    synchronized void stopListening(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) copy.remove(path.get(depth));
        else copy.put(path.get(depth), child);
        return copy.isEmpty() ? null : copy;
    }

    /** The app's value as it is kept: maps become nodes, whole numbers Long, null removes. */
    private static Object store(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = store(entry.getValue());
                if (child != null) node.put(entry.getKey().toString(), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 9e18 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        return value;
    }

    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) return node;
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) json.put(entry.getKey().toString(), toJson(entry.getValue()));
        return json;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            TreeMap<String, Object> node = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        return json;
    }
}
