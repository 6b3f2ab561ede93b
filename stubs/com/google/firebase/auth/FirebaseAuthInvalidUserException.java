// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException, for running the app under Robolectric.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
