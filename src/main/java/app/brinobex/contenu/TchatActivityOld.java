/*
 * Runs the chat home screen, with three tabs for publications, groups and notifications. onCreate
 * sends the user to MainActivity when no Firebase user is signed in, loads the saved user from
 * SessionManager, binds the views, builds the tabs and wires the click handlers. Selecting the
 * groups tab attaches a live Firebase listener on groups whose etat is 1. On each update,
 * filtrerGroupe splits the groups into the user's own groups and suggested ones, which
 * updateListGroupes shows in two RecyclerViews. onResume listens to the current user's record, and
 * if that user is excluded it saves the record and shows a dialog that cannot be cancelled and
 * that signs the user out. onPause and onDestroy detach the listeners and dismiss the dialog.
 */
package app.brinobex.contenu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.GroupeItemClickListener;
import app.brinobex.contenu.Adapter.GroupeTchatRecyclerAdapter;
import app.brinobex.contenu.Adapter.NotifRecyclerAdapter;
import app.brinobex.contenu.Adapter.PostRecyclerAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.GroupeFiltered;
import app.brinobex.contenu.Entity.Notif;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.NetworkListener;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements GroupeItemClickListener so that both group adapters, which receive the activity as
 * listener, report taps back to onGroupeItemClick.
 */
public class TchatActivityOld extends AppCompatActivity implements GroupeItemClickListener  {

    RecyclerView recyclerview_groupes, recyclerview_groupes_suggeres, recyclerview_posts, recyclerview_notifs;

    ArrayList<Post> listPosts;
    ArrayList<Groupe> listGroupes;
    /**
     * Both lists are filled by updateListGroupes from the latest groups snapshot. They stay null
     * until the groups tab has been chosen and data has arrived, which is why every
     * header-visibility check tests them for null first.
     */
    ArrayList<Groupe> listGroupesFiltered;
    ArrayList<Groupe> listGroupesSuggeresFiltered;
    ArrayList<Post> mListPosts = new ArrayList<>();
    private ArrayList<Groupe> listGroupesChoosed;
    ArrayList<Notif> listNotifs;

    ImageView btnRetour;
    Button btn_actus, btn_groupes, btn_notifications;
    View linear_actus, linear_notif, linear_groupes, linear_notifications, linear_no_posts;
    View linear_notification, linear__groupes, linear_publication;
    View linear_progress_notification, linear_progress_groupe, linear_progress_publication;
    /**
     * Rebuilt on every call of filterGroupes and filterGroupesSuggeres. As TreeSets they order and
     * deduplicate by Groupe's natural ordering, so Groupe must be Comparable or add throws
     * ClassCastException.
     */
    TreeSet<Groupe> setGroupes, setGroupesSuggeres;
    TextView txt_publications, txt_mes_groupes, txt_groupes_suggeres;

    FloatingActionButton fab, fab_group;
    /**
     * Session copy of the user, read once in onCreate. Its group list decides membership in every
     * filter, and it is passed to the screens opened from here. The live record that
     * getCurrentUserById loads goes into mCurrentUser instead and does not replace this field.
     */
    User user;
    SessionManager sessionManager;
    private UserJourney userJourney;
    private NetworkListener networkListener;
    GroupeTchatRecyclerAdapter groupeRecyclerAdapter, groupeSuggereRecyclerAdapter;
    PostRecyclerAdapter postRecyclerAdapter;
    String uid;
    private FirebaseAuth mAuth;
    private Dialog mDialogLogout;
    private NotifRecyclerAdapter notifRecyclerAdapter;
    /**
     * Last user record received from the users listener. It survives across updates, so a snapshot
     * with no match reuses the earlier record, or null if none has arrived yet.
     */
    private User mCurrentUser = null;
    private Dialog dialogProgress;

    TabLayout tablayout;
    /**
     * When true, selecting tab 0 also shows the no-posts panel.
     */
    boolean isEmpty = false;
    /**
     * Becomes true once the user's own groups list has been shown. After that, getGroupes no
     * longer shows the progress panel, because a list is already on screen.
     */
    private boolean isHidden = false;
    /**
     * The references and listeners are kept so the same listener can be removed later: the groups
     * one on re-selecting the tab and in onDestroy, the users one in onPause.
     */
    private DatabaseReference myGroupesRef, usersRef;
    private ValueEventListener groupesListener, userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tchat);

        sessionManager = new SessionManager(TchatActivityOld.this);
        userJourney = new UserJourney(TchatActivityOld.this);
        networkListener = new NetworkListener(TchatActivityOld.this);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // uid is read before the sign-in check, so it is null when nobody is signed in, and liker
        // then does nothing.
        uid = getUid();
        // finish() does not return from onCreate, so the setup below still runs for the finishing
        // activity, including binding the views.
        if (currentUser == null) {
            Intent i = new Intent(TchatActivityOld.this, MainActivity.class);
            i.putExtra("from", "from");
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        user = new User();
        getIntent();
        // The empty User is replaced at once by the saved one, which may be null. onStart,
        // filterPosts, filtrerGroupe and the two filter methods each check user for null.
        user = sessionManager.getSavedUser();
        setGroupes = new TreeSet<>();
        setGroupesSuggeres = new TreeSet<>();
        listGroupesChoosed = new ArrayList<>();

        // The order matters: bindViews must fill the view fields before initialisation adds tabs
        // and InitialiseUI hides panels, or both would use null views.
        bindViews();
        initialisation();
        InitialiseUI();

        /** retour **/
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the click, then opens MainActivity with from=TchatActivity and finishes,
                // the same steps as onBackPressed.
                userJourney.handleParcoursUser("Page principale Tchat", "Click sur le bouton retour");
                Intent i = new Intent(TchatActivityOld.this, MainActivity.class);
                i.putExtra("from", "TchatActivity");
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
            }
        });

        // The three panel areas here and the three buttons below call the same switch methods.
        // switchButtonMiddle and switchButtonRight set identical visibility and colours, so the
        // groups and notifications entries end in the same state.
        linear_actus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButtonLeft();
            }
        });
        linear_groupes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButtonMiddle();
            }
        });
        linear_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButtonRight();
            }
        });

        btn_actus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchButtonLeft();
            }
        });
        btn_groupes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchButtonMiddle();
            }
        });
        btn_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchButtonRight();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the session user on to GroupToPublishActivity. This activity is not
                // finished, so back returns here.
                userJourney.handleParcoursUser("Page principale Tchat", "Click l'icone publier dans un groupe");
                Intent i = new Intent(TchatActivityOld.this, GroupToPublishActivity.class);
                i.putExtra("user", user);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checks the session copy, so an exclusion that updateCurrentUser saved on an earlier
        // visit blocks the screen at once, before the live listener started in onResume has
        // answered.
        if (user != null) {
            if (user.isExclus()) {
                showDialogExclusUser();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches a new users listener on each resume. onPause removes it, which keeps only one
        // of them active at a time.
        getCurrentUserById();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. MainActivity is then started explicitly with
        // the same extra as the back button, so both ways out behave alike.
        super.onBackPressed();
        Intent i = new Intent(TchatActivityOld.this, MainActivity.class);
        i.putExtra("from", "TchatActivity");
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
    }
    
    private void initialisation() {

        // MODE_FIXED spreads the three tabs over the full width. The order in which the tabs are
        // added fixes positions 0, 1 and 2, which the listener below tests.
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_comment).setText("Publications"));
        tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_group).setText("Groupes"));
        tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_bell).setText("Notifications"));

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not call it. The groups therefore load only once tab 1 is chosen, and
        // InitialiseUI supplies the starting state.
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 0 shows only the publications panel. The no-posts panel is shown here
                // when isEmpty is set, and the two other tabs hide it again.
                if (tab.getPosition() == 0) {
                    if (isEmpty) {
                        linear_no_posts.setVisibility(View.VISIBLE);
                    }
                    userJourney.handleParcoursUser("Page principale Tchat", "Click sur l'icone des publications");
                    linear_publication.setVisibility(View.VISIBLE);
                    linear__groupes.setVisibility(View.GONE);
                    linear_notification.setVisibility(View.GONE);
                    linear_progress_notification.setVisibility(View.GONE);
                    linear_progress_groupe.setVisibility(View.GONE);

                    tab.setIcon(R.drawable.ic_comment_selected);

                } else if (tab.getPosition() == 1) {
                    // Runs on every selection of this tab and replaces the previous Firebase
                    // listener with a new one, so the group list reloads each time the tab is
                    // chosen.
                    getGroupes();
                    linear_progress_publication.setVisibility(View.GONE);
                    linear_progress_notification.setVisibility(View.GONE);
                    linear_no_posts.setVisibility(View.GONE);
                    userJourney.handleParcoursUser("Page principale Tchat", "Click sur l'icone des groupes");
                    linear_publication.setVisibility(View.GONE);
                    linear__groupes.setVisibility(View.VISIBLE);
                    linear_notification.setVisibility(View.GONE);
                    tab.setIcon(R.drawable.ic_group_selected);

                    // The headers follow the last filtered lists. They stay hidden before the
                    // first snapshot, and updateListGroupes may change them again when data
                    // arrives.
                    if (listGroupesFiltered != null) {
                        if (listGroupesFiltered.size() > 0) {
                            txt_mes_groupes.setVisibility(View.VISIBLE);
                        } else {
                            txt_mes_groupes.setVisibility(View.GONE);
                        }
                    } else {
                        txt_mes_groupes.setVisibility(View.GONE);
                    }

                    if (listGroupesSuggeresFiltered != null) {
                        if (listGroupesSuggeresFiltered.size() > 0) {
                            txt_groupes_suggeres.setVisibility(View.VISIBLE);
                        } else {
                            txt_groupes_suggeres.setVisibility(View.GONE);
                        }
                    } else {
                        txt_groupes_suggeres.setVisibility(View.GONE);
                    }

                } else if (tab.getPosition() == 2) {
                    // Position 2 hides every progress panel except the notification one and shows
                    // only the notification panel.
                    linear_progress_publication.setVisibility(View.GONE);
                    linear_progress_groupe.setVisibility(View.GONE);
                    linear_no_posts.setVisibility(View.GONE);
                    userJourney.handleParcoursUser("Page principale Tchat", "Click sur l'icone des notifications");
                    linear_publication.setVisibility(View.GONE);
                    linear__groupes.setVisibility(View.GONE);
                    linear_notification.setVisibility(View.VISIBLE);
                    tab.setIcon(R.drawable.ic_bell_selected);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts back the plain icon that onTabSelected swapped for the selected variant.
                if (tab.getPosition() == 0) {
                    tab.setIcon(R.drawable.ic_comment);
                } else if (tab.getPosition() == 1) {
                    tab.setIcon(R.drawable.ic_group);
                } else if (tab.getPosition() == 2) {
                    tab.setIcon(R.drawable.ic_bell);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * RestrictedApi is suppressed for the FloatingActionButton visibility calls. This shows posts
     * and notifications together, hides both group lists and their headers, and styles btn_actus
     * as the active white half of the two-part control.
     */
    @SuppressLint("RestrictedApi")
    private void switchButtonLeft() {
        recyclerview_posts.setVisibility(View.VISIBLE);
        recyclerview_groupes.setVisibility(View.GONE);
        recyclerview_groupes_suggeres.setVisibility(View.GONE);
        txt_publications.setVisibility(View.VISIBLE);
        txt_mes_groupes.setVisibility(View.GONE);
        txt_groupes_suggeres.setVisibility(View.GONE);
        linear_notif.setVisibility(View.VISIBLE);
        recyclerview_notifs.setVisibility(View.VISIBLE);

        btn_actus.setBackground(getResources().getDrawable(R.drawable.round_rect_left_white));
        btn_groupes.setBackground(getResources().getDrawable(R.drawable.round_rect_right));
        btn_actus.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn_groupes.setTextColor(getResources().getColor(R.color.white));
        fab.setVisibility(View.VISIBLE);
        fab_group.setVisibility(View.GONE);
    }

    /**
     * Shows both group lists, hides posts and notifications, and marks btn_groupes as active.
     * Headers appear only for non-empty lists, using the same rule as the tab listener.
     */
    @SuppressLint("RestrictedApi")
    private void switchButtonRight() {
        recyclerview_posts.setVisibility(View.GONE);
        recyclerview_groupes.setVisibility(View.VISIBLE);
        recyclerview_groupes_suggeres.setVisibility(View.VISIBLE);
        txt_publications.setVisibility(View.GONE);
        linear_notif.setVisibility(View.GONE);
        recyclerview_notifs.setVisibility(View.GONE);

        btn_actus.setBackground(getResources().getDrawable(R.drawable.round_rect_left));
        btn_groupes.setBackground(getResources().getDrawable(R.drawable.round_rect_right_white));
        btn_actus.setTextColor(getResources().getColor(R.color.white));
        btn_groupes.setTextColor(getResources().getColor(R.color.colorPrimary));
        fab.setVisibility(View.GONE);
        fab_group.setVisibility(View.VISIBLE);

        if (listGroupesFiltered != null) {
            if (listGroupesFiltered.size() > 0) {
                txt_mes_groupes.setVisibility(View.VISIBLE);
            } else {
                txt_mes_groupes.setVisibility(View.GONE);
            }
        } else {
            txt_mes_groupes.setVisibility(View.GONE);
        }
        if (listGroupesSuggeresFiltered != null) {
            if (listGroupesSuggeresFiltered.size() > 0) {
                txt_groupes_suggeres.setVisibility(View.VISIBLE);
            } else {
                txt_groupes_suggeres.setVisibility(View.GONE);
            }
        } else {
            txt_groupes_suggeres.setVisibility(View.GONE);
        }

    }

    /**
     * Performs the same steps as switchButtonRight, one for one.
     */
    @SuppressLint("RestrictedApi")
    private void switchButtonMiddle() {
        recyclerview_posts.setVisibility(View.GONE);
        recyclerview_groupes.setVisibility(View.VISIBLE);
        recyclerview_groupes_suggeres.setVisibility(View.VISIBLE);
        txt_publications.setVisibility(View.GONE);
        linear_notif.setVisibility(View.GONE);
        recyclerview_notifs.setVisibility(View.GONE);

        btn_actus.setBackground(getResources().getDrawable(R.drawable.round_rect_left));
        btn_groupes.setBackground(getResources().getDrawable(R.drawable.round_rect_right_white));
        btn_actus.setTextColor(getResources().getColor(R.color.white));
        btn_groupes.setTextColor(getResources().getColor(R.color.colorPrimary));
        fab.setVisibility(View.GONE);
        fab_group.setVisibility(View.VISIBLE);

        if (listGroupesFiltered != null) {
            if (listGroupesFiltered.size() > 0) {
                txt_mes_groupes.setVisibility(View.VISIBLE);
            } else {
                txt_mes_groupes.setVisibility(View.GONE);
            }
        } else {
            txt_mes_groupes.setVisibility(View.GONE);
        }
        if (listGroupesSuggeresFiltered != null) {
            if (listGroupesSuggeresFiltered.size() > 0) {
                txt_groupes_suggeres.setVisibility(View.VISIBLE);
            } else {
                txt_groupes_suggeres.setVisibility(View.GONE);
            }
        } else {
            txt_groupes_suggeres.setVisibility(View.GONE);
        }

    }

    @SuppressLint("RestrictedApi")
    private void InitialiseUI() {
        // Sets the starting state for the first tab: the publications panel stays as laid out,
        // while the group and notification panels and the group button are hidden.
        fab_group.setVisibility(View.GONE);
        linear__groupes.setVisibility(View.GONE);
        linear_notification.setVisibility(View.GONE);
    }

    /**
     * Must run before any other use of the view fields. The ids are looked up in the
     * activity_tchat layout set in onCreate.
     */
    private void bindViews() {
        btnRetour = findViewById(R.id.btn_retour);
        recyclerview_groupes = findViewById(R.id.recyclerview_groupes);
        recyclerview_groupes_suggeres = findViewById(R.id.recyclerview_groupes_suggeres);
        recyclerview_posts = findViewById(R.id.recyclerview_posts);
        recyclerview_notifs = findViewById(R.id.recyclerview_notifs);
        linear_actus = findViewById(R.id.linear_actus);
        linear_groupes = findViewById(R.id.linear_groupes);
        linear_notif = findViewById(R.id.linear_notif);
        linear_notifications = findViewById(R.id.linear_notifications);
        linear_no_posts = findViewById(R.id.linear_no_posts);
        btn_actus = findViewById(R.id.btn_actus);
        btn_groupes = findViewById(R.id.btn_groupes);
        btn_notifications = findViewById(R.id.btn_notifications);
        txt_publications = findViewById(R.id.txt_publications);
        txt_mes_groupes = findViewById(R.id.txt_mes_groupes);
        txt_groupes_suggeres = findViewById(R.id.txt_groupes_suggeres);

        fab = findViewById(R.id.fab);
        fab_group = findViewById(R.id.fab_group);
        tablayout = findViewById(R.id.tablayout);
        linear_publication = findViewById(R.id.linear_publication);
        linear_progress_publication = findViewById(R.id.linear_progress_publication);
        linear__groupes = findViewById(R.id.linear__groupes);
        linear_progress_groupe = findViewById(R.id.linear_progress_groupe);
        linear_notification = findViewById(R.id.linear_notification);
        linear_progress_notification = findViewById(R.id.linear_progress_notification);
    }

    /**
     * Sorts the given list in place with the newest dateCrea first, then keeps only top-level
     * posts (parent null) whose group uid matches one of the user's groups, ignoring case.
     * Example: posts A (group g1, date 5), B (g2, 9) and C (g1, 7, with a parent) with user groups
     * [g1] sort to B, C, A and give [A]. B's group does not match and C is a reply.
     */
    private ArrayList<Post> filterPosts(ArrayList<Post> list) {
        ArrayList<Post> listFiltered = new ArrayList<>();
        if (list != null) {
            if (list.size() > 0) {
                Collections.sort(list, new Comparator<Post>() {
                    @Override
                    public int compare(Post o1, Post o2) {
                        // Returns 1 when o1 is older, which places larger dates first.
                        if (o1.getDateCrea() < o2.getDateCrea()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
                ArrayList<Groupe> mesGroupes = new ArrayList<>();
                if (user != null) {
                    if (user.getmGroupes() != null) {
                        // getmGroupes must return an ArrayList at runtime for this cast to
                        // succeed.
                        mesGroupes = (ArrayList<Groupe>) user.getmGroupes();
                    }
                }
                if (mesGroupes != null) {
                    if (!mesGroupes.isEmpty()) {
                        // The LinkedHashSet drops duplicates by Groupe.equals and hashCode while
                        // keeping the first-seen order.
                        Set<Groupe> groupesSansDoublons = new LinkedHashSet(mesGroupes);
                        mesGroupes = new ArrayList(groupesSansDoublons);
                    }
                }
                if (mesGroupes != null) {
                    // A post is added once for each user group with a matching uid. The
                    // LinkedHashSet below removes the repeats by Post.equals and keeps the date
                    // order.
                    for (Post post : list) {
                        for (Groupe groupe : mesGroupes) {
                            if (post.getGroupe().getUid().equalsIgnoreCase(groupe.getUid()) && post.getParent() == null) {
                                listFiltered.add(post);
                            }
                        }
                    }
                }

                if (!listFiltered.isEmpty()) {
                    Set<Post> postsSansDoublons = new LinkedHashSet(listFiltered);
                    listFiltered = new ArrayList(postsSansDoublons);
                }

            }
        }
        return listFiltered;
    }

    private void getGroupes() {
        // Once isHidden is true, later reloads keep the current list on screen without the
        // spinner.
        if (isHidden) {
            linear_progress_groupe.setVisibility(View.GONE);
        } else {
            linear_progress_groupe.setVisibility(View.VISIBLE);
        }
        // The listener of an earlier selection of the tab is replaced by this one.
        if (myGroupesRef != null && groupesListener != null) {
            myGroupesRef.removeEventListener(groupesListener);
        }
        // keepSynced(true) keeps the groups node synced locally even while no listener is
        // attached. The query below passes on only groups whose etat child equals 1.
        myGroupesRef = FirebaseDatabase.getInstance().getReference("groupes");
        myGroupesRef.keepSynced(true);
        // The listener stays attached until the screen is destroyed and fires again on every
        // change to the matching groups.
        groupesListener = myGroupesRef.orderByChild("etat").equalTo(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // On an empty snapshot the lists are not reset. updateListGroupes then gets the
                // previous listGroupes and shows the last lists again, and while listGroupes is
                // still null the spinner stays visible.
                if (dataSnapshot.exists()) {
                    listGroupes = new ArrayList<>();
                    listGroupesFiltered = new ArrayList<>();
                    listGroupesSuggeresFiltered = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Groupe g = ds.getValue(Groupe.class);
                        listGroupes.add(g);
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

    /**
     * Does nothing for a null or empty list. Otherwise it splits the list with filtrerGroupe and
     * stores both parts in the fields that the header checks read. For each non-empty part it
     * builds a fresh adapter and layout manager. An empty part hides its header and list.
     */
    private void updateListGroupes(ArrayList<Groupe> list) {
        if (list != null) {
            if (list.size() > 0) {
                linear_progress_groupe.setVisibility(View.GONE);
                GroupeFiltered objectGroupFiltered = new GroupeFiltered();
                objectGroupFiltered = filtrerGroupe(list);
                listGroupesFiltered = objectGroupFiltered.getMesGroupes();
                listGroupesSuggeresFiltered = objectGroupFiltered.getGroupesSuggeres();

                if (listGroupesFiltered != null && listGroupesFiltered.size() > 0) {
                    linear_progress_groupe.setVisibility(View.GONE);
                    // From here on, getGroupes skips the spinner.
                    isHidden = true;
                    txt_mes_groupes.setVisibility(View.VISIBLE);
                    recyclerview_groupes.setVisibility(View.VISIBLE);
                    // this is the activity acting as GroupeItemClickListener, so taps in either
                    // list land in onGroupeItemClick.
                    groupeRecyclerAdapter = new GroupeTchatRecyclerAdapter(listGroupesFiltered, TchatActivityOld.this, this);
                    recyclerview_groupes.setNestedScrollingEnabled(false);
                    recyclerview_groupes.setAdapter(groupeRecyclerAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(TchatActivityOld.this);
                    recyclerview_groupes.setLayoutManager(llm);
                    groupeRecyclerAdapter.notifyDataSetChanged();
                } else {
                    txt_mes_groupes.setVisibility(View.GONE);
                    recyclerview_groupes.setVisibility(View.GONE);
                }

                if (listGroupesSuggeresFiltered != null && listGroupesSuggeresFiltered.size() > 0) {
                    txt_groupes_suggeres.setVisibility(View.VISIBLE);
                    recyclerview_groupes_suggeres.setVisibility(View.VISIBLE);
                    groupeSuggereRecyclerAdapter = new GroupeTchatRecyclerAdapter(listGroupesSuggeresFiltered, TchatActivityOld.this, this);
                    recyclerview_groupes_suggeres.setNestedScrollingEnabled(false);
                    recyclerview_groupes_suggeres.setAdapter(groupeSuggereRecyclerAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(TchatActivityOld.this);
                    recyclerview_groupes_suggeres.setLayoutManager(llm);
                    groupeSuggereRecyclerAdapter.notifyDataSetChanged();
                } else {
                    txt_groupes_suggeres.setVisibility(View.GONE);
                    recyclerview_groupes_suggeres.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Splits the groups into those the session user belongs to, matched by uid ignoring case and
     * with etat 1, and the rest as suggestions. Each match is marked selected, and
     * onGroupeItemClick reads that flag as membership. Example: list [g1, g2, g3] with user groups
     * [G1] (same uid, different case) gives mesGroupes [g1] and suggestions [g2, g3].
     */
    private GroupeFiltered filtrerGroupe(ArrayList<Groupe> list) {
        GroupeFiltered objectGroupeFiltered = new GroupeFiltered();
        ArrayList<Groupe> listMesGroupes = new ArrayList<>();
        // Suggestions start as a copy of every group and lose each matched one. With a null user,
        // or a user with no groups, every group ends up suggested.
        ArrayList<Groupe> listGroupesSuggeres = new ArrayList<>(list);

        for (Groupe groupe : list) {
            if (user != null) {
                if (user.getmGroupes() != null) {
                    for (Groupe g : user.getmGroupes()) {
                        if (groupe.getUid().equalsIgnoreCase(g.getUid()) && groupe.getEtat() == 1) {
                            groupe.setSelected(true);
                            // contains and remove both use Groupe.equals, and remove drops only
                            // the first equal entry.
                            if (!listMesGroupes.contains(groupe)) {
                                listMesGroupes.add(groupe);
                                listGroupesSuggeres.remove(groupe);
                            }
                        }
                    }
                }
            }
        }

        ArrayList<Groupe> listMesgGroupesFiltred;
        ArrayList<Groupe> listMesGroupesSuggeres;
        // Both lists are deduplicated with a LinkedHashSet that keeps the first-seen order. An
        // empty list is passed through as it is.
        if (!listMesGroupes.isEmpty()) {
            Set<Groupe> groupesSansDoublons = new LinkedHashSet(listMesGroupes);
            listMesgGroupesFiltred = new ArrayList(groupesSansDoublons);
        } else {
            listMesgGroupesFiltred = listMesGroupes;
        }

        if (!listGroupesSuggeres.isEmpty()) {
            Set<Groupe> groupesSansDoublons = new LinkedHashSet(listGroupesSuggeres);
            listMesGroupesSuggeres = new ArrayList(groupesSansDoublons);
        } else {
            listMesGroupesSuggeres = listGroupesSuggeres;
        }

        objectGroupeFiltered.setMesGroupes(listMesgGroupesFiltred);
        objectGroupeFiltered.setGroupesSuggeres(listMesGroupesSuggeres);

        return objectGroupeFiltered;
    }

    /**
     * Returns the groups whose uid matches one of the user's groups, ignoring case, ordered and
     * deduplicated through the setGroupes field, which this call replaces. The result is empty
     * when user or its group list is null.
     */
    private ArrayList<Groupe> filterGroupes(ArrayList<Groupe> list) {
        ArrayList<Groupe> listFiltered = new ArrayList<>();

        setGroupes = new TreeSet<>();
        if (user != null) {
            if (user.getmGroupes() != null) {
                for (Groupe groupe : list) {
                    for (Groupe g : user.getmGroupes()) {
                        if (g.getUid().equalsIgnoreCase(groupe.getUid())) {
                            setGroupes.add(groupe);
                        }
                    }
                }
            }
        }

        listFiltered = new ArrayList<>(setGroupes);
        return listFiltered;
    }

    /**
     * Without a user or user groups, the input list itself is returned. Otherwise it returns a new
     * list built from setGroupesSuggeres, holding each group for which at least one user group has
     * a different uid.
     */
    private ArrayList<Groupe> filterGroupesSuggeres(ArrayList<Groupe> list) {
        ArrayList<Groupe> listFiltered = list;

        setGroupesSuggeres = new TreeSet<>();
        if (user != null) {
            if (user.getmGroupes() != null) {
                for (Groupe groupe : list) {
                    for (Groupe g : user.getmGroupes()) {
                        if (!g.getUid().equalsIgnoreCase(groupe.getUid())) {
                            setGroupesSuggeres.add(groupe);
                        }
                    }
                }
                listFiltered = new ArrayList<>(setGroupesSuggeres);
            }
        }
        return listFiltered;
    }

    /**
     * Marks each group whose uid matches one of the user's groups as selected and collects the
     * groups into lists in a map with Boolean keys. user must not be null here, since getmGroupes
     * is called on it without a check.
     */
    private Map<Boolean, List<Groupe>> filtrer(ArrayList<Groupe> list) {
        ArrayList<Groupe> mesGroupes = (ArrayList<Groupe>) user.getmGroupes();
        Map<Boolean, List<Groupe>> returnValue = new HashMap<>();


        for (Groupe groupe : list) {
            List<Groupe> classificationList = returnValue.get(groupe.isSelected());
            if (mesGroupes != null && mesGroupes.size() > 0) {
                for (Groupe g : mesGroupes) {
                    if (g.getUid().equalsIgnoreCase(groupe.getUid())) {
                        groupe.setSelected(true);
                    }
                }
            }

            if (classificationList == null) {
                classificationList = new ArrayList<>();
                returnValue.put(groupe.isSelected(), classificationList);
            }

            classificationList.add(groupe);
        }

        return returnValue;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Returning true lets the inflated menu be displayed.
        inflater.inflate(R.menu.menu_tchat, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here; anything else goes to the default handling.
        switch (item.getItemId()) {
            // Profile and contact open their screens on top of this one without finishing it, so
            // back returns here.
            case R.id.action_profil:
                goToProfile();
                return true;
            case R.id.action_contact:
                goToContact();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void goToProfile() {
        userJourney.handleParcoursUser("Page principale Tchat", "Click sur l'onglet profil");
        Intent i = new Intent(TchatActivityOld.this, PersonnelInfoActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
    }

    private void goToContact() {
        // Unlike goToProfile, no journey event is recorded here. The from extra is set to
        // TchatActivity.
        Intent i = new Intent(TchatActivityOld.this, ContactActivity.class);
        i.putExtra("from", "TchatActivity");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
    }

    /**
     * Toggles the signed-in user's like on a post inside a Firebase transaction. The transaction
     * reruns doTransaction on the current stored value until no concurrent write conflicts, so
     * nbreLike and likes change together. Nothing happens when uid is null.
     */
    private void liker(Post model) {
        if (uid != null) {
            FirebaseDatabase.getInstance().getReference("/posts").child(model.getUid()).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Post p = mutableData.getValue(Post.class);
                    // A null value can come on the first local run, before the post is cached.
                    // Returning success with it lets Firebase retry with the real value from the
                    // server.
                    if (p == null) {
                        return Transaction.success(mutableData);
                    }

                    // Example: nbreLike 3 with uid already in likes becomes 2 and the key is
                    // removed. Without the key it becomes 4 and likes[uid] is set to true.
                    if (p.likes.containsKey(uid)) {
                        // Unlike the post and remove self from likes
                        p.nbreLike = p.nbreLike - 1;
                        p.likes.remove(uid);
                    } else {
                        // Like the post and add self to likes
                        p.nbreLike = p.nbreLike + 1;
                        p.likes.put(uid, true);
                    }
                    // Set value and report transaction success
                    mutableData.setValue(p);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b,
                                       DataSnapshot dataSnapshot) {
                    // Transaction completed; a failed one gives a null snapshot
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        Post p = dataSnapshot.getValue(Post.class);
                    }

                }
            });
        }
    }

    /**
     * Returns null when nobody is signed in, and the uid of the Firebase user otherwise.
     */
    private String getUid() {
        String uid = null;
        if (mAuth.getCurrentUser() != null) {
            uid = mAuth.getCurrentUser().getUid();
        }
        return uid;
    }

    private void getCurrentUserById() {
        FirebaseUser current_user = FirebaseAuth.getInstance().getCurrentUser();
        if (current_user != null) {
            // keepSynced(true) keeps the users node fresh in the local cache, so a resume can
            // answer quickly from it. With no signed-in user nothing new is attached.
            usersRef = FirebaseDatabase.getInstance().getReference("users");
            usersRef.keepSynced(true);
            // Looks the user up by the "uid" child. If several records match, the last one wins.
            // updateCurrentUser still runs when nothing matches, with the previous mCurrentUser,
            // which is null at first. onPause detaches the listener; onResume attaches it again.
            userListener = usersRef.orderByChild("uid").equalTo(current_user.getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot datas : dataSnapshot.getChildren()) {
                            User u = datas.getValue(User.class);
                            mCurrentUser = u;
                        }
                    }
                    updateCurrentUser(mCurrentUser);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Acts only for an excluded user. It saves that record in the session so onStart shows the
     * dialog at once on later visits, then shows the dialog now. The parameter shadows the user
     * field, which is left unchanged.
     */
    private void updateCurrentUser(User user) {
        if (user != null) {
            if (user.isExclus()) {
                sessionManager.saveUser(user);
                showDialogExclusUser();
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and whose only way out is the OK button. A new
     * Dialog is created on each call and stored in mDialogLogout, so onPause and onDestroy dismiss
     * only the latest one.
     */
    private void showDialogExclusUser() {
        mDialogLogout = new Dialog(TchatActivityOld.this);
        mDialogLogout.setContentView(R.layout.custom_popup_exclus_user);
        mDialogLogout.setCancelable(false);
        // runOnUiThread runs the block at once when already on the main thread, where the Firebase
        // callbacks and onStart run. The isFinishing check avoids showing a window for an activity
        // that is going away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    mDialogLogout.show();
                }
            }
        });
        // The button is looked up after setContentView, so it exists before the dialog is shown.
        Button mBtnOk = mDialogLogout.findViewById(R.id.btn_ok);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out before leaving so MainActivity starts without a Firebase user. dismiss
                // comes last and removes the dialog window before the activity is destroyed.
                mAuth.signOut();
                Intent i = new Intent(TchatActivityOld.this, MainActivity.class);
                i.putExtra("from", "TchatActivity");
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                mDialogLogout.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog window from outliving the screen. On the next resume
        // the users listener answers again and shows the dialog again for an excluded user.
        if (mDialogLogout != null) {
            mDialogLogout.dismiss();
        }
        // Removing the users listener stops updates while the screen is not in front, and onResume
        // attaches a fresh one.
        if (usersRef != null && userListener != null) {
            usersRef.removeEventListener(userListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogLogout != null) {
            mDialogLogout.dismiss();
        }
        // The groups listener stays attached across pause and resume, so besides getGroupes this
        // is the only place it is detached.
        if (myGroupesRef != null && groupesListener != null) {
            myGroupesRef.removeEventListener(groupesListener);
        }
    }

    /**
     * Opens DetailGroupeActivity for the tapped group with the session user. isMember is
     * model.isSelected(), which filtrerGroupe sets to true for the user's own groups.
     */
    @Override
    public void onGroupeItemClick(int position, Groupe model, View view) {

        if (model.isSelected()) {

           Intent i = new Intent(TchatActivityOld.this, DetailGroupeActivity.class);
           i.putExtra("user", user);
           i.putExtra("groupe", model);
           i.putExtra("isMember", true);
           startActivity(i);
           overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);

        } else {

           Intent i = new Intent(TchatActivityOld.this, DetailGroupeActivity.class);
           i.putExtra("user", user);
           i.putExtra("groupe", model);
           i.putExtra("isMember", false);
           startActivity(i);
           overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);

        }
    }

}
