/*
 * Builds test entities and writes them to the database paths through Fixtures.db. The entities are
 * returned so tests can compare them, or change them and write them again with save(). Other
 * helpers set the active network and the SIM country through Robolectric shadows. The remaining
 * helpers build activities with the Intent extras the app's own screens pass, and count an
 * adapter's items after idling.
 */
package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.DetailServiceInfosActivity;
import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.ServiceSousCategorie;
import app.brinobex.contenu.Entity.ServiceSousCategorieUrgence;
import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.ServiceInfoActivity;
import app.brinobex.contenu.UrgenceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Data of the health-service tests, written to the database stand-in as the back office writes it,
 * and the device state (network, SIM country) through Robolectric's shadows.
 */
public final class ServiceData {

    private ServiceData() {
    }

    /** servicesCategoriesKobo/<uid>: an active category with its sub-categories. */
    public static ServiceCategorie categorie(String uid, String nom, String... sousCategories) {
        // The category and each sub-category get etat 1. Sub-categories keep argument order, and
        // with no names an empty list is written.
        ServiceCategorie categorie = new ServiceCategorie();
        categorie.setUid(uid);
        categorie.setNom(nom);
        categorie.setEtat(1);
        ArrayList<ServiceSousCategorie> list = new ArrayList<>();
        for (String sousCategorie : sousCategories) {
            ServiceSousCategorie item = new ServiceSousCategorie();
            item.setNom(sousCategorie);
            item.setEtat(1);
            list.add(item);
        }
        categorie.setSousCategories(list);
        db("servicesCategoriesKobo").child(uid).setValue(categorie);
        return categorie;
    }

    /** villeKoBoToolbox/<uid>. */
    public static Ville ville(String uid, String nom, String code) {
        Ville ville = new Ville(uid, nom, code);
        db("villeKoBoToolbox").child(uid).setValue(ville);
        return ville;
    }

    /**
     * serviceKoBoToolbox/<code>/<uid>: a provider of "<sousCategorie>_<code>" in a city, with one
     * number and no second one.
     */
    public static ServiceInfos service(String uid, String centre, String ville, String code,
                                       String categorie, String sousCategorie) {
        // nom is set to the sub-category. sousCategorieService joins it with the code, e.g.
        // "Pharmacie" and "ci" give "Pharmacie_ci". The numbers and coordinates are the same for
        // every provider.
        ServiceInfos service = new ServiceInfos();
        service.setUid(uid);
        service.setCentre(centre);
        service.setNom(sousCategorie);
        service.setVille(ville);
        service.setCode(code);
        service.setCategorieService(categorie);
        service.setSousCategorieService(sousCategorie + "_" + code);
        service.setNumero("0102030405");
        service.setNumeroAlpha("00000000");
        service.setLatittude(5.36);
        service.setLongitude(-3.99);
        // The provider is written at once; changes made to the returned object later reach the
        // database only through another save().
        save(service);
        return service;
    }

    public static void save(ServiceInfos service) {
        // The path is code, then uid: the same pair overwrites one node, while the same uid under
        // another code is a separate node.
        db("serviceKoBoToolbox").child(service.getCode()).child(service.getUid()).setValue(service);
    }

    /** No active network (Robolectric starts with a connected one). */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    public static void sim(String countryIso) {
        TelephonyManager manager = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the country code that TelephonyManager reports for the SIM.
        shadowOf(manager).setSimCountryIso(countryIso);
    }

    /** ServiceInfoActivity as ServiceFragment opens it online for the first sub-category. */
    public static ServiceInfoActivity openOnline(ServiceCategorie categorie) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceInfoActivity.class);
        // The first sub-category is always used; a category built with none makes get(0) throw.
        intent.putExtra("serviceSousCategorie", categorie.getSousCategories().get(0));
        intent.putExtra("from", "serviceFragmentOnline");
        intent.putExtra("serviceCategorie", categorie);
        return Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup().get();
    }

    /** DetailServiceInfosActivity as the providers list opens it. */
    public static DetailServiceInfosActivity detail(ServiceInfos service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailServiceInfosActivity.class);
        // The "from" value is the one the providers list passes when it opens the detail.
        intent.putExtra("service", service);
        intent.putExtra("from", "ServiceInfoActivity");
        return Robolectric.buildActivity(DetailServiceInfosActivity.class, intent).setup().get();
    }

    /** An emergency choice that leads to these sub-categories. */
    public static Choix choix(String nom, String... sousCategories) {
        // Emergency sub-categories get no etat and are not written to the database; the choice
        // travels only in the Intent built by open().
        Choix choix = new Choix();
        choix.setNom(nom);
        ArrayList<ServiceSousCategorieUrgence> list = new ArrayList<>();
        for (String sousCategorie : sousCategories) {
            ServiceSousCategorieUrgence item = new ServiceSousCategorieUrgence();
            item.setNom(sousCategorie);
            list.add(item);
        }
        choix.setSousCategories(list);
        return choix;
    }

    /** UrgenceActivity as UrgenceFragment opens it for a choice. */
    public static UrgenceActivity open(Choix choix) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrgenceActivity.class);
        intent.putExtra("choix", choix);
        return Robolectric.buildActivity(UrgenceActivity.class, intent).setup().get();
    }

    public static int count(RecyclerView list) {
        idle();
        // Idling first lets pending callbacks fill the adapter. A list with no adapter yet counts
        // as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
