// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException, for running the app under Robolectric.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
