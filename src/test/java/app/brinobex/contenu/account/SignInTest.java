/*
 * Tests e-mail sign-in reached from the chat section of the start screen. Each test prepares an
 * account with Steps.account, or only an Auth account, and fills the form through signIn or
 * submit. It then checks the field errors, Firebase Auth, the saved session, the dialogs shown and
 * the screen started next.
 */
package app.brinobex.contenu.account;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.account.Steps.click;
import static app.brinobex.contenu.account.Steps.error;
import static app.brinobex.contenu.account.Steps.started;
import static app.brinobex.contenu.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import app.brinobex.contenu.ConnexionEmailActivity;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign in by e-mail, from the chat section of the app's start screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Taps sign-in on the chat section and submits once; the returned form can be submitted again
     * with submit.
     */
    private static ConnexionEmailActivity signIn(String email, String pass) {
        ConnexionEmailActivity form = click(section(R.id.navigation_tchat), R.id.btn_signin, ConnexionEmailActivity.class);
        submit(form, email, pass);
        return form;
    }

    private static void submit(ConnexionEmailActivity form, String email, String pass) {
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_pass1, pass);
        form.findViewById(R.id.btn_suivant).performClick();
        idle();
    }

    @Test
    public void signInByEmailSavesTheSessionAndOpensTheChat() {
        // This is a signed-out account that is not excluded. The right password must sign in, save
        // the session, start TchatActivity with the user and finish the form.
        User user = Steps.account("awa@test.sn", false);
        ConnexionEmailActivity form = signIn("awa@test.sn", "secret1");

        Intent next = started(form, TchatActivity.class);
        assertEquals(user.getUid(), ((User) next.getSerializableExtra("user")).getUid());
        assertEquals(user.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(user.getUid(), Steps.session().getSavedUser().getUid());
        assertTrue(form.isFinishing());
    }

    @Test
    public void fieldChecksAndWrongEmailOrPasswordShowOnTheFields() {
        Steps.account("awa@test.sn", false);
        // "aw" and "12345" both fail the form's own checks, so one submit puts an error on each
        // field.
        ConnexionEmailActivity form = signIn("aw", "12345");
        assertEquals(form.getString(R.string.entrez_un_email_svp), error(form, R.id.edt_email));
        assertEquals(form.getString(R.string.entrez_un_pass_valide_svp), error(form, R.id.edt_pass1));

        // An unknown e-mail puts the error on the e-mail field only, and the earlier password
        // error is gone.
        submit(form, "inconnu@test.sn", "secret1");
        assertEquals("Mauvais adresse email, réessayez", error(form, R.id.edt_email));
        assertNull(error(form, R.id.edt_pass1));

        // A wrong password for a known e-mail swaps the errors over.
        submit(form, "awa@test.sn", "mauvais");
        assertNull(error(form, R.id.edt_email));
        assertEquals("Mauvais mot de passe, réessayez", error(form, R.id.edt_pass1));

        // After three failed submits, nothing is signed in, saved or started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Steps.session().getSavedUser());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anAccountWithoutItsUserRecordGetsTheFailurePopup() {
        // This is an Auth account with no users/<uid> record, signed out again before the form is
        // used.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("awa@test.sn", "secret1");
        FirebaseAuth.getInstance().signOut();
        ConnexionEmailActivity form = signIn("awa@test.sn", "secret1");

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.btn_send));
        // Of all the dialogs shown during the test, only the failure popup may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertEquals(shown == popup, shown.isShowing());
        }
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anExcludedUserIsBlockedAndSignedOut() {
        // The account is excluded. The credentials are right, but a popup blocks the way and
        // nothing starts until OK is tapped. OK signs out, clears the session, starts MainActivity
        // marked as coming from TchatActivity and finishes the form.
        Steps.account("awa@test.sn", true);
        ConnexionEmailActivity form = signIn("awa@test.sn", "secret1");

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
        popup.findViewById(R.id.btn_ok).performClick();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Steps.session().getSavedUser());
        assertEquals("TchatActivity", started(form, MainActivity.class).getStringExtra("from"));
        assertTrue(form.isFinishing());
    }
}
