/*
 * Seeds notification nodes under notifs/<user> and checks the notifications tab of the chat home
 * and the exclusion gate. notif writes one reply notification for a post. The tests order two of
 * these by date, open one into the post detail, and reply there. They then check that the tab
 * still follows additions and removals after the home goes through stop and restart. The last test
 * marks the user excluded and checks that the gate dialog signs out and starts MainActivity.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailPostActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.Fragment.NotificationFragment;
import app.brinobex.contenu.MainActivity;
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

/** The notifications list and opening one; the exclusion gate. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** A notification of a reply to the post, as DetailPostActivity writes it. */
    static void notif(String user, String key, String texte, PostDto post, long dateCrea) {
        NotifDto n = new NotifDto();
        n.setUid(key);
        n.setTexte(texte);
        n.setDateCrea(dateCrea);
        n.setPostId(post.getUid());
        n.setPostTexte(post.getTexte());
        n.setPostDateCrea(post.getDateCrea());
        // Always 1, whatever count is stored on the post.
        n.setPostNbreReponse(1);
        // The sender is fixed as Binta, a2, the reply author used by these tests.
        n.setUserName("Binta");
        n.setUserId("a2");
        // The post must carry a group, because getGroupe() is dereferenced without a check.
        n.setGroupeId(post.getGroupe().getUid());
        n.setGroupeName(post.getGroupe().getName());
        // Stored at notifs/<user>/<key>, so key serves as both the node key and the notification
        // uid.
        db("notifs").child(user).child(key).setValue(n);
    }

    @Test
    public void notificationsNewestFirstOpenTheirPost() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        PostDto post = ForumData.post("p1", mine, "a1", "Bonjour", 1000);
        ForumData.reply("r0", post, "a2", "Moi aussi", 2000);
        // Set to match the one seeded reply r0, so the reply sent below must bring the count to 2.
        db("postchats/p1/nbreCommentaire").setValue(1);
        notif(user.getUid(), "n1", "vient d'aimer votre réponse", post, 1500);
        // Dated 2000 against n1's 1500, so n2 is expected as the first row.
        notif(user.getUid(), "n2", "a répondu à votre publication", post, 2000);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        RecyclerView list = ChatHomeTest.tab(home, NotificationFragment.class).getView()
                .findViewById(R.id.recyclerview_notifs);
        assertEquals(Arrays.asList("a répondu à votre publication", "vient d'aimer votre réponse"),
                Fixtures.texts(list, R.id.txt_notif));

        // Clicks n2, the newest notification.
        list.getChildAt(0).performClick();
        idle();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(user.getUid(), ((User) open.getSerializableExtra("user")).getUid());
        DetailPostActivity detail = Robolectric.buildActivity(DetailPostActivity.class, open).setup().get();
        idle();
        // The post detail lists only the replies: r0 shows, and the post's own text does not.
        assertEquals(Arrays.asList("Moi aussi"), Fixtures.texts(detail.findViewById(R.id.recyclerview_posts), R.id.txt_post));

        ((EditText) detail.findViewById(R.id.edt_post)).setText("Merci");
        detail.findViewById(R.id.btn_send).performClick();
        idle();
        // r0 plus the reply just sent.
        assertEquals(2, read("reponses").getChildrenCount());
        PostDto replied = read("postchats/p1").getValue(PostDto.class);
        assertEquals(1, replied.getEtat());
        assertEquals(2, replied.getNbreCommentaire());
        // The group is kept on the post node after the reply rewrites it.
        assertEquals("g1", replied.getGroupe().getUid());
        // notifs/a1 was empty, so its first child is the notification the reply wrote for the
        // post's author.
        assertEquals("a répondu à votre publication",
                read("notifs/a1").getChildren().iterator().next().getValue(NotifDto.class).getTexte());
    }

    @Test
    public void theNotificationsTabFollowsChangesAfterComingBack() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        ActivityController<TchatActivity> screen = Robolectric.buildActivity(TchatActivity.class,
                new Intent().putExtra("from", "from")).setup();
        ((TabLayout) screen.get().findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        View tab = ChatHomeTest.tab(screen.get(), NotificationFragment.class).getView();
        // The progress view is hidden even when the user has no notifications.
        assertEquals(View.GONE, tab.findViewById(R.id.linear_progress_notification).getVisibility());

        // back from another screen
        screen.pause().stop().restart().start().resume();
        // Written only after the restart, so the row can appear only if the tab still follows the
        // node.
        notif(user.getUid(), "n1", "a répondu à votre publication", ForumData.post("p1", mine, "a1", "Bonjour", 1000), 2000);
        idle();
        RecyclerView list = tab.findViewById(R.id.recyclerview_notifs);
        assertEquals(Arrays.asList("a répondu à votre publication"), Fixtures.texts(list, R.id.txt_notif));

        // Removing the user's whole notifs node must empty the list.
        db("notifs").child(user.getUid()).removeValue();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anExcludedUserIsSignedOutByTheGate() {
        User user = ForumData.member("ado@test.sn", ForumData.groupe("g1", "Santé"));
        // The exclusion flag is set before the home starts, so the gate shows on start with no
        // tap.
        db("users").child(user.getUid()).child("exclus").setValue(true);
        TchatActivity home = ChatHomeTest.chatHome(new Intent().putExtra("from", "from"));

        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The saved session has picked up the flag from the user node.
        assertTrue(new SessionManager(home).getSavedUser().isExclus());
        gate.findViewById(R.id.btn_ok).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The return intent names the screen it came from.
        assertEquals("TchatActivity", back.getStringExtra("from"));
    }
}
