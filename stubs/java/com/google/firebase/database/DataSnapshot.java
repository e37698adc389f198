// Stand-in for the Firebase Realtime Database snapshot (the SDK is not served here): an immutable
// copy of the value at a key, in the canonical form (HashMap, Long, Double, String, Boolean).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public Object getValue() {
        return Store.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        if (valueType.isInstance(value)) return valueType.cast(value);
        return Store.gson.fromJson(Store.gson.toJsonTree(value), valueType);
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        String k = key;
        Object v = value;
        for (String s : Store.split(path)) {
            k = s;
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return new DataSnapshot(k, v, null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) value;
            for (String k : Store.order(m, orderBy)) children.add(new DataSnapshot(k, m.get(k), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
