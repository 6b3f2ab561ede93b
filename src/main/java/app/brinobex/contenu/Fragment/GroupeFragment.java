/*
 * Screen listing active groups in two lists: the groups the saved user belongs to, and the rest as
 * suggestions. onCreateView binds the views, loads the user from SessionManager and starts a
 * listener on /groupes filtered to etat 1. The first non-empty snapshot is split by filtrerGroupe,
 * which marks member groups selected, and the listener is then removed. Each list gets its own
 * adapter with this fragment as click listener, and onGroupeItemClick opens DetailGroupeActivity
 * with isMember taken from the selected flag set during filtering.
 */
package app.brinobex.contenu.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.GroupeItemClickListener;
import app.brinobex.contenu.Adapter.GroupeTchatRecyclerAdapter;
import app.brinobex.contenu.DetailGroupeActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.GroupeFiltered;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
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

public class GroupeFragment extends Fragment implements GroupeItemClickListener{

    private FirebaseAuth mAuth;
    /**
     * Firebase uid of the signed-in user, or null when nobody is signed in.
     */
    String uid;

    private DatabaseReference groupesRef;
    private UserJourney userJourney;
    View view;

    RecyclerView recyclerview_groupes;
    RecyclerView recyclerview_groupes_suggeres;

    SessionManager sessionManager;
    User user;
    /**
     * listGroupes is rebuilt from each snapshot that exists; the two filtered lists are what the
     * adapters display.
     */
    ArrayList<Groupe> listGroupes, listGroupesFiltered, listGroupesSuggeresFiltered;
    GroupeTchatRecyclerAdapter groupeRecyclerAdapter, groupeSuggereRecyclerAdapter;
    TreeSet<Groupe> setGroupes, setGroupesSuggeres;
    private ArrayList<Groupe> listGroupesChoosed;
    TextView txt_mes_groupes, txt_groupes_suggeres;
    View linear_progress_groupe;
    /**
     * The same listener instance that was registered on the etat query, kept so it can be removed
     * on stop, on destroy or after the first load.
     */
    private ValueEventListener listener;

    private Dialog mDialogLogout;
    private Dialog dialogProgress;
    private User mCurrentUser = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_groupe, container, false);

        sessionManager = new SessionManager(getActivity());
        userJourney = new UserJourney(getActivity());

        mAuth = FirebaseAuth.getInstance();

        // Check auth
        FirebaseUser mUser = mAuth.getCurrentUser();

        // Read before the redirect check, so it is null when no user is signed in.
        uid = getUid();

        // Without a signed-in user, MainActivity is started with a "from" extra, and the setup
        // below still runs.
        if(mUser == null ){
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("from", "from");
            startActivity(intent);
        }
        bindViews();

        // The empty User is overwritten at once by the session's saved user; if that ends up null,
        // filtering treats every group as a suggestion.
        user = new User();

        user = sessionManager.getSavedUser();

        setGroupes = new TreeSet<>();
        setGroupesSuggeres = new TreeSet<>();
        listGroupesChoosed = new ArrayList<>();

        // On a first creation the filtered lists are still null, so both headers start hidden
        // until data arrives.
        if(listGroupesFiltered != null && listGroupesFiltered.size() > 0){
            txt_mes_groupes.setVisibility(View.VISIBLE);
        }else{
            txt_mes_groupes.setVisibility(View.GONE);
        }

        if(listGroupesSuggeresFiltered != null && listGroupesSuggeresFiltered.size() > 0){
            txt_groupes_suggeres.setVisibility(View.VISIBLE);
        }else{
            txt_groupes_suggeres.setVisibility(View.GONE);
        }

        getGroupes();

        return view;
    }

    private String getUid() {
        if(mAuth.getCurrentUser() != null){
            return mAuth.getCurrentUser().getUid();
        }else{
            return null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(groupesRef != null && listener != null) {
            groupesRef.removeEventListener(listener);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // onStop and onDestroy both detach the listener and nothing here attaches it again, so a
        // stopped fragment receives no further group updates.
        if(groupesRef != null && listener != null) {
            groupesRef.removeEventListener(listener);
        }
    }
    public void bindViews(){
        recyclerview_groupes = (RecyclerView) view.findViewById(R.id.recyclerview_groupes);
        recyclerview_groupes_suggeres = (RecyclerView) view.findViewById(R.id.recyclerview_groupes_suggeres);
        txt_mes_groupes = (TextView) view.findViewById(R.id.txt_mes_groupes);
        txt_groupes_suggeres = (TextView) view.findViewById(R.id.txt_groupes_suggeres);
        linear_progress_groupe = view.findViewById(R.id.linear_progress_groupe);
    }

    /**
     * Shows the progress bar, then listens for every /groupes child whose etat equals 1.0;
     * keepSynced keeps that path cached locally.
     */
    private  void getGroupes(){

        linear_progress_groupe.setVisibility(View.VISIBLE);
        groupesRef = FirebaseDatabase.getInstance().getReference("/groupes");
        groupesRef.keepSynced(true);

        listener = groupesRef.orderByChild("etat").equalTo(1.0)
                .addValueEventListener(
                new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the query has no match, listGroupes keeps its earlier value; while that
                // value is null, updateListGroupes does nothing, so the progress bar stays visible
                // and the listener stays attached.
                if(snapshot.exists()) {
                    // Fresh lists are made for each snapshot, so groups from an earlier callback
                    // are not carried over.
                    listGroupes = new ArrayList<>();
                    listGroupesFiltered = new ArrayList<>();
                    listGroupesSuggeresFiltered = new ArrayList<>();
                    for (DataSnapshot dSnapshot : snapshot.getChildren()) {
                        Groupe groupe = dSnapshot.getValue(Groupe.class);
                        listGroupes.add(groupe);
                    }
                }
                updateListGroupes(listGroupes);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                // On a cancelled read only the progress bar is hidden; the lists keep whatever
                // they were showing.
                linear_progress_groupe.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null or empty list is ignored entirely. Otherwise the snapshot is split, and each section
     * gets its header, adapter and vertical layout when its list is non-empty, or has its header
     * and list hidden when it is empty.
     */
    private void updateListGroupes(ArrayList<Groupe> listGroupes) {

        if(listGroupes != null && listGroupes.size() > 0) {
            // groups are loaded only once
            if(groupesRef != null && listener != null) {
                groupesRef.removeEventListener(listener);
            }
            linear_progress_groupe.setVisibility(View.GONE);
            GroupeFiltered groupeFiltered = new GroupeFiltered();
            groupeFiltered = filtrerGroupe(listGroupes);
            listGroupesFiltered = groupeFiltered.getMesGroupes();
            listGroupesSuggeresFiltered = groupeFiltered.getGroupesSuggeres();


            if(listGroupesFiltered != null && listGroupesFiltered.size() > 0) {
                linear_progress_groupe.setVisibility(View.GONE);
                txt_mes_groupes.setVisibility(View.VISIBLE);
                groupeRecyclerAdapter = new GroupeTchatRecyclerAdapter(listGroupesFiltered, getActivity(), this);
                recyclerview_groupes.setNestedScrollingEnabled(false);
                recyclerview_groupes.setAdapter(groupeRecyclerAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerview_groupes.setLayoutManager(linearLayoutManager);
                groupeRecyclerAdapter.notifyDataSetChanged();

            }else{
                txt_mes_groupes.setVisibility(View.GONE);
                recyclerview_groupes.setVisibility(View.GONE);
                }
            if(listGroupesSuggeresFiltered != null && listGroupesSuggeresFiltered.size() > 0) {
                txt_groupes_suggeres.setVisibility(View.VISIBLE);
                groupeSuggereRecyclerAdapter = new GroupeTchatRecyclerAdapter(listGroupesSuggeresFiltered, getActivity(), this);
                recyclerview_groupes_suggeres.setNestedScrollingEnabled(false);
                recyclerview_groupes_suggeres.setAdapter(groupeSuggereRecyclerAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerview_groupes_suggeres.setLayoutManager(linearLayoutManager);
                groupeSuggereRecyclerAdapter.notifyDataSetChanged();

            }else{
                txt_groupes_suggeres.setVisibility(View.GONE);
                recyclerview_groupes_suggeres.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Starts with every group as a suggestion, then moves into mesGroupes, marked selected, each
     * group whose uid matches one of the user's groups (ignoring case) and whose etat is 1. For
     * example, groups A, B, C with user groups [b] give mesGroupes [B] with B selected, and
     * suggestions [A, C]. With no user or no user groups, every group stays a suggestion.
     */
    private GroupeFiltered filtrerGroupe(ArrayList<Groupe> list) {
        GroupeFiltered groupeFiltered = new GroupeFiltered();
        ArrayList<Groupe> mesGroupes = new ArrayList<>();
        ArrayList<Groupe> groupesSuggeres = new ArrayList<>(list);

        for (Groupe groupe : list) {
            if(user != null && user.getmGroupes() != null){
                for (Groupe groupeUser : user.getmGroupes()){
                    if(groupe.getUid().equalsIgnoreCase(groupeUser.getUid()) && groupe.getEtat() == 1){
                        // This changes the Groupe object held in listGroupes, so the adapter's
                        // items carry the flag that onGroupeItemClick reads later.
                        groupe.setSelected(true);
                        // contains and remove rely on Groupe's equals, so a group matched by
                        // several user entries is added and removed only once.
                        if(!mesGroupes.contains(groupe)){
                            mesGroupes.add(groupe);
                            groupesSuggeres.remove(groupe);
                        }
                    }
                }
            }

        }
        ArrayList<Groupe> mesGroupesSansDoublons;
        ArrayList<Groupe> groupesSuggeresSansDoublons;
        // LinkedHashSet drops entries that are equal under Groupe's equals and hashCode while
        // keeping first-seen order; empty lists are passed through unchanged.
        if(!mesGroupes.isEmpty()) {
            mesGroupesSansDoublons = new ArrayList<>(new LinkedHashSet<>(mesGroupes));
        }else{
            mesGroupesSansDoublons = mesGroupes;
        }
        if(!groupesSuggeres.isEmpty()) {
            groupesSuggeresSansDoublons = new ArrayList<>(new LinkedHashSet<>(groupesSuggeres));
        }else{
            groupesSuggeresSansDoublons = groupesSuggeres;
        }
        groupeFiltered.setMesGroupes(mesGroupesSansDoublons);
        groupeFiltered.setGroupesSuggeres(groupesSuggeresSansDoublons);
        return groupeFiltered;
    }

    @Override
    public void onGroupeItemClick(int pos, Groupe groupe, View view) {
        // Both branches open DetailGroupeActivity with the user and the group; only isMember
        // differs, and it equals the selected flag that filtrerGroupe set.
        if(groupe.isSelected()) {
            Intent intent = new Intent(getActivity(), DetailGroupeActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("groupe", groupe);
            intent.putExtra("isMember", true);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), DetailGroupeActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("groupe", groupe);
            intent.putExtra("isMember", false);
            startActivity(intent);
        }
    }
}
