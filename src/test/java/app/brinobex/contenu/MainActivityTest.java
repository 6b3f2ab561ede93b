/*
 * Tests MainActivity as the entry point. The launcher resolves to it and it opens on the content
 * feed. The bottom navigation swaps the fragment in R.id.container, and Back depends on the
 * section shown. A "from" extra picks the chat section or the feed according to sign-in, and view
 * links open a detail screen chosen by the content type in the link. Database state is written
 * through Fixtures before each activity is built, and idle drains posted callbacks before the
 * screen is read.
 */
package app.brinobex.contenu;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.Fixtures.store;
import static app.brinobex.contenu.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Glossiere;
import app.brinobex.contenu.Fragment.HomeFragment;
import app.brinobex.contenu.Fragment.ServiceFragment;
import app.brinobex.contenu.Fragment.TchatFragment;
import app.brinobex.contenu.Fragment.UrgenceFragment;
import app.brinobex.contenu.Utils.FirebaseUtitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheFeedOfContents() {
        // The contents are stored before launch so that the feed's first read already sees all
        // three.
        for (int i = 1; i <= 3; i++) {
            store(contenu("c" + i, 3));
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher must be MainActivity itself.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        RecyclerView feed = activity.findViewById(R.id.recyclerview_media);
        // One row per stored content: 3 stored, 3 rows.
        assertEquals(3, feed.getAdapter().getItemCount());
    }

    @Test
    public void theBottomNavigationShowsEachSectionAndBackGoesToItFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // HomeFragment loads nothing without its arguments.
        assertNotNull(shown(activity).getArguments());
        // The two arrays run in parallel: a click on items[i] must show sections[i]. Home comes
        // last, so the loop ends on the feed that the Back check below uses.
        int[] items = {R.id.navigation_service, R.id.navigation_urgence, R.id.navigation_tchat, R.id.navigation_home};
        Class<?>[] sections = {ServiceFragment.class, UrgenceFragment.class, TchatFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            idle();
            assertEquals(sections[i], shown(activity).getClass());
        }

        // The feed does not handle Back: the activity does.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The services section handles it, going back to the start.
        activity = section(R.id.navigation_service);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Back from services starts MainActivity again through an intent instead of finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingFromTheChatShowsTheChatSectionOnlyToASignedOutUser() {
        // Bounced out of a chat screen: the sign-in choices.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "from")).setup().get();
        idle();
        // The "from" extra here holds "from", and no user is signed in yet.
        assertEquals(TchatFragment.class, shown(activity).getClass());

        // Leaving the chat signed in: the feed, as the chat section would send the user straight back.
        Fixtures.signedInUser("ami@example.org");
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "TchatActivity")).setup().get();
        idle();
        assertEquals(HomeFragment.class, shown(activity).getClass());
        // Nothing may be started from this screen, so the signed-in user stays on the feed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSharedContentLinkOpensItsDetailScreenByType() {
        db("glossaires").child("g1").setValue(new Glossiere("g1", "paludisme", "Maladie des moustiques.", 1, 0, 0));
        Contenu texte = contenu("c3", 3);
        texte.setArticle("<p>Le paludisme se soigne.</p>");
        store(texte);
        FirebaseUtitls.createDynamicLink(texte);
        // The app receives the link that the dynamic link carries.
        Uri link = Uri.parse(Uri.parse(texte.getDeepLink()).getQueryParameter("link"));
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable view intent checks that the manifest routes this link to
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // The detail intent is read right after setup, before any idle, so MainActivity forwards
        // the link during setup itself.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailContenuTexteSharedActivity.class.getName(), detail.getComponent().getClassName());
        DetailContenuTexteSharedActivity screen = Robolectric.buildActivity(DetailContenuTexteSharedActivity.class, detail).setup().get();
        idle();
        assertEquals("Titre c3", text(screen, R.id.txt_titre));
        TextView article = screen.findViewById(R.id.txt_article);
        assertEquals(1, ((Spanned) article.getText()).getSpans(0, article.length(), ClickableSpan.class).length);

        // Each pair maps the last path segment to a screen: a link ending "/c9/4" must open
        // DetailContenuPdfActivity with uidContenu c9 and from "partageContenu". c9 is never
        // stored, so only the routing intent is checked.
        String[][] types = {{"1", DetailContenuVideoActivity.class.getName()}, {"4", DetailContenuPdfActivity.class.getName()}};
        for (String[] type : types) {
            activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/c9/" + type[0]))).setup().get();
            detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(type[1], detail.getComponent().getClassName());
            assertEquals("c9", detail.getStringExtra("uidContenu"));
            assertEquals("partageContenu", detail.getStringExtra("from"));
        }
    }

    /**
     * The container holds whichever section fragment is currently shown.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
