package app.brinobex.contenu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shared steps of the tests: the main looper, the database stand-in and a signed-in user.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** Runs what is posted to the main looper: database callbacks, task listeners, transactions. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The value at a path of the database stand-in, read as the app reads it. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] value = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * A user as sign-up leaves one: an Auth account, its users/uid node and the saved session.
     */
    public static User signedInUser(String email) {
        String uid = FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(email, "secret1").getResult().getUser().getUid();
        User user = new User();
        user.setUid(uid);
        user.setEmail(email);
        user.setName(email.substring(0, email.indexOf('@')));
        user.setEtat(1);
        db("users").child(uid).setValue(user);
        new SessionManager(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }
}
