// Stand-in for Firebase Auth's FirebaseAuthException, for running the app under Robolectric.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
