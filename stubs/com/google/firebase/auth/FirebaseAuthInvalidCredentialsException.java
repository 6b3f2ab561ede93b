// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException, for running the app under Robolectric.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
