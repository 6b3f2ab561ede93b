/*
 * Shows emergency services for a chosen category, read live from Firebase and narrowed to that
 * category's subcategories. The first load covers the SIM's country; later loads cover a city
 * picked from a list or found by geolocation. The Choix extra supplies the subcategory names,
 * which are joined with a country code into the keys that service records must match. A Firebase
 * value listener held in readRef and listener feeds updateListServices, and each city or location
 * query swaps that listener for a new one. City choices come from a second listener in villeRef.
 * Locating goes from a permission check to a fused-location fix, a Retrofit geocoding call and
 * then the city query.
 */
package app.brinobex.contenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.EnregistreVilleItemClickListener;
import app.brinobex.contenu.Adapter.EnregistreVilleRecyclerAdapter;
import app.brinobex.contenu.Adapter.ServiceInfoItemClickListener;
import app.brinobex.contenu.Adapter.ServiceInfoRecyclerAdapter;
import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.ServiceSousCategorieUrgence;
import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.Utils.Constants;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;
import app.brinobex.contenu.WebService.Entity.Component;
import app.brinobex.contenu.WebService.Geodecode;
import app.brinobex.contenu.WebService.GeodecodingDataService;
import app.brinobex.contenu.WebService.RetrofitInstance;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click target for both adapters: a service row opens its details, and a city row
 * reloads the services for that city.
 */
public class UrgenceActivity extends AppCompatActivity implements ServiceInfoItemClickListener, EnregistreVilleItemClickListener {

    /**
     * Sent as the key parameter with every geocoding request made in getServicesByLocation.
     */
    public static final String API_KEY = "YOUR_API_KEY";
    RecyclerView recyclerViewService;
    TextView txt_nom;
    ImageView btn_retour;
    private View linear_category;
    private View linear_progress, locateMe;
    private View linear_empty_service;
    private RecyclerView recyclerViewVille;
    private ImageView searchCommune;
    private TextView choiceCommune;
    private EditText edtSearch;
    Choix choix;
    private ServiceInfoRecyclerAdapter serviceRecyclerAdapter;
    private EnregistreVilleRecyclerAdapter villeRecyclerAdapter;
    /**
     * Last service list built by a Firebase callback. When a snapshot does not exist, the earlier
     * list is passed on unchanged; before any data it is null, which updateListServices shows as
     * the empty state.
     */
    private ArrayList<ServiceInfos> listServices;
    private ArrayList<Ville> listVilles = null;
    /**
     * Keys of the form subcategory name, underscore, country code. The field is kept between
     * calls, so when the category has no subcategories the previous value, null at first, is
     * returned.
     */
    private List<String> stringsSouCat = null;
    /**
     * Holds only the watcher added most recently; watchers added earlier stay attached to
     * edtSearch, so typing filters every adapter that exists.
     */
    private TextWatcher mSearchTw;
    private final static int LOCATION_PERMISSION_REQUEST_CODE = 124;
    private SessionManager sessionManager;

    /**
     * Geocoding request made by getServicesByLocation; it is replaced on each fix.
     */
    private Call<Geodecode> call;
    /**
     * Components of the first geocoding result, from which the city and the country code are read.
     */
    private Component component = null;
    FusedLocationProviderClient mFusedLocationClient;
    private View linear_progress_ville;
    private View linear_ville;

    private UserJourney userJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgence);
        userJourney = new UserJourney(this);

        choix = new Choix();
        // The category comes from the Serializable extra named choix and replaces the object built
        // on the line above.
        choix = (Choix) getIntent().getSerializableExtra("choix");

        // Views must be bound before searchService, which attaches its watcher to edtSearch and
        // hides the empty view.
        bindViews();
        searchService();

        if (choix.getNom() != null){
            txt_nom.setText(String.valueOf(choix.getNom()));
        }

        // Detaches the service listener before finishing, as onBackPressed also does.
        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readRef != null && listener != null){
                    readRef.removeEventListener(listener);
                }
                userJourney.handleParcoursUser("Page Urgence", "Click sur le bouton retour");
                finish();
            }
        });

        // Showing and focusing the search field lets the user type to filter the city list that
        // getListVille loads.
        choiceCommune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setCursorVisible(true);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setFocusableInTouchMode(true);
                edtSearch.setFocusable(true);
                edtSearch.requestFocus();

                getListVille();
            }
        });

        searchCommune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListVille();
            }
        });
        // Location is read only when both permissions are held; otherwise the flow continues in
        // onRequestPermissionsResult once the user answers.
        locateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermissionsGranted()){
                    getLastLocation();
                }else {
                    askPermissions();
                }
            }
        });

        // The first load covers the whole country given by the SIM, before any city is chosen.
        getServiceInfosByChoiceAndCountryCode(getCountryCodeByTelephonyManager());

    }

    /**
     * Builds the keys that a service's subcategory must equal; for example, a subcategory named
     * Police with country code fr gives Police_fr. The list is rebuilt on each call, and the
     * listeners call this up to three times per record.
     */
    private List<String> getStringsSouCat(String countryCode) {

        if (choix.getSousCategories() != null && choix.getSousCategories().size() > 0){
            stringsSouCat = new ArrayList<>(choix.getSousCategories().size());
            for (ServiceSousCategorieUrgence item: choix.getSousCategories()){
                stringsSouCat.add(Objects.toString(item.getNom() + "_" + countryCode, null));
            }
        }
        return stringsSouCat;
    }

    private void bindViews() {
        recyclerViewService = findViewById(R.id.recyclerview_services);
        txt_nom = findViewById(R.id.txt_nom);
        btn_retour = findViewById(R.id.btn_retour);
        linear_progress = findViewById(R.id.linear_progress);
        linear_progress_ville = findViewById(R.id.linear_progress_ville);
        linear_ville = findViewById(R.id.linear_ville);
        linear_empty_service = findViewById(R.id.linear_empty_service);
        recyclerViewVille = findViewById(R.id.recyclerview_villes);
        searchCommune = findViewById(R.id.search_commune);
        choiceCommune = findViewById(R.id.choice_commune);
        edtSearch = findViewById(R.id.et_rechercher);
        locateMe = findViewById(R.id.btn_geolocaliser);
        linear_category = findViewById(R.id.linear_category);
    }

    /**
     * Returns the SIM's ISO country code in lower case, for example FR becomes fr. It is used both
     * as the Firebase path segment and as the key suffix.
     */
    private String getCountryCodeByTelephonyManager(){
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = manager.getSimCountryIso();
        return countryCodeValue.toLowerCase();
    }

    /**
     * Swaps the chosen-city label for the search field and attaches a watcher that filters the
     * city adapter as the text changes. The null check covers typing before any city list has
     * arrived. updateListVille calls this on each city delivery, so each delivery adds one more
     * watcher.
     */
    private void searchVille(){

        edtSearch.setVisibility(View.VISIBLE);
        choiceCommune.setVisibility(View.GONE);
        linear_empty_service.setVisibility(View.GONE);

        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (villeRecyclerAdapter != null){
                    villeRecyclerAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        edtSearch.addTextChangedListener(mSearchTw);
    }

    DatabaseReference readRef;
    ValueEventListener listener;
    /**
     * Loads every service under serviceKoBoToolbox/<countryCode> and keeps those whose subcategory
     * is one of this category's keys. The listener stays registered, so each later change to that
     * node rebuilds and redraws the list until it is detached.
     */
    private void getServiceInfosByChoiceAndCountryCode(String countryCode){
        linear_ville.setVisibility(View.GONE);
        linear_progress.setVisibility(View.VISIBLE);
        readRef = FirebaseDatabase.getInstance().getReference("serviceKoBoToolbox/"+ countryCode);
        listener = readRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    listServices = new ArrayList<>();
                    for(DataSnapshot item : snapshot.getChildren()){
                        ServiceInfos value = item.getValue(ServiceInfos.class);
                        // A record passes only when the key list is non-empty and contains its
                        // subcategory exactly. With no subcategories on the category, nothing
                        // passes and the empty state is shown.
                        if (value != null && getStringsSouCat(countryCode) != null && getStringsSouCat(countryCode).size() > 0 && getStringsSouCat(countryCode).indexOf(value.getSousCategorieService()) != -1){
                            listServices.add(value);
                        }
                    }
                }
                updateListServices(listServices);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                linear_progress.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Uses the same node and subcategory rule as the country query, plus a case-insensitive match
     * of the record's city against ville. For example, a record city of LYON passes for ville
     * Lyon.
     */
    private void getServiceInfosByVilleAndCountryCode(String countryCode, String ville){
        linear_ville.setVisibility(View.GONE);
        linear_progress.setVisibility(View.VISIBLE);
        // The earlier listener (the country's, or another city's) is detached, so that it cannot
        // later replace this city's services.
        if (readRef != null && listener != null){
            readRef.removeEventListener(listener);
        }
        readRef = FirebaseDatabase.getInstance().getReference("serviceKoBoToolbox/"+ countryCode);
        listener = readRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    listServices = new ArrayList<>();
                    for(DataSnapshot item : snapshot.getChildren()){
                        ServiceInfos value = item.getValue(ServiceInfos.class);
                        // Records with no city are dropped before the comparison, so
                        // equalsIgnoreCase is never called on null.
                        if (value != null && value.getVille() != null && getStringsSouCat(countryCode) != null && getStringsSouCat(countryCode).size() > 0 && value.getVille().equalsIgnoreCase(ville) && getStringsSouCat(countryCode).indexOf(value.getSousCategorieService()) != -1){
                            listServices.add(value);
                        }
                    }
                }
                updateListServices(listServices);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                linear_progress.setVisibility(View.GONE);
            }
        });

    }



    /**
     * Removes duplicate records through a HashSet, so equality is whatever ServiceInfos defines
     * and the shown order need not match the database order. A new adapter and layout manager are
     * set on every delivery.
     */
    private void updateListServices(ArrayList<ServiceInfos> results){

        if (results != null && results.size() > 0){
            HashSet<ServiceInfos> hashSet = new HashSet<>(results);
            ArrayList<ServiceInfos> listSsServiceMedicaux = new ArrayList<>(hashSet);
            linear_progress.setVisibility(View.GONE);
            recyclerViewService.setVisibility(View.VISIBLE);
            serviceRecyclerAdapter = new ServiceInfoRecyclerAdapter(listSsServiceMedicaux,this, this);
            recyclerViewService.setNestedScrollingEnabled(false);
            recyclerViewService.setAdapter(serviceRecyclerAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerViewService.setLayoutManager(layoutManager);
            serviceRecyclerAdapter.notifyDataSetChanged();
        }else {
            // A null or empty result shows the empty message and the category bar, and hides the
            // progress.
            linear_empty_service.setVisibility(View.VISIBLE);
            linear_category.setVisibility(View.VISIBLE);
            linear_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Only the service listener is detached here; the city listener stays registered until
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (readRef != null && listener != null){
            readRef.removeEventListener(listener);
        }

    }

    /**
     * Both listeners are removed so that neither can call back into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (readRef != null && listener != null){
            readRef.removeEventListener(listener);
        }
        if (villeRef != null && villeListener != null){
            villeRef.removeEventListener(villeListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then detaches the service listener as the back button
        // does.
        super.onBackPressed();
        if (readRef != null && listener != null){
            readRef.removeEventListener(listener);
        }
        finish();
    }
    /**
     * Attaches the watcher that filters the service list. Until the first Firebase delivery the
     * adapter is null, and the check makes typing do nothing.
     */
    private void searchService(){
        linear_empty_service.setVisibility(View.GONE);

        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (serviceRecyclerAdapter != null){
                    serviceRecyclerAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        edtSearch.addTextChangedListener(mSearchTw);
    }

    /**
     * Opens the detail screen with three extras: the service, the category and a from marker
     * naming this screen.
     */
    @Override
    public void onServiceInfoItemClick(int pos, ServiceInfos serviceInfos) {
        Intent intent = new Intent(this, DetailServiceInfosActivity.class);
        intent.putExtra("service", serviceInfos);
        intent.putExtra("choix", choix);
        intent.putExtra("from", "UrgenceActivity");
        startActivity(intent);
    }

    DatabaseReference villeRef;
    ValueEventListener villeListener;
    /**
     * Loads every city under villeKoBoToolbox into the selectable list while hiding the service
     * views. keepSynced keeps that node cached on the device and refreshed, so later loads can be
     * served locally.
     */
    private void getListVille(){
        linear_progress_ville.setVisibility(View.VISIBLE);
        recyclerViewService.setVisibility(View.GONE);
        linear_empty_service.setVisibility(View.GONE);
        linear_category.setVisibility(View.GONE);

        // The city listener of an earlier call is detached first; the last one goes at onDestroy.
        if (villeRef != null && villeListener != null){
            villeRef.removeEventListener(villeListener);
        }
        villeRef = FirebaseDatabase.getInstance().getReference("villeKoBoToolbox");
        villeRef.keepSynced(true);
        villeListener = villeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    listVilles = new ArrayList<>();
                    for (DataSnapshot item : snapshot.getChildren()) {
                        Ville value = item.getValue(Ville.class);
                        // Children that do not map to a Ville are added as null entries too.
                        listVilles.add(value);
                    }
                }
                updateListVille(listVilles);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With a non-null, non-empty list, this switches to the city search and builds a fresh
     * adapter. With null or empty input nothing changes, and the city progress stays shown.
     */
    private void updateListVille(ArrayList<Ville> results) {
        if (results != null && results.size() > 0){
            searchVille();
            linear_progress_ville.setVisibility(View.GONE);
            linear_ville.setVisibility(View.VISIBLE);

            villeRecyclerAdapter = new EnregistreVilleRecyclerAdapter(results,this, this, true);
            recyclerViewVille.setNestedScrollingEnabled(false);
            recyclerViewVille.setAdapter(villeRecyclerAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerViewVille.setLayoutManager(layoutManager);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //Without a focused view there is no window token to hide the keyboard from
        if (view == null) {
            if (activity.getCurrentFocus() == null || activity.getCurrentFocus().getWindowToken() == null){
                return;
            }
            view = activity.getCurrentFocus();
        }else if (view.getWindowToken() == null){
            return;
        }
        // The 0 flag hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onEngistreVilleItemClick(int pos, Ville ville) {
        getServiceBySousCategoryAndVille(ville);
    }

    /**
     * A city without a code or a name is ignored, so the click does nothing. Otherwise the header
     * shows the city name, the search field is hidden and services are reloaded for that city. The
     * city's code goes in as the country path segment.
     */
    private void getServiceBySousCategoryAndVille(Ville ville) {
        if (ville.getCode() != null && ville.getNom() != null){
            hideSoftKeyboard(this);

            choiceCommune.setText(ville.getNom());
            choiceCommune.setVisibility(View.VISIBLE);
            edtSearch.setVisibility(View.GONE);

            linear_category.setVisibility(View.VISIBLE);

            getServiceInfosByVilleAndCountryCode(ville.getCode(), ville.getNom());
        }
    }
    /**
     * Asks for all of Constants.PERMISSIONS at once; the answer comes back in
     * onRequestPermissionsResult with request code 124.
     */
    private void askPermissions() {
        ActivityCompat.requestPermissions(this, Constants.PERMISSIONS,
                LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Both fine and coarse location must be granted; either one alone gives false.
     */
    public boolean isPermissionsGranted() {
        int fineLocationResponse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationResponse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        return fineLocationResponse == PackageManager.PERMISSION_GRANTED && coarseLocationResponse == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, and the request code is not checked. A denial falls
        // back to picking a city from the list.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            getLastLocation();
        } else {
            searchVille();
            getListVille();
        }
    }

    /**
     * The lint check is suppressed because callers reach this only after isPermissionsGranted or a
     * granted request.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        linear_progress.setVisibility(View.VISIBLE);
        linear_empty_service.setVisibility(View.GONE);
        recyclerViewService.setVisibility(View.GONE);
        linear_ville.setVisibility(View.GONE);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (isLocationEnabled()){
            mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    Location location = task.isSuccessful() ? task.getResult() : null;
                    // With no cached last fix, or no Play services to give one, a single fresh
                    // fix is requested instead.
                    if (location == null){
                        requestNewLocationData();
                    }else {
                        getServicesByLocation(location);
                    }
                }
            });

        }else {
            // With both the GPS and network providers off, the system location settings open
            // instead and no query starts.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

    }

    /**
     * Geocodes a fix, then lists the services of the city found there.
     */
    void getServicesByLocation(Location location) {
        GeodecodingDataService dataService = RetrofitInstance.getRetrofitInstance().create(GeodecodingDataService.class);
        // Latitude and longitude are joined by a plus into one string; for example, 14.69 and
        // -17.44 give 14.69+-17.44.
        String coord = location.getLatitude()+"+"+location.getLongitude();

        call = dataService.getComponent(coord, API_KEY);

        call.enqueue(new Callback<Geodecode>() {
            @Override
            public void onResponse(Call<Geodecode> call, Response<Geodecode> response) {
                // Retrofit gives a null body for a non-success status, and that case shows the
                // empty state. A body with no results or no components leaves the views as they
                // are.
                if (response.body() != null){
                    Geodecode geodecode = response.body();
                    if (geodecode.getResults() != null && geodecode.getResults().size() > 0 && geodecode.getResults().get(0) != null){
                        component = geodecode.getResults().get(0).getComponents();
                        if (component != null){
                            String city = component.getCity();
                            String countryCode = component.getCountryCode();

                            // The geocoded city is wrapped in a Ville and queried through getCode
                            // and getNom, just as a list pick would be.
                            Ville ville = new Ville(UUID.randomUUID().toString(), city, countryCode);
                            choiceCommune.setText(city);
                            edtSearch.setVisibility(View.GONE);
                            choiceCommune.setVisibility(View.VISIBLE);
                            getServiceInfosByVilleAndCountryCode(ville.getCode(), ville.getNom());
                        }
                    }
                }else {
                    linear_progress.setVisibility(View.GONE);
                    linear_empty_service.setVisibility(View.VISIBLE);
                    recyclerViewService.setVisibility(View.GONE);
                    linear_category.setVisibility(View.VISIBLE);
                    linear_ville.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<Geodecode> call, Throwable t) {
                // No city could be found: the progress gives way to the empty state.
                linear_progress.setVisibility(View.GONE);
                linear_empty_service.setVisibility(View.VISIBLE);
                recyclerViewService.setVisibility(View.GONE);
                linear_category.setVisibility(View.VISIBLE);
                linear_ville.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Looper.myLooper() is the calling thread's looper. Here that is the main thread, where
        // the task listener runs, so the callback can update views.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Created with the activity, so the same callback serves every fresh-fix request.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            getServicesByLocation(locationResult.getLastLocation());
        }
    };
}
