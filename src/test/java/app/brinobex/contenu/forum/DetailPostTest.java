package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.restore;
import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** F6 a post's detail: replies, notifications, push, liking a reply, the shared content link. */
@RunWith(RobolectricTestRunner.class)
public class DetailPostTest {

    private final MockWebServer push = new MockWebServer();
    private final String pushUrl = System.getProperty("contenu.push.url");

    @After
    public void tearDown() throws Exception {
        push.shutdown();
        restore("contenu.push.url", pushUrl);
    }

    /** DetailPostActivity as the feed opens it. */
    static DetailPostActivity open(User user, PostDto post) {
        DetailPostActivity detail = Robolectric.buildActivity(DetailPostActivity.class, new Intent()
                .putExtra("user", user).putExtra("post", post).putExtra("isMember", true)).setup().get();
        idle();
        return detail;
    }

    static NotifDto onlyNotif(String uid) {
        DataSnapshot notifs = read("notifs/" + uid);
        assertEquals(1, notifs.getChildrenCount());
        return notifs.getChildren().iterator().next().getValue(NotifDto.class);
    }

    @Test
    public void replyingNotifiesTheOthersAndPushesToTheAuthor() throws Exception {
        push.enqueue(new MockResponse().setBody("{}"));
        push.start();
        System.setProperty("contenu.push.url", push.url("/").toString());
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "Bonjour", 1000);
        db("postchats/p1/nbreCommentaire").setValue(1);
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        RecyclerView feed = ChatHomeTest.feed(home);
        Fixtures.layout(feed);
        feed.getChildAt(0).performClick();
        DetailPostActivity detail = Robolectric.buildActivity(DetailPostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(Arrays.asList("Moi aussi"), Fixtures.texts(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post));

        ((EditText) detail.findViewById(R.id.edt_post)).setText("Merci");
        detail.findViewById(R.id.btn_send).performClick();
        idle();

        assertEquals(2, Fixtures.texts(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post).size());
        assertEquals(2, read("reponses").getChildrenCount());
        NotifDto toAuthor = onlyNotif("a1");
        assertEquals("a répondu à votre publication", toAuthor.getTexte());
        assertEquals("p1", toAuthor.getPostId());
        NotifDto toOther = onlyNotif("a2");
        assertEquals("a répondu dans une discussion à laquelle vous participez", toOther.getTexte());
        assertEquals("p1", toOther.getPostId());
        PostDto parent = read("postchats/p1").getValue(PostDto.class);
        assertEquals(2, parent.getNbreCommentaire());
        assertEquals(1, parent.getEtat());
        RecordedRequest request = push.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/fcm/send", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("\"to\":\"/topics/a1\""));
    }

    @Test
    public void likingAReplyAndOpeningTheSharedContent() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "À lire//-//-//c9//-//-//3", 1000);
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        DetailPostActivity detail = open(user, post);
        RecyclerView replies = detail.findViewById(R.id.recyclerview_posts);
        Fixtures.layout(replies);

        replies.getChildAt(0).findViewById(R.id.img_like).performClick();
        idle();
        PostDto liked = read("reponses/r0").getValue(PostDto.class);
        assertEquals(1, liked.getNbreLike());
        assertTrue(liked.likes.containsKey(user.getUid()));
        assertEquals(Arrays.asList("1"), Fixtures.texts(replies, R.id.txt_nbre_like));
        assertEquals("vient d'aimer votre réponse", onlyNotif("a2").getTexte());

        detail.findViewById(R.id.linear_link).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailContenuTexteActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals("c9", shared.getStringExtra("uidContenu"));
        assertEquals("partageContenu", shared.getStringExtra("from"));
    }

    @Test
    public void aClosedPostHasNoOptionsNorAnswerArea() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "Ce message a été supprimé", 1000);
        post.setClose(true);
        db("postchats/p1/close").setValue(true);
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        RecyclerView feed = ChatHomeTest.feed(home);
        Fixtures.layout(feed);
        assertEquals(View.GONE, feed.getChildAt(0).findViewById(R.id.linear_onpress_options).getVisibility());

        DetailPostActivity detail = open(user, post);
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
        db("reponses/r0/close").setValue(true);
        ForumData.reply("r1", post, "a3", "Moi aussi", 3000);
        RecyclerView replies = open(user, post).findViewById(R.id.recyclerview_posts);
        assertEquals(Arrays.asList("Ce message a été supprimé", "Moi aussi"), Fixtures.texts(replies, R.id.txt_post));

        View row = OtherScreensTest.rebound(replies.getAdapter(), replies, 0, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_action).getVisibility());
    }
}
