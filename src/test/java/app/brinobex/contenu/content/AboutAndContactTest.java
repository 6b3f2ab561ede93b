/*
 * Tests the two home-menu entries: the about screen and the contact form. fromHomeMenu opens
 * MainActivity, fires a toolbar menu item and returns the intent it started. Each test builds the
 * started screen from that intent and checks what it shows or what it wrote under contacts.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.brinobex.contenu.AproposActivity;
import app.brinobex.contenu.ContactActivity;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The about screen and contacting the team, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndContactTest {

    /**
     * performIdentifierAction runs the item as a tap on the menu would; the returned intent is
     * null if nothing was started.
     */
    private static Intent fromHomeMenu(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensTheAboutScreen() {
        Intent started = fromHomeMenu(R.id.action_apropos);
        assertEquals(AproposActivity.class.getName(), started.getComponent().getClassName());
        AproposActivity about = Robolectric.buildActivity(AproposActivity.class, started).setup().get();
        assertTrue(about.getWindow().getDecorView().isShown());
    }

    @Test
    public void aMessageToTheTeamIsWrittenToContacts() {
        Intent started = fromHomeMenu(R.id.action_contact);
        assertEquals(ContactActivity.class.getName(), started.getComponent().getClassName());
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, started).setup().get();

        ((EditText) contact.findViewById(R.id.edt_message)).setText("Merci pour l'application");
        contact.findViewById(R.id.btn_send_message).performClick();
        idle();

        // contacts holds each message under a key the test does not know, so the test takes the
        // first value and reads its message field.
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) read("contacts").getValue()).values().iterator().next();
        assertEquals("Merci pour l'application", message.get("message"));
        // Sending also shows a dialog and empties the message field.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((EditText) contact.findViewById(R.id.edt_message)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsRefused() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
                fromHomeMenu(R.id.action_contact)).setup().get();

        // With the field left empty, sending must set the field's error and write nothing, so
        // contacts stays null.
        contact.findViewById(R.id.btn_send_message).performClick();
        idle();

        assertEquals("Veuillez saisir votre message", ((EditText) contact.findViewById(R.id.edt_message)).getError());
        assertNull(read("contacts").getValue());
    }
}
