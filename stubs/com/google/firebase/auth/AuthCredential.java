// Stand-in for Firebase Auth's AuthCredential, for running the app under Robolectric.
// Only Google credentials exist here; they carry the ID token they were made from.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
