package app.brinobex.contenu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** How many value listeners stay added to the database stand-in (by any screen or test). */
    public static int listeners() {
        try {
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            registrations.setAccessible(true);
            return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        return saveUser(user);
    }

    /** Writes the user to users/uid and saves it as the session's user. */
    public static User saveUser(User user) {
        db("users").child(user.getUid()).setValue(user);
        new SessionManager(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    /** MainActivity as the launcher starts it, with the section of this bottom tab shown. */
    public static MainActivity section(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    /** Lays a list out at its full height, so that each of its rows is a child view. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    /** The row shown at a position of a list, laid out as on screen. */
    public static View row(RecyclerView list, int position) {
        idle();
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the view id in each row of a list, laid out first. */
    public static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row of a list, laid out first, whose view id shows this text. */
    public static View row(RecyclerView list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    /** The text of a text view of a screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a text view under a view (a row, a dialog's window). */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds: for work done on other threads (list
     * filters, web replies) and then posted back.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Puts back a system property's value read before a test; null clears it. */
    public static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** An active content titled "Titre uid", with tags of these names; not stored yet. */
    public static Contenu contenu(String uid, int type, String... tags) {
        Contenu c = new Contenu();
        c.setUid(uid);
        c.setTitre("Titre " + uid);
        c.setType(type);
        c.setEtat(1);
        if (tags.length > 0) {
            List<Tag> list = new ArrayList<>();
            for (String tag : tags) {
                list.add(new Tag(tag, "tag-" + tag, 1));
            }
            c.setTags(list);
        }
        return c;
    }

    /** Writes the contents under contenus/uid, where the feed reads them. */
    public static void store(Contenu... contenus) {
        for (Contenu c : contenus) {
            db("contenus").child(c.getUid()).setValue(c);
        }
    }
}
