/*
 * Covers reporting and deleting messages in a group whose moderator uid is the third argument to
 * ForumData.groupe. groupDetail builds the group detail screen for a member, and ParticipantsTest
 * reuses it. options taps the options area of the first row of any post list and returns the
 * popup. A plain member gets no delete option, and a confirmed report raises counters on the
 * author and the group and notifies the moderator. The moderator closes a post and a reply, and
 * both keep their nodes with replaced text.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailGroupeActivity;
import app.brinobex.contenu.DetailPostActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reporting a message; a moderator deleting one. Moderator-only options. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    /**
     * Passes the user, the group and isMember=true, runs setup, and lets pending work finish so
     * callers can read the views straight away.
     */
    static DetailGroupeActivity groupDetail(User user, Groupe g) {
        DetailGroupeActivity detail = Robolectric.buildActivity(DetailGroupeActivity.class, new Intent()
                .putExtra("user", user).putExtra("groupe", g).putExtra("isMember", true)).setup().get();
        idle();
        return detail;
    }

    /** Taps the options of the first row and returns the options popup. */
    private static Dialog options(RecyclerView list) {
        // The list is laid out first so that getChildAt(0) has a row to return.
        Fixtures.layout(list);
        list.getChildAt(0).findViewById(R.id.linear_onpress_options).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aMemberReportsAMessageAndHasNoModeratorOption() {
        // The moderator is mod1, not the test user, so the options shown are those of a plain
        // member.
        Groupe g = ForumData.groupe("g1", "Santé", "mod1");
        User user = ForumData.member("ado@test.sn", g);
        ForumData.other("a1", "Awa", g);
        ForumData.post("p1", g, "a1", "Bonjour", 1000);
        // Hidden for a plain member, where it is VISIBLE for the moderator in the next test.
        assertEquals(View.GONE, groupDetail(user, g).findViewById(R.id.linear_membre).getVisibility());
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));

        Dialog options = options(ChatHomeTest.feed(home));
        assertEquals(View.GONE, options.findViewById(R.id.btn_delete_message_container).getVisibility());
        // The first tap opens a confirmation dialog with its own btn_signaler, and the second tap
        // confirms the report.
        options.findViewById(R.id.btn_signaler).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_signaler).performClick();
        idle();

        // Both counters go from nothing to 1 after one confirmed report.
        assertEquals(1, read("users/a1").getValue(User.class).getNbreMessageSignale());
        assertEquals(1, read("groupes/g1").getValue(Groupe.class).getNbreAbus());
        NotifDto notif = DetailPostTest.onlyNotif("mod1");
        assertEquals(3, notif.getType());
        assertEquals("p1", notif.getPostId());
    }

    @Test
    public void aModeratorDeletesAPostAndAReply() {
        User mod = ForumData.member("modo@test.sn");
        Groupe g = ForumData.groupe("g1", "Santé", mod.getUid());
        ForumData.join(mod, g);
        ForumData.post("p1", g, "a1", "Bonjour", 1000);
        PostDto p2 = ForumData.post("p2", g, "a1", "Question", 500);
        ForumData.reply("r0", p2, "a2", "Réponse", 2000);
        DetailGroupeActivity groupDetail = groupDetail(mod, g);
        assertEquals(View.VISIBLE, groupDetail.findViewById(R.id.linear_membre).getVisibility());

        // The first row is p1 (1000 against p2's 500), which is the post read back below.
        Dialog options = options(groupDetail.findViewById(R.id.recyclerview_posts));
        options.findViewById(R.id.btn_delete_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_supprimer).performClick();
        idle();
        PostDto post = read("postchats/p1").getValue(PostDto.class);
        // Deleting closes the post and rewrites its text rather than removing its node.
        assertTrue(post.isClose());
        assertEquals("Ce message a été supprimé par le modérateur du groupe.", post.getTexte());
        assertEquals(3, DetailPostTest.onlyNotif("a1").getType());

        // Opens p2, whose list holds its reply r0.
        DetailPostActivity postDetail = DetailPostTest.open(mod, p2);
        options(postDetail.findViewById(R.id.recyclerview_posts)).findViewById(R.id.btn_delete_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_supprimer).performClick();
        idle();
        PostDto reply = read("reponses/r0").getValue(PostDto.class);
        assertTrue(reply.isClose());
        assertEquals("Cette réponse a été supprimé par le modérateur du groupe.", reply.getTexte());
        // The reply is kept under reponses only, and deleting it writes nothing under postchats.
        assertFalse(read("postchats/r0").exists());
    }
}
