/*
 * Shows the signed-in user's latest chat notifications from Firebase Realtime Database and keeps
 * the list live. onCreate sends a signed-out user to MainActivity; otherwise getNotifs attaches a
 * value listener to the ten newest entries under notifs/<uid> by dateCrea. Each change rebuilds
 * the list, and updateListNotifs sorts it newest first, installs a new adapter and switches
 * between the progress, empty and list views. The listener is detached on pause, stop, destroy and
 * item click, and attached again in onResume. A click on a clickable notification opens its post
 * with the session user.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.NotifItemClickListener;
import app.brinobex.contenu.Adapter.NotifRecyclerAdapter;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.User;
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

/**
 * The activity is handed to NotifRecyclerAdapter as its click listener and gets item clicks
 * through onNotifItemClick.
 */
public class NotificationChatActivity extends AppCompatActivity implements NotifItemClickListener {
    SessionManager sessionManager;
    User user;
    private UserJourney userJourney;
    private FirebaseAuth mAuth;
    ArrayList<NotifDto> listNotifs;
    String uid;
    RecyclerView recyclerview_notifs;
    View linear_no_notifs,linear_notification,linear_progress_notification;
    private ImageView btnRetour;
    private TchatService tchatService;
    /**
     * Both stay null until getNotifs runs, and that happens only for a signed-in user, so every
     * lifecycle method checks them before removing the listener.
     */
    private DatabaseReference notifsRef;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_chat);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Null when nobody is signed in, but the redirect below returns before getNotifs can pass
        // it to child(uid).
        uid = getUid();
        user = new User();
        // The session user replaces the empty User and is the object sent as the "user" extra when
        // a notification opens a post.
        user = sessionManager.getSavedUser();
        // With no Firebase user, views are never bound and no listener is attached, so the
        // lifecycle methods find both fields null.
        if (currentUser == null) {
            // No user is signed in
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", "from");
            startActivity(intent);
            finish();
            return;
        }
        bindViews();

        tchatService = new TchatService(this, null,  null,  null );

        getNotifs();

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private String getUid() {
        return mAuth.getCurrentUser() != null ? mAuth.getCurrentUser().getUid() : null;
    }

    public void bindViews() {
        recyclerview_notifs = findViewById(R.id.recyclerview_notifs);
        linear_no_notifs = findViewById(R.id.linear_no_notifs);
        linear_notification = findViewById(R.id.linear_notification);
        btnRetour = findViewById(R.id.btn_retour);
        linear_progress_notification = findViewById(R.id.linear_progress_notification);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notifsRef != null && listener != null)
            notifsRef.removeEventListener(listener);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (notifsRef != null && listener != null)
            notifsRef.removeEventListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (notifsRef != null && listener != null)
            notifsRef.removeEventListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached again after onPause or a click detached it; removed first so it is added once.
        if (notifsRef != null && listener != null) {
            notifsRef.removeEventListener(listener);
            notifsRef.orderByChild("dateCrea").limitToLast( 10 ).addValueEventListener(listener);
        }
    }
    private void getNotifs() {
        linear_progress_notification.setVisibility(View.VISIBLE);
        // keepSynced keeps this user's notifications cached locally even while no listener is
        // attached.
        notifsRef = FirebaseDatabase.getInstance().getReference("notifs").child(uid);
        notifsRef.keepSynced(true);
        // addValueEventListener returns the listener it was given, so the field holds the same
        // object that later calls remove.
        listener = notifsRef.orderByChild("dateCrea").limitToLast( 10 ).addValueEventListener( new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot dataSnapshot ) {
                // Each snapshot holds the whole window of up to ten children in ascending dateCrea
                // order. Entries that fail to map or have no uid are dropped.
                if (dataSnapshot.exists()) {

                    listNotifs = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        NotifDto notif = ds.getValue( NotifDto.class );
                        if (notif!=null && notif.getUid() != null) {
                            listNotifs.add( notif );
                        }
                    }
                } else {
                    listNotifs = new ArrayList<>();
                    linear_no_notifs.setVisibility( View.VISIBLE );
                    linear_notification.setVisibility( View.GONE );
                }

                // A list that is empty after filtering, for example when every entry lacks a uid,
                // also ends in the empty view.
                updateListNotifs(listNotifs);
            }

            @Override
            public void onCancelled( @NonNull DatabaseError databaseError ) {
                // Only the progress view is hidden on error, so neither the list nor the empty
                // view is changed.
                linear_progress_notification.setVisibility(View.GONE);
            }
        } );

    }

    private void updateListNotifs(ArrayList<NotifDto> listnotifs) {

        if (listnotifs != null && listnotifs.size() > 0) {
            linear_progress_notification.setVisibility(View.GONE);
            linear_no_notifs.setVisibility(View.GONE);
            linear_notification.setVisibility(View.VISIBLE);
            // The sort is ascending by dateCrea and is then reversed. For example, dates 100, 300,
            // 200 become 100, 200, 300 and then 300, 200, 100, with the newest first.
            Collections.sort( listnotifs, new Comparator<NotifDto>() {
                @Override
                public int compare( NotifDto o1, NotifDto o2 ) {
                    return o1.getDateCrea() > o2.getDateCrea() ? 1 : -1;
                }
            } );
            Collections.reverse(listnotifs );
            // A new adapter is built from the sorted list on every update instead of changing the
            // old one.
            NotifRecyclerAdapter notifRecyclerAdapter = new NotifRecyclerAdapter( listnotifs, this, uid, this );
            recyclerview_notifs.setNestedScrollingEnabled( false );
            recyclerview_notifs.setAdapter( notifRecyclerAdapter );

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this );
            recyclerview_notifs.setLayoutManager( linearLayoutManager );
            notifRecyclerAdapter.notifyDataSetChanged();

        } else {
            linear_progress_notification.setVisibility(View.GONE);
            linear_no_notifs.setVisibility(View.VISIBLE);
            linear_notification.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotifItemClick( int position, NotifDto notif, View view ) {

        // The live listener is detached before a notification is handled so the list is no longer
        // rebuilt from updates; onResume attaches it again.
        if (notifsRef != null && listener != null)
            notifsRef.removeEventListener(listener);

        // The post is opened as it stands under postchats, with its own author, group and reply
        // count, and "isMember" is always true from this screen.
        if (notif.isClikable()) {
            // Only notifications whose isClikable() is true build this intent. Other clicks still
            // detach the listener without opening anything.
            Intent intent = new Intent(this, DetailPostActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("isMember", true);
            DetailPostActivity.openStoredPost(this, intent, notif.getPostId());

        }
    }


}
