/*
 * Opens the participants screen from a group detail as its moderator and drives search, report and
 * ban. The screen is built from the intent that the detail's members button starts. It counts only
 * g1's members, so u3, who is only in g2, is left out. A report raises nbreAbus on the member and
 * notifies them with a notification that cannot be clicked. A ban sets exclus on the member's
 * node. The count from Fixtures.listeners() must match after teardown.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailGroupeActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.ParticipantGroupeActivity;
import app.brinobex.contenu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The members of a group for its moderator: search, report, ban. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {

    @Test
    public void aModeratorSearchesReportsAndBansAMember() throws Exception {
        User mod = ForumData.member("modo@test.sn");
        Groupe g = ForumData.groupe("g1", "Santé", mod.getUid());
        ForumData.join(mod, g);
        ForumData.other("u1", "Awa", g);
        ForumData.other("u2", "Binta", g);
        ForumData.other("u3", "Coumba", ForumData.groupe("g2", "Sport"));
        DetailGroupeActivity detail = ModerationTest.groupDetail(mod, g);
        // Starts the participants screen, which the test then builds from the recorded intent.
        detail.findViewById(R.id.membre_groupe).performClick();
        int listeners = Fixtures.listeners();
        ActivityController<ParticipantGroupeActivity> screen = Robolectric.buildActivity(ParticipantGroupeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        ParticipantGroupeActivity members = screen.get();
        idle();
        // mod, u1 and u2 make 3, and u3 is not counted.
        assertEquals("3 Participants", ((TextView) members.findViewById(R.id.txt_nombre_participant)).getText().toString());

        ((EditText) members.findViewById(R.id.edt_rechercher)).setText("awa");
        RecyclerView list = members.findViewById(R.id.recyclerview_participant);
        // Polls until the list narrows to one row, since the filtering is not checked right after
        // setting the text.
        Fixtures.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Awa"), Fixtures.texts(list, R.id.txt_nom_participant));

        list.getChildAt(0).performClick();
        // The first tap opens a confirmation dialog with its own btn_signaler, and the second tap
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_signaler).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_signaler).performClick();
        idle();
        assertEquals(1, read("users/u1").getValue(User.class).getNbreAbus());
        NotifDto notif = DetailPostTest.onlyNotif("u1");
        assertFalse(notif.isClikable());
        assertEquals("Le modérateur du groupe Santé vous a signalé", notif.getTexte());

        // the report has reloaded the whole list
        Fixtures.row(list, R.id.txt_nom_participant, "Awa").performClick();
        // A second pair of taps, on btn_rejeter this time, opens and confirms the ban.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rejeter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rejeter).performClick();
        idle();
        assertTrue(read("users/u1").getValue(User.class).isExclus());
        screen.pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
    }
}
