// Stand-in for the Firebase Realtime Database Query (the SDK is not served here): a path plus an
// optional orderByChild/startAt filter; listeners are kept and fired by the in-process Store.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    final String orderBy;
    final String start;

    Query(List<String> path, String orderBy, String start) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, start);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(this, listener, false);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.unlisten(this, listener);
    }
}
