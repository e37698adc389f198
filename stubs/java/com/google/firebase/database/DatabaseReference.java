// Stand-in for the Firebase Realtime Database reference (the SDK is not served here): a path into
// the in-process Store; writes go to the Store, which notifies the listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Store.split(pathString));
        return new DatabaseReference(p);
    }

    public DatabaseReference push() {
        return child(Store.pushKey());
    }

    public void setValue(Object value) {
        Store.write(path, Collections.singletonMap("", value));
    }

    public void updateChildren(Map<String, Object> update) {
        Store.write(path, update);
    }

    public void removeValue() {
        setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }
}
