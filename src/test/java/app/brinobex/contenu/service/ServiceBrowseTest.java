/*
 * Tests browsing health providers. The services section of MainActivity shows a grid of
 * categories. A category swaps the grid for its sub-categories, and a sub-category opens
 * ServiceInfoActivity. There a city is picked from a list, found by a search text, or looked for
 * by location, and only that city's providers of the category and sub-category are listed. Data
 * are seeded through ServiceData, and count() idles before reading adapter sizes. Several tests
 * compare Fixtures.listeners() before and after destroying a screen.
 */
package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.listeners;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.Fixtures.waitFor;
import static app.brinobex.contenu.service.ServiceData.categorie;
import static app.brinobex.contenu.service.ServiceData.count;
import static app.brinobex.contenu.service.ServiceData.open;
import static app.brinobex.contenu.service.ServiceData.openOnline;
import static app.brinobex.contenu.service.ServiceData.save;
import static app.brinobex.contenu.service.ServiceData.service;
import static app.brinobex.contenu.service.ServiceData.ville;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.ServiceInfoActivity;
import app.brinobex.contenu.UrgenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Categories to providers (ServiceFragment in MainActivity) and the providers of a
 * sub-category in a city (ServiceInfoActivity): chosen by name, or by location.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBrowseTest {

    @Test
    public void categoryThenSubCategoryThenCityShowsItsProviders() {
        categorie("c1", "Santé", "Centre de santé", "Pharmacie");
        categorie("c2", "Écoute", "Soutien psychologique");
        ville("v1", "Abidjan", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service("s2", "Centre de Cocody", "Abidjan", "ci", "Santé", "Centre de santé");

        MainActivity main = section(R.id.navigation_service);
        RecyclerView grid = main.findViewById(R.id.recyclerview_services);
        // The two seeded categories give two grid rows.
        assertEquals(2, count(grid));
        row(grid, 0).performClick();
        RecyclerView sousCategories = main.findViewById(R.id.recyclerview_services_sous_categories);
        assertEquals("Santé", text(main, R.id.txt_nom_service_categorie));
        // Sub-categories keep the order they were given, so "Pharmacie" is row 1 after "Centre de
        // santé".
        assertEquals("Pharmacie", text(row(sousCategories, 1), R.id.txt_nom));
        row(sousCategories, 1).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        ServiceInfoActivity screen = Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup().get();
        assertEquals("Pharmacie", text(screen, R.id.txt_sous_categorie_service));
        screen.findViewById(R.id.choice_commune).performClick();
        row(screen.findViewById(R.id.recyclerview_villes), 0).performClick();
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        // Abidjan has two providers, but only s1 is in Pharmacie, so one row is left.
        assertEquals(1, count(services));
        assertEquals("Pharmacie du Plateau", text(row(services, 0), R.id.txt_nom_centre));

        // Back returns from the sub-categories to the grid.
        main.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, sousCategories.getVisibility());

        // The section's categories listener goes with its view.
        int before = listeners();
        // A fresh MainActivity is opened on the services section and idled so that its categories
        // listener is attached. The count taken before must come back after destroy.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        launcher.get().findViewById(R.id.navigation_service).performClick();
        idle();
        launcher.pause().stop().destroy();
        assertEquals(before, listeners());
    }

    @Test
    public void cityFoundByNameKeepsOnlyItsProvidersOfTheCategory() throws InterruptedException {
        ServiceCategorie sante = categorie("c1", "Santé", "Pharmacie");
        ville("v1", "Abidjan", "ci");
        ville("v2", "Bouaké", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        ServiceInfos marche = service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
        service("s3", "Pharmacie Écoute", "Bouaké", "ci", "Écoute", "Pharmacie");

        ServiceInfoActivity screen = openOnline(sante);
        screen.findViewById(R.id.search_commune).performClick();
        RecyclerView villes = screen.findViewById(R.id.recyclerview_villes);
        // Both cities are listed before any text is typed.
        assertEquals(2, count(villes));
        ((EditText) screen.findViewById(R.id.et_rechercher)).setText("bou");
        // The test polls with waitFor until the search "bou" leaves one city, instead of checking
        // right away.
        waitFor(() -> count(villes) == 1);
        assertEquals("Bouaké", text(row(villes, 0), R.id.txt_nom_ville));
        row(villes, 0).performClick();

        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        // s1 is in the other city. s3 is in Bouaké with the same sub-category name but category
        // Écoute, so only s2 stays.
        assertEquals(1, count(services));
        assertEquals("Pharmacie du Marché", text(row(services, 0), R.id.txt_nom_centre));
        assertEquals("Bouaké", text(screen, R.id.choice_commune));

        // The provider changed in the database (rated meanwhile) is still listed once.
        marche.setSumOfAllNotes(1);
        // save() rewrites the same serviceKoBoToolbox/ci/s2 node, which a live listener sees as a
        // change. The count staying at 1 shows the changed provider is not added a second time.
        save(marche);
        assertEquals(1, count(services));
    }

    @Test
    public void citiesPickedInTurnLeaveNoListenerOnceTheScreenCloses() {
        ServiceCategorie sante = categorie("c1", "Santé", "Pharmacie");
        ville("v1", "Abidjan", "ci");
        ville("v2", "Bouaké", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");

        int before = listeners();
        // The Intent is built like ServiceData.openOnline's, but here the controller is kept so
        // the screen can be destroyed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceInfoActivity.class);
        intent.putExtra("serviceSousCategorie", sante.getSousCategories().get(0));
        intent.putExtra("from", "serviceFragmentOnline");
        intent.putExtra("serviceCategorie", sante);
        ActivityController<ServiceInfoActivity> controller = Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup();
        ServiceInfoActivity screen = controller.get();
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        // Abidjan (row 0) is picked, then Bouaké (row 1); each city has one provider.
        for (int city = 0; city < 2; city++) {
            screen.findViewById(R.id.choice_commune).performClick();
            row(screen.findViewById(R.id.recyclerview_villes), city).performClick();
            assertEquals(1, count(services));
        }
        // Only the second city's provider is left, so the new pick replaced the first pick's
        // results.
        assertEquals("Pharmacie du Marché", text(row(services, 0), R.id.txt_nom_centre));
        controller.pause().stop().destroy();
        // Picking cities in turn leaves no listener once the screen is destroyed.
        assertEquals(before, listeners());
    }

    @Test
    public void locatingWithoutPlayServicesLeavesTheCityChoice() {
        ServiceCategorie sante = categorie("c1", "Santé", "Pharmacie");
        ville("v1", "Abidjan", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        // Location permissions are granted first, so the result depends only on whether a location
        // provider is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);

        // Location off: the system settings are offered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With GPS and network both disabled, opening the screen starts the system location
        // settings.
        ServiceInfoActivity screen = openOnline(sante);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());

        // Location on: the fused provider of play-services-location has no Play services here and
        // gives no fix; the city can still be chosen.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.findViewById(R.id.btn_geolocaliser).performClick();
        idle();
        // No activity starts after the location attempt, and picking a city still lists its
        // provider.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.choice_commune).performClick();
        row(screen.findViewById(R.id.recyclerview_villes), 0).performClick();
        assertEquals(1, count(screen.findViewById(R.id.recyclerview_services)));

        // The same in the emergency services.
        UrgenceActivity urgence = open(new Choix());
        urgence.findViewById(R.id.btn_geolocaliser).performClick();
        idle();
        urgence.findViewById(R.id.choice_commune).performClick();
        assertEquals(1, count(urgence.findViewById(R.id.recyclerview_villes)));
    }
}
