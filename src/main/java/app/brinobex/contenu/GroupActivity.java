package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.GroupeItemClickListener;
import app.brinobex.contenu.Adapter.GroupeRecyclerAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Theme;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeSet;

/**
 * Cette activité permet à un utilisateur de choisir entre les différents groupes existants
 * En plus des groupes, il n'est pas obligatoire de choisir un groupe
 */
public class GroupActivity extends AppCompatActivity implements GroupeItemClickListener {

    ImageView btnRetour;
    Button btnSuivant;
    RecyclerView recyclerview_groupes;
    TreeSet<Groupe> setGroupes;
    private ArrayList<Groupe> listGroupesChoosed;
    private UserJourney userJourney;
    ArrayList<Groupe> listGroupes;
    SessionManager sessionManager;
    View linear_progress;
    User user;
    GroupeRecyclerAdapter groupeRecyclerAdapter;
    private DatabaseReference groupesRef;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        sessionManager = new SessionManager(this);

        userJourney = new UserJourney(this);

        user = new User(); // Objet qui contient  l'utilisateur
        // The extra replaces the new User. This is null when no "user" extra was passed.
        user = (User) getIntent().getSerializableExtra("user");// on recupere les donnees de l'utilisateur

        setGroupes = new TreeSet<>();

        listGroupesChoosed = new ArrayList<>();

        bindViews();

        getGroupes();

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Choisi d'un groupe pour le Tchat", "Click sur le bouton retour");
                finish();
            }
        });

        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Choisi d'un groupe pour le Tchat", "Click sur le bouton REJOINDRE apres avoir choisi le groupe");
                sessionManager.saveUser(user); // sauvegarde des donnees de l'utilisateur
                // The groups kept as offered are written to users/<uid>, as a tap on a group does.
                FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).setValue(user);

                Intent intent = new Intent(GroupActivity.this, RegleTchatActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The groups listener stays active until removed, so it is removed when the screen closes.
        if (groupesRef != null && listener != null) {
            groupesRef.removeEventListener(listener);
        }
    }

    private void bindViews() {
        btnRetour = findViewById(R.id.btn_retour);
        btnSuivant = findViewById(R.id.btn_suivant);
        recyclerview_groupes = findViewById(R.id.recyclerview_groupes);
        linear_progress = findViewById(R.id.linear_progress);
    }

    /**
     * Cette methode  permet de recuperer les groupes
     */
    private void getGroupes() {
        linear_progress.setVisibility(View.VISIBLE);

        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference("groupes");
        // keepSynced keeps the local copy of "groupes" updated even while no screen is reading it.
        mReference.keepSynced(true);

        // groupes actifs uniquement (etat == 1)
        groupesRef = mReference;
        listener = mReference.orderByChild("etat").equalTo(1.0).addValueEventListener(new ValueEventListener() {
            // This listener stays attached until the screen closes, so it runs again on every
            // change to the active groups.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no matching groups, listGroupes keeps its previous value. It is null before
                // the first load, and then the spinner stays visible.
                if (dataSnapshot.exists()) {
                    listGroupes = new ArrayList<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        Groupe mGroupe = dsp.getValue(Groupe.class);
                        listGroupes.add(mGroupe);
                    }
                }
                updateListGroupes(listGroupes);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                linear_progress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Cette methode permet de MAJ le recyclerView des groupes
     *
     * @param listGroupes
     */
    private void updateListGroupes(ArrayList<Groupe> listGroupes) {
        // An empty or null list changes nothing on screen, including the progress view.
        if (listGroupes != null && listGroupes.size() > 0) {

            // Filtering also marks the user's groups and saves the user, so it must run before the
            // adapter is built.
            listGroupes = filterGroupes(listGroupes);

            linear_progress.setVisibility(View.GONE);

            // A new adapter is built on each data change, using the freshly marked groups.
            groupeRecyclerAdapter = new GroupeRecyclerAdapter(listGroupes, this, this);
            recyclerview_groupes.setNestedScrollingEnabled(false);

            recyclerview_groupes.setAdapter(groupeRecyclerAdapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerview_groupes.setLayoutManager(layoutManager);
            groupeRecyclerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Cette methode filtre la liste de tout les groupes pu celle des groupes selectionnes par
     * l'utilisateur en focntion des themes auxquelles il est pretes
     *
     * @param listGroupes
     * @return
     */
    private ArrayList<Groupe> filterGroupes(ArrayList<Groupe> listGroupes) {
        ArrayList<Groupe> listGroupesFiltered = new ArrayList<>();
        // The chosen groups start again from the groups just read, as the rows show them.
        listGroupesChoosed = new ArrayList<>();
        // Every group is kept. Groups sharing a theme uid with the user are only marked selected.
        if (user != null && user.getmThemes() != null) {
            for (Groupe groupe :
                    listGroupes) {
                for (Theme userTheme :
                        user.getmThemes()) {
                    for (Theme groupeTheme :
                            groupe.getThemes()) {
                        // Theme uids are compared ignoring case. Every group is expected to have a
                        // theme list.
                        if (groupeTheme.getUid().equalsIgnoreCase(userTheme.getUid())
                                && !listGroupesChoosed.contains(groupe)) {
                            groupe.setSelected(true);
                            // A group is added once, however many themes it shares with the user.
                            listGroupesChoosed.add(groupe);
                        }
                    }
                }

                listGroupesFiltered.add(groupe);
            }
            listGroupes = listGroupesFiltered;
        }
        // The chosen groups are saved even when the user has no themes, which gives an empty list.
        if (user != null) {
            user.setmGroupes(listGroupesChoosed);// sauvegarde des groupes choisis par l'utilisateur

            sessionManager.saveUser(user); //Sauvegarde de l'objet user
        }
        return listGroupes;
    }

    /**
     * Override methode qui permet de savoir lorsqu'un utilisateur click sur un groupe
     *
     * @param position
     * @param model
     * @param view
     */
    @Override
    public void onGroupeItemClick(int position, Groupe model, View view) {
        // Clicking toggles membership in listGroupesChoosed and the selected flag together.
        boolean isGroupeSelected = model.isSelected();//Cette boolean permet savoir si le groupe est selectionne ou non
        //si le groupe  selectionné on l'enleve de la liste des groupes du user
        // et on vice versa
        if (isGroupeSelected) {
            listGroupesChoosed.remove(model);
        } else {
            listGroupesChoosed.add(model);
        }

        model.setSelected(!isGroupeSelected);
        if (listGroupesChoosed != null && !listGroupesChoosed.isEmpty()) {
            //Cettes mehtodes permet d'enlever les doublons sans erreur
            listGroupesChoosed = new ArrayList<>(new LinkedHashSet(listGroupesChoosed));
        }

        user.setmGroupes(listGroupesChoosed);// sauvegarde des groupes chossis par l'utilisateur
        // This redraws every row so the selected state shows the toggle.
        groupeRecyclerAdapter.notifyDataSetChanged();
        sessionManager.saveUser(user); // sauvegarde de l'objet user


        // update users list
        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference("users");

        String userId = user.getUid();
        user.setUid(userId);
        // updateChildren writes only the users/<uid> child, replacing that user's whole record.
        // Other users are left as they are.
        Map<String, Object> mMap = new HashMap<>();
        mMap.put(userId, user);
        mReference.updateChildren(mMap);// mise en jours de la base
    }
}
