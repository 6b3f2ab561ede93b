/*
 * Robolectric tests of offline cities. VilleActivity lists cities on its first tab; a tap
 * downloads that city's services into SqliteDatabase behind a progress dialog. Its second tab
 * lists the saved cities, to open in ServiceInfoActivity or to delete. A download depends on
 * connectivity: with no network a warning shows, and the CONNECTIVITY_ACTION broadcast sent by
 * online() is what lets a city picked offline be downloaded. The last tests use SqliteDatabase
 * directly for the service section's offline sub-category flow, where storing a service again
 * replaces it, and deletions go by city uid.
 */
package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.section;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.service.ServiceData.categorie;
import static app.brinobex.contenu.service.ServiceData.count;
import static app.brinobex.contenu.service.ServiceData.offline;
import static app.brinobex.contenu.service.ServiceData.service;
import static app.brinobex.contenu.service.ServiceData.ville;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.ServiceInfoActivity;
import app.brinobex.contenu.VilleActivity;
import app.brinobex.contenu.database.SqliteDatabase;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Offline cities: VilleActivity downloads a city's services into SQLite, lists, opens and
 * deletes the saved cities; ServiceFragment offline offers them.
 */
@RunWith(RobolectricTestRunner.class)
public class VilleTest {

    @Test
    public void cityIsDownloadedOpenedOfflineAndDeleted() {
        categorie("c1", "Santé", "Pharmacie");
        ville("v1", "Abidjan", "ci");
        ville("v2", "Bouaké", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service("s2", "Centre de Cocody", "Abidjan", "ci", "Santé", "Centre de santé");
        service("s3", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");

        // In the service section, the offline entry starts VilleActivity.
        MainActivity main = section(R.id.navigation_service);
        main.findViewById(R.id.linear_mode_offline).performClick();
        VilleActivity screen = Robolectric.buildActivity(VilleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView villes = screen.findViewById(R.id.recyclerview_enregistre_ville);
        // Two rows, one for each city saved with ville(...).
        assertEquals(2, count(villes));
        row(villes, 0).performClick();
        // idle() lets the download finish, so the dialog then reads telechargement_termine.
        idle();
        Dialog download = ShadowDialog.getLatestDialog();
        // The dialog's text is read from its decor view, since that view is where its layout
        // lives.
        assertEquals(screen.getString(R.string.telechargement_termine),
                text(download.getWindow().getDecorView(), R.id.txt_chargement));
        // btn_cancel closes the finished download dialog.
        download.findViewById(R.id.btn_cancel).performClick();

        // The network goes off before the saved tab is used: opening a saved city must work from
        // SQLite alone.
        offline();
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).select();
        RecyclerView saved = screen.findViewById(R.id.recyclerview_ville_enregitre);
        // One saved city; only Abidjan was downloaded.
        assertEquals(1, count(saved));
        row(saved, 0).performClick();
        ServiceInfoActivity cityServices = Robolectric.buildActivity(ServiceInfoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Abidjan", text(cityServices, R.id.choice_commune));
        // Both Abidjan services come back, across two sub-categories, and the commune chooser
        // shows the city's name.
        assertEquals(2, count(cityServices.findViewById(R.id.recyclerview_services)));

        // The row's delete button opens a confirmation dialog, whose own btn_delete performs the
        // delete.
        row(saved, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertEquals(0, count(saved));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_empty_save_city).getVisibility());
        // Deleting the city also removes its services from SQLite, not only the row.
        assertEquals(0, new SqliteDatabase(screen).getServiceInfosByVille("v1").size());
    }

    /**
     * After one successful download, a city with no services must not be saved, and its dialog
     * must not report completion.
     */
    @Test
    public void aCityWithoutServicesAfterAnotherIsNotSaved() {
        ville("v1", "Abidjan", "ci");
        ville("v2", "Bouaké", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        VilleActivity screen = Robolectric.buildActivity(VilleActivity.class).setup().get();
        RecyclerView villes = screen.findViewById(R.id.recyclerview_enregistre_ville);
        row(villes, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Bouaké, at row 1, has no service.
        row(villes, 1).performClick();
        idle();

        assertNotEquals(screen.getString(R.string.telechargement_termine),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_chargement));
        // Only Abidjan is in SQLite.
        assertEquals(1, new SqliteDatabase(screen).getListeVilles().size());
    }

    /**
     * Picking a city offline shows a warning and saves nothing; once online() runs, that city must
     * be downloaded.
     */
    @Test
    public void cityPickedOfflineIsDownloadedWhenTheNetworkReturns() {
        ville("v1", "Abidjan", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        offline();
        VilleActivity screen = Robolectric.buildActivity(VilleActivity.class).setup().get();
        row(screen.findViewById(R.id.recyclerview_enregistre_ville), 0).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Nothing is saved while offline.
        assertEquals(0, new SqliteDatabase(screen).getListeVilles().size());

        online();
        assertEquals("Abidjan", new SqliteDatabase(screen).getListeVilles().get(0).getNom());
        // The city and its one service both reach SQLite after the network returns.
        assertEquals(1, new SqliteDatabase(screen).getServiceInfosByVille("v1").size());
    }

    /**
     * A finished download must not run again on later connectivity broadcasts.
     */
    @Test
    public void aDownloadedCityIsNotDownloadedAgainWhenTheNetworkReturns() {
        ville("v1", "Abidjan", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        VilleActivity screen = Robolectric.buildActivity(VilleActivity.class).setup().get();
        row(screen.findViewById(R.id.recyclerview_enregistre_ville), 0).performClick();
        idle();
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.btn_cancel).performClick();

        offline();
        // A broadcast while offline, then online(): neither may start another download.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        online();
        // assertSame shows the latest dialog is still the first download's, so no new one opened.
        assertSame(download, ShadowDialog.getLatestDialog());
    }

    /**
     * The tabs are switched both ways, one city is downloaded and another picked offline. After
     * destroy, coming back online must leave no listener and must not download the pending city.
     */
    @Test
    public void leavingTheScreenLeavesNoListenerNorDownload() {
        int before = Fixtures.listeners();
        ActivityController<VilleActivity> controller = Robolectric.buildActivity(VilleActivity.class).setup();
        VilleActivity screen = controller.get();
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // The cities are saved after setup, yet rows 0 and 1 are tapped below, so the list must
        // follow later changes.
        ville("v1", "Abidjan", "ci");
        ville("v2", "Bouaké", "ci");
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service("s3", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
        RecyclerView villes = screen.findViewById(R.id.recyclerview_enregistre_ville);
        row(villes, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        offline();
        // Bouaké is picked offline, which leaves a pending download.
        row(villes, 1).performClick();

        controller.pause().stop().destroy();
        // The network returns only after destroy; the pending Bouaké download must not run.
        online();
        assertEquals(before, Fixtures.listeners());
        // Only Abidjan is saved.
        assertEquals(1, new SqliteDatabase(RuntimeEnvironment.getApplication()).getListeVilles().size());
    }

    /** The network comes back, and the connectivity monitor hears of it. */
    private static void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network becomes the active one in the shadow ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the network alone tells no one; registered monitors read the state again only on
        // this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() lets the receivers, and whatever they start, run before the helper returns.
        idle();
    }

    /**
     * Offline, with no saved city, a sub-category shows the network warning. With a saved city, a
     * dialog lists the saved cities, and picking one opens that city's services of the
     * sub-category.
     */
    @Test
    public void offlineSubCategoryOffersTheSavedCitiesOrTheNetworkWarning() {
        categorie("c1", "Santé", "Pharmacie");
        offline();
        MainActivity main = section(R.id.navigation_service);
        RecyclerView grid = main.findViewById(R.id.recyclerview_services);
        // The first category in the grid, then its first sub-category below.
        row(grid, 0).performClick();
        row(main.findViewById(R.id.recyclerview_services_sous_categories), 0).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.btn_close).performClick();

        // With a saved city, its services of the sub-category come from SQLite.
        SqliteDatabase database = new SqliteDatabase(main);
        // The city and its services go straight into SQLite, each service with uidVille v1, so the
        // lookup by city finds them.
        database.saveVille(new Ville("v1", "Abidjan", "ci"));
        ServiceInfos pharmacie = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        pharmacie.setUidVille("v1");
        database.storeServiceInfos(pharmacie);
        ServiceInfos centre = service("s2", "Centre de Cocody", "Abidjan", "ci", "Santé", "Centre de santé");
        centre.setUidVille("v1");
        database.storeServiceInfos(centre);
        // The same sub-category, tapped again, now offers the saved-cities dialog.
        row(main.findViewById(R.id.recyclerview_services_sous_categories), 0).performClick();
        RecyclerView villes = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_villes);
        row(villes, 0).performClick();

        ServiceInfoActivity screen = Robolectric.buildActivity(ServiceInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        // Only the pharmacy: the health centre in the same city is another sub-category.
        assertEquals(1, count(services));
        assertEquals("Pharmacie du Plateau", text(row(services, 0), R.id.txt_nom_centre));
    }

    @Test
    public void sqliteUpsertsByServiceAndDeletesByCity() {
        SqliteDatabase database = new SqliteDatabase(RuntimeEnvironment.getApplication());
        ServiceInfos service = service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service.setUidVille("v1");
        // numeroAlpha is null here; it is expected to read back as 00000000.
        service.setNumeroAlpha(null);
        service.setJourOuvertureFR(new ArrayList<>(Arrays.asList("Lundi", "Mardi")));
        database.storeServiceInfos(service);
        service.setCentre("Grande Pharmacie du Plateau");
        // Storing s1 again with a new centre replaces the earlier row, so one Abidjan result
        // carries the new name.
        database.storeServiceInfos(service);
        ServiceInfos other = service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
        other.setUidVille("v2");
        database.storeServiceInfos(other);
        database.saveVille(new Ville("v1", "Abidjan", "ci"));
        // v1 is saved twice, yet getListeVilles gives 2, for v1 and v2.
        database.saveVille(new Ville("v1", "Abidjan", "ci"));
        database.saveVille(new Ville("v2", "Bouaké", "ci"));

        // The lookup takes sub-category and country joined by an underscore, Pharmacie_ci,
        // together with the city's name.
        ArrayList<ServiceInfos> abidjan = database.getServiceInfosByCityNameAndSousCategorieName("Pharmacie_ci", "Abidjan");
        assertEquals(1, abidjan.size());
        assertEquals("Grande Pharmacie du Plateau", abidjan.get(0).getCentre());
        // The days list is read back joined as "Lundi, Mardi".
        assertEquals("Lundi, Mardi", abidjan.get(0).getJourOuvertureFRString());
        assertEquals("00000000", abidjan.get(0).getNumeroAlpha());
        assertEquals("Santé", abidjan.get(0).getCategorieService());
        assertEquals(2, database.getListeVilles().size());

        // Both calls take the city uid: one removes the city and the other removes its services,
        // while v2's service stays.
        database.deleteVille("v1");
        database.deleteService("v1");
        assertEquals(1, database.getListeVilles().size());
        assertEquals(0, database.getServiceInfosByVille("v1").size());
        assertEquals(1, database.getServiceInfosByVille("v2").size());
    }
}
