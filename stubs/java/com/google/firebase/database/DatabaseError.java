// Stand-in for the Firebase Realtime Database error type (the SDK is not served here); the
// in-process database never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
