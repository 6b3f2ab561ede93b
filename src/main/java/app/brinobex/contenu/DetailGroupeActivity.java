/*
 * Shows one chat group's details and its newest posts, and lets the signed-in user join the group.
 * onCreate reads the saved session user, plus the group and a membership flag from the launching
 * intent. It then binds the views, fills the header through setInfos and starts a live database
 * query in getPosts, whose callback feeds updateListPosts. Joining adds the group to the user's
 * group list, saves the user locally, then writes the user's record under "users"; on success the
 * membership flag flips and setInfos redraws the header. The query listener stays attached until
 * onDestroy removes it.
 */
package app.brinobex.contenu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.PostInDetailGroupeRecyclerAdapter;
import app.brinobex.contenu.Adapter.PostItemClickListener;
import app.brinobex.contenu.Adapter.PostLikeItemClickListener;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.TchatUtils.TchatService;
import app.brinobex.contenu.Utils.CircleTransform;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener that the post adapter calls back for opening, reporting and liking
 * a post.
 */
public class DetailGroupeActivity extends AppCompatActivity implements PostItemClickListener, PostLikeItemClickListener {

    ImageView btnRetour, img_groupe, img_groupe_1;
    RecyclerView recyclerview_posts;
    View linear_progress;
    TextView txt_groupe, txt_groupe_1, txt_proprio, txt_date, txt_date_1, txt_description;
    Groupe groupe;
    User user;
    View linear_main, linear_post, linear_no_post, linear_rejoindre, linear_toobar;
    Button btnRejoindre;
    SessionManager sessionManager;
    /**
     * Rebuilt on each non-empty query result, then sorted and reversed in place by
     * updateListPosts.
     */
    ArrayList<PostDto> listPosts;
    PostInDetailGroupeRecyclerAdapter postRecyclerAdapter;
    FloatingActionButton fab;
    String uid;
    /**
     * Starts from the "isMember" intent extra and becomes true after a confirmed join; setInfos
     * and updateListPosts read it to choose which views to show.
     */
    Boolean isMember = false;
    private View linear_no_post_1;
    /**
     * Shared by the progress and success dialogs. Each show method replaces it, so
     * hideDialogProgress dismisses whichever dialog was created last.
     */
    private Dialog dialogProgress;
    private ImageView membre_groupe;
    private View linear_membre;
    private FirebaseAuth mAuth;
    private UserJourney userJourney;
    private View linear_no_empty;
    /**
     * Kept with the query so onDestroy can detach the same listener from the same query.
     */
    private Query postsQuery;
    private ValueEventListener postsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_groupe);

        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);

        user = sessionManager.getSavedUser();
        // When no user is saved, the sign-up screen opens but onCreate carries on with uid left
        // null, so updateListPosts then always takes its empty branch.
        if (user != null) {
            uid = user.getUid();
        } else {
            Intent intent = new Intent(this, InscriptionActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
            this.overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        }
        mAuth = FirebaseAuth.getInstance();
        // Checked apart from the session user, so a saved user with no signed-in account is also
        // sent to sign-up.
        if (mAuth.getCurrentUser() == null) {
            Intent intent = new Intent(this, InscriptionActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
            this.overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        }

        // The empty Groupe is replaced at once by the "groupe" extra, so the extra alone decides
        // the value.
        groupe = new Groupe();
        Intent intent_1 = getIntent();
        groupe = (Groupe) intent_1.getSerializableExtra("groupe");
        // A missing extra counts as not a member, which shows the join banner.
        isMember = intent_1.getBooleanExtra("isMember", false);
        // Views must be bound before setInfos and getPosts touch them.
        bindViews();

        setInfos();


        getPosts();

        // The member-list button's container is made visible only here, and only for users listed
        // as moderators of the group.
        if (isModerateur()) {
            linear_membre.setVisibility(View.VISIBLE);
        }

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail groupe",
                        "Click sur le bouton retour");
                // Goes back to the chat screen with the current membership, which a join on this
                // screen may have changed, and finishes this screen so it does not stay on the
                // back stack.
                Intent intent = new Intent(DetailGroupeActivity.this, TchatActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("groupe", groupe);
                intent.putExtra("isMember", isMember);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                finish();
            }
        });


        btnRejoindre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail groupe", "Click sur le bouton rejoindre le groupe");
                if (user == null) {
                    Intent intent = new Intent(DetailGroupeActivity.this, InscriptionActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                    return;
                } else {
                    // The group is marked selected and appended to the user's list; a new list is
                    // created when the user has none yet.
                    if (user.getmGroupes() != null) {
                        groupe.setSelected(true);
                        user.getmGroupes().add(groupe);
                    } else {
                        ArrayList<Groupe> list = new ArrayList<>();
                        groupe.setSelected(true);
                        list.add(groupe);
                        user.setmGroupes(list);
                    }
                }
                // The session copy is saved before the remote write, so locally the user holds the
                // group whatever the write returns.
                sessionManager.saveUser(user);
                updateUserInBase();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail groupe",
                        "Click sur le bouton poster une publication dans le groupe " + groupe.getNom() + " " + groupe.getDescription());
                Intent intent = new Intent(DetailGroupeActivity.this, DetailGroupeToPublishActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("groupe", groupe);
                // The button is visible only to members (see setInfos), so membership is passed as
                // true.
                intent.putExtra("isMember", true);
                startActivity(intent);
            }
        });


        membre_groupe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailGroupeActivity.this, ParticipantGroupeActivity.class);
                intent.putExtra("groupe", groupe);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

    }

    /**
     * Compares the saved user's uid with each moderator uid, ignoring case. It returns false when
     * there is no user or group, or when the moderator list is empty.
     */
    private boolean isModerateur() {

        if (user != null) {
            if (groupe != null && groupe.getModerateurs() != null && groupe.getModerateurs().size() > 0) {
                for (User moderateur : groupe.getModerateurs()) {
                    if (moderateur.getUid().equalsIgnoreCase(user.getUid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops further database callbacks from touching this screen's views after it is
        // gone.
        if (postsQuery != null && postsListener != null) {
            postsQuery.removeEventListener(postsListener);
        }
    }

    /**
     * Writes the whole in-memory user as the child keyed by its uid under "users", so that record
     * is replaced by the current object. If the write fails, the progress dialog simply closes and
     * membership stays unchanged.
     */
    private void updateUserInBase() {

        showDialogProgress();
        DatabaseReference databaseRef = FirebaseDatabase.getInstance()
                .getReference("users");
        if (user != null) {
            String uid = user.getUid();
            if (uid != null) {
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(uid,user);
                databaseRef.updateChildren(childUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                hideDialogProgress();
                                if (task.isSuccessful()) {
                                    showDialogSuccess();
                                    // Membership flips only after the database confirms the write.
                                    // setInfos then hides the join banner and shows the toolbar
                                    // and publish button.
                                    isMember = true;
                                    setInfos();
                                }
                            }
                        });
            }

        }

    }

    private void showDialogProgress() {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_update_en_cours);
        // The dialog is not shown once the activity is finishing, because its window may already
        // be going away.
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    private void showDialogSuccess() {

        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_update_success);
        if (!isFinishing()) {
            dialogProgress.show();
        }
        // The OK button also hides the join banner, although setInfos has already done this on
        // success.
        Button btn_ok = dialogProgress.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
                linear_rejoindre.setVisibility(View.GONE);
            }
        });
    }


    private void hideDialogProgress() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }


    @SuppressLint("RestrictedApi")
    private void setInfos() {
        // Members get the toolbar header and the publish button; others get the large group title
        // and the join banner. linear_post is only ever hidden here, never shown.
        if (isMember) {
            linear_rejoindre.setVisibility(View.GONE);
            linear_post.setVisibility(View.GONE);
            linear_toobar.setVisibility(View.VISIBLE);
            txt_groupe.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
        } else {
            txt_groupe.setVisibility(View.VISIBLE);
            linear_toobar.setVisibility(View.GONE);
            linear_rejoindre.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
        }
        txt_groupe.setText(groupe.getNom());
        txt_groupe_1.setText(groupe.getNom());
        txt_proprio.setText(groupe.getNom());
        String date_crea = "Groupe créé " + converteTimestamp( groupe.getDateCrea() + "");
        String proprio = "Animé par " + groupe.getProprio();
        txt_date.setText(proprio);
        txt_date_1.setText(proprio);
        txt_description.setText(groupe.getDescription());
        String urlPhoto = groupe.getUrlPhoto();
        // The same photo URL goes into both header images. Each is cropped to a circle, with a
        // placeholder drawable shown until the load completes.
        GlideApp.with(this)
                .load(urlPhoto)
                .placeholder(R.drawable.ic_hospital)
                .transform(new CircleTransform(this))
                .into(img_groupe);
        GlideApp.with(this)
                .load(urlPhoto)
                .placeholder(R.drawable.ic_hospital)
                .transform(new CircleTransform(this))
                .into(img_groupe_1);


    }


    /**
     * Turns a millisecond timestamp string into relative text, counted to the second: a time five
     * minutes before now gives text such as "5 minutes ago". A caller that concatenates a null
     * value with "" passes the text "null", which is treated like null and gives an empty string.
     * Any other non-numeric text makes parseLong throw.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        if (mileSegundos != null && !mileSegundos.equals("null")) {
            CharSequence result = DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            return result;
        }
        return "";
    }

    private void bindViews() {
        btnRetour = findViewById(R.id.btn_retour);
        recyclerview_posts = findViewById(R.id.recyclerview_posts);
        linear_progress = findViewById(R.id.linear_progress);
        txt_groupe = findViewById(R.id.txt_groupe);
        txt_groupe_1 = findViewById(R.id.txt_groupe_1);
        linear_main = findViewById(R.id.linear_main);
        linear_no_post = findViewById(R.id.linear_no_post);
        img_groupe = findViewById(R.id.img_groupe);
        img_groupe_1 = findViewById(R.id.img_groupe_1);
        txt_description = findViewById(R.id.txt_description);
        txt_proprio = findViewById(R.id.txt_proprio);
        txt_date = findViewById(R.id.txt_date);
        txt_date_1 = findViewById(R.id.txt_date_1);
        linear_post = findViewById(R.id.linear_post);
        linear_rejoindre = findViewById(R.id.linear_rejoindre);
        btnRejoindre = findViewById(R.id.btn_rejoindre);
        fab = findViewById(R.id.fab);
        membre_groupe = findViewById(R.id.membre_groupe);
        linear_membre = findViewById(R.id.linear_membre);
        linear_toobar = findViewById(R.id.linear_toobar);
        linear_no_post_1 = findViewById(R.id.linear_no_post_1);
        linear_no_empty = findViewById(R.id.linear_no_empty);
    }
    private void getPosts() {
        linear_progress.setVisibility(View.VISIBLE);
        DatabaseReference postsRef = FirebaseDatabase.getInstance()
                .getReference("postchats");
        // Keeps the local cache of the whole "postchats" location in sync, so the query can be
        // answered from cache.
        postsRef.keepSynced(true);

        // Matches posts whose nested groupe/uid equals this group's uid. Since every match ties on
        // that child, limitToLast(10) keeps the last ten by key: push keys follow creation time, so
        // these are the newest ten. The listener runs again on every change under the query until
        // the screen is destroyed.
        postsQuery = postsRef.orderByChild("groupe/uid").equalTo(groupe.getUid()).limitToLast(10);
        postsListener = postsQuery.addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // When nothing matches, listPosts keeps its earlier value. On the first
                        // call that value is null, which gives the empty state; on later calls it
                        // is the previous list, which is shown again.
                        if (snapshot.exists()) {
                            listPosts = new ArrayList<>();
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                // Each child is mapped onto a PostDto through the database's
                                // object mapping, by matching field names.
                                PostDto post = ds.getValue(PostDto.class);
                                listPosts.add(post);
                            }
                        }
                        updateListPosts(listPosts);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // When the query is cancelled, only the spinner is hidden; the list and
                        // the empty-state views are left as they were.
                        linear_progress.setVisibility(View.GONE);
                    }
                });


    }

    private void updateListPosts(ArrayList<PostDto> listPosts) {
        linear_progress.setVisibility(View.GONE);
        // A list is shown only when there are posts and a session uid, since that uid is handed to
        // the adapter.
        if (listPosts != null && listPosts.size() > 0 && uid != null) {

            // Newest posts first
            Collections.sort(listPosts, new Comparator<PostDto>() {
                @Override
                public int compare(PostDto s1, PostDto s2) {
                    return s1.getDateCrea() > s2.getDateCrea() ? 1 : -1;
                }
            });

            // The sort above orders posts by creation date ascending, and reversing makes it
            // descending: dates 100, 300, 200 sort to 100, 200, 300 and end as 300, 200, 100.
            Collections.reverse(listPosts);

            linear_no_post.setVisibility(View.GONE);

            // A new adapter and a new layout manager are built on every database update, with this
            // activity passed as the context and as both click listeners.
            postRecyclerAdapter = new PostInDetailGroupeRecyclerAdapter(listPosts, this, uid, this, this);
            recyclerview_posts.setNestedScrollingEnabled(false);
            recyclerview_posts.setAdapter(postRecyclerAdapter);


            RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(this);
            recyclerview_posts.setLayoutManager(myLayoutManager);

            postRecyclerAdapter.notifyDataSetChanged();
        } else {
            // Members and non-members get different empty-state views; for members, linear_no_post
            // keeps whatever visibility it already had.
            if (isMember) {
                linear_no_post_1.setVisibility(View.VISIBLE);
                linear_no_empty.setVisibility(View.GONE);
            } else {
                linear_no_empty.setVisibility(View.VISIBLE);
                linear_no_post.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostItemClick(int position, PostDto post, View view) {
        // Passes the session user, the tapped post, the group and the current membership to the
        // post screen.
        Intent intent = new Intent(DetailGroupeActivity.this, DetailPostActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("post", post);
        intent.putExtra("groupe", groupe);
        intent.putExtra("isMember", isMember);
        startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);

    }

    @Override
    public void onPostSignalerItemClick(int position, PostDto post, View view) {
        // Passes the current dialogProgress field, which stays null until this screen has shown a
        // dialog.
        TchatService tchatService = new TchatService(DetailGroupeActivity.this,
                dialogProgress, post, user);
        tchatService.showDialogOnPressedButton(false);
    }

    @Override
    public void onPostLikeItemClick(int position, PostDto post, View view, TextView txt_like) {

    }


}
