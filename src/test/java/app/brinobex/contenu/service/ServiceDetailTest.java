/*
 * Robolectric tests for the provider detail screens. Each test seeds categories, cities and
 * services through the ServiceData helpers. It then opens DetailServiceInfosActivity or
 * DetailServiceInfosActivity_old, either through the providers list or straight from an Intent.
 * Finally it checks texts, visibilities, the map marker, the reviews tab and the Intent the call
 * button starts. fromProviders drives ServiceInfoActivity by clicks, so the stored data must be in
 * place before it is called; marker must wait for the asynchronous map before it reads the first
 * marker.
 */
package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.signedInUser;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.service.ServiceData.categorie;
import static app.brinobex.contenu.service.ServiceData.count;
import static app.brinobex.contenu.service.ServiceData.detail;
import static app.brinobex.contenu.service.ServiceData.openOnline;
import static app.brinobex.contenu.service.ServiceData.save;
import static app.brinobex.contenu.service.ServiceData.service;
import static app.brinobex.contenu.service.ServiceData.ville;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailServiceInfosActivity;
import app.brinobex.contenu.DetailServiceInfosActivity_old;
import app.brinobex.contenu.Entity.RatingServiceCriteria;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.R;
import app.brinobex.contenu.RatingActivity;
import app.brinobex.contenu.ServiceInfoActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A provider's detail (DetailServiceInfosActivity, and the _old screen that shows the same).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {

    /** The detail screen opened from the providers list, as the user taps the first provider. */
    private static DetailServiceInfosActivity fromProviders(ServiceCategorie sante) {
        ServiceInfoActivity providers = openOnline(sante);
        // The commune chooser opens the city list, and its first row picks the first stored city,
        // so each caller saves a ville(...) first.
        providers.findViewById(R.id.choice_commune).performClick();
        row(providers.findViewById(R.id.recyclerview_villes), 0).performClick();
        // Tapping the first provider makes the list start the detail screen; that Intent is read
        // on the next line, which pops it from the shadow's queue.
        row(providers.findViewById(R.id.recyclerview_services), 0).performClick();
        // The detail screen is built from the list's own Intent, so it gets exactly the extras the
        // list put in; setup() carries it through creation to a resumed, visible state.
        return Robolectric.buildActivity(DetailServiceInfosActivity.class,
                shadowOf(providers).getNextStartedActivity()).setup().get();
    }

    private static Marker marker(AppCompatActivity activity) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to hand the map back.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> shown[0] = map);
        // getMapAsync delivers the map through a callback; idle() lets that callback run, and
        // without it shown[0] could still be null on the next line.
        idle();
        // Only the first marker is read; the detail screens are expected to place one for the
        // provider.
        return shown[0].getMarkers().get(0);
    }

    /**
     * One provider with two numbers, two days with slots, one rating criterion and an average,
     * reached through the list as a user would reach it.
     */
    @Test
    public void providerDetailShowsNumbersDaysSlotsMapReviewsAndCalls() {
        ServiceCategorie sante = categorie("c1", "Santé", "Pharmacie");
        ville("v1", "Abidjan", "ci");
        // Category, sub-category, city and country match the strings given to categorie and ville,
        // so the list's filters lead to this service.
        ServiceInfos service = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service.setNumeroAlpha("0505050505");
        service.setContactName("Awa");
        service.setJourOuvertureFR(Arrays.asList("Lundi", "Mardi"));
        // Monday carries two ranges separated by a space; the slots row later shows them joined by
        // a comma.
        service.setCreneauxFR(Arrays.asList("Lundi: 08h-12h 14h-17h", "Mardi: 08h-12h"));
        RatingServiceCriteria accueil = new RatingServiceCriteria("Accueil du personnel", "Accueil du personnel");
        accueil.setNbrePositiveReviews(2);
        service.ratings.put("Accueil du personnel", accueil);
        // The criterion's positive reviews and the sum of notes are both 2, and nbre_avis is
        // expected to read "2 avis".
        service.setSumOfAllNotes(2);
        service.setGradeAverage(4.5);
        // save writes the edited object back, so the list, which reads stored data, sees the
        // fields set above.
        save(service);

        DetailServiceInfosActivity screen = fromProviders(sante);

        assertEquals("Pharmacie du Plateau", text(screen, R.id.txt_nom_centre));
        // The main number is never set here; 0102030405 is the one the service(...) helper gives.
        assertEquals("0102030405", text(screen, R.id.txt_numero_centre));
        assertEquals("0505050505", text(screen, R.id.txt_numero_centre_alpha));
        // The second-number row is visible because numeroAlpha is set; the next test checks that
        // it is GONE without one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_numero_alpha).getVisibility());
        assertEquals("Awa", text(screen, R.id.txt_nom_focal_jeune));
        // The opening days are joined with ", ".
        assertEquals("Lundi, Mardi", text(screen, R.id.txt_horaire));

        // The slots expand under the days.
        screen.findViewById(R.id.txt_horaire).performClick();
        // Clicking the days text expands the slots list under it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_creneaux).getVisibility());
        RecyclerView slots = screen.findViewById(R.id.recycler_view);
        // The first row turns "Lundi: 08h-12h 14h-17h" into "Lundi: 08h-12h, 14h-17h".
        assertEquals("Lundi: 08h-12h, 14h-17h", text(row(slots, 0), R.id.tv_child_item));

        Marker marker = marker(screen);
        // A delta of 0 demands exactly 5.36 as the marker's latitude.
        assertEquals(5.36, marker.getPosition().latitude, 0);
        assertEquals("Pharmacie du Plateau", marker.getTitle());

        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        // Tab index 1 is the reviews tab; clicking its view makes linear_avis visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_avis).getVisibility());
        assertEquals("2 avis", text(screen, R.id.nbre_avis));
        assertEquals("4.5", text(screen, R.id.average_rate));
        // One row, for the single criterion put in ratings.
        assertEquals(1, count(screen.findViewById(R.id.recyclerview_rate_criteria)));

        // Two numbers: the user chooses the one to dial.
        screen.findViewById(R.id.btn_call).performClick();
        // With two numbers the call button opens a chooser dialog instead of dialling at once.
        Dialog chooser = ShadowDialog.getLatestDialog();
        // btn_call_phone_2 stands for the second number, numeroAlpha.
        chooser.findViewById(R.id.btn_call_phone_2).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with tel:0505050505 shows that the second button dials numeroAlpha.
        assertEquals("tel:0505050505", dial.getData().toString());
    }

    /**
     * Both screens are built with detail(...), without the list; with one number, the call dials
     * straight away and no chooser opens.
     */
    @Test
    public void oneNumberIsDialledAndNoneIsShownMissing() {
        ServiceInfos one = service("s1", "Centre ADO", "Abidjan", "ci", "Santé", "Centre de santé");
        DetailServiceInfosActivity screen = detail(one);
        screen.findViewById(R.id.btn_call).performClick();
        // getNextStartedActivity removes the Intent it returns, so each read sees the next started
        // activity.
        assertEquals("tel:0102030405", shadowOf(screen).getNextStartedActivity().getData().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_numero_alpha).getVisibility());
        // No review yet: the empty view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_empty_rate).getVisibility());

        ServiceInfos none = service("s2", "Centre sans ligne", "Abidjan", "ci", "Santé", "Centre de santé");
        // An all-zero number makes the screen show numero_manquant, and the call button starts
        // nothing.
        none.setNumero("00000000");
        screen = detail(none);
        assertEquals(screen.getString(R.string.numero_manquant), text(screen, R.id.txt_numero_centre));
        // No opening days were set on this service, so the hours text reads
        // horaire_non_renseignes.
        assertEquals(screen.getString(R.string.horaire_non_renseignes), text(screen, R.id.txt_horaire));
        screen.findViewById(R.id.btn_call).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Both detail screens must open without a "service" extra and start nothing when call is
     * tapped; with numeroAlpha null, both must dial the single number rather than offer a chooser.
     */
    @Test
    public void withoutServiceOrSecondNumberTheDetailScreensOpenAndDialWhatTheyHave() {
        signedInUser("awa@example.com");
        // The Intent has no extras at all; the activity must still set up, and the call button
        // must start nothing.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), DetailServiceInfosActivity.class);
        DetailServiceInfosActivity empty = Robolectric.buildActivity(DetailServiceInfosActivity.class, none).setup().get();
        empty.findViewById(R.id.btn_call).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
        // The same extra-less Intent is reused, now pointed at the _old class.
        none.setClass(RuntimeEnvironment.getApplication(), DetailServiceInfosActivity_old.class);
        DetailServiceInfosActivity_old emptyOld = Robolectric.buildActivity(DetailServiceInfosActivity_old.class, none).setup().get();
        emptyOld.findViewById(R.id.btn_call).performClick();
        assertNull(shadowOf(emptyOld).getNextStartedActivity());

        // A provider stored with one number and no second one at all, listed, then called.
        ServiceCategorie sante = categorie("c1", "Santé", "Pharmacie");
        ville("v1", "Abidjan", "ci");
        ServiceInfos service = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        // numeroAlpha is set to null, not merely left alone, so both screens must cope with no
        // second number.
        service.setNumeroAlpha(null);
        save(service);
        DetailServiceInfosActivity screen = fromProviders(sante);
        screen.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:0102030405", shadowOf(screen).getNextStartedActivity().getData().toString());
        Intent old = new Intent(RuntimeEnvironment.getApplication(), DetailServiceInfosActivity_old.class);
        // The _old screen reads the ServiceInfos from the "service" extra, which carries it as a
        // Serializable.
        old.putExtra("service", service);
        DetailServiceInfosActivity_old oldScreen = Robolectric.buildActivity(DetailServiceInfosActivity_old.class, old).setup().get();
        oldScreen.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:0102030405", shadowOf(oldScreen).getNextStartedActivity().getData().toString());

        // Without its main number either, it shows the number missing.
        service.setNumero("00000000");
        assertEquals(screen.getString(R.string.numero_manquant), text(detail(service), R.id.txt_numero_centre));
        // putExtra under the same key replaces the earlier value, so the _old screen gets the
        // changed number.
        old.putExtra("service", service);
        assertEquals(screen.getString(R.string.numero_manquant), text(Robolectric.buildActivity(
                DetailServiceInfosActivity_old.class, old).setup().get(), R.id.txt_numero_centre));
    }

    @Test
    public void oldDetailScreenOpensAndLeadsToRating() {
        ServiceInfos service = service("s1", "Centre ADO", "Abidjan", "ci", "Santé", "Centre de santé");
        // The _old screen takes its slots from creneauxFRString; two comma-separated ranges give
        // two rows.
        service.setCreneauxFRString("08h-12h,14h-17h");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailServiceInfosActivity_old.class);
        intent.putExtra("service", service);
        DetailServiceInfosActivity_old screen =
                Robolectric.buildActivity(DetailServiceInfosActivity_old.class, intent).setup().get();

        assertEquals("Centre ADO", text(screen, R.id.txt_nom_centre));
        assertEquals("0102030405", text(screen, R.id.txt_numero_centre));
        assertEquals(2, count(screen.findViewById(R.id.recycler_view)));
        assertEquals("Centre ADO", marker(screen).getTitle());
        // The rating button starts RatingActivity with the same service, which is checked by its
        // uid.
        screen.findViewById(R.id.btn_rating).performClick();
        Intent rating = shadowOf(screen).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("s1", ((ServiceInfos) rating.getSerializableExtra("service")).getUid());
    }
}
