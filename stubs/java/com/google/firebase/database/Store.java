// Part of the Firebase Realtime Database stand-in (the SDK is not served here): the one in-process
// database. It holds the tree of values and the listeners, and posts every callback to the main
// looper, so none runs inside the call that added the listener or wrote the data.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The whole tree lives in this process's memory, so writes reach only listeners here and are lost
 * with the process, whereas the SDK syncs them through its server.
 */
@SuppressWarnings("unchecked")
final class Store {
    static final Gson gson = new Gson();
    static final Set<List<String>> removeOnDisconnect = new HashSet<>();
    private static final Object lock = new Object();
    private static final List<Listener> listeners = new ArrayList<>();
    /**
     * Here .info/connected is true from the start and never changes.
     */
    private static Object root = canon(Collections.singletonMap(".info", Collections.singletonMap("connected", true)));
    private static long lastPush;

    private static final class Listener {
        final Query query;
        final Object target;
        Object last;
        boolean live = true;

        Listener(Query query, Object target) {
            this.query = query;
            this.target = target;
        }
    }

    private Store() {
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segments.add(s);
        return segments;
    }

    /**
     * Keys rise over time like SDK push IDs, but they are a dash and sixteen decimal digits, not
     * the SDK's 20-character form.
     */
    static String pushKey() {
        synchronized (lock) {
            lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
            return String.format(Locale.US, "-%016d", lastPush);
        }
    }

    static void write(List<String> base, Map<String, ?> update) {
        synchronized (lock) {
            for (Map.Entry<String, ?> e : update.entrySet()) {
                List<String> p = new ArrayList<>(base);
                p.addAll(split(e.getKey()));
                root = put(root, p, 0, canon(e.getValue()));
            }
            for (Listener l : new ArrayList<>(listeners)) fire(l, view(l.query));
        }
    }

    static void listen(Query query, Object target, boolean once) {
        synchronized (lock) {
            Listener l = new Listener(query, target);
            if (!once) listeners.add(l);
            Object now = view(query);
            if (target instanceof ValueEventListener) post(l, 0, new DataSnapshot(key(query), now), null);
            else fire(l, now);
            l.last = now;
        }
    }

    // Removing from a plain reference also removes the listener from every query on that path.
    static void unlisten(Query query, Object target) {
        boolean plain = query.orderBy == null && query.start == null;
        synchronized (lock) {
            for (Iterator<Listener> it = listeners.iterator(); it.hasNext(); ) {
                Listener l = it.next();
                if (l.target == target && l.query.path.equals(query.path) && (plain
                        || Objects.equals(l.query.orderBy, query.orderBy) && Objects.equals(l.query.start, query.start))) {
                    l.live = false;
                    it.remove();
                }
            }
        }
    }

    private static void fire(Listener l, Object now) {
        Object old = l.last;
        if (Objects.equals(old, now)) return;
        l.last = now;
        if (l.target instanceof ValueEventListener) {
            post(l, 0, new DataSnapshot(key(l.query), now), null);
            return;
        }
        Map<String, Object> o = old instanceof Map ? (Map<String, Object>) old : Collections.<String, Object>emptyMap();
        Map<String, Object> n = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        // No onChildMoved is ever sent, though the SDK sends one when a change shifts a child's
        // place in the query's order.
        for (String k : order(o, l.query.orderBy))
            if (!n.containsKey(k)) post(l, 3, new DataSnapshot(k, o.get(k)), null);
        String previous = null;
        for (String k : order(n, l.query.orderBy)) {
            if (!o.containsKey(k)) post(l, 1, new DataSnapshot(k, n.get(k)), previous);
            else if (!o.get(k).equals(n.get(k))) post(l, 2, new DataSnapshot(k, n.get(k)), previous);
            previous = k;
        }
    }

    // kind: 0 value, 1 child added, 2 child changed, 3 child removed
    private static void post(final Listener l, final int kind, final DataSnapshot snapshot, final String previous) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!l.live) return;
                if (kind == 0) {
                    ((ValueEventListener) l.target).onDataChange(snapshot);
                    return;
                }
                ChildEventListener c = (ChildEventListener) l.target;
                if (kind == 1) c.onChildAdded(snapshot, previous);
                else if (kind == 2) c.onChildChanged(snapshot, previous);
                else c.onChildRemoved(snapshot);
            }
        });
    }

    private static String key(Query query) {
        return query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
    }

    // A copy of the value at the query's path, without the children its startAt excludes.
    private static Object view(Query query) {
        Object v = root;
        for (String s : query.path) v = v instanceof Map ? ((Map<String, Object>) v).get(s) : null;
        v = copy(v);
        if (query.start == null || !(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        for (Iterator<Map.Entry<String, Object>> it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            if (compare(sortValue(query.orderBy, e.getKey(), e.getValue()), query.start) < 0) it.remove();
        }
        return m.isEmpty() ? null : m;
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        HashMap<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    // The stored form: HashMap (never empty), Long, Double, String, Boolean; other objects via Gson.
    private static Object canon(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = canon(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        // Gson builds the data from every non-transient field, private ones included, and ignores
        // @Exclude; the SDK reads public getters and fields and skips @Exclude members.
        return canon(fromJson(gson.toJsonTree(v)));
    }

    private static Object fromJson(JsonElement j) {
        if (j.isJsonNull()) return null;
        Map<String, Object> m = new HashMap<>();
        if (j.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) m.put(e.getKey(), fromJson(e.getValue()));
            return m;
        }
        if (j.isJsonArray()) {
            JsonArray a = j.getAsJsonArray();
            // Arrays become maps keyed by index and are read back as maps, while the SDK gives a
            // List for such keys.
            for (int i = 0; i < a.size(); i++) m.put(String.valueOf(i), fromJson(a.get(i)));
            return m;
        }
        JsonPrimitive p = j.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        return p.getAsString().matches("-?\\d+") ? (Object) p.getAsLong() : (Object) p.getAsDouble();
    }

    // Children in order of the orderBy child's value (by key when null), ties by key.
    static List<String> order(final Map<?, ?> m, final String orderBy) {
        List<String> keys = new ArrayList<>();
        for (Object k : m.keySet()) keys.add((String) k);
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = Store.compare(sortValue(orderBy, a, m.get(a)), sortValue(orderBy, b, m.get(b)));
                return c != 0 ? c : a.compareTo(b);
            }
        });
        return keys;
    }

    private static Object sortValue(String orderBy, String key, Object child) {
        if (orderBy == null) return key;
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    // null < booleans < numbers < strings < maps; strings compare as strings, numbers as numbers.
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
