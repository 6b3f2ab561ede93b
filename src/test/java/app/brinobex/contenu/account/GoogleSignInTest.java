/*
 * Each test reaches the sign-up or sign-in screen through a chat-section button and drives the
 * account choice through Steps. It then checks the outcome in several places: the Auth current
 * user, the users node read back from the database, the session's saved user, and the next started
 * activity with its extras.
 */
package app.brinobex.contenu.account;

import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.account.Steps.chooseGoogleAccount;
import static app.brinobex.contenu.account.Steps.click;
import static app.brinobex.contenu.account.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.brinobex.contenu.AvatarActivity;
import app.brinobex.contenu.ConnexionEmailActivity;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.InscriptionActivity;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Google sign-in, from the sign-up and the sign-in screens of the chat section. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void aNewGoogleUserIsWrittenAndChoosesAnAvatar() {
        // btn_suivant in the chat section leads to InscriptionActivity, where the account is
        // chosen.
        InscriptionActivity hub = click(section(R.id.navigation_tchat), R.id.btn_suivant, InscriptionActivity.class);
        chooseGoogleAccount(hub, "binta@gmail.com");

        Intent next = started(hub, AvatarActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The users node is read back the way the app reads it, so a missing write would fail here
        // with a null user.
        User written = read("users/" + uid).getValue(User.class);
        assertEquals("binta@gmail.com", written.getEmail());
        assertEquals(uid, written.getUid());
        // The avatar screen must receive the same user, by uid, as a serialized extra.
        assertEquals(uid, ((User) next.getSerializableExtra("user")).getUid());
        assertEquals(uid, Steps.session().getSavedUser().getUid());
        // The sign-up screen finishes, so Back does not return to it.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void aKnownGoogleUserGoesOnToTheChat() {
        // An existing account for the same address is set up with false; the last test passes true
        // for an excluded one.
        User user = Steps.account("binta@gmail.com", false);
        ConnexionEmailActivity form = click(section(R.id.navigation_tchat), R.id.btn_signin, ConnexionEmailActivity.class);
        chooseGoogleAccount(form, "binta@gmail.com");

        Intent next = started(form, TchatActivity.class);
        assertEquals(user.getUid(), ((User) next.getSerializableExtra("user")).getUid());
        assertEquals(user.getUid(), Steps.session().getSavedUser().getUid());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aCancelledAccountChoiceShowsTheFailurePopup() {
        ConnexionEmailActivity form = click(section(R.id.navigation_tchat), R.id.btn_signin, ConnexionEmailActivity.class);
        Intent request = Steps.googleSignInRequest(form);
        // RESULT_CANCELED with an empty intent plays the user backing out of the account picker,
        // delivered to the request the screen issued.
        shadowOf(form).receiveResult(request, Activity.RESULT_CANCELED, new Intent());

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // After the popup's button is pressed, nobody is signed in and no screen is started.
        popup.findViewById(R.id.btn_send).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anExcludedGoogleUserIsBlockedOnTheSignUpScreen() {
        Steps.account("binta@gmail.com", true);
        InscriptionActivity hub = click(section(R.id.navigation_tchat), R.id.btn_suivant, InscriptionActivity.class);
        chooseGoogleAccount(hub, "binta@gmail.com");

        // Nothing starts before the dialog; only pressing btn_ok leads on, after signing out and
        // clearing the session.
        assertNull(shadowOf(hub).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Steps.session().getSavedUser());
        // The user is sent back to MainActivity with from set to "TchatActivity".
        assertEquals("TchatActivity", started(hub, MainActivity.class).getStringExtra("from"));
    }
}
