/*
 * Shows one service passed in as a serialized ServiceInfos extra. onCreate binds the views, builds
 * the tabs, fills the text fields, builds the time-slot list, then asks the map fragment for its
 * map, and the map callback places the marker. The views must be bound first because every later
 * step writes into them. The call button picks between the main and alpha numbers and opens the
 * dialer with the chosen one. Each button tap is logged through UserJourney before it acts.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import app.brinobex.contenu.Entity.ServiceInfos;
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
 * Detail screen for one service received through the "service" extra: contact numbers, hours, time
 * slots, a map marker and "A propos"/"Avis" tabs. It implements OnMapReadyCallback so the
 * map fills in once it loads.
 */
public class DetailServiceInfosActivity_old extends AppCompatActivity implements OnMapReadyCallback {

    private TextView txtNomCentre, txtAdresse, txtNumeroCentre, txtHoraire, txtCategorie, txtService,
            txt_nom_focal_jeune, txt_numero_centre_alpha;
    private View linear_creneaux, linear_numero_alpha, linear_focal_jeune, btnRating, linear_a_propos;

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;

    private ServiceInfos serviceInfos = null;
    private Button btnCall;
    private ImageView btnRetour;
    private RecyclerView recyclerView;
    /**
     * Tracks which arrow the hours row shows: false for the down arrow, true for the up arrow. It
     * is flipped on each tap of the hours row.
     */
    private boolean state_selected = false;
    private UserJourney userJourney;
    private View linear_avis;
    private TabLayout tablayout;
    RatingBar mRatingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_service_infos);

        binViews();
        // The rating bar is set to four stars whatever the service holds.
        mRatingBar.setStar(4);

        initTablayout();

        userJourney = new UserJourney(this);

        Intent intent = getIntent();
        // If the extra is missing this is null, and the later steps check for null before reading
        // the service.
        serviceInfos = (ServiceInfos) intent.getSerializableExtra("service");// on recupere les informations du service

        // setData runs before updateSetCreneaux, so the slot step can put back the arrow that
        // setData removed. For example, with creneauxFRString "a,b", setData clears the arrow,
        // then the split gives two slots and the down arrow returns.
        setData();//affectation des valeurs aux textView
        updateSetCreneaux(getListCreneaux(serviceInfos));//MAJ des creneaux

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map loads asynchronously; onMapReady is called later with the map, and
            // serviceInfos is already set by then.
            mapFragment.getMapAsync(this);
        }

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail service", "Click sur le bouton retour");
                finish();
            }
        });

        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail service", "Click sur le bouton laisser un avis");
                // The same service object goes to the rating screen under the same "service" key
                // that this screen reads.
                Intent intent = new Intent(DetailServiceInfosActivity_old.this, RatingActivity.class);
                intent.putExtra("service", serviceInfos);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);

            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail service", "Click sur le bouton appeler");
                // The code treats "00000000" as "no number", after trimming spaces. A missing
                // service or alpha number is read as that placeholder.
                String numero = serviceInfos != null ? serviceInfos.getNumero() : "00000000";
                String numeroAlpha = serviceInfos != null && serviceInfos.getNumeroAlpha() != null ? serviceInfos.getNumeroAlpha() : "00000000";

                // With both numbers present, the user picks one from a dialog. With only one
                // present, it is dialled directly. With neither, the tap does nothing.
                if (!numero.trim().equals("00000000") && !numeroAlpha.trim().equals("00000000")) {
                    final Dialog mDialog = new Dialog(DetailServiceInfosActivity_old.this);

                    mDialog.setContentView(R.layout.custom_popup_choice_phone_number);
                    Button btnCallPhone1 = mDialog.findViewById(R.id.btn_call_phone_1);
                    Button btnCallPhone2 = mDialog.findViewById(R.id.btn_call_phone_2);

                    btnCallPhone1.setText(numero);
                    btnCallPhone2.setText(numeroAlpha);

                    btnCallPhone1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            handleCall(numero);
                        }
                    });

                    btnCallPhone2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            handleCall(numeroAlpha);
                        }
                    });

                    // Showing a dialog from an activity that is finishing can fail, so the dialog
                    // is shown only while the activity is still active.
                    if (!isFinishing()) {
                        mDialog.show();
                    }
                } else {
                    if (!numero.trim().equals("00000000")) {
                        handleCall(numero);
                    } else if (!numeroAlpha.trim().equals("00000000")) {
                        handleCall(numeroAlpha);
                    }
                }
            }
        });
    }

    private void binViews() {
        txtNomCentre = findViewById(R.id.txt_nom_centre);
        txtAdresse = findViewById(R.id.txt_adresse);
        txtNumeroCentre = findViewById(R.id.txt_numero_centre);
        btnCall = findViewById(R.id.btn_call);
        txtHoraire = findViewById(R.id.txt_horaire);
        txtCategorie = findViewById(R.id.txt_categorie_name);
        txtService = findViewById(R.id.txt_service_name);
        btnRetour = findViewById(R.id.btn_retour);
        btnRating = findViewById(R.id.btn_rating);
        txt_nom_focal_jeune = findViewById(R.id.txt_nom_focal_jeune);
        linear_focal_jeune = findViewById(R.id.linear_focal_jeune);
        recyclerView = findViewById(R.id.recycler_view);
        linear_creneaux = findViewById(R.id.linear_creneaux);
        linear_numero_alpha = findViewById(R.id.linear_numero_alpha);
        txt_numero_centre_alpha = findViewById(R.id.txt_numero_centre_alpha);
        tablayout = findViewById(R.id.tablayout);
        linear_a_propos = findViewById(R.id.linear_a_propos);
        linear_avis = findViewById(R.id.linear_avis);
        mRatingBar = findViewById(R.id.ratingbar);
    }

    private void initTablayout() {
        // Fixed mode gives the two tabs equal width instead of making them scroll.
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        tablayout.addTab(tablayout.newTab().setText("A propos"));
        tablayout.addTab(tablayout.newTab().setText("Avis"));

        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the "A propos" section and tab 1 shows the "Avis" section. Nothing
                // here sets which one is visible at first, so the layout decides that.
                if (tab.getPosition() == 0) {
                    linear_a_propos.setVisibility(View.VISIBLE);
                    linear_avis.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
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
     * Cette methode est appelée pour passer un appel
     *
     * @param callNumber
     */
    private void handleCall(String callNumber) {
        if (callNumber != null) {
            // ACTION_DIAL opens the dialer with the number filled in and lets the user place the
            // call. It needs no call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", callNumber, null));
            startActivity(intent);
        } else {
            // For a null number, a custom long toast is inflated and shown instead of opening the
            // dialer.
            View toastLayout = getLayoutInflater().inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.custom_toast_container));

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is cleared before the marker is added, so only this service's marker appears.
        // With no service, the map is left empty.
        mMap = googleMap;
        mMap.clear();
        if (serviceInfos != null) {
            LatLng coordonne = new LatLng(serviceInfos.getLatittude(), serviceInfos.getLongitude());
            mMap.addMarker(new MarkerOptions()
                    .position(coordonne)
                    .title(serviceInfos.getCentre()));
            // The camera centres on the marker at zoom level 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordonne, 15));


        }
    }

    private List<String> getListCreneaux(ServiceInfos serviceInfos) {
        List<String> list_horaires = null;
        if (serviceInfos != null) {
            // A non-empty slot list wins over the comma-separated string. A null service, or an
            // empty list with a null string, gives null.
            if (serviceInfos.getCreneauxFR() != null && serviceInfos.getCreneauxFR().size() > 0) {
                list_horaires = serviceInfos.getCreneauxFR();
            } else if (serviceInfos.getCreneauxFRString() != null) {
                // The string is split on bare commas without trimming, so "8h-12h, 14h-18h"
                // becomes "8h-12h" and " 14h-18h". Wrapping the result in an ArrayList gives a
                // list that can be resized.
                list_horaires = new ArrayList<>(Arrays.asList(serviceInfos.getCreneauxFRString().split(",")));
            }else {
                return null;
            }
        }
        return list_horaires;
    }

    private void updateSetCreneaux(List<String> list_horaires) {
        // For a null or empty list, the recycler gets no adapter and the hours row gets no click
        // handler.
        if (list_horaires != null && list_horaires.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            CreneauxRecyclerAdapter creneauxRecyclerAdapter = new CreneauxRecyclerAdapter(this, list_horaires);
            recyclerView.setAdapter(creneauxRecyclerAdapter);
            recyclerView.setAdapter(creneauxRecyclerAdapter);

            // Only with two or more slots does the hours row get a down arrow and a tap that shows
            // or hides the slot section. A single slot shows neither.
            if (list_horaires.size() > 1) {
                //afficher la fleche du bas pour l'expansion
                txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);

                txtHoraire.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!state_selected) {
                            txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else {
                            txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }

                        // The arrow flag and the visibility of the slot section are switched
                        // separately on each tap. The arrow follows the flag, while the section
                        // follows its own current visibility.
                        state_selected = !state_selected;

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
     * Cette methode set les valeurs aux TextView
     */
    private void setData() {
        if (serviceInfos != null) {

            // Shows the main number, or else the alpha number, or else the missing-number text
            // when both hold the placeholder (or the alpha number is null).
            String numero = serviceInfos.getNumero().trim().equals("00000000") ? serviceInfos.getNumeroAlpha() == null || serviceInfos.getNumeroAlpha().trim().equals("00000000") ?
                    getString(R.string.numero_manquant) : serviceInfos.getNumeroAlpha()
                    :
                    serviceInfos.getNumero();

            txtNumeroCentre.setText(numero);
            txtNomCentre.setText(serviceInfos.getCentre());
            txtAdresse.setText(serviceInfos.getVille());
            txtCategorie.setText(serviceInfos.getCategorieService());
            txtService.setText(serviceInfos.getNom());

            // The arrow is removed when there is exactly one opening day or when the slots come as
            // a string.
            if ((serviceInfos.getJourOuvertureFR() != null && serviceInfos.getJourOuvertureFR().size() == 1) || serviceInfos.getCreneauxFRString() != null) {
                //enlever la fleche du bas
                txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The contact row appears only for a non-null, non-empty contact name. Otherwise it
            // keeps its layout visibility.
            if (serviceInfos.getContactName() != null && !serviceInfos.getContactName().equals("")) {
                linear_focal_jeune.setVisibility(View.VISIBLE);
                txt_nom_focal_jeune.setText(serviceInfos.getContactName());
            }

            // The alpha row is considered only when the displayed number differs from this literal
            // text. It is then shown only when the alpha number is non-null and is not the
            // placeholder.
            if (!numero.equals("Num\u00e9ro manquant")) {
                if (serviceInfos.getNumeroAlpha() != null && !serviceInfos.getNumeroAlpha().trim().equals("00000000")) {
                    linear_numero_alpha.setVisibility(View.VISIBLE);
                    txt_numero_centre_alpha.setText(serviceInfos.getNumeroAlpha());
                }
            }

            // The opening-days list takes priority, joined into one line. After it comes the
            // non-empty string form. With neither, the row shows the "not filled in" text with no
            // arrow and is made non-clickable.
            if (serviceInfos.getJourOuvertureFR() != null && serviceInfos.getJourOuvertureFR().size() > 0) {
                String horaires = convertListToString(serviceInfos.getJourOuvertureFR());
                // convertListToString returns null only for a null or empty list, which the size
                // check just above rules out here.
                if (horaires != null) {
                    txtHoraire.setText(horaires);
                }
            } else if (serviceInfos.getJourOuvertureFRString() != null && !serviceInfos.getJourOuvertureFRString().equals("")) {
                txtHoraire.setText(serviceInfos.getJourOuvertureFRString());
            } else {
                txtHoraire.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtHoraire.setClickable(false);
                txtHoraire.setText(R.string.horaire_non_renseignes);
            }
        }
    }


    /**
     * Cette methode prend les elements d'une liste et la converti en chaine de caractere
     *
     * @param list
     * @return
     */
    private String convertListToString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            // index counts the items still to append, and the separator is added only while some
            // remain. For example, ["Lun", "Mar", "Mer"] gives "Lun, Mar, Mer" with no trailing
            // comma.
            int index = list.size();
            for (String item :
                    list) {
                index--;
                builder.append(item);
                if (index > 0) {
                    builder.append(", ");
                }
            }
        } else {
            // A null or empty list gives null rather than an empty string, and callers check for
            // it.
            return null;
        }

        return builder.toString();
    }

}
