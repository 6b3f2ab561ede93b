/*
 * Lets the user pick a city from a remote Firebase list and store it, with its services, in the
 * local SQLite database, and lists, opens or deletes the cities already stored. onCreate creates
 * the helpers, binds the views, builds two tabs and starts a live read of the city list. Clicking
 * a city records it in villeChoiced, then either starts a download or shows an offline dialog; a
 * connectivity monitor resumes that download once the network returns. The download attaches a
 * services listener that stores each service and, on a non-empty result, saves and clears
 * villeChoiced. The Firebase listeners and their query or reference are kept in fields so later
 * reads and onDestroy can detach them.
 */
package app.brinobex.contenu;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.EnregistreVilleItemClickListener;
import app.brinobex.contenu.Adapter.EnregistreVilleRecyclerAdapter;
import app.brinobex.contenu.Adapter.VilleEnregistreItemClickListener;
import app.brinobex.contenu.Adapter.VilleEnregistreRecyclerAdapter;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.Utils.NetworkListener;
import app.brinobex.contenu.Utils.UserJourney;
import app.brinobex.contenu.database.SqliteDatabase;

import com.androidstudy.networkmanager.Monitor;
import com.androidstudy.networkmanager.Tovuti;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Serves as the click listener for both adapters. An item click in the remote list starts a
 * download, and an item click in the stored list opens that city's services. The delete callback
 * wires a confirmation dialog onto the view the adapter passes in.
 */
public class VilleActivity extends AppCompatActivity implements EnregistreVilleItemClickListener, VilleEnregistreItemClickListener {

    private TabLayout tablayout;
    /**
     * Stays null until a snapshot with data arrives; the first tab checks for null or empty to
     * decide whether to read the list again.
     */
    private ArrayList<Ville> listVilles = null;
    private ArrayList<Ville> listVillesEnregistres;
    private RecyclerView recyclerview_enregistre_ville,recyclerview_ville_enregitre;
    private EnregistreVilleRecyclerAdapter enregistreVilleRecyclerAdapter;
    private VilleEnregistreRecyclerAdapter villeEnregistreRecyclerAdapter;
    private EditText edt_rechercher;
    private TextWatcher mSearchTw;
    /**
     * City whose download is pending or running. It is set on item click and read by the
     * connectivity monitor to resume the download. It is cleared when the second tab is selected,
     * when a city is deleted, or once the services arrive and the city is saved.
     */
    private Ville villeChoiced = null;
    private ImageView btn_retour;
    /**
     * Panels toggled between the remote list with its search box, the message for having no stored
     * city, and the loading indicator.
     */
    private View linear_search,linear_empty_save_city,linear_progress;
    private SqliteDatabase mDatabase;
    private ArrayList<ServiceInfos> listServices;
    /**
     * A new download dialog and its three views are built on every download; updateListServices
     * writes into whichever were built last.
     */
    private Dialog downloadServiceDialog;
    private TextView txt_title_dialog;
    private Button btn_cancel_diolog;
    private ImageView illustration_download;
    private Dialog offlineDialog;
    private UserJourney userJourney;
    private NetworkListener networkListener;
    /**
     * The Firebase targets are kept together with their listeners so each listener can be removed
     * from the exact target it was added to.
     */
    private DatabaseReference villesRef;
    private ValueEventListener villesListener;
    private Query servicesQuery;
    private ValueEventListener servicesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ville);

        // The helpers are created before the tab listener is installed, because that listener uses
        // userJourney and mDatabase.
        mDatabase = new SqliteDatabase(VilleActivity.this);
        userJourney = new UserJourney(VilleActivity.this);
        networkListener = new NetworkListener(VilleActivity.this);
        offlineDialog =  new Dialog(VilleActivity.this);

        // Views must be bound before initTablayout and getListVilles touch them.
        bindViews();
        initTablayout();
        // The tab listener is installed only after the tabs are added, so the automatic selection
        // of the first tab does not reach it; the first read is started here instead.
        getListVilles();
        // Disconnections are ignored. On each report of a connection, the offline dialog is
        // dismissed and a still-selected city is downloaded. For example, tapping a city while
        // offline sets villeChoiced and shows the offline dialog; when the network returns,
        // downloadVille runs for that city without another tap.
        Tovuti.from(VilleActivity.this).monitor(new Monitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast) {
                if (isConnected){
                    if (offlineDialog != null){
                        offlineDialog.dismiss();
                        if (villeChoiced != null){
                            downloadVille(villeChoiced);
                        }
                    }

                }
            }
        });

        // Logs the step in the user journey, then closes the screen.
        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser(
                        "Page enrégistrement de ville",
                        "Click sur le bouton retour"
                );
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The monitor and the database listeners stay active until removed, so none of them
        // reaches this screen once it has closed.
        Tovuti.from(VilleActivity.this).stop();
        if (villesRef != null && villesListener != null){
            villesRef.removeEventListener(villesListener);
        }
        if (servicesQuery != null && servicesListener != null){
            servicesQuery.removeEventListener(servicesListener);
        }
    }

    /**
     * The search panel is hidden and the progress panel shown until a snapshot that holds data
     * reaches updateListVille.
     */
    private void getListVilles(){
        linear_search.setVisibility(View.GONE);
        linear_progress.setVisibility(View.VISIBLE);
        // A read started earlier (first tab selected again while the list is empty) is replaced.
        if (villesRef != null && villesListener != null){
            villesRef.removeEventListener(villesListener);
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("villeKoBoToolbox");
        myRef.keepSynced(true);
        // This listener stays attached until the screen closes and runs on every change,
        // rebuilding the adapter each time. keepSynced keeps the local copy current for offline
        // starts.
        villesRef = myRef;
        villesListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the node does not exist, listVilles keeps its previous value, which is null
                // on the first read. updateListVille then does nothing and the progress panel
                // stays visible.
                if (snapshot.exists()){
                    listVilles = new ArrayList<>();
                    for (DataSnapshot data:snapshot.getChildren()){
                        Ville ville = data.getValue(Ville.class);
                        listVilles.add(ville);
                    }
                }

                updateListVille(listVilles);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only the loading indicator is hidden; the search panel stays hidden, so the
                // first tab shows neither list nor progress.
                linear_progress.setVisibility(View.GONE);
            }
        });
    }



    /**
     * A null or empty list changes nothing. Otherwise each call replaces the adapter with a new
     * one built on the received list.
     */
    private void updateListVille(ArrayList<Ville> listVilles) {
        if (listVilles != null && listVilles.size()> 0){
            linear_progress.setVisibility(View.GONE);
            linear_search.setVisibility(View.VISIBLE);
            // The layout animation is set before the adapter, so the items slide in when the list
            // is first laid out.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(VilleActivity.this, R.anim.layout_animation_slide_bottom);
            recyclerview_enregistre_ville.setLayoutAnimation(controller);
            enregistreVilleRecyclerAdapter = new EnregistreVilleRecyclerAdapter(listVilles, VilleActivity.this,VilleActivity.this, false);
            recyclerview_enregistre_ville.setNestedScrollingEnabled(false);
            recyclerview_enregistre_ville.setAdapter(enregistreVilleRecyclerAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(VilleActivity.this);
            recyclerview_enregistre_ville.setLayoutManager(layoutManager);
            enregistreVilleRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the stored cities from SQLite and rebuilds the second tab's adapter. It runs on each
     * selection of the second tab and after each deletion.
     */
    private void getVilleEnregistre(){
        listVillesEnregistres = new ArrayList<>();
        listVillesEnregistres = mDatabase.getListeVilles();
        // An empty result shows the no-city panel and hides the list. For a non-empty result the
        // panel is not hidden here; selecting the first tab hides it.
        if (mDatabase.getListeVilles().size() == 0){
            linear_empty_save_city.setVisibility(View.VISIBLE);
            recyclerview_ville_enregitre.setVisibility(View.GONE);
        }

        if (listVillesEnregistres != null){
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(VilleActivity.this, R.anim.layout_animation_slide_bottom);
            recyclerview_ville_enregitre.setLayoutAnimation(controller);
            villeEnregistreRecyclerAdapter = new VilleEnregistreRecyclerAdapter(listVillesEnregistres, VilleActivity.this,VilleActivity.this, false);
            recyclerview_ville_enregitre.setNestedScrollingEnabled(false);
            recyclerview_ville_enregitre.setAdapter(villeEnregistreRecyclerAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(VilleActivity.this);
            recyclerview_ville_enregitre.setLayoutManager(layoutManager);
            villeEnregistreRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A single watcher is attached once, from initTablayout. On each change it passes the whole
     * current text to the filter of the adapter that is current at that moment. Before the first
     * list arrives that adapter is null, so typing is ignored.
     */
    private void search() {
        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i1, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (enregistreVilleRecyclerAdapter != null){
                    enregistreVilleRecyclerAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        edt_rechercher.addTextChangedListener(mSearchTw);
    }

    /**
     * Reads the ISO country code of the SIM provider and lowercases it.
     */
    private String getCountryCodeByTelephonyManager() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toLowerCase();
    }

    /**
     * Binds only views of the activity layout; the dialog views are looked up when each dialog is
     * built.
     */
    private void bindViews() {
        tablayout = findViewById(R.id.tablayout);
        recyclerview_enregistre_ville = findViewById(R.id.recyclerview_enregistre_ville);
        recyclerview_ville_enregitre = findViewById(R.id.recyclerview_ville_enregitre);
        edt_rechercher = findViewById(R.id.et_rechercher);
        btn_retour = findViewById(R.id.btn_retour);
        linear_empty_save_city = findViewById(R.id.linear_empty_save_city);
        linear_search = findViewById(R.id.linear_search);
        linear_progress = findViewById(R.id.linear_progress);
    }

    /**
     * Tab position 0 lists the remote cities to save, and position 1 lists the cities stored
     * locally.
     */
    private void initTablayout() {
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        tablayout.addTab(tablayout.newTab().setText("Enregistrer une ville"));
        tablayout.addTab(tablayout.newTab().setText("Mes villes enregistrées"));
        search();
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When the list is already loaded, the first tab only shows it again without a new
                // read. Otherwise getListVilles runs again and replaces any listener still
                // waiting.
                if (tab.getPosition() == 0){
                    recyclerview_ville_enregitre.setVisibility(View.GONE);
                    linear_empty_save_city.setVisibility(View.GONE);
                    if (listVilles != null && listVilles.size() > 0){
                        linear_search.setVisibility(View.VISIBLE);
                        userJourney.handleParcoursUser(
                                "Page enrégistrement de ville",
                                "Click sur l'onglet Enregistrer une ville"
                        );
                        recyclerview_enregistre_ville.setVisibility(View.VISIBLE);
                    }else {
                        getListVilles();
                    }

                }else if (tab.getPosition() == 1){
                    // Hides a loading indicator the first tab may have left running. Clearing
                    // villeChoiced means services that still arrive for a pending download are
                    // stored, but the city row itself is not saved.
                    linear_progress.setVisibility(View.GONE);
                    getVilleEnregistre();
                    villeChoiced = null;
                    userJourney.handleParcoursUser(
                            "Page enrégistrement de ville",
                            "Click sur l'onglet Mes villes enregistrées"
                    );
                    recyclerview_enregistre_ville.setVisibility(View.GONE);
                    linear_search.setVisibility(View.GONE);
                    recyclerview_ville_enregitre.setVisibility(View.VISIBLE);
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
     * Runs the dialog's progress bar from 0 to 100 over 2000 ms at a constant rate. It follows a
     * fixed timer, not the real download, and the bar stays at 100 afterwards.
     */
    private void startAnimation(Dialog dialog) {
        ProgressBar mProgressBar = dialog.findViewById(R.id.progress_bar);
        ObjectAnimator anim = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 100);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /**
     * Each callback builds a new list, stores every non-null service linked to the city's local
     * uid, and hands the list to updateListServices.
     */
    private void getServiceInfosByVille(Ville ville){
        // Only the city downloaded last keeps a listener.
        if (servicesQuery != null && servicesListener != null){
            servicesQuery.removeEventListener(servicesListener);
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("serviceKoBoToolbox/"+ville.getCode());
        myRef.keepSynced(true);
        // Services are read under the city's code and then filtered by the city's name, so both
        // must match the remote data. The listener stays attached until another city is
        // downloaded, a city is deleted or the screen closes, so every remote change until then
        // stores the services again.
        servicesQuery = myRef.orderByChild("ville").equalTo(ville.getNom());
        servicesListener = servicesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                listServices = new ArrayList<>();
                if (snapshot.exists()){
                    for (DataSnapshot data: snapshot.getChildren()){
                        ServiceInfos serviceInfos = data.getValue(ServiceInfos.class);
                        if (serviceInfos != null){
                            // The uid is set before storing so that deleteService, called with the
                            // same uid, can later remove these rows together with the city.
                            serviceInfos.setUidVille(ville.getUid());
                            mDatabase.storeServiceInfos(serviceInfos);
                            listServices.add(serviceInfos);
                        }
                    }
                }
                // Called even when the snapshot is empty, with an empty list then.
                updateListServices(listServices);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Only a non-empty result switches the dialog to its finished state: the finished title, the
     * label "Fermer" and the completed illustration. An empty result leaves the dialog showing the
     * waiting state.
     */
    @SuppressLint("SetTextI18n")
    private void updateListServices(ArrayList<ServiceInfos> listServices) {
        if (listServices != null && listServices.size() > 0){
            txt_title_dialog.setText(getString(R.string.telechargement_termine));
            btn_cancel_diolog.setText("Fermer");
            illustration_download.setImageDrawable(getResources().getDrawable(R.drawable.ic_compled_download));
            // The city itself is saved only if it is still selected when the services arrive.
            // Switching to the second tab, deleting or saving it clears the selection.
            if (villeChoiced != null){
                mDatabase.saveVille(villeChoiced);
                villeChoiced = null;
            }
        }
    }

    /**
     * The selection is recorded before the network check, so when offline the connectivity monitor
     * can still find the city and download it later.
     */
    @Override
    public void onEngistreVilleItemClick(int position, Ville ville) {
        villeChoiced = ville;
        if (networkListener.checkNetworkConnectionStatusOk()){
            downloadVille(ville);
        }else {
            showDialogOffline();
        }

    }

    /**
     * The services listener is attached before the dialog views are assigned. This works because
     * Firebase delivers its callbacks on the main thread, after this method has returned. The
     * offline dialog is dismissed in case it is still open from an earlier offline tap.
     */
    private void downloadVille(Ville ville) {
        getServiceInfosByVille(ville);
        if (offlineDialog != null){
            offlineDialog.dismiss();
        }
        downloadServiceDialog = new Dialog(VilleActivity.this);
        downloadServiceDialog.setContentView(R.layout.popup_wait_download);
        txt_title_dialog = downloadServiceDialog.findViewById(R.id.txt_chargement);
        btn_cancel_diolog =  downloadServiceDialog.findViewById(R.id.btn_cancel);
        illustration_download = downloadServiceDialog.findViewById(R.id.illustration_download);
        btn_cancel_diolog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog. The services listener stays attached, so the services
                // are still stored and the city can still be saved after the dialog is gone.
                downloadServiceDialog.dismiss();
            }
        });
        startAnimation(downloadServiceDialog);
        // The dialog is not shown while the activity is finishing, since it would have no live
        // window to attach to.
        if (!isFinishing()){
            downloadServiceDialog.show();
        }
    }

    /**
     * Reuses the single offline dialog created in onCreate and hides its tip panel. Closing it
     * leaves villeChoiced set, so the download still starts once connectivity returns.
     */
    private void showDialogOffline() {
        offlineDialog.setContentView(R.layout.popup_check_network_connection);
        View btn_close = offlineDialog.findViewById(R.id.btn_close);
        View linear_astuce = offlineDialog.findViewById(R.id.linear_astuce);
        linear_astuce.setVisibility(View.GONE);
        if (!isFinishing()){
            offlineDialog.show();
        }
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineDialog.dismiss();
            }
        });
    }

    /**
     * Opens the services screen for a stored city. The "from" extra tells that screen where it was
     * opened from. Passing a Ville through putExtra requires the class to be Serializable or
     * Parcelable.
     */
    @Override
    public void onVilleEnregistreItemClick(int position, Ville ville) {
        Intent intent = new Intent(VilleActivity.this, ServiceInfoActivity.class);
        intent.putExtra("ville", ville);
        intent.putExtra("from", "villeActivity");
        startActivity(intent);
    }

    /**
     * The adapter hands over a view and its city; a click on that view opens a new confirmation
     * dialog for that city.
     */
    @Override
    public void onDeleteVilleEnregistreItemClickListener(View view, Ville ville) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog deleteDialog = new Dialog(VilleActivity.this);
                deleteDialog.setContentView(R.layout.popup_delete_ville);
                if (!isFinishing()){
                    deleteDialog.show();
                }
                View btn_delete = deleteDialog.findViewById(R.id.btn_delete);
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared, and the services listener removed, before deleting so that
                        // neither a reconnect nor a remote change stores again a city that was
                        // just removed.
                        villeChoiced = null;
                        if (servicesQuery != null && servicesListener != null){
                            servicesQuery.removeEventListener(servicesListener);
                        }
                        // The city row and its services are deleted by the same uid. The list is
                        // then reloaded, which shows the no-city panel when the last stored city
                        // was removed.
                        mDatabase.deleteVille(ville.getUid());
                        mDatabase.deleteService(ville.getUid());
                        getVilleEnregistre();
                        deleteDialog.dismiss();

                    }
                });
                // Cancelling only closes the confirmation; nothing is deleted.
                deleteDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
            }
        });
    }
}
