/*
 * Tests rating a provider in RatingActivity, reached through the detail screen's rating button.
 * The user gives a star note, confirms it, answers two sections of criteria and sends. The private
 * helpers open that screen, click a star, tap a happy or unhappy view in a criterion row, and read
 * the text of the latest dialog. Each test seeds providers with ServiceData, drives the clicks and
 * reads the saved ServiceInfos back. It then checks the note sum, the vote count for each weight,
 * the grade average, the criterion counters and the raters map.
 */
package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.signedInUser;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.service.ServiceData.detail;
import static app.brinobex.contenu.service.ServiceData.save;
import static app.brinobex.contenu.service.ServiceData.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.RateServiceRecyclerAdapter;
import app.brinobex.contenu.DetailServiceInfosActivity;
import app.brinobex.contenu.Entity.AverageRating;
import app.brinobex.contenu.Entity.RatingServiceCriteria;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.R;
import app.brinobex.contenu.RatingActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/**
 * Rating a provider (RatingActivity, from its detail screen): the note, the two criteria
 * sections and what is written to serviceKoBoToolbox/<code>/<uid>.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** A device has an ANDROID_ID, which rates for a user who is not signed in. */
    @Before
    public void androidId() {
        // The value is written through the application's content resolver, so activities built
        // later in the test read it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The detail screen as the providers list opens it, then its rating button. */
    private static RatingActivity rate(ServiceInfos service) {
        // The rating screen is built from the Intent the detail screen really starts, so it gets
        // exactly the extras the detail passes.
        DetailServiceInfosActivity detail = detail(service);
        detail.findViewById(R.id.btn_rating).performClick();
        return Robolectric.buildActivity(RatingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * The note counts from 1: note 4 clicks child index 3 of the rating bar. The general-rating
     * button then confirms it, which reveals the criteria section.
     */
    private static void stars(RatingActivity screen, int note) {
        ((ViewGroup) screen.findViewById(R.id.rating_bar)).getChildAt(note - 1).performClick();
        screen.findViewById(R.id.btn_general_rating).performClick();
    }

    /**
     * criterion is a row position in the criteria list; choice is a view id inside that row, such
     * as R.id.happy or R.id.unhappy.
     */
    private static void tap(RatingActivity screen, int criterion, int choice) {
        row(screen.findViewById(R.id.recyclerview_rate_criteria), criterion).findViewById(choice).performClick();
    }

    /**
     * Both the refusals and the "Envoyé" confirmation are read from R.id.txt_chargement in the
     * latest dialog's decor view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return text(dialog.getWindow().getDecorView(), R.id.txt_chargement);
    }

    @Test
    public void noteUnderOneIsRefusedThenTheRatingIsWrittenAndShownInTheReviews() {
        User user = signedInUser("awa@example.com");
        ServiceInfos service = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        // Weights 1 to 5 are keyed "a" to "e" by substring(weight - 1, weight), e.g. weight 4
        // gives "d". Only weights 4 and 5 get a count of 1, so this seeds two earlier votes, a 4
        // and a 5.
        service.averages = new HashMap<>();
        for (int weight = 1; weight <= 5; weight++) {
            service.averages.put("abcde".substring(weight - 1, weight), new AverageRating(weight, weight >= 4 ? 1 : 0));
        }
        RatingServiceCriteria accueil = new RatingServiceCriteria("Accueil du personnel", "Accueil du personnel");
        accueil.setNbrePositiveReviews(2);
        service.ratings.put("Accueil du personnel", accueil);
        service.usersRatings.put("someoneElse", true);
        // The sum of 2 and the average of 4.5, which is (4 + 5) / 2, match those two seeded votes.
        service.setSumOfAllNotes(2);
        service.setGradeAverage(4.5);
        save(service);
        RatingActivity screen = rate(service);

        // Confirming before any star is clicked only shows the refusal dialog.
        screen.findViewById(R.id.btn_general_rating).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Veuillez donner une note générale.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();

        stars(screen, 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_rating_service_criteria).getVisibility());
        // In the first section row 1 is "Accueil du personnel"; in the second section row 0 is
        // "Prix des services". The two are rated happy and unhappy.
        tap(screen, 1, R.id.happy);
        screen.findViewById(R.id.btn_rating_service_criteria).performClick();
        tap(screen, 0, R.id.unhappy);
        screen.findViewById(R.id.btn_send_rating_service_criteria).performClick();

        ServiceInfos saved = read("serviceKoBoToolbox/ci/s1").getValue(ServiceInfos.class);
        // Sum 2 becomes 3 and the "d" count 1 becomes 2. The average (4 + 5 + 4) / 3 = 4.333… is
        // compared with 4.3 at zero tolerance, so the saved value has one decimal.
        assertEquals(3, (int) saved.getSumOfAllNotes());
        assertEquals(2, saved.averages.get("d").getCount());
        assertEquals(4.3, saved.getGradeAverage(), 0);
        // Accueil goes from the seeded 2 positive reviews to 3. Prix des services had no entry and
        // now has 1 negative review.
        assertEquals(3, saved.ratings.get("Accueil du personnel").getNbrePositiveReviews());
        assertEquals(1, saved.ratings.get("Prix des services").getNbreNegativeReviews());
        assertTrue(saved.usersRatings.containsKey(user.getUid()));
        assertEquals("Envoyé", dialogText());

        // Two seconds later, back on the detail's reviews.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent back = shadowOf(screen).getNextStartedActivity();
        DetailServiceInfosActivity reviews = Robolectric.buildActivity(DetailServiceInfosActivity.class, back).setup().get();
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.linear_avis).getVisibility());
        assertEquals("3 avis", text(reviews, R.id.nbre_avis));
        assertEquals(View.GONE, reviews.findViewById(R.id.btn_rating).getVisibility());
        ((TabLayout) reviews.findViewById(R.id.tablayout)).getTabAt(0).view.performClick();
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.linear_a_propos).getVisibility());
    }

    @Test
    public void firstRatingsOfTwoServicesCountOnlyTheirOwnNoteAndVotes() {
        ServiceInfos first = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        ServiceInfos second = service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");

        RatingActivity screen = rate(first);
        stars(screen, 4);
        tap(screen, 0, R.id.happy);
        tap(screen, 0, R.id.happy);
        screen.findViewById(R.id.btn_rating_service_criteria).performClick();
        screen.findViewById(R.id.btn_send_rating_service_criteria).performClick();
        screen = rate(second);
        stars(screen, 5);
        tap(screen, 0, R.id.happy);
        screen.findViewById(R.id.btn_rating_service_criteria).performClick();
        screen.findViewById(R.id.btn_send_rating_service_criteria).performClick();

        // Each provider is checked on its own, so a vote from one screen appearing on the other
        // would fail here.
        for (ServiceInfos service : new ServiceInfos[]{first, second}) {
            ServiceInfos saved = read("serviceKoBoToolbox/ci/" + service.getUid()).getValue(ServiceInfos.class);
            int note = service == first ? 4 : 5;
            assertEquals(1, (int) saved.getSumOfAllNotes());
            assertEquals(note, saved.getGradeAverage(), 0);
            for (AverageRating average : saved.averages.values()) {
                // Only the average whose weight equals the note given has a count of 1; every
                // other weight stays at 0.
                assertEquals(average.getWeight() == note ? 1 : 0, average.getCount());
            }
            // Row 0 of the first section is "Compétence du personnel" on both screens.
            assertEquals(1, saved.ratings.get("Compétence du personnel").getNbrePositiveReviews());
        }
    }

    @Test
    public void aCriterionRowShowsItsOwnChoiceWhenBoundAgainAndANewScreenNone() {
        ServiceInfos first = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        ServiceInfos second = service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
        RatingActivity screen = rate(first);
        stars(screen, 4);
        tap(screen, 1, R.id.happy);

        // One row bound to the chosen criterion, then to another one, then back.
        RecyclerView criteria = screen.findViewById(R.id.recyclerview_rate_criteria);
        RateServiceRecyclerAdapter adapter = (RateServiceRecyclerAdapter) criteria.getAdapter();
        // A holder created by hand and bound to several positions acts like a recycled row.
        RateServiceRecyclerAdapter.RecyclerViewHolder holder = adapter.onCreateViewHolder(criteria, 0);
        TextView happy = holder.itemView.findViewById(R.id.txt_happty);
        // Position 1 holds the happy choice and shows green_happy_selected; position 0 has none
        // and shows plain green_happy. Binding 1 again brings back the selected colour.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(screen.getColor(R.color.green_happy_selected), happy.getCurrentTextColor());
        adapter.onBindViewHolder(holder, 0);
        assertEquals(screen.getColor(R.color.green_happy), happy.getCurrentTextColor());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(screen.getColor(R.color.green_happy_selected), happy.getCurrentTextColor());

        // Another service's rating screen starts with nothing chosen.
        screen = rate(second);
        stars(screen, 4);
        // The second provider's screen shows row 1 plain, so the choice made on the first screen
        // does not carry over.
        assertEquals(screen.getColor(R.color.green_happy), ((TextView) row(screen.findViewById(
                R.id.recyclerview_rate_criteria), 1).findViewById(R.id.txt_happty)).getCurrentTextColor());
    }

    @Test
    public void sendingWithoutAnyCriterionIsRefusedAndTheNextSendCountsOnce() {
        ServiceInfos service = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        RatingActivity screen = rate(service);
        stars(screen, 3);
        screen.findViewById(R.id.btn_rating_service_criteria).performClick();
        screen.findViewById(R.id.btn_send_rating_service_criteria).performClick();

        // The refusal shows noter_au_moin_un_critere and the screen stays open. The provider's sum
        // of notes reads 0, so nothing was saved.
        assertEquals(screen.getString(R.string.noter_au_moin_un_critere), dialogText());
        assertFalse(screen.isFinishing());
        assertEquals(0, (int) read("serviceKoBoToolbox/ci/s1").getValue(ServiceInfos.class).getSumOfAllNotes());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Row 0 of the second section is "Prix des services". After this single tap the send is
        // accepted, and the sum is 1, not 2, so the refused attempt left no trace.
        tap(screen, 0, R.id.happy);
        screen.findViewById(R.id.btn_send_rating_service_criteria).performClick();
        ServiceInfos saved = read("serviceKoBoToolbox/ci/s1").getValue(ServiceInfos.class);
        assertEquals(1, (int) saved.getSumOfAllNotes());
        assertEquals(1, saved.ratings.get("Prix des services").getNbrePositiveReviews());
    }
}
