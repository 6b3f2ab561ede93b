/*
 * Checks how the chat section is entered from MainActivity, and what the chat home, TchatActivity,
 * shows and starts. The static helpers here are reused by the other forum tests. chatHome builds
 * TchatActivity from an intent and idles, tab picks a fragment by class from the fragment manager,
 * and feed reaches the posts list inside PublicationFragment. Tests seed groups, members and posts
 * through ForumData. They then check the tabs, the order of the feed, and which activity each menu
 * item, button or back action starts, using Robolectric's record of started intents.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.ConnexionEmailActivity;
import app.brinobex.contenu.ContactActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.Fragment.PublicationFragment;
import app.brinobex.contenu.GroupToPublishActivity;
import app.brinobex.contenu.InscriptionActivity;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.PersonnelInfoActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** Chat entry and chat home. */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeTest {

    /**
     * Takes the intent that starts the chat home, such as the one MainActivity started, so the
     * screen sees the same extras. idle() follows setup, and callers read the screen straight
     * away.
     */
    static TchatActivity chatHome(Intent intent) {
        TchatActivity home = Robolectric.buildActivity(TchatActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /** The fragment of a tab of the chat home, once the tab has been shown. */
    static <T extends Fragment> T tab(TchatActivity home, Class<T> type) {
        // Scans the fragments the manager holds now and returns the first one of the requested
        // class.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test with a message such as "no PublicationFragment tab" instead of returning
        // null.
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    static RecyclerView feed(TchatActivity home) {
        // getView() is the fragment's root view, which is non-null only once that view has been
        // created. The posts list is looked up inside it.
        return tab(home, PublicationFragment.class).getView().findViewById(R.id.recyclerview_posts);
    }

    @Test
    public void signedInUserReachesTheChatHomeWithTheirGroupsPosts() {
        // The user joins only g1. Posts p1 and p3 are in g1 and p2 is in g2, and their dates, 1000
        // and 3000, set the expected order.
        Groupe mine = ForumData.groupe("g1", "Santé");
        Groupe other = ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        ForumData.post("p1", mine, "x", "Bonjour", 1000);
        ForumData.post("p2", other, "x", "Pas pour moi", 2000);
        ForumData.post("p3", mine, "x", "Plus récent", 3000);

        // Opens MainActivity on the chat navigation item. With a signed-in member, it is expected
        // to start TchatActivity at once.
        MainActivity main = Fixtures.section(R.id.navigation_tchat);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TchatActivity.class.getName(), started.getComponent().getClassName());
        // started once only
        assertNull(shadowOf(main).getNextStartedActivity());

        // The started intent is reused to build the chat home, so the screen runs with whatever
        // extras MainActivity put in it.
        TchatActivity home = chatHome(started);
        TabLayout tabs = home.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Publications", tabs.getTabAt(0).getText().toString());
        assertEquals("Groupes", tabs.getTabAt(1).getText().toString());
        assertEquals("Notifications", tabs.getTabAt(2).getText().toString());
        // Only g1's posts show, newest first: p3 (3000) above p1 (1000). p2 from g2 is absent.
        assertEquals(Arrays.asList("Plus récent", "Bonjour"), Fixtures.texts(feed(home), R.id.txt_post));
    }

    @Test
    public void signedOutUserIsOfferedSignInAndSentBackFromTheChatHome() {
        // No member was saved in this test. The chat section must start nothing and offer the
        // sign-in buttons instead.
        MainActivity main = Fixtures.section(R.id.navigation_tchat);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Each click is checked right after it, because getNextStartedActivity consumes started
        // intents one at a time, in order.
        main.findViewById(R.id.btn_signin).performClick();
        assertEquals(ConnexionEmailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_suivant).performClick();
        assertEquals(InscriptionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Built directly with no signed-in user, the chat home must start MainActivity and finish
        // itself during setup.
        TchatActivity home = Robolectric.buildActivity(TchatActivity.class,
                new Intent().putExtra("from", "from")).setup().get();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void chatHomeMenuFabAndBack() {
        // The user returned here is what the publish intent's user is compared with below.
        User user = ForumData.member("ado@test.sn", ForumData.groupe("g1", "Santé"));
        TchatActivity home = chatHome(new Intent().putExtra("from", "from"));

        // A RoboMenuItem with the item's id is enough to route the action without inflating or
        // tapping a real menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_profil));
        assertEquals(PersonnelInfoActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact));
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // The contact screen receives "TchatActivity" in its "from" extra. The back button below
        // passes the same value.
        assertEquals("TchatActivity", contact.getStringExtra("from"));

        home.findViewById(R.id.fab).performClick();
        Intent publish = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupToPublishActivity.class.getName(), publish.getComponent().getClassName());
        // The user travels as a Serializable extra, so the copy read back is compared by uid, not
        // by identity.
        assertEquals(user.getUid(), ((User) publish.getSerializableExtra("user")).getUid());

        // btn_retour must start MainActivity with the same "from" marker and finish the chat home.
        home.findViewById(R.id.btn_retour).performClick();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("TchatActivity", back.getStringExtra("from"));
        assertTrue(home.isFinishing());
    }
}
