// Stand-in for Firebase Auth's FirebaseUser, for running the app under Robolectric.
// An account kept in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final FirebaseAuth auth;
    /**
     * Random UUID hex cut to 28 characters here; the real library gets the uid from the server.
     */
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    final String email;
    final String password;
    final String googleKey;

    FirebaseUser(FirebaseAuth auth, String email, String password, String googleKey) {
        this.auth = auth;
        this.email = email;
        this.password = password;
        this.googleKey = googleKey;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> delete() {
        if (!auth.remove(this)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }
}
