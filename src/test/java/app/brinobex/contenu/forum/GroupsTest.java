/*
 * Drives the groups tab of the chat home and the group detail screen against seeded forum data,
 * then checks what each shows and what joining writes back. The first test follows one path: the
 * home lists the member's group and a suggested one, tapping the suggestion starts the detail
 * screen through an intent the test then builds itself, and the join button stores the group on
 * the user node and in the saved session. The second test checks that joining with a signed-in
 * account but no saved session only starts sign-up and shows no dialog.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailGroupeActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.Fragment.GroupeFragment;
import app.brinobex.contenu.InscriptionActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** My groups and suggested ones, a group's detail, joining it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void myGroupsSuggestedOnesAndJoiningOne() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        Groupe other = ForumData.groupe("g2", "Sport");
        // The user belongs to g1 only, so g2 is the group expected among the suggestions.
        User user = ForumData.member("ado@test.sn", mine);
        // "%02d" gives p01 to p10, so i = 2 makes "p02", which differs from the "p2" below. That
        // makes eleven posts in g2, and showing ten of them proves the list is capped.
        for (int i = 1; i <= 10; i++) {
            ForumData.post(String.format("p%02d", i), other, "x", "Ancien " + i, i);
        }
        // This has the largest sort value, 1000 against 1 to 10, so it is expected as the first
        // row of the detail list.
        ForumData.post("p2", other, "x", "Match ce soir", 1000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        idle();
        View tab = ChatHomeTest.tab(home, GroupeFragment.class).getView();
        RecyclerView suggested = tab.findViewById(R.id.recyclerview_groupes_suggeres);
        assertEquals(Arrays.asList("Santé"), Fixtures.texts(tab.findViewById(R.id.recyclerview_groupes), R.id.txt_nom));
        assertEquals(Arrays.asList("Sport"), Fixtures.texts(suggested, R.id.txt_nom));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_mes_groupes).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_groupes_suggeres).getVisibility());

        suggested.getChildAt(0).performClick();
        // Robolectric records the started activity without running it, so the test takes the
        // intent and builds the detail screen from it.
        Intent open = shadowOf(home).getNextStartedActivity();
        // The default is true, so this fails both when the extra is missing and when it is true.
        assertFalse(open.getBooleanExtra("isMember", true));
        // Counted before the detail screen exists, so the check after its teardown compares
        // against the earlier count.
        int listeners = Fixtures.listeners();
        ActivityController<DetailGroupeActivity> screen = Robolectric.buildActivity(DetailGroupeActivity.class, open).setup();
        DetailGroupeActivity detail = screen.get();
        idle();
        // the ten newest posts of the group
        List<String> posts = Fixtures.texts(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post);
        assertEquals(10, posts.size());
        assertEquals("Match ce soir", posts.get(0));
        assertEquals(View.GONE, detail.findViewById(R.id.fab).getVisibility());

        detail.findViewById(R.id.btn_rejoindre).performClick();
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab).getVisibility());
        // Index 1, because the joined group comes after g1, the group the user already had.
        assertEquals("g2", read("users/" + user.getUid()).getValue(User.class).getmGroupes().get(1).getUid());
        assertEquals(2, new SessionManager(detail).getSavedUser().getmGroupes().size());
        screen.pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
    }

    @Test
    public void joiningWithoutASavedSessionOnlyOpensSignUp() {
        Groupe g = ForumData.groupe("g1", "Santé");
        // The account is created straight through FirebaseAuth rather than through
        // ForumData.member, which is how this test starts without a saved session.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ado@test.sn", "secret1");
        DetailGroupeActivity detail = Robolectric.buildActivity(DetailGroupeActivity.class,
                new Intent().putExtra("groupe", g).putExtra("isMember", false)).setup().get();
        idle();
        // the sign-up the screen opens by itself
        shadowOf(detail).getNextStartedActivity();

        detail.findViewById(R.id.btn_rejoindre).performClick();
        idle();
        assertEquals(InscriptionActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
