/*
 * Tests walk the screens that follow sign-up: avatar and pseudonym, chat themes, groups, then the
 * chat rules. Each test seeds themes and groups in the test database and opens a screen with the
 * user as its "user" extra. It then taps rows or buttons and checks what was written under
 * users/<uid>, what the saved session holds and which screen started next. Later screens are
 * opened from the intent their predecessor started, through Steps.click, so the hand-off between
 * screens is checked too.
 */
package app.brinobex.contenu.account;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.account.Steps.click;
import static app.brinobex.contenu.account.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.AvatarActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Theme;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.GroupActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.RegleTchatActivity;
import app.brinobex.contenu.ReglesActivity;
import app.brinobex.contenu.TchatActivity;
import app.brinobex.contenu.ThemesActivity;
import app.brinobex.contenu.forum.ForumData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Avatar and pseudonym, chat themes, groups, chat rules: the chain after sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Writes a theme under themes/<uid> and returns the same object, so a test can put it in a
     * group's theme list or in the user's mThemes. The tests pass etat 1 for themes the list shows
     * and 0 for one it must leave out; nbreGroupe is always 2 here.
     */
    private static Theme theme(String uid, String nom, int etat) {
        Theme t = new Theme();
        t.setUid(uid);
        t.setNom(nom);
        t.setEtat(etat);
        t.setNbreGroupe(2);
        db("themes").child(uid).setValue(t);
        return t;
    }

    /** A screen of the chain, opened as the previous screen opens it: with the user. */
    private static <T extends Activity> T openWithUser(Class<T> screen, User user) {
        // The user travels as the serializable "user" extra, the same extra the themes test reads
        // back from the intent that starts GroupActivity.
        T opened = Robolectric.buildActivity(screen, new Intent().putExtra("user", user)).setup().get();
        Fixtures.idle();
        return opened;
    }

    @Test
    public void avatarChoiceGivesAPseudonymWrittenToTheUser() {
        User user = Fixtures.signedInUser("awa@test.sn");
        AvatarActivity screen = openWithUser(AvatarActivity.class, user);
        // Next with no avatar chosen must only show the toast; getNextStartedActivity() returning
        // null proves that no screen was started.
        screen.findViewById(R.id.btn_suivant).performClick();
        assertEquals("Veuillez choisir un avatar svp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Tapping the first avatar writes the user at once. Its name must be lower-case letters
        // and then one to six digits, for example "lion42". The e-mail stays as signed up, and the
        // saved session carries the same name.
        Fixtures.row(screen.findViewById(R.id.recyclerview_avatar), 0).performClick();
        Fixtures.idle();
        User written = read("users/" + user.getUid()).getValue(User.class);
        assertTrue(written.getName().matches("[a-z]+[0-9]{1,6}"));
        assertNotNull(written.getAvatarUrl());
        assertEquals("awa@test.sn", written.getEmail());
        assertEquals(written.getName(), Steps.session().getSavedUser().getName());

        // The themes screen, opened from the intent the avatar screen started, shows that
        // pseudonym as the identifier.
        ThemesActivity themes = click(screen, R.id.btn_suivant, ThemesActivity.class);
        assertEquals(written.getName(), ((TextView) themes.findViewById(R.id.txt_identifiant)).getText().toString());
    }

    @Test
    public void chosenThemesAreWrittenToTheUser() {
        // There are three themes, but t3 has etat 0, so the list must show only the other two and
        // keep Next hidden until one is tapped.
        theme("t1", "Santé", 1);
        theme("t2", "Sport", 1);
        theme("t3", "Ancien", 0);
        User user = Fixtures.signedInUser("awa@test.sn");
        ThemesActivity screen = openWithUser(ThemesActivity.class, user);
        RecyclerView list = screen.findViewById(R.id.recyclerview_groupes);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_suivant).getVisibility());

        Fixtures.row(list, 0).performClick();
        Fixtures.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_suivant).getVisibility());
        // The test does not fix the row order, so the first row may be either theme. Whichever one
        // was tapped must come first among the written themes and among those of the user handed
        // to GroupActivity.
        String chosen = read("users/" + user.getUid()).getValue(User.class).getmThemes().get(0).getUid();
        assertTrue(chosen.equals("t1") || chosen.equals("t2"));

        GroupActivity groups = click(screen, R.id.btn_suivant, GroupActivity.class);
        User passed = (User) groups.getIntent().getSerializableExtra("user");
        assertEquals(chosen, passed.getmThemes().get(0).getUid());
    }

    @Test
    public void groupsOfTheChosenThemesAreMarkedAndChosenOnesWritten() {
        Theme sante = theme("t1", "Santé", 1);
        Theme sport = theme("t2", "Sport", 1);
        // g1 belongs to Santé and g2 to Sport, and the user has chosen only Santé. Both groups are
        // listed, but only g1 is chosen in advance in the saved session.
        ForumData.groupe("g1", "Santé des ados", Arrays.asList(sante));
        ForumData.groupe("g2", "Foot", Arrays.asList(sport));
        User user = Fixtures.signedInUser("awa@test.sn");
        user.setmThemes(new ArrayList<>(Arrays.asList(sante)));
        GroupActivity screen = openWithUser(GroupActivity.class, user);
        RecyclerView list = screen.findViewById(R.id.recyclerview_groupes);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("g1"), uids(Steps.session().getSavedUser()));

        // Tapping Foot adds g2 after g1; uids keeps order, so the written list must be exactly
        // [g1, g2].
        Fixtures.row(list, R.id.txt_nom, "Foot").performClick();
        Fixtures.idle();
        assertEquals(Arrays.asList("g1", "g2"), uids(read("users/" + user.getUid()).getValue(User.class)));

        // Next then opens the chat rules, which must not finish on opening.
        RegleTchatActivity rules = click(screen, R.id.btn_suivant, RegleTchatActivity.class);
        assertFalse(rules.isFinishing());
    }

    @Test
    public void groupsKeptAsOfferedAreWrittenToTheUser() {
        Theme sante = theme("t1", "Santé", 1);
        ForumData.groupe("g1", "Santé des ados", Arrays.asList(sante));
        User user = Fixtures.signedInUser("awa@test.sn");
        user.setmThemes(new ArrayList<>(Arrays.asList(sante)));
        GroupActivity screen = openWithUser(GroupActivity.class, user);

        // With no tap at all, Next alone must write the group chosen in advance, g1.
        click(screen, R.id.btn_suivant, RegleTchatActivity.class);
        Fixtures.idle();
        assertEquals(Arrays.asList("g1"), uids(read("users/" + user.getUid()).getValue(User.class)));
    }

    @Test
    public void aGroupOfTwoChosenThemesIsChosenOnceAndUnchosenByOneTap() {
        Theme sante = theme("t1", "Santé", 1);
        Theme sport = theme("t2", "Sport", 1);
        // g1 belongs to both chosen themes, so choosing in advance must add it once: the list is
        // [g1], not [g1, g1].
        ForumData.groupe("g1", "Santé et sport", Arrays.asList(sante, sport));
        User user = Fixtures.signedInUser("awa@test.sn");
        user.setmThemes(new ArrayList<>(Arrays.asList(sante, sport)));
        GroupActivity screen = openWithUser(GroupActivity.class, user);
        assertEquals(Arrays.asList("g1"), uids(Steps.session().getSavedUser()));

        // The group changes while the screen is open; a tap then unchooses it.
        db("groupes/g1/nbrePost").setValue(3);
        // A single tap must then leave an empty list, so after the refresh the row still counts as
        // chosen.
        Fixtures.idle();
        Fixtures.row(screen.findViewById(R.id.recyclerview_groupes), R.id.txt_nom, "Santé et sport").performClick();
        assertEquals(new ArrayList<String>(), uids(Steps.session().getSavedUser()));
    }

    @Test
    public void leavingThemesAndGroupsLeavesNoListener() {
        theme("t1", "Santé", 1);
        User user = Fixtures.signedInUser("awa@test.sn");
        // The count is read before either screen opens; after each screen goes through setup,
        // pause, stop and destroy, it must be back to that value.
        int before = Fixtures.listeners();
        Intent intent = new Intent().putExtra("user", user);
        Robolectric.buildActivity(ThemesActivity.class, intent).setup().pause().stop().destroy();
        assertEquals(before, Fixtures.listeners());
        Robolectric.buildActivity(GroupActivity.class, intent).setup().pause().stop().destroy();
        assertEquals(before, Fixtures.listeners());
    }

    @Test
    public void acceptingTheRulesOpensTheChatHome() {
        User user = Fixtures.signedInUser("awa@test.sn");
        RegleTchatActivity rules = openWithUser(RegleTchatActivity.class, user);
        // The short rules mention the phone number. The full rules, opened from
        // btn_regle_utilisation, show Accept, and Accept there starts TchatActivity with the same
        // user.
        assertTrue(Fixtures.text(rules, R.id.txt_regles_tchat).contains("numéro de téléphone"));
        ReglesActivity full = click(rules, R.id.btn_regle_utilisation, ReglesActivity.class);
        assertTrue(Fixtures.text(full, R.id.txt_regles).contains("exclure un membre"));
        assertEquals(View.VISIBLE, full.findViewById(R.id.btn_accepter).getVisibility());
        full.findViewById(R.id.btn_accepter).performClick();
        Intent chat = started(full, TchatActivity.class);
        assertEquals(user.getUid(), ((User) chat.getSerializableExtra("user")).getUid());

        // Accepting on the short rules screen opens the chat home and finishes the rules screen.
        TchatActivity home = click(rules, R.id.btn_accepted, TchatActivity.class);
        assertTrue(rules.isFinishing());
        assertFalse(home.isFinishing());
    }

    /**
     * Collects the user's group uids in list order, so the assertions check order as well as
     * content; getmGroupes() must not be null.
     */
    private static ArrayList<String> uids(User user) {
        ArrayList<String> uids = new ArrayList<>();
        for (Groupe g : user.getmGroupes()) {
            uids.add(g.getUid());
        }
        return uids;
    }
}
