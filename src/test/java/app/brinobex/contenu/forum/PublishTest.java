/*
 * Runs two Robolectric scenarios of posting in a forum group. The first follows the whole path:
 * the chat home's floating button, the group chooser, the publishing screen, then back to the home
 * feed. The second checks that empty, violent and personal-info messages are refused. Each test
 * seeds groups and a member through ForumData, clicks through real activities, and builds each
 * next screen from the Intent the previous one started. Results are checked by reading the
 * "postchats" node back through Fixtures, after idle() lets pending work finish.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailGroupeToPublishActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.GroupToPublishActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;
import app.brinobex.contenu.Utils.Constants;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Publishing a post in a group, with the violent-words and personal-info filters. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void publishesAPostInOneOfMyGroups() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        // The user joins only g1, yet the chooser lists both groups, with Santé first.
        ForumData.groupe("g2", "Sport");
        User user = ForumData.member("ado@test.sn", mine);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        home.findViewById(R.id.fab).performClick();
        // The count is taken before the chooser exists, so the check after its destroy shows that
        // the chooser removes every listener it added.
        int listeners = Fixtures.listeners();
        ActivityController<GroupToPublishActivity> screen = Robolectric.buildActivity(GroupToPublishActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        GroupToPublishActivity choose = screen.get();
        idle();
        RecyclerView groups = choose.findViewById(R.id.recyclerview_groupes);
        assertEquals(Arrays.asList("Santé", "Sport"), Fixtures.texts(groups, R.id.txt_nom));

        // Row 0 is Santé, the joined group, so the started Intent must carry isMember true.
        groups.getChildAt(0).performClick();
        Intent toPublish = shadowOf(choose).getNextStartedActivity();
        assertTrue(toPublish.getBooleanExtra("isMember", false));
        screen.pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
        DetailGroupeToPublishActivity publish = Robolectric.buildActivity(DetailGroupeToPublishActivity.class,
                toPublish).setup().get();
        ((EditText) publish.findViewById(R.id.edt_post)).setText("Bonjour à tous");
        // Idling after the click lets the asynchronous write land before postchats is read.
        publish.findViewById(R.id.btn_send).performClick();
        idle();

        DataSnapshot posts = read("postchats");
        // A single child shows that one send writes one post, with the typed text, group uid g1
        // and the member's uid as author.
        assertEquals(1, posts.getChildrenCount());
        PostDto post = posts.getChildren().iterator().next().getValue(PostDto.class);
        assertEquals("Bonjour à tous", post.getTexte());
        assertEquals("g1", post.getGroupe().getUid());
        assertEquals(user.getUid(), post.getAuteur().getUid());
        // The confirmation's OK button starts TchatActivity; built from that Intent, the home feed
        // shows the new post as its only entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent back = shadowOf(publish).getNextStartedActivity();
        assertEquals(TchatActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Arrays.asList("Bonjour à tous"),
                Fixtures.texts(ChatHomeTest.feed(ChatHomeTest.chatHome(back)), R.id.txt_post));
    }

    @Test
    public void emptyViolentAndPersonalMessagesAreRefused() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        // Builds the publishing screen directly with the extras the chooser passes (user, groupe,
        // isMember true), without going through the chooser.
        DetailGroupeToPublishActivity publish = Robolectric.buildActivity(DetailGroupeToPublishActivity.class,
                new Intent().putExtra("user", user).putExtra("groupe", mine).putExtra("isMember", true)).setup().get();
        EditText text = publish.findViewById(R.id.edt_post);
        // An empty field is refused by an error on the EditText, not by a dialog.
        publish.findViewById(R.id.btn_send).performClick();
        assertNotNull(text.getError());

        // Each pair holds a refused input and the description its warning dialog must show: an
        // upper-case insult expects the violent-words message, while a first-name introduction and
        // a phone number expect the personal-info message.
        String[][] refused = {
                {"t'es un CONNARD toi", Constants.MESSAGE_PROPOS_VIOLENT},
                {"Salut, je m'appelle Awa", Constants.MESSAGE_INFO_PERSO},
                {"appelle-moi au +221 77 000 00 00", Constants.MESSAGE_INFO_PERSO}};
        for (String[] message : refused) {
            text.setText(message[0]);
            publish.findViewById(R.id.btn_send).performClick();
            Dialog warning = ShadowDialog.getLatestDialog();
            // The input text is the assertion message, so a failure names the text that got
            // through.
            assertTrue(message[0], warning.isShowing());
            assertEquals(message[1], ((TextView) warning.findViewById(R.id.txt_description)).getText().toString());
            warning.findViewById(R.id.btn_fermer).performClick();
        }
        idle();
        // After idling, postchats must not exist at all, so none of the four refused sends wrote
        // anything.
        assertFalse(read("postchats").exists());
    }
}
