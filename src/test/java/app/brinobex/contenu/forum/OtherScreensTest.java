package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** A post of the older model, under posts/uid. */
    private static void oldPost(String uid, Groupe g, String texte, long dateCrea) {
        Post post = new Post();
        post.setUid(uid);
        post.setGroupe(g);
        post.setTexte(texte);
        post.setDateCrea(dateCrea);
        post.setEtat(1);
        db("posts").child(uid).setValue(post);
    }

    @Test
    public void paginationShowsTheOlderPostsOfMyGroups() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        Groupe other = ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        for (Groupe g : new Groupe[]{mine, other}) {
            oldPost("old" + g.getUid(), g, "Ancien dans " + g.getNom(), 1500000000000L);
        }
        PaginationActivity pages = Robolectric.buildActivity(PaginationActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Ancien dans Santé"), Fixtures.texts(pages.findViewById(R.id.main_recycler), R.id.txt_post));
    }

    @Test
    public void paginationPagesThroughRecentPostsOnce() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        Groupe other = ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        List<String> newestFirst = new ArrayList<>();
        for (int i = 33; i > 0; i--) {
            oldPost("p" + i, mine, "Post " + i, 1700000000000L + i * 1000L);
            newestFirst.add("Post " + i);
        }
        int before = Fixtures.listeners();
        PaginationActivity pages = Robolectric.buildActivity(PaginationActivity.class).setup().get();
        idle();
        oldPost("x", other, "Ailleurs", 1700000100000L);
        RecyclerView list = pages.findViewById(R.id.main_recycler);
        for (int page = 0; page < 5; page++) {
            Fixtures.layout(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(newestFirst, Fixtures.texts(list, R.id.txt_post));
        assertEquals(before, Fixtures.listeners());
    }
}
