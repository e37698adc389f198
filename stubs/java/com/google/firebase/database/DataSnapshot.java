// Stand-in for the Firebase Realtime Database snapshot (the SDK is not served here): an immutable
// copy of the value at a key, in the canonical form (HashMap, Long, Double, String, Boolean).
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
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

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
