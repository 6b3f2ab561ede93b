/*
 * Tests e-mail sign-up reached from the chat section of the start screen, and sign-up started from
 * a content's popup. emailForm and fill take the user through the sign-up hub to the e-mail form
 * and submit it. Each test then checks field errors, the users/<uid> record, Firebase Auth, the
 * saved session and which screen starts. The last test keeps the hub as an ActivityController so
 * it can be stopped under the form and restarted later.
 */
package app.brinobex.contenu.account;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.account.Steps.click;
import static app.brinobex.contenu.account.Steps.error;
import static app.brinobex.contenu.account.Steps.started;
import static app.brinobex.contenu.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import app.brinobex.contenu.AvatarActivity;
import app.brinobex.contenu.DetailContenuTexteActivity;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.InscriptionActivity;
import app.brinobex.contenu.InscriptionEmailActivity;
import app.brinobex.contenu.R;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign up by e-mail, from the chat section of the app's start screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The chat section's btn_suivant opens the sign-up hub, whose e-mail button opens the form.
     */
    private static InscriptionEmailActivity emailForm() {
        InscriptionActivity hub = click(section(R.id.navigation_tchat), R.id.btn_suivant, InscriptionActivity.class);
        return click(hub, R.id.btn_email, InscriptionEmailActivity.class);
    }

    private static void fill(InscriptionEmailActivity form, String email, String pass1, String pass2) {
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_pass1, pass1);
        type(form, R.id.edt_pass2, pass2);
        form.findViewById(R.id.btn_suivant).performClick();
        idle();
    }

    @Test
    public void signUpByEmailWritesTheUserAndOpensAvatarChoice() {
        InscriptionEmailActivity form = emailForm();
        fill(form, "awa@test.sn", "secret1", "secret1");

        // A valid sign-up writes users/<uid> with the e-mail, the Auth uid and etat 1. It passes
        // the same uid to AvatarActivity, saves it in the session and finishes the form.
        Intent next = started(form, AvatarActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        User written = read("users/" + uid).getValue(User.class);
        assertEquals("awa@test.sn", written.getEmail());
        assertEquals(uid, written.getUid());
        assertEquals(1, written.getEtat());
        assertEquals(uid, ((User) next.getSerializableExtra("user")).getUid());
        assertEquals(uid, Steps.session().getSavedUser().getUid());
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachFieldCheckShowsOnItsFieldAndCreatesNoAccount() {
        InscriptionEmailActivity form = emailForm();
        // "aw" is not an e-mail, "12345" has five characters where six are needed, and "123456"
        // differs from it, so all three fields show an error.
        fill(form, "aw", "12345", "123456");
        assertEquals(form.getString(R.string.entrez_un_email_svp), error(form, R.id.edt_email));
        assertEquals(form.getString(R.string.entrez_un_pass_6_svp), error(form, R.id.edt_pass1));
        assertEquals(form.getString(R.string.entrez_pass_similaire_svp), error(form, R.id.edt_pass2));

        // On the second submit only the mismatch of "123456" and "1234567" remains, and the errors
        // from the first submit are cleared.
        fill(form, "awa@test.sn", "123456", "1234567");
        assertNull(error(form, R.id.edt_email));
        assertNull(error(form, R.id.edt_pass1));
        assertEquals(form.getString(R.string.entrez_pass_similaire_svp), error(form, R.id.edt_pass2));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anEmailAlreadyUsedIsRefused() {
        // An account already exists for this e-mail, so sign-up must fail on the e-mail field even
        // with another password.
        Steps.account("awa@test.sn", false);
        InscriptionEmailActivity form = emailForm();
        fill(form, "awa@test.sn", "autre12", "autre12");

        assertEquals(form.getString(R.string.email_already_exist), error(form, R.id.edt_email));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void signUpFromAContentsSignInPopupReturnsToTheContent() {
        Contenu contenu = contenu("c1", 3);
        contenu.setArticle("Article");
        Intent detail = new Intent().putExtra("contenu", contenu);
        DetailContenuTexteActivity screen = Robolectric.buildActivity(DetailContenuTexteActivity.class, detail).setup().get();
        // Tapping like on a text content opens a popup whose sign-up button starts
        // InscriptionActivity from the content screen.
        screen.findViewById(R.id.linear_like).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_inscription).performClick();
        ActivityController<InscriptionActivity> hub = Robolectric.buildActivity(InscriptionActivity.class,
                started(screen, InscriptionActivity.class)).setup();
        InscriptionEmailActivity form = click(hub.get(), R.id.btn_email, InscriptionEmailActivity.class);
        // The hub is paused and stopped, as it would be under the e-mail form, so it can be
        // restarted at the end.
        hub.pause().stop();
        fill(form, "awa@test.sn", "secret1", "secret1");

        // The avatar screen keeps the "share_texte" origin of this path. Next after choosing an
        // avatar finishes it without starting ThemesActivity.
        AvatarActivity avatar = Steps.open(form, AvatarActivity.class);
        row(avatar.findViewById(R.id.recyclerview_avatar), 0).performClick();
        idle();
        avatar.findViewById(R.id.btn_suivant).performClick();
        // back to the content, not on to the chat themes
        assertTrue(avatar.isFinishing());
        assertNull(shadowOf(avatar).getNextStartedActivity());
        assertEquals("share_texte", avatar.getIntent().getStringExtra("from"));
        // the sign-up screen under it closes too
        hub.restart();
        assertTrue(hub.get().isFinishing());
        assertNull(shadowOf(hub.get()).getNextStartedActivity());
    }
}
