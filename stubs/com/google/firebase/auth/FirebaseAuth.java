// Stand-in for Firebase Auth's FirebaseAuth, for running the app under Robolectric.
// Accounts are kept in memory, one set per Application instance (so Robolectric tests do not
// share them). Results are completed Tasks; their listeners run on the main looper.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Object application;
    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Object application) {
        this.application = application;
    }

    public static synchronized FirebaseAuth getInstance() {
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (findByEmail(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this, email, password, null);
        users.add(user);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        if (user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    /**
     * A Google credential stands for the account behind its ID token: the token's e-mail when the
     * token is a JWT carrying one (the same account as an e-mail sign-up with that address), else
     * the token itself, so that the same token always gives the same user.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed."));
        }
        String email = emailOf(credential.idToken);
        FirebaseUser user = email != null ? findByEmail(email) : null;
        for (FirebaseUser u : users) {
            if (email == null && credential.idToken.equals(u.googleKey)) {
                user = u;
            }
        }
        if (user == null) {
            user = new FirebaseUser(this, email, null, email == null ? credential.idToken : null);
            users.add(user);
        }
        return signedIn(user);
    }

    synchronized boolean remove(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
        return users.remove(user);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser u : users) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static String emailOf(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("email", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
