/*
 * Lists the groups whose "etat" child equals 1 under the Firebase "groupes" node, in two sections:
 * groups the session user belongs to, and all other groups as suggestions. onCreate loads the
 * saved user and then calls getGroupes, which registers a value listener. The first non-empty
 * result reaches updateListGroupes, which hands the listener to removeEventListener, splits the
 * list with filtrerGroupe and builds one adapter per section. filtrerGroupe marks member groups as
 * selected, and onGroupeItemClick reads that flag to tell DetailGroupeActivity whether the user is
 * a member.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.GroupeItemClickListener;
import app.brinobex.contenu.Adapter.GroupeTchatRecyclerAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.GroupeFiltered;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.TreeSet;

public class GroupChatActivity extends AppCompatActivity implements GroupeItemClickListener {

    private ImageView btnRetour;

    RecyclerView recyclerview_groupes,recyclerview_groupes_suggeres;

    GroupeTchatRecyclerAdapter groupeRecyclerAdapter,groupeSuggereRecyclerAdapter;
    /**
     * Groups from the latest non-empty snapshot. A snapshot with no children leaves it at its
     * previous value, which is null before the first delivery.
     */
    ArrayList<Groupe> listGroupes;
    /**
     * These hold the two sections built by filtrerGroupe. They are reset to empty lists on each
     * non-empty snapshot, and updateListGroupes then replaces them.
     */
    ArrayList<Groupe> listGroupesFiltered;
    ArrayList<Groupe> listGroupesSuggeresFiltered;
    View linear_progress_groupe;
    String uid;
    SessionManager sessionManager;
    User user;
    private FirebaseAuth mAuth;
    TextView txt_mes_groupes;
    TextView txt_groupes_suggeres;
    private ArrayList<Groupe> listGroupesChoosed;
    TreeSet<Groupe> setGroupes;
    TreeSet<Groupe> setGroupesSuggeres;

    private DatabaseReference groupesRef;
    /**
     * Handle returned by addValueEventListener. It is kept so that updateListGroupes, onStop and
     * onDestroy can pass the same listener to groupesRef.removeEventListener.
     */
    private ValueEventListener listener;

    private UserJourney userJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_chat);
        sessionManager = new SessionManager(GroupChatActivity.this);
        userJourney = new UserJourney(GroupChatActivity.this);
        mAuth = FirebaseAuth.getInstance();

        FirebaseUser currentUser = mAuth.getCurrentUser();

        uid = getUid();

        // With no signed-in user, MainActivity is started with a "from" extra. onCreate does not
        // return here, so the views and the query below are still set up.
        if (currentUser == null) {
            Intent intent = new Intent(GroupChatActivity.this, MainActivity.class);
            intent.putExtra("from", "from");
            startActivity(intent);
        }

        bindViews();
        user = new User();
        // The user whose memberships drive filtrerGroupe comes from the session store, and it
        // replaces the User created on the line above.
        user = sessionManager.getSavedUser();
        setGroupes = new TreeSet<>();
        setGroupesSuggeres = new TreeSet<>();
        listGroupesChoosed = new ArrayList<>();
        // getGroupes shows linear_progress_groupe, so bindViews must run before it.
        getGroupes();

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private String getUid() {
        String uid  =null;
        if (mAuth.getCurrentUser() !=null){
            uid = mAuth.getCurrentUser().getUid();
        }
        return uid;

    }


    public void bindViews() {
        btnRetour =findViewById(R.id.btn_retour);
        recyclerview_groupes =findViewById(R.id.recyclerview_groupes) ;
        recyclerview_groupes_suggeres =findViewById(R.id.recyclerview_groupes_suggeres) ;
        txt_mes_groupes = findViewById(R.id.txt_mes_groupes);
        txt_groupes_suggeres = findViewById(R.id.txt_groupes_suggeres);
        linear_progress_groupe =findViewById(R.id.linear_progress_groupe);
    }

    private void getGroupes() {
        linear_progress_groupe.setVisibility(View.VISIBLE);
        groupesRef = FirebaseDatabase.getInstance().getReference("groupes");
        // keepSynced(true) asks Firebase to keep the local copy of "groupes" up to date.
        groupesRef.keepSynced(true);

        // Only groups whose "etat" equals 1 are delivered. Each delivery reaches updateListGroupes
        // until one of them carries a non-empty list.
        listener = groupesRef.orderByChild("etat").equalTo(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When no group matches, listGroupes is not rebuilt. updateListGroupes then gets
                // the earlier list, or null on the first delivery, and the progress view stays
                // visible.
                if (dataSnapshot.exists()){
                    listGroupes = new ArrayList<Groupe>();
                    listGroupesFiltered = new ArrayList<Groupe>();
                    listGroupesSuggeresFiltered = new ArrayList<Groupe>();
                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        Groupe groupe = snapshot.getValue(Groupe.class);
                        listGroupes.add(groupe);
                    }
                }
                updateListGroupes(listGroupes);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                linear_progress_groupe.setVisibility(View.GONE);
            }
        });

    }

    private void updateListGroupes(ArrayList<Groupe> listGroupes) {
        // A null or empty list leaves the screen untouched, including the progress view.
        if (listGroupes !=null && listGroupes.size() > 0){

            // The listener is passed to removeEventListener before rendering, so the sections are
            // built from this first non-empty result.
            if (groupesRef !=null && listener !=null){
                groupesRef.removeEventListener(listener);
            }
            linear_progress_groupe.setVisibility(View.GONE);
            GroupeFiltered groupeFiltered = new GroupeFiltered();
            groupeFiltered = filtrerGroupe(listGroupes);
            listGroupesFiltered = groupeFiltered.getMesGroupes();
            listGroupesSuggeresFiltered = groupeFiltered.getGroupesSuggeres();

            // Each section gets its own adapter, with this activity as the click listener. An
            // empty section hides both its header and its RecyclerView, and nothing here sets the
            // RecyclerView back to VISIBLE.
            if(listGroupesFiltered !=null && listGroupesFiltered.size() > 0){
                linear_progress_groupe.setVisibility(View.GONE);
                txt_mes_groupes.setVisibility(View.VISIBLE);
                groupeRecyclerAdapter = new GroupeTchatRecyclerAdapter(listGroupesFiltered, this, this);
                recyclerview_groupes.setNestedScrollingEnabled(false);
                recyclerview_groupes.setAdapter(groupeRecyclerAdapter);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                recyclerview_groupes.setLayoutManager(mLayoutManager);
                groupeRecyclerAdapter.notifyDataSetChanged();
            }else {
                txt_mes_groupes.setVisibility(View.GONE);
                recyclerview_groupes.setVisibility(View.GONE);
            }

            if(listGroupesSuggeresFiltered !=null && listGroupesSuggeresFiltered.size() > 0){
                txt_groupes_suggeres.setVisibility(View.VISIBLE);
                groupeSuggereRecyclerAdapter = new GroupeTchatRecyclerAdapter(listGroupesSuggeresFiltered, this, this);
                recyclerview_groupes_suggeres.setNestedScrollingEnabled(false);
                recyclerview_groupes_suggeres.setAdapter(groupeSuggereRecyclerAdapter);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                recyclerview_groupes_suggeres.setLayoutManager(mLayoutManager);
                groupeSuggereRecyclerAdapter.notifyDataSetChanged();
            }else {
                txt_groupes_suggeres.setVisibility(View.GONE);
                recyclerview_groupes_suggeres.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Splits listGroupes by comparing each uid, ignoring case, with user.getmGroupes(). Every
     * group starts among the suggestions. A match with etat 1 is marked selected, added to
     * myGroupes and removed from the suggestions. For example, groups A, B and C with user groups
     * [b] give myGroupes [B] and suggestions [A, C]. Without a user or without user groups, every
     * group stays a suggestion.
     */
    private GroupeFiltered filtrerGroupe(ArrayList<Groupe> listGroupes) {
        GroupeFiltered groupeFiltered = new GroupeFiltered();
        // On cherche les groupes du user parmi les groupes
        ArrayList<Groupe> myGroupes = new ArrayList<>();
        ArrayList<Groupe> groupesSuggeres = new ArrayList<>();
        groupesSuggeres.clear();
        groupesSuggeres.addAll(listGroupes);

        for (Groupe groupe: listGroupes) {
            if(user !=null && user.getmGroupes() !=null){
                for (Groupe groupeUser: user.getmGroupes()) {
                    if (groupe.getUid().equalsIgnoreCase(groupeUser.getUid()) && groupe.getEtat() ==1){
                        groupe.setSelected(true);
                        // contains and remove both go through Groupe.equals. A group matched by
                        // several user entries is therefore added once only if equals recognises
                        // it.
                        if (!myGroupes.contains(groupe)){
                            myGroupes.add(groupe);
                            groupesSuggeres.remove(groupe);

                        }

                    }
                }
            }

        }
        // Pour supprimer les doublons
        if (!myGroupes.isEmpty()){
            // LinkedHashSet drops entries that Groupe's equals and hashCode treat as equal, and it
            // keeps the order in which entries were first seen.
            LinkedHashSet hashSet = new LinkedHashSet(myGroupes);
            ArrayList<Groupe> listWithoutDuplicates = new ArrayList<>(hashSet);
            myGroupes.clear();
            myGroupes.addAll(listWithoutDuplicates);
        }
        // Pour supprimer les doublons
        if (!groupesSuggeres.isEmpty()){
            LinkedHashSet hashSet = new LinkedHashSet(groupesSuggeres);
            ArrayList<Groupe> listWithoutDuplicates = new ArrayList<>(hashSet);
            groupesSuggeres.clear();
            groupesSuggeres.addAll(listWithoutDuplicates);
        }


        groupeFiltered.setMesGroupes(myGroupes);
        groupeFiltered.setGroupesSuggeres(groupesSuggeres);

        return groupeFiltered;
    }


    @Override
    public void onGroupeItemClick(int position, Groupe groupe, View view) {

        // The selected flag set in filtrerGroupe is the only membership test here. Both branches
        // pass the same user and group extras and differ only in isMember.
        if (groupe.isSelected()){
            Intent intent = new Intent(this,DetailGroupeActivity.class);
            intent.putExtra("user",user);
            intent.putExtra("groupe",groupe);
            intent.putExtra("isMember",true);
            startActivity(intent);

        }else {
            Intent intent = new Intent(this,DetailGroupeActivity.class);
            intent.putExtra("user",user);
            intent.putExtra("groupe",groupe);
            intent.putExtra("isMember",false);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupesRef !=null && listener !=null){
            groupesRef.removeEventListener(listener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // getGroupes is called only from onCreate. After the listener is passed to
        // removeEventListener here, returning to this screen does not register it again.
        if (groupesRef !=null && listener !=null){
            groupesRef.removeEventListener(listener);
        }
    }
}
