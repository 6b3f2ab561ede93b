package app.brinobex.contenu.account;

import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;

/** The user's steps through the account screens, the accounts they start from and the saved session. */
final class Steps {

    private Steps() {
    }

    /** Clicks a view of the screen and opens the screen it started, as the system would. */
    static <T extends Activity> T click(Activity screen, int id, Class<T> next) {
        screen.findViewById(id).performClick();
        idle();
        return open(screen, next);
    }

    /** Opens the screen that this screen started last, checking its class. */
    static <T extends Activity> T open(Activity screen, Class<T> next) {
        Intent intent = started(screen, next);
        T opened = Robolectric.buildActivity(next, intent).setup().get();
        idle();
        return opened;
    }

    static Intent started(Activity screen, Class<?> next) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** An account signed up earlier (Auth and users/uid), now signed out with no session. */
    static User account(String email, boolean exclus) {
        User user = Fixtures.signedInUser(email);
        user.setExclus(exclus);
        Fixtures.saveUser(user);
        FirebaseAuth.getInstance().signOut();
        session().saveUser(null);
        return user;
    }

    static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Google's account chooser answers the screen's sign-in request with the account of this
     * e-mail, as the result extra that GoogleSignIn.getSignedInAccountFromIntent reads. Its ID
     * token carries the e-mail, as Google's does. createDefault() and fromAccount() give no ID
     * token; the library's public static factory zaa(id, idToken, email, displayName, givenName,
     * familyName, photoUrl, expiry, obfuscatedId, scopes) does.
     */
    static void chooseGoogleAccount(Activity screen, String email) {
        Intent request = googleSignInRequest(screen);
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8));
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "h." + payload + ".s", email,
                null, null, null, null, 0L, "1", new HashSet<>());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        idle();
    }

    /** Taps the Google button: the screen asks the library's sign-in screen for a result. */
    static Intent googleSignInRequest(Activity screen) {
        screen.findViewById(R.id.btn_google).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(request, shadowOf(screen).getNextStartedActivity());
        return request;
    }
}
