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
import org.robolectric.android.controller.ActivityController;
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
        int listeners = Fixtures.listeners();
        ActivityController<MainChatActivity> screen = Robolectric.buildActivity(MainChatActivity.class).setup();
        MainChatActivity chat = screen.get();
        idle();
        assertEquals(Arrays.asList("Bonjour"), Fixtures.texts(chat.findViewById(R.id.recyclerview_posts), R.id.txt_post));

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_groups));
        assertEquals(GroupChatActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        assertEquals(NotificationChatActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // back from those screens, then closed
        screen.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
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

        int listeners = Fixtures.listeners();
        ActivityController<TchatActivityOld> screen = Robolectric.buildActivity(TchatActivityOld.class).setup();
        TchatActivityOld old = screen.get();
        TabLayout tabs = old.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Santé"), Fixtures.texts(old.findViewById(R.id.recyclerview_groupes), R.id.txt_nom));
        assertEquals(Arrays.asList("Sport"), Fixtures.texts(old.findViewById(R.id.recyclerview_groupes_suggeres), R.id.txt_nom));
        assertEquals(View.VISIBLE, old.findViewById(R.id.txt_mes_groupes).getVisibility());
        assertEquals(View.VISIBLE, old.findViewById(R.id.txt_groupes_suggeres).getVisibility());
        screen.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
    }

    @Test
    public void notificationChatShowsTheEmptyStateThenTheNotifications() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        ActivityController<NotificationChatActivity> screen = Robolectric.buildActivity(NotificationChatActivity.class).setup();
        NotificationChatActivity notifs = screen.get();
        idle();
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.linear_no_notifs).getVisibility());
        assertEquals(View.GONE, notifs.findViewById(R.id.linear_progress_notification).getVisibility());

        PostDto post = ForumData.post("p1", mine, user.getUid(), "Bonjour", 1000);
        NotificationsTest.notif(user.getUid(), "n1", "vient d'aimer votre publication", post, 2000);
        idle();
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.linear_notification).getVisibility());
        assertEquals(View.GONE, notifs.findViewById(R.id.linear_no_notifs).getVisibility());

        // back from another screen, the list still follows the notifications
        screen.pause().stop().restart().start().resume();
        NotificationsTest.notif(user.getUid(), "n2", "a répondu à votre publication", post, 3000);
        idle();
        assertEquals(Arrays.asList("a répondu à votre publication", "vient d'aimer votre publication"),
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
