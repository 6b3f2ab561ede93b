/*
 * Shows the groups whose "etat" equals 1 under "groupes", for the user passed in the launching
 * intent, and opens DetailGroupeToPublishActivity for the group tapped. getGroupes keeps a live
 * listener whose results go through updateListGroupes and filterMyGroupes, which flags the user's
 * own groups as selected. The click handler turns that flag into the "isMember" extra and forwards
 * the "from" and "message" extras only on the content-sharing path.
 */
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
import java.util.TreeSet;

public class GroupToPublishActivity extends AppCompatActivity implements GroupeItemClickListener {

    ImageView btnRetour;
    Button btnSuivant;

    RecyclerView recyclerview_groupes;

    GroupeRecyclerAdapter groupeRecyclerAdapter;
    /**
     * Groups from the latest non-empty snapshot. A snapshot with no children leaves it unchanged,
     * so updateListGroupes redraws the previous list.
     */
    ArrayList<Groupe> listGroupes;
    View linear_progress;

    SessionManager sessionManager;
    User user;

     /**
      * This TreeSet is built without a comparator, so adding to it relies on Groupe's natural
      * ordering. Groups that compare equal collapse into one entry.
      */
     TreeSet<Groupe> setGroupes;
    private ArrayList<Groupe> listGroupesChoosed;
    private UserJourney userJourney;
    /**
     * Both values are read from the launching intent. They are forwarded only when from equals
     * "partageContenu" (any case) and message is non-null.
     */
    String from;
    String message;
    private DatabaseReference groupesRef;
    private ValueEventListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_to_publish);
        sessionManager = new SessionManager(GroupToPublishActivity.this);
        userJourney = new UserJourney(GroupToPublishActivity.this);
        user = new User();

        Intent intent = getIntent();
        // The user comes from the "user" extra, not from the session. It is null when the extra is
        // missing, and then filterMyGroupes marks no group.
        user = (User) intent.getSerializableExtra("user");
        setGroupes = new TreeSet<>();
        listGroupesChoosed = new ArrayList<>();
        from = intent.getStringExtra("from");
        message = intent.getStringExtra("message");
        // getGroupes shows linear_progress, so bindViews must run before it.
        bindViews();
        getGroupes();
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The journey step is recorded before finish() closes the screen.
                userJourney.handleParcoursUser("Liste des groupes", "Click sur le bouton retour");
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is passed to removeEventListener only here; no onStop override does it.
        if (groupesRef != null && listener != null) {
            groupesRef.removeEventListener(listener);
        }
    }

    private void bindViews() {
        btnRetour =findViewById(R.id.btn_retour);
        recyclerview_groupes =findViewById(R.id.recyclerview_groupes) ;
        linear_progress =findViewById(R.id.linear_progress);
    }

    private void getGroupes() {
        linear_progress.setVisibility(View.VISIBLE);
        groupesRef = FirebaseDatabase.getInstance().getReference("groupes");
        groupesRef.keepSynced(true);

        // Until the screen is destroyed, each change under the query rebuilds the adapter with a
        // fresh list.
        listener = groupesRef.orderByChild("etat").equalTo(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    listGroupes = new ArrayList<Groupe>();
                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        Groupe groupe = snapshot.getValue(Groupe.class);
                        listGroupes.add(groupe);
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

    private void updateListGroupes(ArrayList<Groupe> listGroupes) {
        // A null or empty list leaves the progress view shown and keeps the previous adapter, if
        // any.
        if (listGroupes !=null && listGroupes.size() > 0){
            // On marque mes groupes dans la liste
            ArrayList<Groupe> listGroupesFiltered = filterMyGroupes(listGroupes);
            linear_progress.setVisibility(View.GONE);

            // Every group is shown, members included. A new adapter is created on each delivery
            // rather than the existing one being updated.
            groupeRecyclerAdapter = new GroupeRecyclerAdapter(listGroupesFiltered, this, this);
            recyclerview_groupes.setNestedScrollingEnabled(false);
            recyclerview_groupes.setAdapter(groupeRecyclerAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerview_groupes.setLayoutManager(mLayoutManager);
            groupeRecyclerAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Marks a group selected when any of its themes has a uid matching, ignoring case, one of
     * user.getmThemes(), and adds it to setGroupes. Each group goes into the result once and in
     * its original order. Without a user or without user themes, the input list is returned as it
     * is.
     */
    private ArrayList<Groupe> filterGroupes(ArrayList<Groupe> listGroupes) {

        // On cherche les thèmes du user dans les groupes
        ArrayList<Groupe> groupes = new ArrayList<>();
        if (user !=null && user.getmThemes() !=null){
            for (Groupe groupe: listGroupes) {
                for(Theme theme: user.getmThemes()){
                    for (Theme themeGroupe: groupe.getThemes()) {
                        if (themeGroupe.getUid().equalsIgnoreCase(theme.getUid())){
                            groupe.setSelected(true);
                            setGroupes.add(groupe);
                        }
                    }
                }
                groupes.add(groupe);
            }

            listGroupes = groupes;

        }

        return listGroupes;
    }

    /**
     * Returns the same groups in the same order and marks those whose uid matches, ignoring case,
     * one of user.getmGroupes(); they are also collected in setGroupes. For example, groups A and
     * B with user groups [a] return [A selected, B]. Unlike the chat screen, etat is not checked
     * here; the query already restricts it to 1.
     */
    private ArrayList<Groupe> filterMyGroupes(ArrayList<Groupe> listGroupes) {
        // On cherche les groupes du user parmi les groupes
        ArrayList<Groupe> groupes = new ArrayList<>();
        if (user !=null && user.getmGroupes() !=null){
            for (Groupe groupe: listGroupes) {
                for (Groupe groupeUser: user.getmGroupes()) {
                    if (groupe.getUid().equalsIgnoreCase(groupeUser.getUid())){
                        groupe.setSelected(true);
                        setGroupes.add(groupe);

                    }
                }
                groupes.add(groupe);
            }

            listGroupes = groupes;

        }

        return listGroupes;
    }

    @Override
    public void onGroupeItemClick(int position, Groupe groupe, View view) {

            Intent intent = new Intent(this, DetailGroupeToPublishActivity.class);
            intent.putExtra("user",user);
            intent.putExtra("groupe",groupe);
            // The sharing message goes along only on the "partageContenu" path. On other paths the
            // detail screen gets neither "message" nor "from".
            if (from !=null && from.equalsIgnoreCase("partageContenu") && message !=null){
                intent.putExtra("message",message);
                intent.putExtra("from",from);
            }

            // isMember is added only for selected groups, so for other groups the extra is absent
            // rather than false.
            if (groupe.isSelected()){
                intent.putExtra("isMember",true);
            }
            startActivity(intent);
    }
}
