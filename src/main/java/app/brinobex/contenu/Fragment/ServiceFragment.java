package app.brinobex.contenu.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.ServiceCategorieItemClickListener;
import app.brinobex.contenu.Adapter.ServiceCategorieRecyclerAdapter;
import app.brinobex.contenu.Adapter.ServiceSousCategorieItemClickListener;
import app.brinobex.contenu.Adapter.ServiceSousCategorieRecyclerAdapter;
import app.brinobex.contenu.Adapter.VilleEnregistreItemClickListener;
import app.brinobex.contenu.Adapter.VilleEnregistreRecyclerAdapter;
import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.Entity.ServiceSousCategorie;
import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.ServiceInfoActivity;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.NetworkListener;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.VilleActivity;
import app.brinobex.contenu.database.SqliteDatabase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Two-level browser: a grid of service categories, then a list of the chosen category's
 * subcategories. depth tracks the level, and back presses come through OnBackPressedListner.
 */
public class ServiceFragment extends Fragment implements ServiceCategorieItemClickListener, ServiceSousCategorieItemClickListener, VilleEnregistreItemClickListener, MainActivity.OnBackPressedListner {

    private View view;
    private RecyclerView recyclerView, recyclerView_sous_categorie_service;
    private View linear_progress, linear_title, linear_mode_offline;
    private ArrayList<ServiceCategorie> listServicesCategories;
    private ImageView img_service_categorie;
    private TextView txt_nom_service_categorie;
    private ServiceCategorie serviceCategorieChoosed = null;
    private ServiceSousCategorie serviceSousCategorieChoosed = null;
    private SessionManager sessionManager;
    private NetworkListener networkListener;
    private SqliteDatabase mDatabase;
    Dialog dialogListeVilleEnregistre = null, mDialog;
    /**
     * 0 while the category grid is shown, 1 while a subcategory list is shown.
     */
    private int depth = 0;
    private Query categoriesQuery;
    private ValueEventListener categoriesListener;


    public ServiceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_service, container, false);
        setHasOptionsMenu(true);

        sessionManager = new SessionManager(getActivity());
        networkListener = new NetworkListener(getActivity());
        mDatabase = new SqliteDatabase(getActivity());

        bindViews();

        //se rendre sur l'écran d'affichage des villes
        linear_mode_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VilleActivity.class);
                startActivity(intent);
            }
        });


        getServiceCategories();

        //Bouton back
        linear_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleView();
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoriesQuery != null && categoriesListener != null) {
            categoriesQuery.removeEventListener(categoriesListener);
        }
    }

    /**
     * Returns to the category grid. depth never goes below 0, however often this is called.
     */
    private void toggleView(){

        if(depth >= 1){
            depth -= 1;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView_sous_categorie_service.setVisibility(View.GONE);
        linear_title.setVisibility(View.GONE);

    }

    private void bindViews(){
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_services);
        recyclerView_sous_categorie_service = (RecyclerView) view.findViewById(R.id.recyclerview_services_sous_categories);
        linear_title = (View) view.findViewById(R.id.linear_title);
        img_service_categorie = (ImageView) view.findViewById(R.id.img_service_categorie);
        txt_nom_service_categorie = (TextView) view.findViewById(R.id.txt_nom_service_categorie);
        linear_progress = view.findViewById(R.id.linear_progress);
        linear_mode_offline = view.findViewById(R.id.linear_mode_offline);
    }

    private void getServiceCategories() {

        linear_progress.setVisibility(View.VISIBLE);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("servicesCategoriesKobo");
        databaseReference.keepSynced(true);
        // Only categories with etat 1 are loaded. The listener fires again on every change, until
        // onDestroyView removes it.
        categoriesQuery = databaseReference.orderByChild("etat").equalTo(1);
        categoriesListener = categoriesQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // This method is called once with the initial value and again
                        // whenever data at this location is updated.
                        if(snapshot.exists()){
                            // Rebuilt only when some category matches. Otherwise the previous list
                            // is kept, which is null before the first match.
                            listServicesCategories = new ArrayList<ServiceCategorie>();
                            for(DataSnapshot snaps : snapshot.getChildren()){

                                ServiceCategorie new_serviceCateg = snaps.getValue(ServiceCategorie.class);
                                listServicesCategories.add(new_serviceCateg);
                            }
                        }
                        updateListServicesCategories(listServicesCategories);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // Failed to read value
                        linear_progress.setVisibility(View.GONE);
                    }
                });
    }

    /*liste des services organisés selon leur catégorie**/
    private void updateListServicesCategories(ArrayList<ServiceCategorie> categories){
        // A null or empty list leaves the progress view visible and the grid unchanged.
        if(categories != null && categories.size() > 0){
            linear_progress.setVisibility(View.GONE);
            // getActivity is null if the fragment was detached before the data arrived. In that
            // case the grid is left as it is.
            if(getActivity() != null){
                LayoutAnimationController animationController= AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                recyclerView.setLayoutAnimation(animationController);

                ServiceCategorieRecyclerAdapter serviceCategorieRecyclerAdapter = new ServiceCategorieRecyclerAdapter(categories, getActivity(), this);

                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(serviceCategorieRecyclerAdapter);

                // Two columns.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(layoutManager);

                //Refresh data
                serviceCategorieRecyclerAdapter.notifyDataSetChanged();
            }

        }

    }
    //Clic sur une catégorie, listes des sous catégories
    @Override
    public void onServiceCategorieItemClick(int position, ServiceCategorie serviceCategorie) {

        loadSousCategoriesServices(serviceCategorie);
    }

    /**
     * Affiche la liste des sous categories de la catégorie de service sélectionnée
     */
    private void loadSousCategoriesServices(ServiceCategorie serviceCategorie) {

        // A category without subcategories ignores the click: no navigation, and depth stays
        // unchanged.
        if(serviceCategorie.getSousCategories() != null && serviceCategorie.getSousCategories().size() > 0){

            // Reaches 1 from the grid. toggleView brings it back to 0.
            depth++;
            recyclerView.setVisibility(View.GONE);
            recyclerView_sous_categorie_service.setVisibility(View.VISIBLE);
            linear_title.setVisibility(View.VISIBLE);
            txt_nom_service_categorie.setText(serviceCategorie.getNom());

            String urlPhoto = serviceCategorie.getUrlphoto();

            // Throws if the fragment is no longer attached to an activity.
            GlideApp.with(Objects.requireNonNull(getActivity()))
                    .load(urlPhoto)
                    .into(img_service_categorie);


            if(getActivity() != null){
                LayoutAnimationController animationController= AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_slide_bottom);
                recyclerView.setLayoutAnimation(animationController);
            }

            // The cast requires getSousCategories to return an ArrayList at runtime.
            ServiceSousCategorieRecyclerAdapter serviceSousCategorieRecyclerAdapter = new ServiceSousCategorieRecyclerAdapter((ArrayList<ServiceSousCategorie>)serviceCategorie.getSousCategories(), getActivity(), this);

            recyclerView_sous_categorie_service.setNestedScrollingEnabled(false);
            recyclerView_sous_categorie_service.setAdapter(serviceSousCategorieRecyclerAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView_sous_categorie_service.setLayoutManager(layoutManager);

            //Refresh data
            serviceSousCategorieRecyclerAdapter.notifyDataSetChanged();

            //On mémorise la catégorie du service sélectionné
            serviceCategorieChoosed = serviceCategorie;
        }

    }

    /**
     * Online, this opens ServiceInfoActivity directly. Offline, it offers the saved cities, or
     * only a network warning when none are saved. The remembered subcategory is used later by
     * onVilleEnregistreItemClick.
     */
    @Override
    public void onServiceSousCategorieItemClick(int position, ServiceSousCategorie serviceSousCategorie) {

        //On mémorise la sous catégorie du service sélectionné
        serviceSousCategorieChoosed = serviceSousCategorie;
        //Check network connectivity status
        if (!networkListener.checkNetworkConnectionStatusOk()) {

            if (mDatabase.getListeVilles().size() == 0) {

                displayDialogCheckNetworkConnection(getActivity());
            } else {//Si liste de ville déjà enregistré, on affiche la liste pour permettre de choisir une
                displayDialogListeVillePresEnregistre(getActivity());
            }
        } else {//afficher la liste de prestataires selon la ville

            Intent intent = new Intent(getActivity(), ServiceInfoActivity.class);
            intent.putExtra("serviceSousCategorie", serviceSousCategorie);
            intent.putExtra("from", "serviceFragmentOnline");
            intent.putExtra("serviceCategorie", serviceCategorieChoosed);
            startActivity(intent);
        }
    }

    /**
     * Affiche la liste des villes déjà enregistrées qu'on peut sélectionner pour rechercher la liste des prestataires associés
     */
    private void displayDialogListeVillePresEnregistre(Context context) {

        // Kept in a field so onVilleEnregistreItemClick can dismiss it.
        dialogListeVilleEnregistre = new Dialog(context);
        dialogListeVilleEnregistre.setContentView(R.layout.popup_liste_ville_pre_enregistrees);

        RecyclerView recyclerView = (RecyclerView) dialogListeVilleEnregistre.findViewById(R.id.recyclerview_villes);
        //récupération de la liste des villes enregistrées localement

        ArrayList<Ville> listeVillesEnregistrees = mDatabase.getListeVilles();

        // With no saved cities the dialog still opens, with an empty list.
        if (listeVillesEnregistrees.size() > 0) {

            //setting animation
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_bottom));

            VilleEnregistreRecyclerAdapter villeAdapter = new VilleEnregistreRecyclerAdapter(listeVillesEnregistrees, context, this, true);

            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(villeAdapter);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        // context must be an Activity. Showing a dialog on a finishing activity can throw
        // BadTokenException.
        if (!((Activity) context).isFinishing()) {
            dialogListeVilleEnregistre.show();
        }
    }

    /**
     * Warn the user to check her/his network connectivity
     */
    private void displayDialogCheckNetworkConnection(Context context) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popup_check_network_connection);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);

        // show dialog on screen
        dialog.show();

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Evènement sur le clic sur un élément de l'adapter qui affiche la liste des villes enregistrees
     * Sur le choix d'une ville, on peut partir vers l'écran d'affichage de la liste des prestataires associés à ce service
     */
    @Override
    public void onVilleEnregistreItemClick(int position, Ville ville) {

        // Acts only after the saved-cities dialog was created. It sends the remembered category
        // and subcategory with the chosen city in offline mode.
        if(dialogListeVilleEnregistre != null){

            dialogListeVilleEnregistre.dismiss();
            Intent intent = new Intent(getActivity(), ServiceInfoActivity.class);
            //Récupérer le service selectionné depuis l'écran d'affichage des catégories
            intent.putExtra("serviceSousCategorie", serviceSousCategorieChoosed);
            intent.putExtra("serviceCategorie", serviceCategorieChoosed);
            //récupérer la ville selectionnée depuis la liste
            intent.putExtra("ville", ville);
            intent.putExtra("from", "serviceFragmentOffline");//mode offline
            startActivity(intent);
        }
    }

    @Override
    public void onDeleteVilleEnregistreItemClickListener(View view, Ville ville) {

    }


    /**
     * Always returns true. At level 0 it restarts MainActivity with CLEAR_TOP, which removes
     * activities above an existing instance. At level 1 it returns to the grid.
     */
    @Override
    public boolean onBackPressed() {

        if(depth == 0){

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }else if(depth == 1){
                toggleView();
        }

        return true;
    }
}
