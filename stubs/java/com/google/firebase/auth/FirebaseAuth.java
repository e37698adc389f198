// Stand-in for Firebase Auth (a sign-in service, not served here): the app only signs out, and
// nothing here ever signs in, so there is no session to end.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
    }
}
