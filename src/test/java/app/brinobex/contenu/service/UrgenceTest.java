/*
 * Robolectric tests of the emergency flow. A question stored under UrgenceKobo is shown in
 * MainActivity's emergency section, and tapping one of its choices starts UrgenceActivity.
 * UrgenceActivity lists the services whose sub-category is among the choice's and whose country is
 * the SIM's, then narrows them by a search text or a picked city. Each test sets the SIM country
 * and seeds data before opening a screen. Listener counts are compared before and after a screen's
 * life to show nothing stays registered.
 */
package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.listeners;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.Fixtures.waitFor;
import static app.brinobex.contenu.service.ServiceData.choix;
import static app.brinobex.contenu.service.ServiceData.count;
import static app.brinobex.contenu.service.ServiceData.open;
import static app.brinobex.contenu.service.ServiceData.service;
import static app.brinobex.contenu.service.ServiceData.sim;
import static app.brinobex.contenu.service.ServiceData.ville;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailServiceInfosActivity;
import app.brinobex.contenu.Entity.Question;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.UrgenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Emergency: a question's choices (UrgenceFragment in MainActivity), then the services of the
 * SIM's country for the choice, narrowed by name or city (UrgenceActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class UrgenceTest {

    @Test
    public void choiceListsTheCountrysServicesThenByNameThenByCity() throws InterruptedException {
        // The SIM country decides which services qualify; every service in this test is "ci".
        sim("ci");
        Question question = new Question();
        question.setQuestion("Quelle est votre urgence ?");
        question.setEtat(1);
        // The first choice names two sub-categories, so it covers both the health centre and the
        // pharmacy, but not s3 under Soutien psychologique.
        question.setChoices(Arrays.asList(choix("Blessure", "Centre de santé", "Pharmacie"),
                choix("Besoin de parler", "Soutien psychologique")));
        // Written as q1 under UrgenceKobo, where the emergency section reads its questions.
        db("UrgenceKobo").child("q1").setValue(question);
        ville("v1", "Abidjan", "ci");
        ville("v2", "Bouaké", "ci");
        service("s1", "Centre de Cocody", "Abidjan", "ci", "Santé", "Centre de santé");
        ServiceInfos marche = service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
        service("s3", "Écoute Jeunes", "Abidjan", "ci", "Écoute", "Soutien psychologique");

        MainActivity main = section(R.id.navigation_urgence);
        RecyclerView questions = main.findViewById(R.id.recyclerview_urgences);
        assertEquals(1, count(questions));
        // Tapping the question swaps the questions list for its choices.
        row(questions, 0).performClick();
        assertEquals("Quelle est votre urgence ?", text(main, R.id.txt_nom_question));
        RecyclerView choices = main.findViewById(R.id.recyclerview_urgences_choices);
        assertEquals(2, count(choices));
        // The first choice starts UrgenceActivity; its Intent is built into a live activity
        // through a controller, so the test can pause and restart it later.
        row(choices, 0).performClick();
        ActivityController<UrgenceActivity> urgence = Robolectric.buildActivity(UrgenceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        UrgenceActivity screen = urgence.get();
        // Back on MainActivity returns from the choices to the questions.
        main.onBackPressed();
        assertEquals(View.VISIBLE, questions.getVisibility());

        assertEquals("Blessure", text(screen, R.id.txt_nom));
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        // Two services, s1 and s2; s3's sub-category is not in the choice.
        assertEquals(2, count(services));
        EditText search = screen.findViewById(R.id.et_rechercher);
        // "marché" finds "Pharmacie du Marché" despite the capital M, so the match ignores case;
        // the filter may apply later, so waitFor polls the count.
        search.setText("marché");
        waitFor(() -> count(services) == 1);
        search.setText("");
        // Clearing the search brings back both services.
        waitFor(() -> count(services) == 2);

        screen.findViewById(R.id.choice_commune).performClick();
        RecyclerView villes = screen.findViewById(R.id.recyclerview_villes);
        assertEquals("Abidjan", text(row(villes, 0), R.id.txt_nom_ville));
        row(villes, 0).performClick();
        // Picking Abidjan leaves only the Abidjan service of the choice's two.
        assertEquals(1, count(services));
        row(services, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailServiceInfosActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Centre de Cocody", text(Robolectric.buildActivity(DetailServiceInfosActivity.class, detail)
                .setup().get(), R.id.txt_nom_centre));

        // Meanwhile a service of another city is rated: back here, still the city's services.
        urgence.pause().stop();
        marche.setSumOfAllNotes(1);
        ServiceData.save(marche);
        urgence.restart().resume();
        assertEquals(1, count(services));
    }

    /**
     * A spaced number and a null centre name must not drop services; a city list opened twice must
     * leave no listener after destroy.
     */
    @Test
    public void servicesWithASpacedNumberOrNoCentreAreListedAndTheCityListIsLeftOnClose() {
        sim("ci");
        ville("v1", "Abidjan", "ci");
        ServiceInfos spaced = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        // Spaces inside the number; the service must still be listed.
        spaced.setNumero("27 22 44 55 66");
        ServiceData.save(spaced);
        // The centre name is null.
        service("s2", null, "Abidjan", "ci", "Santé", "Pharmacie");
        service("s3", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");

        // The listener count is taken before the screen exists, so the end can compare against it.
        int before = listeners();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrgenceActivity.class);
        intent.putExtra("choix", choix("Blessure", "Pharmacie"));
        ActivityController<UrgenceActivity> urgence = Robolectric.buildActivity(UrgenceActivity.class, intent).setup();
        UrgenceActivity screen = urgence.get();
        // Three: every pharmacy in "ci", across both cities, since no city has been picked yet.
        assertEquals(3, count(screen.findViewById(R.id.recyclerview_services)));

        // The city list opened several times, then the screen closed: no listener stays.
        screen.findViewById(R.id.choice_commune).performClick();
        screen.findViewById(R.id.search_commune).performClick();
        // One city in the list, as only v1 was saved with ville(...); s3's Bouaké has no city
        // record.
        assertEquals(1, count(screen.findViewById(R.id.recyclerview_villes)));
        urgence.pause().stop().destroy();
        // An equal count shows destroy removed every listener the screen and its city list added.
        assertEquals(before, listeners());
    }

    @Test
    public void onlyKeysOfTheChoiceWithTheSimCountryAreKept() {
        // The SIM gives "CI" in upper case while the services carry "ci"; s1 is still expected, so
        // the country comparison ignores case.
        sim("CI");
        service("s1", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
        service("s2", "Écoute Jeunes", "Abidjan", "ci", "Écoute", "Soutien psychologique");
        // Another country, so it is left out.
        service("s3", "Pharmacie de Dakar", "Dakar", "sn", "Santé", "Pharmacie");
        ServiceInfos mislabelled = service("s4", "Pharmacie frontalière", "Bouaké", "ci", "Santé", "Pharmacie");
        // The stored sub-category is Pharmacie_sn, so this service must not be listed even though
        // its own country is "ci".
        mislabelled.setSousCategorieService("Pharmacie_sn");
        ServiceData.save(mislabelled);

        UrgenceActivity screen = open(choix("Blessure", "Pharmacie"));
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        // Only s1: s2 has another sub-category, s3 another country, and s4 the mislabelled
        // sub-category.
        assertEquals(1, count(services));
        assertEquals("Pharmacie du Marché", text(row(services, 0), R.id.txt_nom_centre));

        // A choice without sub-categories finds nothing.
        screen = open(choix("Autre"));
        // The empty view shows, and no rows are listed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_empty_service).getVisibility());
        assertEquals(0, count(screen.findViewById(R.id.recyclerview_services)));
    }
}
