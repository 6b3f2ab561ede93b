/*
 * Each test starts a fresh local HTTP server, points the geocoding client at it through the system
 * property, prepares country ci through sim, and adds two Santé/Pharmacie services in Abidjan and
 * Bouaké. A test hands a position straight to getServicesByLocation, queues one canned reply per
 * request, and runs the main looper until the list narrows to the city's services or the progress
 * bar clears. The property's earlier value is put back afterwards.
 */
package app.brinobex.contenu;

import static app.brinobex.contenu.Fixtures.restore;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.Fixtures.waitFor;
import static app.brinobex.contenu.service.ServiceData.categorie;
import static app.brinobex.contenu.service.ServiceData.choix;
import static app.brinobex.contenu.service.ServiceData.count;
import static app.brinobex.contenu.service.ServiceData.open;
import static app.brinobex.contenu.service.ServiceData.openOnline;
import static app.brinobex.contenu.service.ServiceData.service;
import static app.brinobex.contenu.service.ServiceData.sim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Geolocation on the providers and emergency screens after the fix: the geocoding reply gives
 * the city, whose services are then listed. (Under Robolectric the fused provider gives no fix,
 * so the step is entered with one.) The geocoding service is a MockWebServer named by
 * contenu.geocode.url, which RetrofitInstance reads each time it builds the client.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {

    /**
     * The canned reply is one result whose components give city Bouaké and country code ci, the
     * shape that Geodecode and Component map.
     */
    private static final String BOUAKE =
            "{\"results\":[{\"components\":{\"city\":\"Bouaké\",\"country_code\":\"ci\"}}]}";

    private final MockWebServer server = new MockWebServer();
    /**
     * The property is read when the test object is built, before startServer overwrites it, so
     * stopServer can restore what was there; null clears it.
     */
    private final String geocodeUrl = System.getProperty("contenu.geocode.url");

    @Before
    public void startServer() throws Exception {
        server.start();
        // server.url("/") ends with a slash, which Retrofit requires of a base URL.
        System.setProperty("contenu.geocode.url", server.url("/").toString());
        sim("ci");
        // Two services of one category in different cities: filtering by the geocoded city must
        // leave exactly one of them.
        service("s1", "Pharmacie du Plateau", "Abidjan", "ci", "Santé", "Pharmacie");
        service("s2", "Pharmacie du Marché", "Bouaké", "ci", "Santé", "Pharmacie");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        restore("contenu.geocode.url", geocodeUrl);
    }

    private static Location fix() {
        Location location = new Location("fused");
        location.setLatitude(7.69);
        location.setLongitude(-5.03);
        return location;
    }

    @Test
    public void providersOfTheGeocodedCityThenOfTheSavedPlaceWhenRefused() throws Exception {
        ServiceCategorie sante = categorie("c1", "Santé", "Pharmacie");
        ServiceInfoActivity screen = openOnline(sante);
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);

        server.enqueue(new MockResponse().setBody(BOUAKE));
        screen.getServicesByLocation(fix());
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no geocoding request", request);
        // The request must carry latitude and then longitude, in that order, in q, and the
        // screen's API_KEY as key.
        assertEquals("/geocode/v1/json?q=7.69+-5.03&key=" + ServiceInfoActivity.API_KEY, request.getPath());
        // The reply is handled through a Handler on the main looper, so waitFor must keep idling
        // until the list has been refiltered.
        waitFor(() -> count(services) == 1);
        assertEquals("Bouaké", text(screen, R.id.choice_commune));
        // The geocoded place is stored in the session; the second half of the test depends on it.
        assertEquals("Bouaké", new SessionManager(screen).getSavedCurrentLocation().getCity());

        // A refused key gives no body: the place saved last is used.
        ServiceInfoActivity again = openOnline(sante);
        server.enqueue(new MockResponse().setResponseCode(401));
        // A new screen instance is used here, so one matching service can only come from the place
        // saved in the session, not from the first screen's state.
        again.getServicesByLocation(fix());
        RecyclerView servicesAgain = again.findViewById(R.id.recyclerview_services);
        waitFor(() -> count(servicesAgain) == 1);
    }

    @Test
    public void emergencyServicesOfTheGeocodedCity() throws Exception {
        // A third city is added, so before any position is given the list holds all three services
        // and afterwards only Bouaké's one.
        service("s3", "Pharmacie de Korhogo", "Korhogo", "ci", "Santé", "Pharmacie");
        UrgenceActivity screen = open(choix("Blessure", "Pharmacie"));
        RecyclerView services = screen.findViewById(R.id.recyclerview_services);
        assertEquals(3, count(services));

        server.enqueue(new MockResponse().setBody(BOUAKE));
        screen.getServicesByLocation(fix());
        waitFor(() -> count(services) == 1);
        assertEquals("Bouaké", text(screen, R.id.choice_commune));
    }

    @Test
    public void emergencyGeocodingRefusedOrFailedShowsNoServiceInsteadOfWaiting() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UrgenceActivity screen = open(choix("Blessure", "Pharmacie"));
        View progress = screen.findViewById(R.id.linear_progress);
        // Two failing replies are tried in turn: an HTTP 401, and a connection dropped before any
        // reply. Each round must end with the progress bar gone and the empty-service panel shown.
        for (MockResponse reply : new MockResponse[]{new MockResponse().setResponseCode(401),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)}) {
            screen.findViewById(R.id.btn_geolocaliser).performClick();
            // With both location permissions granted, a click on the geolocate button must put the
            // screen into its loading state before the position arrives.
            assertEquals(View.VISIBLE, progress.getVisibility());
            server.enqueue(reply);
            screen.getServicesByLocation(fix());
            // waitFor gives up after 1000 rounds of 10 ms, about ten seconds, if the bar is still
            // visible.
            waitFor(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_empty_service).getVisibility());
        }
    }
}
