package app.brinobex.contenu.service;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.ServiceSousCategorie;
import app.brinobex.contenu.Entity.Ville;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Data of the health-service tests, written to the database stand-in as the back office writes it,
 * and the device state (network, SIM country) through Robolectric's shadows.
 */
public final class ServiceData {

    private ServiceData() {
    }

    /** servicesCategoriesKobo/<uid>: an active category with its sub-categories. */
    public static ServiceCategorie categorie(String uid, String nom, String... sousCategories) {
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
        save(service);
        return service;
    }

    public static void save(ServiceInfos service) {
        db("serviceKoBoToolbox").child(service.getCode()).child(service.getUid()).setValue(service);
    }

    /** The value at a path of the database stand-in. */
    public static <T> T read(String path, Class<T> type) {
        return Fixtures.read(path).getValue(type);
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
        shadowOf(manager).setSimCountryIso(countryIso);
    }

    /** The row shown at a position of a list, laid out as on screen. */
    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper until the condition holds: for work done on other threads (list
     * filters, web replies) and then posted back.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static int count(RecyclerView list) {
        idle();
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
