/*
 * Tests the profile reached from the chat home's menu: the shown name and e-mail, the terms opened
 * without an Accept button, logout, and account deletion together with the user's posts. Each test
 * signs a user in through Fixtures and opens the profile via profile(). It then checks Firebase
 * Auth, the saved session, the users and postchats nodes and the screen started next.
 */
package app.brinobex.contenu.account;

import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.account.Steps.click;
import static app.brinobex.contenu.account.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.PersonnelInfoActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.ReglesActivity;
import app.brinobex.contenu.TchatActivity;
import app.brinobex.contenu.forum.ForumData;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Profile and logout, account deletion: from the chat home's profile menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Opens the chat home from the intent that the chat section started, selects the profile menu
     * item on it, then opens the PersonnelInfoActivity that the home started.
     */
    private static PersonnelInfoActivity profile() {
        TchatActivity home = Steps.open(section(R.id.navigation_tchat), TchatActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_profil));
        return Steps.open(home, PersonnelInfoActivity.class);
    }

    @Test
    public void profileShowsTheUserAndLogoutSignsOut() {
        User user = Fixtures.signedInUser("awa@test.sn");
        PersonnelInfoActivity screen = profile();
        assertEquals("awa", ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("awa@test.sn", ((TextView) screen.findViewById(R.id.txt_email)).getText().toString());

        // Terms opened from the profile hide Accept, unlike the copy reached during onboarding.
        ReglesActivity rules = click(screen, R.id.linear_conditions_generales_utilisation, ReglesActivity.class);
        assertEquals(View.GONE, rules.findViewById(R.id.btn_accepter).getVisibility());

        // Logout must clear both Firebase Auth and the saved session, send the user to
        // MainActivity marked as coming from TchatActivity, and finish the profile. It must also
        // leave users/<uid> in place.
        screen.findViewById(R.id.btn_logout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Steps.session().getSavedUser());
        assertEquals("TchatActivity", started(screen, MainActivity.class).getStringExtra("from"));
        assertTrue(screen.isFinishing());
        assertTrue(read("users/" + user.getUid()).exists());
    }

    @Test
    public void deletingTheAccountWithItsPostsRemovesThemAll() {
        User user = Fixtures.signedInUser("awa@test.sn");
        // p1 is the user's post and p2 is someone else's, both in g1; deleting with the associated
        // messages must remove p1 only.
        Groupe groupe = ForumData.groupe("g1", "Santé");
        ForumData.post("p1", groupe, user.getUid(), "Bonjour", 1000);
        ForumData.post("p2", groupe, "autre", "Bonjour", 1000);
        PersonnelInfoActivity screen = profile();

        // Two dialogs come in turn. The first one's delete button opens a confirmation, where the
        // associated-messages option is chosen before confirming.
        screen.findViewById(R.id.linear_delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_account).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_delete_associated_message).performClick();
        confirm.findViewById(R.id.btn_confirm_delete).performClick();
        Fixtures.idle();

        assertFalse(read("users/" + user.getUid()).exists());
        assertFalse(read("postchats/p1").exists());
        assertTrue(read("postchats/p2").exists());
        // Signing in again with the account's e-mail and password must fail, so the Auth account
        // is gone too.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("awa@test.sn", "secret1").isSuccessful());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A dialog is still showing right after deletion. MainActivity is expected only after the
        // main looper is advanced by 3980 ms, and by then the session must be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3980));
        assertEquals("TchatActivity", started(screen, MainActivity.class).getStringExtra("from"));
        assertNull(Steps.session().getSavedUser());
    }
}
