/*
 * Covers DetailPostActivity, the screen for one post and its replies. Tests seed groups, posts and
 * replies with ForumData. They open the screen either straight from an intent carrying user, post
 * and isMember, or by clicking the first row of the chat home's feed. Replies are sent through
 * reply(), which fills the text field and clicks send. Outcomes are read back from the database
 * with read(): stored replies, the parent's counters, per-user notifications through onlyNotif,
 * and likes. One test points the contenu.push.url system property at a MockWebServer and checks
 * the request the app sends, and tearDown shuts the server down and puts the property back.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.restore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailContenuTexteActivity;
import app.brinobex.contenu.DetailPostActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;

import com.google.firebase.database.DataSnapshot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A post's detail: replies, notifications, push, liking a reply, the shared content link. */
@RunWith(RobolectricTestRunner.class)
public class DetailPostTest {

    /**
     * One server per test instance. Only the push test starts it, but tearDown shuts it down in
     * every case.
     */
    private final MockWebServer push = new MockWebServer();
    /**
     * The property's value before any test changes it, kept for tearDown. It is null if the
     * property was never set.
     */
    private final String pushUrl = System.getProperty("contenu.push.url");

    @After
    public void tearDown() throws Exception {
        push.shutdown();
        // restore gets the saved value, which may be null, so one test's override does not carry
        // over into later tests.
        restore("contenu.push.url", pushUrl);
    }

    /** DetailPostActivity as the feed opens it. */
    static DetailPostActivity open(User user, PostDto post) {
        // screen() has already run setup(). idle() follows so callers can assert at once.
        DetailPostActivity detail = screen(user, post).get();
        idle();
        return detail;
    }

    private static ActivityController<DetailPostActivity> screen(User user, PostDto post) {
        // The intent carries the user, the post and isMember set to true, so every screen built
        // here is opened as for a member.
        return Robolectric.buildActivity(DetailPostActivity.class, new Intent()
                .putExtra("user", user).putExtra("post", post).putExtra("isMember", true)).setup();
    }

    private static void reply(DetailPostActivity detail, String texte) {
        ((EditText) detail.findViewById(R.id.edt_post)).setText(texte);
        // Fills the answer field, clicks send and idles, and only then does the caller read the
        // list or the database.
        detail.findViewById(R.id.btn_send).performClick();
        idle();
    }

    static NotifDto onlyNotif(String uid) {
        // Requires exactly one child under notifs/uid before mapping it to NotifDto. With zero
        // children, the count assertion fails before iterator().next() is reached.
        DataSnapshot notifs = read("notifs/" + uid);
        assertEquals(1, notifs.getChildrenCount());
        return notifs.getChildren().iterator().next().getValue(NotifDto.class);
    }

    @Test
    public void replyingNotifiesTheOthersAndPushesToTheAuthor() throws Exception {
        // One "{}" response is queued, and the server's URL goes into contenu.push.url before any
        // screen is built, so the app's push call lands here.
        push.enqueue(new MockResponse().setBody("{}"));
        push.start();
        System.setProperty("contenu.push.url", push.url("/").toString());
        // a1 is the group's only moderator and also the author of post p1.
        Groupe mine = ForumData.groupe("g1", "Santé", "a1");
        User user = ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "Bonjour", 1000);
        // The stored counter is set to 1 to match the one seeded reply, r0, so after the new reply
        // it is expected to be 2.
        db("postchats/p1/nbreCommentaire").setValue(1);
        // a2 wrote r0, which makes a2 a participant who gets the participant's notification text
        // rather than the author's.
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        RecyclerView feed = ChatHomeTest.feed(home);
        // Rows are attached as children only after layout, so layout() runs before getChildAt(0).
        Fixtures.layout(feed);
        feed.getChildAt(0).performClick();
        // The detail screen is built from the intent that the feed row's click started, so it gets
        // the feed's own extras rather than the ones screen() sets.
        DetailPostActivity detail = Robolectric.buildActivity(DetailPostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // Only replies are listed here. The post's own text is not part of this list.
        assertEquals(Arrays.asList("Moi aussi"), Fixtures.texts(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post));

        reply(detail, "Merci");

        // The list now holds r0 and the new reply, and the reponses node stores both.
        assertEquals(2, Fixtures.texts(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post).size());
        assertEquals(2, read("reponses").getChildrenCount());
        // only a1 moderates the group
        for (DataSnapshot stored : read("reponses").getChildren()) {
            assertFalse(stored.getValue(PostDto.class).getAuteur().isModerateur());
        }
        // a1, the author, gets the author's text, and a2 gets the participant's text. onlyNotif
        // also checks that each of them got exactly one notification.
        NotifDto toAuthor = onlyNotif("a1");
        assertEquals("a répondu à votre publication", toAuthor.getTexte());
        assertEquals("p1", toAuthor.getPostId());
        assertEquals("ado", toAuthor.getUserName());
        NotifDto toOther = onlyNotif("a2");
        assertEquals("a répondu dans une discussion à laquelle vous participez", toOther.getTexte());
        assertEquals("p1", toOther.getPostId());
        assertEquals("ado", toOther.getUserName());
        assertEquals(user.getUid(), toOther.getUserId());
        PostDto parent = read("postchats/p1").getValue(PostDto.class);
        // The parent's comment count goes from the seeded 1 to 2, and its etat stays at 1.
        assertEquals(2, parent.getNbreCommentaire());
        assertEquals(1, parent.getEtat());
        // Waits up to 10 seconds for the push request, which may be sent off the main thread.
        // takeRequest returns null if nothing arrives in that time.
        RecordedRequest request = push.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/fcm/send", request.getPath());
        // The push goes to the /fcm/send path, with the author's topic, /topics/a1, in its JSON
        // body.
        assertTrue(request.getBody().readUtf8().contains("\"to\":\"/topics/a1\""));
    }

    @Test
    public void likingAReplyAndOpeningTheSharedContent() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        // The text embeds shared-content data between //-//-// separators. c9 is what the link
        // must hand over as uidContenu below.
        PostDto post = ForumData.post("p1", mine, "a1", "À lire//-//-//c9//-//-//3", 1000);
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        DetailPostActivity detail = open(user, post);
        RecyclerView replies = detail.findViewById(R.id.recyclerview_posts);
        Fixtures.layout(replies);

        // The first row is r0, written by a2, so a2 is the user expected to be notified of the
        // like.
        replies.getChildAt(0).findViewById(R.id.img_like).performClick();
        idle();
        PostDto liked = read("reponses/r0").getValue(PostDto.class);
        // A like is stored both as a count and as an entry in likes keyed by the liker's uid. The
        // row's counter must show "1".
        assertEquals(1, liked.getNbreLike());
        assertTrue(liked.likes.containsKey(user.getUid()));
        assertEquals(Arrays.asList("1"), Fixtures.texts(replies, R.id.txt_nbre_like));
        NotifDto like = onlyNotif("a2");
        assertEquals("vient d'aimer votre réponse", like.getTexte());
        assertEquals("ado", like.getUserName());
        assertEquals(user.getUid(), like.getUserId());
        assertEquals("p1", like.getPostId());

        // The shared-content area opens the text content detail, with c9 as uidContenu and
        // "partageContenu" as from.
        detail.findViewById(R.id.linear_link).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailContenuTexteActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals("c9", shared.getStringExtra("uidContenu"));
        assertEquals("partageContenu", shared.getStringExtra("from"));
    }

    @Test
    public void twoOpenScreensCountBothRepliesAndLeaveNoListener() {
        // The user belongs to no group here, yet both screens are opened with isMember set to
        // true.
        User user = ForumData.member("ado@test.sn");
        ForumData.post("p1", ForumData.groupe("g1", "Santé"), "a1", "Bonjour", 1000);
        // The listener count before any screen opens. After both screens are destroyed it must be
        // back to this value, so every listener they added was removed.
        int before = Fixtures.listeners();
        // each screen holds its own copy of the post, as read when it was opened
        List<ActivityController<DetailPostActivity>> screens = Arrays.asList(
                screen(user, read("postchats/p1").getValue(PostDto.class)),
                screen(user, read("postchats/p1").getValue(PostDto.class)));
        // Both screens are set up before either one replies, so each holds the post with the
        // comment count as stored before any reply.
        idle();
        for (ActivityController<DetailPostActivity> open : screens) {
            // The replies are sent one after the other, each from a screen whose post copy
            // predates the other reply.
            reply(open.get(), "Merci");
        }
        // A count of 2 shows that the second reply did not simply write back its own stale copy's
        // count plus one.
        assertEquals(2, read("postchats/p1").getValue(PostDto.class).getNbreCommentaire());

        for (ActivityController<DetailPostActivity> open : screens) {
            // Each controller goes through pause, stop and destroy, the path on which the
            // listeners must be released.
            open.pause().stop().destroy();
        }
        assertEquals(before, Fixtures.listeners());
    }

    @Test
    public void aPostWithoutAGroupTakesRepliesAndLikes() {
        User user = ForumData.member("ado@test.sn");
        PostDto post = ForumData.post("p1", ForumData.groupe("g1", "Santé"), "a1", "Bonjour", 1000);
        // The group is cleared both in the post handed to the screen and in the stored post, so
        // neither copy has one.
        post.setGroupe(null);
        db("postchats/p1/groupe").removeValue();
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        DetailPostActivity detail = open(user, post);
        reply(detail, "Merci");
        assertEquals(2, read("reponses").getChildrenCount());
        // Even without a group, the author a1 is notified with the author's text.
        assertEquals("a répondu à votre publication", onlyNotif("a1").getTexte());

        // Fixtures.row finds the row by its txt_post text, so r0's row is found whatever its
        // position among the two replies.
        Fixtures.row(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post, "Moi aussi")
                .findViewById(R.id.img_like).performClick();
        idle();
        assertEquals(1, read("reponses/r0").getValue(PostDto.class).getNbreLike());
        // a2 now has two notifications: one as a participant for the reply, and one for the like.
        assertEquals(2, read("notifs/a2").getChildrenCount());
    }

    @Test
    public void aClosedPostHasNoOptionsNorAnswerArea() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "Ce message a été supprimé", 1000);
        // The post is closed both in the copy passed to the screen and in the stored post.
        post.setClose(true);
        db("postchats/p1/close").setValue(true);
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        RecyclerView feed = ChatHomeTest.feed(home);
        Fixtures.layout(feed);
        // In the feed, the closed post's row hides its options.
        assertEquals(View.GONE, feed.getChildAt(0).findViewById(R.id.linear_onpress_options).getVisibility());

        DetailPostActivity detail = open(user, post);
        // The detail screen hides the answer field and the options, and shows the empty state in
        // place of the replies list, even though r0 exists.
        assertEquals(View.GONE, detail.findViewById(R.id.linear_answer).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.linear_onpress_options).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_empty_state).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.recyclerview_posts).getVisibility());
    }

    @Test
    public void theRowOfAClosedReplyShowsTheActionsOfTheNextOpenReply() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "Bonjour", 1000);
        ForumData.reply("r0", post, "a2", "Ce message a été supprimé", 2000);
        // Only r0 is closed, and only in the database. By date, r0 is listed first and r1 second.
        db("reponses/r0/close").setValue(true);
        ForumData.reply("r1", post, "a3", "Moi aussi", 3000);
        RecyclerView replies = open(user, post).findViewById(R.id.recyclerview_posts);
        assertEquals(Arrays.asList("Ce message a été supprimé", "Moi aussi"), Fixtures.texts(replies, R.id.txt_post));

        // rebound is given positions 0 (closed r0) and 1 (open r1). The row it returns must show
        // the action area.
        View row = OtherScreensTest.rebound(replies.getAdapter(), replies, 0, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_action).getVisibility());
    }
}
