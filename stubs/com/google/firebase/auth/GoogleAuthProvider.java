// Stand-in for Firebase Auth's GoogleAuthProvider, for running the app under Robolectric.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
