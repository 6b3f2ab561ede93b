/*
 * Shows the details of one service received through the launching Intent: name, city, category,
 * phone numbers, opening days, time slots, a map marker and existing ratings, split across an "A
 * propos" tab and an "Avis" tab. onCreate binds the views, reads the extras, builds the tabs and
 * picks the starting one. It then fills the rating criteria, the text fields and the slot list,
 * and finally asks the map fragment for its map, which arrives later in onMapReady. The views and
 * the service are kept in fields that all these steps share. The call button leads to the phone
 * dialer, and the rating button opens RatingActivity with the same service and choix extras.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.CreneauxRecyclerAdapter;
import app.brinobex.contenu.Adapter.CriteriaAdapter;
import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.RatingServiceCriteria;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Utils.Constants;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.hedgehog.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that the map fragment can hand its loaded map back to
 * onMapReady.
 */
public class DetailServiceInfosActivity extends AppCompatActivity implements OnMapReadyCallback {


    private SupportMapFragment mapFragment;
    /**
     * Assigned only in onMapReady, so it stays null until the map has loaded.
     */
    private GoogleMap mMap;


    //views
    private TextView txtNumeroCentre;
    private TextView txt_numero_centre_alpha;
    private TextView txtNomCentre;
    private TextView txtAdresse;
    private ImageView btnRetour;
    private TextView txtCategorie;
    private TextView txtService;
    private TextView txt_nom_focal_jeune;
    private Button btnCall;
    private TextView txtHoraire;
    /**
     * Read from the "service" extra in onCreate and used by every filling step and click handler.
     */
    private ServiceInfos serviceInfos = null;
    private RecyclerView recyclerView;
    private RecyclerView recyclerview_rate_criteria;
    /**
     * True while the slot arrow points up. It flips on each tap of txtHoraire, which is only
     * listened to when there is more than one slot.
     */
    private boolean state_selected = false;
    private View linear_focal_jeune;
    private View linear_numero_alpha;
    /**
     * Panel holding the slot list, shown and hidden by taps on txtHoraire.
     */
    private View linear_creneaux;
    private View linear_criteria;
    /**
     * Shown in place of linear_criteria when the service has no ratings.
     */
    private View linear_empty_rate;
    private View btnRating;
    private TabLayout tablayout;
    private View linear_a_propos;
    private View linear_avis;
    private RatingBar mRatingBar;
    private TextView nbre_avis;
    private TextView average_rate;

    private SessionManager sessionManager;
    /**
     * Read from the "choix" extra and forwarded unchanged to RatingActivity.
     */
    private Choix choix;
    /**
     * Name of the screen that opened this one, from the "from" extra. The value "RatingActivity"
     * makes the page open on the reviews tab.
     */
    private String from;
    private UserJourney userJourney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_service_infos);

        // Must run right after setContentView: every later step reads the view fields it fills,
        // and findViewById only finds views once the layout is inflated.
        binViews();
        userJourney = new UserJourney(this);
//        recup service passé dans intent
        Intent intent = getIntent();
        // The service may be null. setData, getCriteriaByService, getListCreneaux, onMapReady, the
        // rating-button check and the call button check for that.
        serviceInfos = (ServiceInfos) intent.getSerializableExtra("service");
        choix = new Choix();
        choix  = (Choix) intent.getSerializableExtra("choix");
        from = intent.getStringExtra("from");

        sessionManager = new SessionManager(this);
        // The tabs must exist before selectPage runs, because it selects the tab at position 1.
        initTablayout();
        //selection de l'onglet selon la provenance
        selectPage();
        //init les criteres de notation
        getCriteriaByService() ;
        //init les données
        setData();

        // Runs after setData on purpose. When there is more than one slot, the arrow and click
        // listener it puts on txtHoraire replace whatever setData left there, including a removed
        // arrow or setClickable(false), because setting a click listener makes the view clickable
        // again.
        updateSetCreneaux(getListCreneaux(serviceInfos));

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null) {
            // The map arrives asynchronously through onMapReady, which places the marker.
            mapFragment.getMapAsync(this);
        }
        //actions

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail service","Click sur le bouton retour");
                //retour sur la vue précedente
                finish();

            }
        });

        // Hides the rating button when the signed-in user's key, built by Constants.getUniqueUid
        // from their uid, is already present in usersRatings. A user who has rated the service no
        // longer sees the button.
        if(sessionManager.getSavedUser() != null  && serviceInfos != null && serviceInfos.usersRatings.containsKey(Constants.getUniqueUid(sessionManager.getSavedUser().getUid(),this)) )
               btnRating.setVisibility(View.GONE);

        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //handle rating
                handleRatingService();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProccessDialogCallService();
            }
        });


    }

    /**
     * Logs the tap, then opens RatingActivity with the same service and choix.
     * overridePendingTransition must follow startActivity to animate that transition.
     */
    private void handleRatingService() {
        userJourney.handleParcoursUser("Detail service","Click sur le bouton laisser un avis");
        Intent intent = new Intent(this, RatingActivity.class);
        intent.putExtra("service", serviceInfos);
        intent.putExtra("choix", choix);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
    }

    /**
     * Example: numero "0612345678" with the alpha number missing dials "0612345678" directly. With
     * two real numbers, a dialog lets the user pick one.
     */
    private void showProccessDialogCallService() {
        userJourney.handleParcoursUser("Detail service","Click sur le bouton appeler");
        String numero = serviceInfos != null ? serviceInfos.getNumero() : "00000000";
        String numero_alpha = serviceInfos != null && serviceInfos.getNumeroAlpha() != null ? serviceInfos.getNumeroAlpha() : "00000000";
        // A number that trims to "00000000" counts as absent, and so does a missing service or
        // alpha number. If one number is absent, the other is dialled directly. If both are
        // absent, nothing happens. The choice dialog appears only when both are real.
        if (numero.trim().equals("00000000") || numero_alpha.trim().equals("00000000")) {
            if (!numero.trim().equals("00000000")) {
                   handleCall(numero);
            } else {
                   if (!numero_alpha.trim().equals("00000000")) {
                         handleCall(numero_alpha);
                } 
            }
        } else {
                // A new dialog is built on each tap, with its two buttons labelled with the two
                // numbers.
                Dialog mDialog = new Dialog(this);
                mDialog.setContentView(R.layout.custom_popup_choice_phone_number);
                Button btnCall1 = (Button) mDialog.findViewById(R.id.btn_call_phone_1);
                Button btnCall2 = (Button) mDialog.findViewById(R.id.btn_call_phone_2);
                btnCall1.setText(numero);
                btnCall2.setText(numero_alpha);
                btnCall1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissing before dialling keeps the dialog from staying on screen when
                        // the user returns from the dialer.
                        mDialog.dismiss();
                        handleCall(numero);

                    }
                });

                btnCall2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        handleCall(numero_alpha);
                    }
                });
                // Skips showing the dialog while the activity is closing, since a dialog cannot
                // attach to a finishing window.
                if (!isFinishing()) {
                    mDialog.show();
                }
        }
    }

    /**
     * Any other value, including null, leaves the tab and panel visibility as the layout and
     * initTablayout set them.
     */
    void selectPage()
    {
        //selected page
        if(from != null && from.equals("RatingActivity"))
       {
           // When coming back from RatingActivity, the screen opens on the "Avis" tab, selected
           // so that "A propos" can be chosen again.
           tablayout.getTabAt(1).select();
           linear_a_propos.setVisibility(View.GONE);
           linear_avis.setVisibility(View.VISIBLE);
       }

    }

    /**
     * Fills the criteria list from the values of the service's ratings map, so the rows follow
     * that map's iteration order. With no service, or with a null or empty map, only the
     * empty-rating panel is shown.
     */
    private void getCriteriaByService() {

        if (serviceInfos != null && serviceInfos.getRatings() != null&& serviceInfos.getRatings().size() > 0) {
            //get criteria with existing value
            ArrayList<RatingServiceCriteria> listCriteriaExist = new ArrayList<>(serviceInfos.getRatings().values());

              CriteriaAdapter criteriaAdapter = new CriteriaAdapter(listCriteriaExist,this);
              recyclerview_rate_criteria.setAdapter(criteriaAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerview_rate_criteria.setLayoutManager(linearLayoutManager);

                criteriaAdapter.notifyDataSetChanged();
            } else {
                linear_empty_rate.setVisibility(View.VISIBLE);
                linear_criteria.setVisibility(View.GONE);
            }

    }

    private ArrayList<RatingServiceCriteria> getListCriteria(ArrayList<RatingServiceCriteria> listCriteriaExit) {
        ArrayList<RatingServiceCriteria> listCriteria1 = Constants.MLISTCRITERIA_SECTION_1;
        ArrayList<RatingServiceCriteria> listCriteriaToRemove = new ArrayList<>();
        listCriteria1.addAll(Constants.MLISTCRITERIA_SECTION_2);
        for(RatingServiceCriteria ratingServiceCriteria:listCriteriaExit)
        {
            for(RatingServiceCriteria criteria1:listCriteria1)
            {
                if(!ratingServiceCriteria.getUid().equalsIgnoreCase(criteria1.getUid()))
                {
                    listCriteriaToRemove.add(criteria1);
                }
            }
        }
        listCriteriaExit.addAll(listCriteriaToRemove);
        return listCriteriaExit;
    }


    private void binViews() {
        txtNomCentre = (TextView) findViewById(R.id.txt_nom_centre);
        txtAdresse = (TextView) findViewById(R.id.txt_adresse);
        txtNumeroCentre = (TextView) findViewById(R.id.txt_numero_centre);
        btnCall = (Button) findViewById(R.id.btn_call);
        txtHoraire = (TextView) findViewById(R.id.txt_horaire);
        txtCategorie = (TextView) findViewById(R.id.txt_categorie_name);
        txtService = (TextView) findViewById(R.id.txt_service_name);
        btnRetour = (ImageView) findViewById(R.id.btn_retour);
        btnRating = (View) findViewById(R.id.btn_rating);
        txt_nom_focal_jeune = (TextView) findViewById(R.id.txt_nom_focal_jeune);
        linear_focal_jeune = (View) findViewById(R.id.linear_focal_jeune);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        linear_creneaux = (View) findViewById(R.id.linear_creneaux);
        linear_numero_alpha = (View) findViewById(R.id.linear_numero_alpha);
        txt_numero_centre_alpha = (TextView) findViewById(R.id.txt_numero_centre_alpha);
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        linear_a_propos = (View) findViewById(R.id.linear_a_propos);
        linear_avis = (View) findViewById(R.id.linear_avis);
        mRatingBar=(RatingBar) findViewById(R.id.ratingbar);
        recyclerview_rate_criteria=(RecyclerView) findViewById(R.id.recyclerview_rate_criteria);
        linear_empty_rate=(View) findViewById(R.id.linear_empty_rate);
        linear_criteria= (View) findViewById(R.id.linear_criteria);
        nbre_avis=(TextView) findViewById(R.id.nbre_avis);
        average_rate=(TextView) findViewById(R.id.average_rate);
    }

    /**
     * The order of the two addTab calls defines the positions 0 ("A propos") and 1 ("Avis") that
     * the listener and selectPage rely on.
     */
    private void initTablayout()
    {
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        tablayout.addTab(tablayout.newTab().setText("A propos"));
        tablayout.addTab(tablayout.newTab().setText("Avis"));
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selection matters: each selected tab shows its own panel and hides the
                // other. Unselect and reselect do nothing.
                if(tab.getPosition() == 0)
                {
                    linear_a_propos.setVisibility(View.VISIBLE);
                    linear_avis.setVisibility(View.GONE);
                }
                else if (tab.getPosition()==1)
                {
                    linear_a_propos.setVisibility(View.GONE);
                    linear_avis.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in and lets the user press call, so no
     * calling permission is involved. Uri.fromParts places the number in the "tel" URI as its
     * scheme-specific part. A null number shows the custom toast layout instead.
     */
    private void handleCall(String numerophone) {
        if (numerophone != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", numerophone, null));
            startActivity(callIntent);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.custom_toast_container));
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }

    }

    /**
     * Clearing first removes any marker left from an earlier callback. The camera then centres on
     * the service's coordinates at zoom level 15, with a marker titled with the centre's name.
     * With no service, the map keeps its default camera and shows no marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.clear();
//        Utiliser les données du service pour set marker
        if (serviceInfos != null) {
            LatLng loca = new LatLng(serviceInfos.getLatittude(), serviceInfos.getLongitude());
            mMap.addMarker(new MarkerOptions()
                    .position(loca)
                    .title(serviceInfos.getCentre()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loca, 15));
        }

    }


    /**
     * Logs the value of from, then every branch of the nested ifs ends by calling finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("FROM","from: "+from);

        if(choix == null)
            if (from!=null && from.equalsIgnoreCase("ServiceInfoActivity"))
                finish();
            else
        finish();

        else
        finish();
    }

    /**
     * Prefers the non-empty CreneauxFR list. Otherwise it splits CreneauxFRString on commas
     * without trimming, so "8h-12h, 14h-18h" gives "8h-12h" and " 14h-18h". It returns null when
     * there is no service, or when the list is empty or null and the string is null.
     */
    private List<String> getListCreneaux(ServiceInfos serviceInfos) {
        if (serviceInfos != null )
          if (serviceInfos.getCreneauxFR() != null && serviceInfos.getCreneauxFR().size() > 0)
            return serviceInfos.getCreneauxFR();
              else
                  if (serviceInfos.getCreneauxFRString() != null)
                      return new ArrayList<>(Arrays.asList(serviceInfos.getCreneauxFRString().split(",")));

        return null;
    }

    /**
     * A null or empty list leaves the slot recycler without an adapter. A single slot is listed
     * but gets no arrow and no tap toggle. Two or more slots add the down arrow and the
     * expand/collapse listener.
     */
    private void updateSetCreneaux(List<String> creneaux) {
        if (creneaux != null && creneaux.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            CreneauxRecyclerAdapter adapter = new CreneauxRecyclerAdapter(this, creneaux);
            recyclerView.setAdapter(adapter);
            recyclerView.setAdapter(adapter);
           if (creneaux.size() > 1) {
               txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
               txtHoraire.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (!state_selected) {
                           txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                       } else {
                           txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);

                       }
                       state_selected = !state_selected;

                       // The panel's visibility is flipped from its current state, separately from
                       // the arrow flag above.
                       if (linear_creneaux.getVisibility() == View.VISIBLE) {
                           linear_creneaux.setVisibility(View.GONE);

                       } else {
                           linear_creneaux.setVisibility(View.VISIBLE);

                       }

                   }
               });

           }
            }
        }






    /**
     * With no service, every view keeps the text and visibility from the layout.
     */
    private void setData() {
        String numero="";
        if (serviceInfos != null) {
            // Display order is the main number, then the alpha number, then the "numero_manquant"
            // text. getNumero must not be null here; a null alpha number counts as absent.
            if (!serviceInfos.getNumero().trim().equals("00000000"))
                numero = serviceInfos.getNumero();
            else if (serviceInfos.getNumeroAlpha() != null && !serviceInfos.getNumeroAlpha().trim().equals("00000000"))
                    numero = serviceInfos.getNumeroAlpha();
                 else
                     numero = getString(R.string.numero_manquant);

            // The bar is made non-clickable, so it only displays the average and cannot take input
            // here.
            mRatingBar.setmClickable(false);
            mRatingBar.setStar((float) serviceInfos.getGradeAverage());
            txtNumeroCentre.setText(numero);
            txtNomCentre.setText(serviceInfos.getCentre());
            txtAdresse.setText(serviceInfos.getVille());
            txtCategorie.setText(serviceInfos.getCategorieService());
            txtService.setText(serviceInfos.getNom());
            // The sum is cast to int before display, so 12.0 becomes "12 avis". average_rate shows
            // the raw double, for example "4.5".
            nbre_avis.setText(new StringBuilder().append((int)serviceInfos.getSumOfAllNotes()).append(" avis").toString());
            average_rate.setText(String.valueOf(serviceInfos.getGradeAverage()));

            // && binds tighter than ||, so the arrow is removed either when JourOuvertureFR holds
            // exactly one day or whenever CreneauxFRString is non-null.
            if (serviceInfos.getJourOuvertureFR() != null && serviceInfos.getJourOuvertureFR().size() == 1 || serviceInfos.getCreneauxFRString() != null)
            {
              txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The contact row stays hidden unless a non-empty contact name exists.
            if (serviceInfos.getContactName() != null && !serviceInfos.getContactName().equals("")) {
                linear_focal_jeune.setVisibility(View.VISIBLE);
                txt_nom_focal_jeune.setText(serviceInfos.getContactName());
            }
            // Uses the same alpha test as the choice of numero above. When the main number is
            // absent and the alpha number is real, the alpha number therefore appears both in
            // txtNumeroCentre and in this row.
            if (!numero.equals("Numéro manquant"))
                if (serviceInfos.getNumeroAlpha() != null && !serviceInfos.getNumeroAlpha().trim().equals("00000000")) {
                linear_numero_alpha.setVisibility(View.VISIBLE);
                txt_numero_centre_alpha.setText(serviceInfos.getNumeroAlpha());
            }

            // Opening days come from the list joined by convertListToString, then from the
            // non-empty plain string. Failing both, a placeholder text is shown on a non-clickable
            // field with no arrow.
            if (serviceInfos.getJourOuvertureFR() != null && serviceInfos.getJourOuvertureFR().size() > 0) {

                 String jours = convertListToString(serviceInfos.getJourOuvertureFR());
                if (jours!=null)
                    txtHoraire.setText(jours);

            } else if  (serviceInfos.getJourOuvertureFRString() != null && !serviceInfos.getJourOuvertureFRString().equals(""))
                txtHoraire.setText(serviceInfos.getJourOuvertureFRString());
            else {
                txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtHoraire.setClickable(false);
                txtHoraire.setText(R.string.horaire_non_renseignes);
            }
        }
    }

    /**
     * Joins the days with ", " and no trailing separator. cpt_list counts the days still to come,
     * so ["Lundi", "Mardi", "Mercredi"] gives "Lundi, Mardi, Mercredi". It returns null for a null
     * or empty list, which the caller checks before setting text.
     */
    private String convertListToString(List<String> list_jour) {
        List<String> listConvert = list_jour;
        StringBuilder jour = new StringBuilder();
        if (listConvert!=null&& listConvert.size()>0){
            int cpt_list= listConvert.size();
            for (String day:listConvert) {
                cpt_list--;
                jour.append(day);
                if (cpt_list > 0)
                    jour.append(", ");
            }
            return jour.toString();
        }
        return null;
    }


}
