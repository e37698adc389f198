// Stand-in for the Firebase Realtime Database OnDisconnect (the SDK is not served here): the
// in-process database never disconnects, so the request is only recorded.
package com.google.firebase.database;

import java.util.List;

public class OnDisconnect {
    private final List<String> path;

    OnDisconnect(List<String> path) {
        this.path = path;
    }

    public void removeValue() {
        Store.removeOnDisconnect.add(path);
    }
}
