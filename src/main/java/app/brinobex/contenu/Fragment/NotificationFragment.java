/*
 * Screen showing the signed-in user's ten most recent notifications, newest first. onCreateView
 * loads the saved user, binds the views and calls getNotifs, which listens on /notifs/<uid>
 * ordered by dateCrea and limited to the last 10. Each snapshot rebuilds the list and a new
 * adapter through updateListNotifs. The listener is detached in onStop, in onDestroy and on any
 * item click, and onStart attaches it again on the same query.
 */
package app.brinobex.contenu.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.NotifItemClickListener;
import app.brinobex.contenu.Adapter.NotifRecyclerAdapter;
import app.brinobex.contenu.DetailPostActivity;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatUtils.TchatService;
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
import java.util.Collections;
import java.util.Comparator;

public class NotificationFragment extends Fragment implements NotifItemClickListener {

    private FirebaseAuth mAuth;
    /**
     * Used both as the path segment under /notifs and as the reader id handed to the adapter; null
     * when no user is signed in.
     */
    String uid;
    private DatabaseReference notifsRef;
    private UserJourney userJourney;
    View view;
    private NotifRecyclerAdapter notifRecyclerAdapter;
    RecyclerView recyclerview_notifs;

    SessionManager sessionManager;
    User user;
    ArrayList<NotifDto> listNotifs;
    /**
     * addValueEventListener returns the listener it was given, so this field holds that same
     * object and it can be removed from and re-added to the query later.
     */
    private ValueEventListener listener;
    View linear_progress_notification;
    private TchatService tchatService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_notification, container, false);
        sessionManager = new SessionManager(getActivity());
        user = sessionManager.getSavedUser();
        userJourney = new UserJourney(getActivity());

        mAuth = FirebaseAuth.getInstance();
        // Check auth
        FirebaseUser mUser = mAuth.getCurrentUser();
        // Read before the redirect, so with no signed-in user uid is null, and Java string
        // concatenation then gives getNotifs the path /notifs/null.
        uid = getUid();

        // Starts MainActivity with a "from" extra when no user is signed in; the rest of setup
        // still runs.
        if(mUser == null ){
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("from", "from");
            startActivity(intent);
        }
        bindViews();

        tchatService = new TchatService(getActivity(), null, null, null);

        getNotifs();

        return view;

    }

    private String getUid() {
        if(mAuth.getCurrentUser() != null){
            return mAuth.getCurrentUser().getUid();
        }else{
            return null;
        }
    }
    public void bindViews(){
        recyclerview_notifs = view.findViewById(R.id.recyclerview_notifs);
        linear_progress_notification = view.findViewById(R.id.linear_progress_notification);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(notifsRef != null && listener != null) {
            notifsRef.removeEventListener(listener);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if(notifsRef != null && listener != null) {
            notifsRef.removeEventListener(listener);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Attached again after onStop or a click detached it; removed first so it is added once.
        if(notifsRef != null && listener != null) {
            notifsRef.removeEventListener(listener);
            // Uses the same dateCrea order and limit of 10 as getNotifs, so the reattached
            // listener sees the same window of notifications.
            notifsRef.orderByChild("dateCrea").limitToLast(10).addValueEventListener(listener);
        }
    }
    /**
     * Shows the progress bar until the first callback or a cancellation; keepSynced keeps this
     * user's notifications cached locally.
     */
    private  void getNotifs(){

        linear_progress_notification.setVisibility(View.VISIBLE);

        notifsRef = FirebaseDatabase.getInstance().getReference("/notifs/"+uid);
        notifsRef.keepSynced(true);

        // limitToLast(10) on ascending dateCrea keeps the ten largest dates; with fewer children
        // the list is shorter.
        listener = notifsRef.orderByChild("dateCrea").limitToLast(10)
                .addValueEventListener(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // When the node is empty, the list shown becomes empty.
                                if(snapshot.exists()) {
                                    listNotifs = new ArrayList<>();
                                    for (DataSnapshot dSnapshot : snapshot.getChildren()) {
                                        NotifDto notif = dSnapshot.getValue(NotifDto.class);
                                        // Entries that fail to map or have no uid are skipped, so
                                        // the list may hold fewer than ten.
                                        if(notif != null && notif.getUid() != null){
                                            listNotifs.add(notif);
                                        }
                                    }
                                }else{
                                    listNotifs = new ArrayList<>();
                                    Log.e("DATA_NOT_EXIST","PAS DE NOTIFS");

                                }
                                // A non-null list is passed on both branches, so every callback
                                // replaces what the screen shows.
                                updateListNotifs(listNotifs);
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                                // A cancelled read hides the progress bar and leaves any earlier
                                // list in place.
                                linear_progress_notification.setVisibility(View.GONE);
                            }
                        });
    }

    private void updateListNotifs(ArrayList<NotifDto> listNotifs) {
        // A null list leaves the screen untouched; an empty one empties it.
        if(listNotifs != null) {
            linear_progress_notification.setVisibility(View.GONE);
                // Sorts ascending by dateCrea; equal dates compare as -1, never 0. With dates 5, 9
                // and 7, the sort gives 5, 7, 9 and the reverse below gives 9, 7, 5.
                Collections.sort(listNotifs, new Comparator<NotifDto>() {
                    @Override
                    public int compare(NotifDto p1, NotifDto p2) {
                        if (p1.getDateCrea() > p2.getDateCrea()) {
                            return 1;
                        }else {
                            return -1;
                        }
                    }

                });
                // newest first
                Collections.reverse(listNotifs);
                // A new adapter is built on every update instead of refreshing the old one, and
                // the layout manager is also replaced each time.
                notifRecyclerAdapter = new NotifRecyclerAdapter(listNotifs, getActivity(), uid, this);
                recyclerview_notifs.setNestedScrollingEnabled(false);
                recyclerview_notifs.setAdapter(notifRecyclerAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerview_notifs.setLayoutManager(linearLayoutManager);
                notifRecyclerAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onNotifItemClick(int pos, NotifDto notifDto, View view) {
        // The listener is detached on any click, even when the notification is not clickable, so
        // the list stops updating until the fragment starts again.
        if(notifsRef != null && listener != null) {
            notifsRef.removeEventListener(listener);
        }
        // The intent is not started here: it is passed, with the post id, to
        // DetailPostActivity.openStoredPost. isMember is always true for posts opened from a
        // notification.
        if(notifDto.isClikable()){
            Intent intent = new Intent(getActivity(), DetailPostActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("isMember", true);

            DetailPostActivity.openStoredPost(getActivity(), intent, notifDto.getPostId());
        }

    }
}
