/*
 * Checks the posts feed on the chat home: a like updates both the stored post and the count shown;
 * a row first used for a closed post still shows options when used for an open one; and new posts
 * keep arriving after the screen is paused and resumed. Each test seeds one group, a member and
 * posts through ForumData, then builds TchatActivity and reads its feed through ChatHomeTest's
 * helpers.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The feed of the user's groups, liking a post. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Test
    public void likingAPostChangesTheCountShown() {
        Groupe mine = ForumData.groupe("g1", "Santé", "mod1");
        User user = ForumData.member("ado@test.sn", mine);
        ForumData.post("p1", mine, "x", "Bonjour", 1000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        RecyclerView feed = ChatHomeTest.feed(home);
        // Before the like, the single row, p1's, shows a count of 0.
        assertEquals(Arrays.asList("0"), Fixtures.texts(feed, R.id.txt_nbre_like));

        // The only row is p1's, so its like button is the one clicked.
        feed.getChildAt(0).findViewById(R.id.img_like).performClick();
        idle();

        PostDto liked = read("postchats/p1").getValue(PostDto.class);
        assertEquals(1, liked.getNbreLike());
        assertTrue(liked.likes.containsKey(user.getUid()));
        // The feed is looked up again after the like and must show 1, matching the stored count.
        assertEquals(Arrays.asList("1"), Fixtures.texts(ChatHomeTest.feed(home), R.id.txt_nbre_like));
    }

    @Test
    public void theRowOfAClosedPostShowsTheOptionsOfTheNextOpenPost() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.member("ado@test.sn", mine);
        ForumData.post("p1", mine, "x", "Bonjour", 1000);
        ForumData.post("p2", mine, "x", "Ce message a été supprimé", 2000);
        // p2 is closed only in the database. Being newer, it is listed first.
        db("postchats/p2/close").setValue(true);
        RecyclerView feed = ChatHomeTest.feed(ChatHomeTest.chatHome(new Intent().putExtra("from", "from")));
        assertEquals(Arrays.asList("Ce message a été supprimé", "Bonjour"), Fixtures.texts(feed, R.id.txt_post));

        // rebound is given positions 0 (closed p2) and 1 (open p1). The row it returns must show
        // the options area.
        View row = OtherScreensTest.rebound(feed.getAdapter(), feed, 0, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_onpress_options).getVisibility());
    }

    @Test
    public void theFeedFollowsNewPostsAfterComingBack() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.member("ado@test.sn", mine);
        ForumData.post("p1", mine, "x", "Bonjour", 1000);
        ActivityController<TchatActivity> home = Robolectric.buildActivity(TchatActivity.class,
                new Intent().putExtra("from", "from")).setup();
        idle();

        // The screen goes through pause, stop, start and resume before the new post is written, so
        // the feed must pick up p2 after coming back.
        home.pause().stop().start().resume();
        ForumData.post("p2", mine, "x", "Nouveau", 2000);
        idle();
        // p2 (2000) must appear above p1 (1000), newest first.
        assertEquals(Arrays.asList("Nouveau", "Bonjour"), Fixtures.texts(ChatHomeTest.feed(home.get()), R.id.txt_post));
    }
}
