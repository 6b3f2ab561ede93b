/*
 * Lists the service entries of one sous-catégorie (or all services) for a chosen city, read from
 * the Firebase realtime database when online and from the local SQLite store when offline. The
 * city comes from the intent, from a searchable city list, or from the device position: a
 * fused-location fix is reverse-geocoded through a Retrofit call into a Ville, which then drives
 * the same remote queries as a picked city. The "from" extra decides which of these paths runs at
 * start. One live services listener and one live city listener are kept in fields, replaced on
 * each new query and removed in onDestroy, so each later change in the database redraws the list.
 */
package app.brinobex.contenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.EnregistreVilleItemClickListener;
import app.brinobex.contenu.Adapter.EnregistreVilleRecyclerAdapter;
import app.brinobex.contenu.Adapter.ServiceInfoItemClickListener;
import app.brinobex.contenu.Adapter.ServiceInfoRecyclerAdapter;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.ServiceSousCategorie;
import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.Utils.Constants;
import app.brinobex.contenu.Utils.NetworkListener;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;
import app.brinobex.contenu.WebService.Entity.Component;
import app.brinobex.contenu.WebService.Geodecode;
import app.brinobex.contenu.WebService.GeodecodingDataService;
import app.brinobex.contenu.WebService.RetrofitInstance;
import app.brinobex.contenu.database.SqliteDatabase;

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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both adapters receive this activity as their click listener, so a tap on a service row lands in
 * onServiceInfoItemClick and a tap on a city row lands in onEngistreVilleItemClick.
 */
public class ServiceInfoActivity extends AppCompatActivity implements ServiceInfoItemClickListener,
        EnregistreVilleItemClickListener {

    /**
     * Passed as the key argument of every reverse-geocoding request made in getServicesByLocation.
     */
    public static final String API_KEY = "YOUR_API_KEY";
    private RecyclerView recyclerView, recyclerViewVille;
    private ServiceInfoRecyclerAdapter serviceRecyclerAdapter;
    private EnregistreVilleRecyclerAdapter villeRecyclerAdapter;
    private ServiceCategorie serviceCategorie = null;
    private ServiceSousCategorie serviceSousCategorie;
    private ArrayList<ServiceInfos> listServices;
    /**
     * Stays null until the first city delivery that finds the node, and keeps the last delivered
     * list after that.
     */
    private ArrayList<Ville> listVilles = null;
    private ImageView btn_retour, searchCommune;
    private View linear_progress, linear_empty_service, linearVille, linearServices,
            linearHorsLigne, locateMe, linear_progress_ville;
    private TextView txt_sous_categorie_service, choiceCommune;
    private TextWatcher mSearchTw;
    private EditText edtSearch ;
    private UserJourney userJourney;
    private SqliteDatabase mDatabase;
    private NetworkListener networkListener;
    /**
     * City received through the intent; methods that take a Ville parameter use that parameter
     * instead.
     */
    private Ville ville;
    private SessionManager sessionManager;
    /**
     * Components of the last successful geocoding result; the no-body branch of
     * getServicesByLocation reloads it from SessionManager instead.
     */
    private Component component = null;

    private Geocoder geocoder;
    private List<Address> addresses;
    /**
     * The listeners added last for the services and the cities: each replaces the one before it,
     * and both are removed in onDestroy.
     */
    private Query servicesQuery;
    private ValueEventListener servicesListener;
    private DatabaseReference villeRef;
    private ValueEventListener villeListener;

    @Override
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_infos);

        userJourney = new UserJourney(this);
        sessionManager = new SessionManager(this);
        mDatabase = new SqliteDatabase(this);
        geocoder = new Geocoder(this, Locale.getDefault());

        networkListener = new NetworkListener(this);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        serviceSousCategorie = new ServiceSousCategorie();
        serviceCategorie = new ServiceCategorie();

        //les données passées sont  : ville, sous-categoreie de service, categorie de service
        Intent intent = getIntent();
        serviceSousCategorie = (ServiceSousCategorie) intent.getSerializableExtra("serviceSousCategorie");
        serviceCategorie = (ServiceCategorie) intent.getSerializableExtra("serviceCategorie");
        ville = (Ville) intent.getSerializableExtra("ville");

        // Selects one of three start paths; with any other value or no value, the screen shows
        // only the sous-catégorie title until the user picks a city or asks for the location.
        String from = intent.getStringExtra("from");

        bindViews();
        setSoucategorieName(serviceSousCategorie);

        // Both extras must be present for the "from" branches below. These log lines call
        // getNom() on them, and the empty instances created above are already overwritten by the
        // intent values. VilleActivity sends neither category extra, only "ville".
        if (serviceCategorie != null && serviceSousCategorie != null) {
            Log.d("serviceCategorie", "" + serviceCategorie.getNom());
            Log.d("serviceCategorie", "" + serviceSousCategorie.getNom());
        }

        if( from != null && from.equals("serviceFragmentOffline") && ville != null &&
                serviceSousCategorie.getNom() != null){
            choiceCommune.setText(ville.getNom());
            // The local key joins the sous-catégorie name and the city code, for example "Santé"
            // and "ci" give "Santé_ci"; the local query then also uses the city's nom.
            getServiceFromLocalStorageBySousCategoryNameAndCityName( serviceSousCategorie.getNom() + "_"
                    + ville.getCode(), ville);
        }
        else if( from != null && from.equals("serviceFragmentOnline") &&
                serviceSousCategorie.getNom() != null) {

            // Without both location permissions the request is made here and the answer continues
            // in onRequestPermissionsResult, which either locates the device or falls back to the
            // city list.
            if(!isPermissionsGranted()){

                askPermissions();

            }
            else { getLastLocation(); }

        }
        else if( from != null && from.equals("villeActivity") && ville != null) {
            // A saved city: all of its services, as when that city is picked from the list.
            onEngistreVilleItemClick(0, ville);
        }


        // On clique sur le bouton de retour pour quitter l'activité
        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Service Infos", "Click sur le bouton retour");
                finish();
            }
        });

        // Geolocaliser moi, trouver mes services
        locateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPermissionsGranted()){
                    getLastLocation();
                }
                else{
                    askPermissions();
                }
            }
        });

        // Afficher la liste des villes
        choiceCommune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search field is shown and focused before any city data arrives, so typing
                // filters as soon as updateListVille has created an adapter.
                edtSearch.setCursorVisible(true);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setFocusableInTouchMode(true);
                edtSearch.setFocusable(true);
                edtSearch.requestFocus();

                // Online loads the remote city list with a live listener; offline with cached
                // cities shows the local list and hides the locate button, since geocoding needs
                // the network; offline with no cached city only shows the connection dialog.
                if(networkListener.checkNetworkConnectionStatusOk()){
                    linearHorsLigne.setVisibility(View.GONE);
                    locateMe.setVisibility(View.VISIBLE);
                    getListVille();
                }
                else if( !networkListener.checkNetworkConnectionStatusOk() &&
                        mDatabase.getListeVilles() != null && mDatabase.getListeVilles().size() > 0 )
                {
                    locateMe.setVisibility(View.GONE);
                    linearHorsLigne.setVisibility(View.VISIBLE);
                    updateListVille(mDatabase.getListeVilles());
                }
                else {

                    showDialogNetworkConnection();
                }
            }
        });

        // Afficher la liste des villes
        searchCommune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three cases as the choiceCommune click, without giving the search field
                // focus.
                if(networkListener.checkNetworkConnectionStatusOk()){
                    linearHorsLigne.setVisibility(View.GONE);
                    locateMe.setVisibility(View.VISIBLE);
                    getListVille();
                }
                else if( !networkListener.checkNetworkConnectionStatusOk() &&
                        mDatabase.getListeVilles() != null && mDatabase.getListeVilles().size() > 0 )
                {
                    locateMe.setVisibility(View.GONE);
                    linearHorsLigne.setVisibility(View.VISIBLE);
                    updateListVille(mDatabase.getListeVilles());
                }
                else {

                    showDialogNetworkConnection();
                }

            }
        });

        // Geolocaliser moi, trouver mes services
        locateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPermissionsGranted()){
                    getLastLocation();
                }
                else{
                    askPermissions();
                }
            }
        });

    }


    /**
     * Informs the user that no connection is available; the dialog is not shown while the activity
     * is finishing, since a dialog on a finishing window can fail with a bad token.
     */
    private void showDialogNetworkConnection() {
        final Dialog dialog = new Dialog(ServiceInfoActivity.this);
        dialog.setContentView(R.layout.popup_check_network_connection);
        Button btn_close = dialog.findViewById(R.id.btn_close);

        if (!isFinishing())
            dialog.show();

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run after setContentView and before any handler or loader touches a view; onCreate
     * calls it before the first view is used.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview_services);
        btn_retour = findViewById(R.id.btn_retour);
        linear_progress = findViewById(R.id.linear_progress);
        linear_empty_service = findViewById(R.id.linear_no_service);
        txt_sous_categorie_service = findViewById(R.id.txt_sous_categorie_service);
        recyclerViewVille = findViewById(R.id.recyclerview_villes);
        linearVille = findViewById(R.id.linear_ville);
        linearServices = findViewById(R.id.linear_services);
        searchCommune = findViewById(R.id.search_commune);
        choiceCommune = findViewById(R.id.choice_commune);
        edtSearch = findViewById(R.id.et_rechercher);
        linearHorsLigne = findViewById(R.id.linear_hors_ligne);
        locateMe = findViewById(R.id.btn_geolocaliser);
        linear_progress_ville = findViewById(R.id.linear_progress_ville);
    }

    /**
     * A null sous-catégorie hides the title, which is the case when every service of a city is
     * browsed.
     */
    private void setSoucategorieName(ServiceSousCategorie serviceSousCategorie) {
        if( serviceSousCategorie != null){
            txt_sous_categorie_service.setVisibility(View.VISIBLE);
            txt_sous_categorie_service.setText(serviceSousCategorie.getNom());
        }
        else
            txt_sous_categorie_service.setVisibility(View.GONE);
    }


    /**
     * Switches the screen to city-picking mode. The watcher reads the villeRecyclerAdapter field
     * on each keystroke, so filtering applies to the adapter most recently built by
     * updateListVille; before one exists, typing has no effect.
     */
    private void searchVille() {

        edtSearch.setVisibility(View.VISIBLE);
        choiceCommune.setVisibility(View.GONE);
        linearServices.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        linearVille.setVisibility(View.VISIBLE);
        linear_empty_service.setVisibility(View.GONE);

        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (villeRecyclerAdapter != null) {
                    villeRecyclerAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edtSearch.addTextChangedListener(mSearchTw);
    }


    /**
     * With a key, the local query uses the key and the city's nom; with a null key, it returns
     * every service of the city's uid; with a null city the list stays empty and the empty view is
     * shown.
     */
    private void getServiceFromLocalStorageBySousCategoryNameAndCityName(String sousCategoryName,
                                                                         Ville ville){

        ArrayList<ServiceInfos> services = new ArrayList<>();
        linear_progress.setVisibility(View.VISIBLE);

        if( sousCategoryName != null && ville != null) {
            services = mDatabase.getServiceInfosByCityNameAndSousCategorieName(sousCategoryName,
                    ville.getNom());
        }
        else if(sousCategoryName == null && ville != null)
            services = mDatabase.getServiceInfosByVille( ville.getUid());


        // A non-empty result swaps the progress view for the list; otherwise the empty-state view
        // replaces both.
        if( services.size() > 0){

            linear_progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerViewVille.setVisibility(View.GONE);
            linear_empty_service.setVisibility(View.GONE);

            // A new adapter is built on each load, so the slide animation plays again with every
            // set of results.
            LayoutAnimationController layoutAnimation =
                    AnimationUtils.loadLayoutAnimation(this,
                            R.anim.layout_animation_slide_bottom);
            recyclerView.setLayoutAnimation(layoutAnimation);
            serviceRecyclerAdapter =
                    new ServiceInfoRecyclerAdapter(services, this, this);

            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(serviceRecyclerAdapter);

            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            serviceRecyclerAdapter.notifyDataSetChanged();

        }
        else{

            recyclerView.setVisibility(View.GONE);
            linear_empty_service.setVisibility(View.VISIBLE);
            linear_progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (servicesQuery != null && servicesListener != null) {
            servicesQuery.removeEventListener(servicesListener);
        }
        if (villeRef != null && villeListener != null) {
            villeRef.removeEventListener(villeListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    // Avec la classe TelephonyManager
    private String getCountryCodeByTelephonyManager(){
        // Returns the SIM country ISO in lower case, for example "CI" becomes "ci";
        // getServicesByLocation uses it as the suffix of the sous-catégorie key.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = manager.getSimCountryIso().toLowerCase();

        return countryCodeValue;
    }

    /**
     * Reads the services under the city code node whose sousCategorieService equals the composite
     * key, then keeps those of the city and the intent's category; serviceCategorie must be
     * non-null when a matching child arrives.
     */
    private void getServiceInfosByGeoloAndSousCategorieName(String soucategorieName, final Ville ville) {
        linear_progress.setVisibility(View.VISIBLE);

        DatabaseReference servicesRef = FirebaseDatabase.getInstance()
                .getReference("serviceKoBoToolbox/" + ville.getCode());
        servicesRef.keepSynced(true);
        // The query matches sousCategorieService exactly against the composite key, so the key
        // format must match what is stored. City and category are then filtered on the device. The
        // listener stays attached until another city is chosen or the screen ends, so onDataChange
        // runs again on every later change under this node.
        if (servicesQuery != null && servicesListener != null) {
            servicesQuery.removeEventListener(servicesListener);
        }
        servicesQuery = servicesRef.orderByChild("sousCategorieService").equalTo(soucategorieName);
        servicesListener = servicesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A new list for each delivery, so a change does not add the services again.
                listServices = new ArrayList<>();
                if (dataSnapshot.exists()) {
                    // Matching ignores case, so a service with ville "Abidjan" and
                    // categorieService "SANTE" passes for city nom "abidjan" and category "Sante".
                    for (DataSnapshot item : dataSnapshot.getChildren()) {

                        ServiceInfos service = item.getValue(ServiceInfos.class);
                        // filtrer par ville, apres filtrer par categorie de service
                        if (service != null && service.getVille().equalsIgnoreCase(ville.getNom())
                                && serviceCategorie.getNom()
                                .equalsIgnoreCase(service.getCategorieService()))
                            listServices.add(service);
                    }
                }

                // Called even when nothing matched, so an empty result switches to the empty-state
                // view instead of leaving the progress indicator.
                updateListServices(listServices);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation only the progress view is hidden; whatever list was shown before
                // stays.
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lists every service of a city whatever its category, by matching the ville child exactly
     * against the city's nom; unlike the category query, no case-insensitive filtering is done on
     * the device.
     */
    private void getAllServiceInfosByVilleNameAndCountryCode(final Ville ville) {
        linear_progress.setVisibility(View.VISIBLE);

        DatabaseReference servicesRef = FirebaseDatabase.getInstance()
                .getReference("serviceKoBoToolbox/" + ville.getCode());
        servicesRef.keepSynced(true);
        if (servicesQuery != null && servicesListener != null) {
            servicesQuery.removeEventListener(servicesListener);
        }
        servicesQuery = servicesRef.orderByChild("ville").equalTo(ville.getNom());
        servicesListener = servicesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A new list for each delivery, so a change does not add the services again.
                listServices = new ArrayList<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot item : dataSnapshot.getChildren()) {

                        ServiceInfos service = item.getValue(ServiceInfos.class);
                        listServices.add(service);
                    }
                }

                updateListServices(listServices);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                linear_progress.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Non-empty data gets a fresh adapter and animation; null or empty data returns the screen to
     * its city-choosing state with the empty message.
     */
    private void updateListServices(final ArrayList<ServiceInfos> listServices) {
        if (listServices != null && listServices.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            linear_empty_service.setVisibility(View.GONE);
            linear_progress.setVisibility(View.GONE);

            LayoutAnimationController layoutAnimation =
                    AnimationUtils.loadLayoutAnimation(this,
                            R.anim.layout_animation_slide_bottom);
            recyclerView.setLayoutAnimation(layoutAnimation);
            serviceRecyclerAdapter =
                    new ServiceInfoRecyclerAdapter(listServices, this, this);

            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(serviceRecyclerAdapter);

            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            serviceRecyclerAdapter.notifyDataSetChanged();
        }
        else {

            // With a sous-catégorie the services area stays visible so its title remains; when
            // browsing a whole city, the area is hidden.
            if( serviceSousCategorie == null)
                linearServices.setVisibility(View.GONE);

            linear_empty_service.setVisibility(View.VISIBLE);
            linearVille.setVisibility(View.GONE);
            linear_empty_service.setVisibility(View.VISIBLE);
            linear_progress.setVisibility(View.GONE);
            edtSearch.setVisibility(View.GONE);
            choiceCommune.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }
    }


    @Override
    public void onServiceInfoItemClick(int position, ServiceInfos service) {
        // Opens the detail screen for the tapped service, tagging the origin with the "from"
        // extra.
        Intent intent = new Intent(this, DetailServiceInfosActivity.class);
        intent.putExtra("service", service);
        intent.putExtra("from", "ServiceInfoActivity");
        startActivity(intent);
    }


    /**
     * Listens on the whole city node, so every change there delivers the full list again; a
     * previous listener is removed first so only one stays attached.
     */
    private void getListVille() {
        linear_progress_ville.setVisibility(View.VISIBLE);
        if (villeRef != null && villeListener != null) {
            villeRef.removeEventListener(villeListener);
        }
        villeRef = FirebaseDatabase.getInstance().getReference("villeKoBoToolbox");
        villeRef.keepSynced(true);
        villeListener = villeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    // A new list is made only when the node exists; otherwise listVilles keeps its
                    // earlier value, null at first, and updateListVille ignores a null or empty
                    // list.
                    listVilles = new ArrayList<>();
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        Ville ville = item.getValue(Ville.class);
                        listVilles.add(ville);
                    }
                }

                updateListVille(listVilles);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                linear_progress_ville.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shared by the online listener and the offline SQLite path; it first calls searchVille to
     * switch to picker mode, and a null or empty list leaves the screen unchanged.
     */
    private void updateListVille(final ArrayList<Ville> listVilles) {
        if (listVilles != null && listVilles.size() > 0) {

            searchVille();
            linear_progress_ville.setVisibility(View.GONE);
            recyclerViewVille.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.item_animation_slide_bottom);
            linearVille.setAnimation(animation);
            villeRecyclerAdapter = new EnregistreVilleRecyclerAdapter(listVilles, this, this, true);
            recyclerViewVille.setNestedScrollingEnabled(false);
            recyclerViewVille.setAdapter(villeRecyclerAdapter);

            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerViewVille.setLayoutManager(manager);
            villeRecyclerAdapter.notifyDataSetChanged();
        }
    }

    // masquer le clavier une fois l'utilsateur a terminé
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Also called from onCreate for the "villeActivity" start with position 0; the position is not
     * read. The key joins the sous-catégorie name and the clicked city's code, for example
     * "Santé_ci", and is null when no sous-catégorie was passed.
     */
    @Override
    public void onEngistreVilleItemClick(int position, Ville ville) {
        String soucategorieName = null;
        if(serviceSousCategorie != null) {
            soucategorieName = serviceSousCategorie.getNom() + "_" + ville.getCode();
        }
        hideSoftKeyboard(this);

        linearVille.setVisibility(View.GONE);
        linearServices.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        edtSearch.setVisibility(View.GONE);

        choiceCommune.setVisibility(View.VISIBLE);
        choiceCommune.setText(ville.getNom());


        // Online uses the live remote query, category-based when a key exists; offline uses
        // SQLite, where a null key means all services of the city.
        if (networkListener.checkNetworkConnectionStatusOk()) {
            if (soucategorieName != null) {
                getServiceInfosByGeoloAndSousCategorieName(soucategorieName, ville);
            } else {
                getAllServiceInfosByVilleNameAndCountryCode(ville);
            }
        } else {
            getServiceFromLocalStorageBySousCategoryNameAndCityName(soucategorieName, ville);
        }
    }

    /**
     * Passed with the permission request; onRequestPermissionsResult handles every request code
     * the same way.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 124;

    //***********   partie pour la gestion de la geolocalisation ********************************

    private void askPermissions(){
        ActivityCompat.requestPermissions(this, Constants.PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Both fine and coarse location are required; either one missing gives false.
     */
    public boolean isPermissionsGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides; a denial or an empty result opens the city picker and
        // loads the remote city list instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        } else {
            searchVille();
            getListVille();
        }
    }

    /**
     * Created again on each getLastLocation and requestNewLocationData call.
     */
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Holds the most recent geocoding request.
     */
    private Call<Geodecode> call;

    /**
     * The lint check is suppressed because every caller first checks isPermissionsGranted or
     * receives a granted result.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Progress and the services area are shown before the asynchronous fix, so the user sees
        // loading while the position and geocoding are pending.
        linear_progress.setVisibility(View.VISIBLE);
        linearServices.setVisibility(View.VISIBLE);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (isLocationEnabled()) {
            mFusedLocationClient.getLastLocation().addOnCompleteListener(
                    new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            Location location = task.isSuccessful() ? task.getResult() : null;
                            // The fused client may have no cached fix, or fail where Play
                            // services are missing. Then a one-shot high-accuracy request is made.
                            if (location == null) {
                                requestNewLocationData();
                            } else {
                                getServicesByLocation(location);
                            }
                        }
                    }
            );
        } else {
            // With both providers off the location settings screen opens; this method is not rerun
            // on return, so the user taps the locate button again.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }


    /**
     * Geocodes a fix, then lists the services of the city found there.
     */
    void getServicesByLocation(Location location) {
        // Retrofit delivers enqueue callbacks on the Android main thread, so the callbacks below
        // can update views directly.
        GeodecodingDataService service = RetrofitInstance
                .getRetrofitInstance().create(GeodecodingDataService.class);

        // Latitude and longitude joined by a plus sign, for example 5.35 and -4.01 give
        // "5.35+-4.01".
        String latLng = location.getLatitude() + "+" + location.getLongitude();
        call = service.getComponent(latLng, API_KEY);
        call.enqueue(new Callback<Geodecode>() {
            @Override
            public void onResponse( Call<Geodecode> call, Response<Geodecode> response) {
                // A body with a first result uses its components; no body falls back to the
                // component cached by an earlier success; a network failure only shows a toast. A
                // body with no results or null components changes nothing.
                if (response.body() != null ) {
                    Geodecode data = response.body();
                    if(data.getResults() != null && data.getResults().size() > 0
                            && data.getResults().get(0) != null){
                        component = response.body().getResults().get(0).getComponents();

                        if(component != null) {
                            // Saved so that a later response without a body can still locate the
                            // user's city.
                            sessionManager.saveCurrentLocation(component);
                            String cityName = component.getCity();
                            String countryCode = component.getCountryCode();

                            // The uid is random, so this Ville exists only for the lookup; both
                            // remote queries read its code and nom and never its uid.
                            Ville villeSearch =
                                    new Ville(UUID.randomUUID().toString(), cityName, countryCode);
                            choiceCommune.setText(cityName);

                            linearVille.setVisibility(View.GONE);
                            edtSearch.setVisibility(View.GONE);
                            choiceCommune.setVisibility(View.VISIBLE);
                            linearServices.setVisibility(View.VISIBLE);

                            // Here the key suffix comes from the SIM country through
                            // getCountryCodeByTelephonyManager, not from the geocoded country code
                            // used to build villeSearch.
                            if (serviceSousCategorie != null){
                                getServiceInfosByGeoloAndSousCategorieName(serviceSousCategorie.getNom() + "_"
                                        + getCountryCodeByTelephonyManager(), villeSearch);
                            }
                            else{
                                getAllServiceInfosByVilleNameAndCountryCode(villeSearch);
                            }
                        }
                    }
                }
                else {
                    //récuperer sa position sauvegardé en cache
                    component = sessionManager.getSavedCurrentLocation();
                    // The cached position is used only when it carries a city name; choiceCommune
                    // keeps its previous text on this path.
                    if( component != null && component.getCity() != null){
                        if (serviceSousCategorie != null){
                            String cityName = component.getCity();
                            String countryCode = component.getCountryCode();
                            Ville villeSearch =
                                    new Ville(UUID.randomUUID().toString(), cityName, countryCode);
                            getServiceInfosByGeoloAndSousCategorieName(serviceSousCategorie.getNom() + "_"
                                    + getCountryCodeByTelephonyManager(), villeSearch);
                        }
                        else{
                            String cityName = component.getCity();
                            String countryCode = component.getCountryCode();
                            Ville villeSearch =
                                    new Ville(UUID.randomUUID().toString(), cityName, countryCode);
                            getAllServiceInfosByVilleNameAndCountryCode( villeSearch);
                        }
                    }
                }
            }

            @Override
            public void onFailure( Call<Geodecode> call,  Throwable t) {
                // Unlike the no-body case, no cached position is used here; only the toast is
                // shown.
                Toast.makeText(ServiceInfoActivity.this, "Veuillez vérifier votre connexion internet." ,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * True when either the GPS or the network provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // High priority, zero intervals and a single update ask for one fresh fix as soon as
        // possible, after which updates stop.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY
        );
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The callback runs on the current looper, which is the main one when this is reached from
        // the getLastLocation completion listener.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
    }


    /**
     * A single instance created with the activity; it sends the delivered fix to
     * getServicesByLocation, the same path a cached fix takes.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            getServicesByLocation(locationResult.getLastLocation());
        }
    };

}
