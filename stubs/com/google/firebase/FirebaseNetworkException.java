// Stand-in for Firebase's com.google.firebase.FirebaseNetworkException, for running the app under Robolectric.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
