/*
 * Robolectric tests of MainActivity's feed. Each test stores contents through the fixtures, builds
 * and idles the activity, then reads rows from the feed or trending lists by their title text.
 * scrollToBottom pulls the next page and is also used by QuestionnaireTest. The tests cover paging
 * without repeats, which screen a tap opens for each content type, the trending row built from
 * tags opened twice, and a search followed by back.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.store;
import static app.brinobex.contenu.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailContenuPdfActivity;
import app.brinobex.contenu.DetailContenuTexteActivity;
import app.brinobex.contenu.DetailContenuVideoActivity;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Utils.RecommandeUtils;
import app.brinobex.contenu.Utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The feed of contents, and the trending row it shows. */
@RunWith(RobolectricTestRunner.class)
public class ContentFeedTest {

    /**
     * Scrolls the feed to its bottom, tells the view tree as drawn frames would (Robolectric draws
     * none; a fling reports the bottom more than once), and waits for the next page.
     */
    static void scrollToBottom(MainActivity activity) {
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // A value far past any content height, so the view stops at its last position.
        scroll.scrollTo(0, Integer.MAX_VALUE / 2);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // 1100 ms lets the delayed page load run on the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void pagesThroughEveryContentOnce() {
        // Ids c10 to c74 give 65 contents, enough that three scrolls are needed to reach the end.
        for (int i = 10; i < 75; i++) {
            store(contenu("c" + i, 3));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView feed = activity.findViewById(R.id.recyclerview_media);
        scrollToBottom(activity);
        scrollToBottom(activity);
        scrollToBottom(activity);

        List<String> titles = texts(feed, R.id.txt_titre);
        assertEquals(65, titles.size());
        // The set size equals the list size only if no content was added twice across pages.
        assertEquals(65, new HashSet<>(titles).size());
    }

    @Test
    public void tappingAContentOpensTheScreenOfItsType() {
        // Types 1 to 5, one content each, so each type is tapped once.
        store(contenu("v1", 1), contenu("v2", 2), contenu("t3", 3), contenu("p4", 4), contenu("x5", 5));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView feed = activity.findViewById(R.id.recyclerview_media);

        // Types 1 and 2 both open the video screen, 3 the text screen and 4 the pdf screen; type 5
        // is checked separately below.
        Class<?>[] screens = {DetailContenuVideoActivity.class, DetailContenuVideoActivity.class,
                DetailContenuTexteActivity.class, DetailContenuPdfActivity.class};
        String[] uids = {"v1", "v2", "t3", "p4"};
        for (int i = 0; i < uids.length; i++) {
            row(feed, R.id.txt_titre, "Titre " + uids[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The screen gets the tapped content itself, as the serializable "contenu" extra.
            assertEquals(uids[i], ((Contenu) started.getSerializableExtra("contenu")).getUid());
        }
        row(feed, R.id.txt_titre, "Titre x5").performClick();
        // A type 5 content opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trendingRowOffersUnseenContentsOfATagViewedTwice() {
        // Santé is recorded twice (s1 and s2) and Nutrition once (s2 only), so only Santé's unseen
        // contents, u3 and u4, should be offered; n5 is not, since its tag was seen once.
        Contenu seen1 = contenu("s1", 3, "Santé");
        Contenu seen2 = contenu("s2", 3, "Santé", "Nutrition");
        store(seen1, seen2, contenu("u3", 4, "Santé"), contenu("u4", 4, "Santé"),
                contenu("n5", 3, "Nutrition"), contenu("x6", 3, "Sport"), contenu("x7", 3));
        // What the detail screens record when a content is opened.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        RecommandeUtils.updateListTrending(seen1, session);
        RecommandeUtils.updateListTrending(seen2, session);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView trending = activity.findViewById(R.id.recyclerview_trending);
        RecyclerView feed = activity.findViewById(R.id.recyclerview_media);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_trending).getVisibility());
        // Six draws with replacement from the two unseen contents, without duplicates.
        List<String> offered = texts(trending, R.id.txt_titre);
        assertFalse(offered.isEmpty());
        assertTrue(Arrays.asList("Titre u3", "Titre u4").containsAll(offered));
        // The feed holds the other five exactly, so the two offered contents are kept out of it.
        assertEquals(new HashSet<>(Arrays.asList("Titre s1", "Titre s2", "Titre n5", "Titre x6", "Titre x7")),
                new HashSet<>(texts(feed, R.id.txt_titre)));

        row(trending, R.id.txt_titre, offered.get(0)).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // u3 and u4 are type 4, hence the pdf screen, and the start is marked with the
        // fromTrending extra.
        assertEquals(DetailContenuPdfActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("FROM_TRENDING", started.getStringExtra("fromTrending"));

        // A query typed and cleared shows the feed again; a search still finds the offered ones.
        SearchView search = SearchTest.openSearch(activity);
        search.setQuery("s", false);
        search.setQuery("", false);
        // Only the last query is submitted; the first two check that typing and clearing do not
        // disturb the search.
        search.setQuery("Santé", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // s1, s2, u3 and u4 carry Santé, so the count includes the contents shown only in the
        // trending row.
        assertEquals("4 Résultats", ((TextView) activity.findViewById(R.id.textResultats)).getText().toString());
    }

    @Test
    public void aSearchAndBackLeaveTheFeedPagingAsBefore() {
        for (int i = 10; i < 50; i++) {
            Contenu c = contenu("c" + i, 3);
            // Each content gets its own referencement text, which is what the search below matches
            // on.
            c.setReferencement("sujet " + i);
            store(c);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView search = SearchTest.openSearch(activity);
        search.setQuery("sujet 12", true);
        // 2100 ms lets the delayed search result reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        RecyclerView feed = activity.findViewById(R.id.recyclerview_media);
        assertEquals(Arrays.asList("Titre c12"), texts(feed, R.id.txt_titre));

        activity.onBackPressed();
        idle();
        // After back the feed shows 29 of the 40 contents again, not the single search result.
        assertEquals(29, texts(feed, R.id.txt_titre).size());
        scrollToBottom(activity);

        List<String> titles = texts(feed, R.id.txt_titre);
        // One more page brings the remaining 11, with none repeated from the first 29.
        assertEquals(40, titles.size());
        assertEquals(40, new HashSet<>(titles).size());
    }
}
