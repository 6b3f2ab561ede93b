/*
 * Robolectric tests of two records kept as the user moves through the app: UserJourney's list of
 * page and click actions, written to "parcours" once ten are held, and the per-tag counts
 * SessionManager keeps when a text detail screen opens a content.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import app.brinobex.contenu.DetailContenuTexteActivity;
import app.brinobex.contenu.Entity.Trending;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The user journey sent to parcours, and the trending counts. */
@RunWith(RobolectricTestRunner.class)
public class JourneyAndTrendingTest {

    @Test
    public void theJourneyIsSentOnceTenActionsAreKept() {
        UserJourney journey = new UserJourney(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 9; i++) {
            journey.handleParcoursUser("Page " + i, "Click " + i);
        }
        // Nine actions are held locally and nothing is written yet.
        assertNull(read("parcours").getValue());

        journey.handleParcoursUser("Page 10", "Click 10");
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read("parcours").getValue()).values().iterator().next();
        // With no signed-in user the journey is sent as "anonyme"; the tenth action is last, at
        // index 9.
        assertEquals("anonyme", sent.get("uidUser"));
        List<?> actions = (List<?>) sent.get("actions");
        assertEquals(10, actions.size());
        assertEquals("Page 10", ((Map<?, ?>) actions.get(9)).get("page"));
    }

    @Test
    public void openingAContentCountsItsTagsUnlessItComesFromTheTrendingRow() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailContenuTexteActivity.class)
                .putExtra("contenu", contenu("c1", 3, "Santé", "Nutrition"));
        // The same content is opened twice, the second time marked as coming from the trending
        // row.
        Robolectric.buildActivity(DetailContenuTexteActivity.class, open).setup();
        Robolectric.buildActivity(DetailContenuTexteActivity.class,
                new Intent(open).putExtra("fromTrending", "FROM_TRENDING")).setup();

        Trending trending = session.getSaveTrending();
        // Each tag counts 1 and not 2, so the trending open was not counted.
        assertEquals(1, trending.interests.get("Santé").getOccurrence());
        assertEquals(1, trending.interests.get("Nutrition").getOccurrence());
        // The opened content's uid is kept as both key and value.
        assertEquals("c1", trending.filterContenus.get("c1"));
    }
}
