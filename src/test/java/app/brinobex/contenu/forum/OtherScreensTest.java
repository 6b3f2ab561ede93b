package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.GroupChatActivity;
import app.brinobex.contenu.MainChatActivity;
import app.brinobex.contenu.NotificationChatActivity;
import app.brinobex.contenu.PaginationActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivityOld;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** The other screens of the forum jobs, started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void mainChatShowsPostsAndOpensGroupsAndNotifications() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.member("ado@test.sn", mine);
        ForumData.post("p1", mine, "x", "Bonjour", 1000);
        MainChatActivity chat = Robolectric.buildActivity(MainChatActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Bonjour"), Fixtures.texts(chat.findViewById(R.id.recyclerview_posts), R.id.txt_post));

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_groups));
        assertEquals(GroupChatActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        assertEquals(NotificationChatActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupChatAndTheOldChatHomeShowMyGroupsAndSuggestedOnes() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Santé"), Fixtures.texts(groups.findViewById(R.id.recyclerview_groupes), R.id.txt_nom));
        assertEquals(Arrays.asList("Sport"), Fixtures.texts(groups.findViewById(R.id.recyclerview_groupes_suggeres), R.id.txt_nom));

        TchatActivityOld old = Robolectric.buildActivity(TchatActivityOld.class).setup().get();
        ((TabLayout) old.findViewById(R.id.tablayout)).getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Santé"), Fixtures.texts(old.findViewById(R.id.recyclerview_groupes), R.id.txt_nom));
        assertEquals(Arrays.asList("Sport"), Fixtures.texts(old.findViewById(R.id.recyclerview_groupes_suggeres), R.id.txt_nom));
    }

    @Test
    public void notificationChatShowsTheEmptyStateThenTheNotifications() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        NotificationChatActivity notifs = Robolectric.buildActivity(NotificationChatActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.linear_no_notifs).getVisibility());

        NotificationsTest.notif(user.getUid(), "n1", "a répondu à votre publication",
                ForumData.post("p1", mine, user.getUid(), "Bonjour", 1000), 2000);
        idle();
        assertEquals(Arrays.asList("a répondu à votre publication"),
                Fixtures.texts(notifs.findViewById(R.id.recyclerview_notifs), R.id.txt_notif));

        notifs.<RecyclerView>findViewById(R.id.recyclerview_notifs).getChildAt(0).performClick();
        idle();
        PostDto opened = (PostDto) shadowOf(notifs).getNextStartedActivity().getSerializableExtra("post");
        assertEquals(user.getUid(), opened.getAuteur().getUid());
    }

    @Test
    public void paginationShowsTheOlderPostsOfMyGroups() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        Groupe other = ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        for (Groupe g : new Groupe[]{mine, other}) {
            Post post = new Post();
            post.setUid("old" + g.getUid());
            post.setGroupe(g);
            post.setTexte("Ancien dans " + g.getNom());
            post.setDateCrea(1500000000000L);
            post.setEtat(1);
            db("posts").child(post.getUid()).setValue(post);
        }
        PaginationActivity pages = Robolectric.buildActivity(PaginationActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Ancien dans Santé"), Fixtures.texts(pages.findViewById(R.id.main_recycler), R.id.txt_post));
    }
}
