// Stand-in for Firebase's com.google.firebase.FirebaseException, for running the app under Robolectric.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
