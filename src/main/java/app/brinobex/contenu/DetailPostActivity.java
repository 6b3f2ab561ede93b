/*
 * Shows one chat post with its replies and lets a member answer it. onCreate reads the user, the
 * post and the membership flag from the intent, binds the views and fills the header through
 * setInfos. Unless the post is closed, getPosts attaches a live listener that rebuilds the reply
 * list held in listPosts. sendReponseToPost raises the stored reply count, writes the reply under
 * "reponses" and sends notifications to the parent's author and to the authors in listPosts, plus
 * a push to the author's topic. The static openStoredPost loads a post from the database before
 * starting this screen with it, and onDestroy detaches the reply listener.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.PostInDetailPostRecyclerAdapter;
import app.brinobex.contenu.Adapter.PostItemClickListener;
import app.brinobex.contenu.Adapter.PostLikeItemClickListener;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.Tchat.UserDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.TchatUtils.TchatService;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;
import app.brinobex.contenu.WebService.Entity.Common;
import app.brinobex.contenu.WebService.Entity.NoticationResponse;
import app.brinobex.contenu.WebService.Entity.Notification;
import app.brinobex.contenu.WebService.Entity.Sender;
import app.brinobex.contenu.WebService.PushNoticationApiService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the click listener the reply adapter calls for reports and likes on each reply
 * row.
 */
public class DetailPostActivity extends AppCompatActivity implements PostItemClickListener, PostLikeItemClickListener{
    private static final String TAG = "DETAIL POST";
    PostInDetailPostRecyclerAdapter reponseRecyclerAdapter;
    /**
     * Replaced on each change seen by getPosts. sendReponseToPost reads it to choose which
     * repliers to notify, so it stays empty before the first load and for a closed post.
     */
    ArrayList<PostDto> listPosts = new ArrayList<>();
    View linear_main, linear_link, linear_mess,linear_post, linear_actu, linear_progress, linear_sending;
    LinearLayoutManager manager;
    private EditText  edt_post;
    private View linear_onpress_options, linear_no_posts, linear_empty_state, linear_answer;
    TextView txt_auteur, txt_date, txt_publication, txt_nbre_reponse, txt_post, txt_actu_auteur, txt_actu_date, txt_actu_text;
    TextView txt_mess_date, txt_mess_auteur, txt_mess_text;
    ImageView img_post, ic_icon_badge, img_actu, img_mess;
    RecyclerView recyclerview_posts;
    ImageView btnSend, btnRetour;
    /**
     * Set in setInfos only for type 0 posts, from the parent author's uid; it stays false for
     * other types.
     */
    boolean isModerateur;
    /**
     * Comes from the isMember extra, default false, and decides whether setInfos shows the reply
     * bar.
     */
    Boolean isMember = false;
    String uid;
    TreeSet<Groupe> setGroupes;
    PostDto post;
    private Dialog dialogProgress;
    private PushNoticationApiService pushNoticationApiService;
    private FirebaseAuth mAuth;
    private TchatService tchatService;
    private UserJourney userJourney;
    User user;
    /**
     * Written inside liker's transaction with the new like count, only when a like is added.
     */
    int nbre = 0;
    /**
     * This field and the one below keep the exact query and listener from getPosts, because
     * removeEventListener needs both to detach it.
     */
    private Query repliesQuery;
    private ValueEventListener repliesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_post);
        user = new User();
        post = new PostDto();
        Intent intent = getIntent();
        // Both the user and post extras must be present: user.getUid() runs right away, and post
        // is read without null checks from setInfos on.
        user = (User) intent.getSerializableExtra("user");
        uid = user.getUid();
        post = (PostDto) intent.getSerializableExtra("post");
        // The client that sendNotificationPush uses to post push messages.
        pushNoticationApiService = Common.getFCMClient();
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        userJourney = new UserJourney(this);
        // not signed in: open the sign-up screen
        if (currentUser == null){
            Intent intentLoging = new Intent(this, InscriptionActivity.class);
            intentLoging.putExtra("user", user);
            startActivity(intentLoging);
            overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        }
        isMember = intent.getBooleanExtra("isMember", false);
        setGroupes = new TreeSet<>();
        bindViews();
        manager = new LinearLayoutManager(this);
        // This first adapter holds no replies; updateListPosts replaces it with one built from the
        // loaded list.
        reponseRecyclerAdapter = new PostInDetailPostRecyclerAdapter(DetailPostActivity.this, uid, DetailPostActivity.this, DetailPostActivity.this);
        recyclerview_posts.setAdapter(reponseRecyclerAdapter);
        recyclerview_posts.setLayoutManager(manager);
        // Must follow bindViews, because setInfos writes straight into the bound views.
        setInfos();
        // The service is bound to the parent post; the options button and the like handler use it.
        tchatService = new TchatService(this, dialogProgress, post, user);
        // For a closed post, getPosts is never called, so repliesQuery stays null and onDestroy
        // has nothing to detach.
        if (post.isClose()){
            linear_empty_state.setVisibility(View.VISIBLE);
            linear_onpress_options.setVisibility(View.GONE);
            linear_progress.setVisibility(View.GONE);
            linear_answer.setVisibility(View.GONE);
            recyclerview_posts.setVisibility(View.GONE);
        }
        else{
            getPosts();
        }

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Tchat: detail d'une publication", "Click sur le bouton retour");
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Tchat: detail d'une publication", "Click sur l'icone répondre à une publication");
                sendReponseToPost();
            }
        });

        linear_onpress_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with false for the parent post; a report on a reply calls the same method
                // with true on a service built for that reply.
                tchatService.showDialogOnPressedButton(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The replies listener of getPosts (none for a closed post) ends with the screen.
        if (repliesQuery != null) {
            repliesQuery.removeEventListener(repliesListener);
        }
    }

    private void setInfos() {
        // Only type 0 fills the header with author, text, date, group and avatar. Types 1 and 2
        // only switch which block is visible, and any other type changes no block.
        int type = post.getType();
        Log.d("TYPE_POST", " " + post.getTexte());
        if (isMember){
            linear_sending.setVisibility(View.VISIBLE);
        }
        else{
            linear_sending.setVisibility(View.GONE);
        }
        if (type == 0){
            linear_post.setVisibility(View.VISIBLE);
            linear_mess.setVisibility(View.GONE);
            linear_actu.setVisibility(View.GONE);
            String texte = post.getTexte();
            int nbreLike = post.getNbreLike();
            int nbrePost = post.getNbrePartage();
            int nbreCommentaire = post.getNbreCommentaire();
            String auteur = post.getAuteur().getName();
            String urlImageAuteur = post.getAuteur().getAvatarUrl();
            // The flag is computed for the post's author. sendReponseToPost copies it into the
            // notification, whose owner is that author; the reply's author gets their own flag.
            isModerateur = isModerateur(post.getAuteur().getUid(), post);
            // The moderator label wins over "(vous)": an author who moderates the group is shown
            // as moderator even when that author is the current user.
            if (isModerateur){
                auteur = auteur + " (Modérateur) ";
                ic_icon_badge.setVisibility(View.VISIBLE);
            }
            else if (uid.equalsIgnoreCase(post.getAuteur().getUid())) {
                auteur = auteur + "(vous) ";
            }
            txt_auteur.setText(auteur);
            txt_post.setText(texte);
            // The date goes through its string form, so a date that prints as "null" becomes an
            // empty text in converteTimestamp rather than a parse error.
            String date = converteTimestamp(post.getDateCrea() + "").toString();
            txt_date.setText(date);
            // The group label keeps its layout text when the post has no group or the group has no
            // name.
            if (post.getGroupe() != null && post.getGroupe().getName() != null) {
                String publication= post.getGroupe().getName();
                txt_publication.setText(publication);
            }
            GlideApp.with(this)
                    .load(urlImageAuteur)
                    .placeholder(R.drawable.ic_user_profil)
                    .into(img_post);
            // Only type 0 posts get the handler on the share link.
            getDetailContenu(texte);
        }else if(type == 1){
            linear_actu.setVisibility(View.VISIBLE);
            linear_post.setVisibility(View.GONE);
            linear_mess.setVisibility(View.GONE);
        }
        else if(type == 2){
            linear_mess.setVisibility(View.VISIBLE);
            linear_post.setVisibility(View.GONE);
            linear_actu.setVisibility(View.GONE);
        }
    }

    private void getDetailContenu(final String texte) {

        // The text is captured when the header is filled; each tap parses it again and opens the
        // content it points to.
        linear_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Tchat: detail d'une publication", "Partagé le détail d'une publication depuis le forum Hello Ado");
                detailsContenu(texte);
            }
        });
    }

    private void detailsContenu(String texte) {
        // a shared content ends with "//-//-//<content uid>//-//-//<content type>"
        if (texte != null) {
            // Example: "Look//-//-//abc//-//-//3" splits into [Look, abc, 3], so the uid is the
            // second-to-last piece and the type is the last. Text without the marker gives a
            // single piece and is ignored.
            String[] tabText = texte.split("//-//-//");
            if (tabText.length > 1){
                String uidContenu = tabText[tabText.length -2];
                // The last piece must parse as an integer, or parseInt throws. Types 1 and 2 both
                // open the video screen, 3 opens the text screen, 4 the PDF screen, and any other
                // value opens nothing.
                int typeContenu = Integer.parseInt(tabText[tabText.length -1]);
                if (uidContenu != null && typeContenu > 0) {
                    if (typeContenu == 1) {
                        Intent intent = new Intent(DetailPostActivity.this, DetailContenuVideoActivity.class);
                        intent.putExtra("uidContenu", uidContenu);
                        intent.putExtra("from", "partageContenu");
                        startActivity(intent);
                    } else if (typeContenu == 2) {
                        Intent intent = new Intent(DetailPostActivity.this, DetailContenuVideoActivity.class);
                        intent.putExtra("uidContenu", uidContenu);
                        intent.putExtra("from", "partageContenu");
                        startActivity(intent);
                    } else if (typeContenu == 3) {
                        Intent intent = new Intent(DetailPostActivity.this, DetailContenuTexteActivity.class);
                        intent.putExtra("uidContenu", uidContenu);
                        intent.putExtra("from", "partageContenu");
                        startActivity(intent);
                    } else if (typeContenu == 4) {
                        Intent intent = new Intent(DetailPostActivity.this, DetailContenuPdfActivity.class);
                        intent.putExtra("uidContenu", uidContenu);
                        intent.putExtra("from", "partageContenu");
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private CharSequence converteTimestamp(String mileSegundos){
        // The text must be a decimal count of milliseconds for parseLong. The result is relative
        // to now, such as a few minutes ago, and SECOND_IN_MILLIS lets spans under a minute show
        // in seconds.
        if (mileSegundos != null && !mileSegundos.equals("null")) {
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        }else {
            return "";
        }

    }

    /**
     * Empty input only shows an error. Otherwise the parent's count is raised and written, the
     * reply is saved under a new push key, and notifications go out.
     */
    private void sendReponseToPost() {
        String textePost = edt_post.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so text made only of spaces is still
        // sent.
        if (TextUtils.isEmpty(textePost)) {
            edt_post.setError("Veuillez saisir la réponse");
        } else {
            PostDto publication = new PostDto();
            UserDto auteur = new UserDto();
            auteur.setUid(user.getUid());
            auteur.setName(user.getName());
            // Checks the current uid against the parent's group moderators through isModerateur,
            // starting from the parent post's stored flag.
            auteur.setModerateur(isModerateur(uid, post));
            auteur.setAvatarUrl(user.getAvatarUrl());
            publication.setGroupe(post.getGroupe());
            publication.setAuteur(auteur);
            publication.setTexte(textePost);
            // parentId ties the reply to the parent post; getPosts and getReponsePublications
            // query replies on this field.
            publication.setParentId(post.getUid());
            publication.setDateCrea(System.currentTimeMillis());
            publication.setEtat(1);
            // Example: a parent showing 4 replies holds 5 locally after this send, and notif later
            // reports 5.
            int nbreReponse = post.getNbreCommentaire();
            nbreReponse = nbreReponse + 1;
            // The counter is raised on this activity's own copy, and on the stored post in a
            // transaction, so replies sent from other screens meanwhile are counted too. Only
            // that child of the postchats node is written.
            post.setNbreCommentaire(nbreReponse);
            DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference("postchats");
            DatabaseReference reponsesRef = FirebaseDatabase.getInstance().getReference("reponses");
            // A missing count is read as null and stored as 1. Firebase runs doTransaction again
            // with the fresh value when another client wrote in between. The completion result is
            // ignored.
            postsRef.child(post.getUid()).child("nbreCommentaire").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Integer stored = mutableData.getValue(Integer.class);
                    mutableData.setValue(stored == null ? 1 : stored + 1);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                }
            });
            // push() makes the key on the device without a round trip. The reply is written under
            // that key and its own uid field matches it.
            String pushKey = reponsesRef.push().getKey();
            if (pushKey != null){
                publication.setUid(pushKey);
                Map<String, Object> childUpdate = new HashMap<>();
                childUpdate.put(pushKey, publication);
                // The write is not awaited: the field is cleared and the keyboard hidden straight
                // away, and the live listener then shows the new reply.
                reponsesRef.updateChildren(childUpdate);
                edt_post.setText(null);
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    imm.hideSoftInputFromWindow(edt_post.getWindowToken(), 0);
                }

                // A single notif object is filled once and then reused for every recipient below,
                // with only userId, uid and texte changed between writes.
                NotifDto notif = new NotifDto();
                notif.setDateCrea(System.currentTimeMillis());
                notif.setPostDateCrea(post.getDateCrea());
                notif.setPostClose(post.isClose());
                notif.setPostNbreReponse(post.getNbreCommentaire());
                notif.setPostPhotoActeurUrl(user.getAvatarUrl());
                notif.setOwnerIsMederateur(isModerateur);
                // postId and the other post fields describe the parent post; the user name and
                // photo are the replier's.
                notif.setPostId(post.getUid());

                notif.setPostTexte(post.getTexte());

                notif.setRead(false);
                notif.setUserName(user.getName());
                // A post without a group leaves the notification's group empty.
                if (post.getGroupe() != null) {
                    notif.setGroupeId(post.getGroupe().getUid());
                    notif.setGroupeName(post.getGroupe().getName());
                }
                notif.setTexte("a répondu dans une discussion à laquelle vous participez");
                // Only authors of replies held in listPosts are covered, at most ten from
                // getPosts. The sender is skipped, and an author with several loaded replies gets
                // one notification per reply, each under its own key.
                if (listPosts != null && listPosts.size() > 0) {
                    for (PostDto postF : listPosts) {
                        DatabaseReference postUsersRef = FirebaseDatabase.getInstance().getReference("notifs/"+ postF.getAuteur().getUid());
                        String pushKeyNotif = postUsersRef.push().getKey();
                        Map<String, Object> notifUpdate = new HashMap<>();
                        // userId and uid are set again on the shared object before each write, so
                        // each stored entry carries its own key.
                        notif.setUserId(uid);
                        notif.setUid(pushKeyNotif);
                        if (pushKeyNotif != null && !postF.getAuteur().getUid().equalsIgnoreCase(uid)) {
                            notifUpdate.put(pushKeyNotif, notif);
                            postUsersRef.updateChildren(notifUpdate);
                        }
                    }
                }

                // The parent's author gets a different text. userId stays the replier's uid.
                if (!post.getAuteur().getUid().equalsIgnoreCase(uid)) {
                    DatabaseReference notifRef = FirebaseDatabase.getInstance().getReference("notifs/" + post.getAuteur().getUid());
                    notif.setTexte("a répondu à votre publication");
                    String key = notifRef.push().getKey();
                    notif.setUid(key);
                    Map<String, Object> notifUpdate = new HashMap<>();
                    notif.setUserId(publication.getAuteur().getUid());
                    if (key != null) {
                        notifUpdate.put(key, notif);
                        notifRef.updateChildren(notifUpdate);
                    }
                }
                // Uses the same author test as the block above, with null guards: replying to your
                // own post sends no push.
                if (post != null && post.getAuteur() != null && post.getAuteur().getUid() != null
                        && !post.getAuteur().getUid().equalsIgnoreCase(uid)) {
                    // Pushes to the topic named after the author's uid, with the group name, if
                    // any, as the message body.
                    sendNotificationPush(user.getName() + " a répondu à votre publication", post.getGroupe() != null ? post.getGroupe().getName() + "" : "", post.getAuteur().getUid());
                }
            }
        }
    }

    private void bindViews() {
        // Every id must exist in activity_detail_post; setInfos, getPosts and updateListPosts use
        // these views without null checks.
        btnRetour = findViewById(R.id.btn_retour);
        btnSend = findViewById(R.id.btn_send);
        recyclerview_posts = findViewById(R.id.recyclerview_posts);
        linear_progress = findViewById(R.id.linear_progress);
        linear_sending = findViewById(R.id.linear_sending);
        edt_post= findViewById(R.id.edt_post);
        txt_publication = findViewById(R.id.txt_publication);
        linear_onpress_options= findViewById(R.id.linear_onpress_options);
        linear_empty_state= findViewById(R.id.linear_empty_state);
        linear_answer= findViewById(R.id.linear_answer);
        linear_no_posts= findViewById(R.id.linear_no_posts);
        linear_main = findViewById(R.id.linear_main);
        img_post= findViewById(R.id.img_post);
        ic_icon_badge= findViewById(R.id.ic_icon_badge);
        img_actu= findViewById(R.id.img_actu);
        img_mess= findViewById(R.id.img_mess);
        txt_post= findViewById(R.id.txt_post);
        txt_nbre_reponse= findViewById(R.id.txt_nbre_reponse);
        txt_auteur= findViewById(R.id.txt_auteur);
        txt_date= findViewById(R.id.txt_date);
        txt_actu_text= findViewById(R.id.txt_actu_text);
        txt_actu_auteur= findViewById(R.id.txt_actu_auteur);
        txt_actu_date= findViewById(R.id.txt_actu_date);
        txt_mess_text= findViewById(R.id.txt_mess_text);
        txt_mess_auteur= findViewById(R.id.txt_mess_auteur);
        txt_mess_date= findViewById(R.id.txt_mess_date);
        linear_actu= findViewById(R.id.linear_actu);
        linear_mess= findViewById(R.id.linear_mess);
        linear_post= findViewById(R.id.linear_post);
        linear_link= findViewById(R.id.linear_link);
    }

    /**
     * Reads the first five replies by parentId once, with no live listener. The first read is
     * appended to the current adapter, while getPosts keeps the list up to date.
     */
    private void getReponsePublications() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        Query query = ref.child("reponses").orderByChild("parentId").equalTo(post.getUid()).limitToFirst(5);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {
                    linear_no_posts.setVisibility(View.GONE);
                    List<PostDto> list = new ArrayList<>();
                    for (DataSnapshot postShot : dataSnapshot.getChildren()) {
                        PostDto postDto = postShot.getValue(PostDto.class);
                        list.add(postDto);
                    }
                    // addAll adds to the adapter's existing items, and the full refresh that
                    // follows redraws every row.
                    reponseRecyclerAdapter.addAll(list);
                    reponseRecyclerAdapter.notifyDataSetChanged();
                } else {
                    linear_no_posts.setVisibility(View.VISIBLE);
                }
                // The spinner is hidden in both outcomes; a cancelled read leaves it as it was.
                linear_progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
    /**
     * The uid parameter hides the field of the same name: it is the recipient's uid. Example: uid
     * "abc" targets the topic "/topics/abc".
     */
    private void sendNotificationPush(String title, String message, String uid) {
        Notification notification = new Notification(title, message);
        String to = "/topics/" + uid;
        Sender sender = new  Sender(to, notification);
        // The request is queued asynchronously. A response of any status is ignored, and only a
        // transport failure is logged.
        pushNoticationApiService.sendNotification(sender)
                .enqueue(new Callback<NoticationResponse>() {
                    @Override
                    public void onResponse(Call<NoticationResponse> call, Response<NoticationResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<NoticationResponse> call, Throwable t) {
                        Log.e("Error ",t.getMessage());
                    }
                });
    }

    /**
     * This listener stays attached until the screen is destroyed and rebuilds the list on every
     * change under "reponses" for this post. keepSynced keeps the node in the local cache.
     */
    private void getPosts() {
        linear_progress.setVisibility(View.VISIBLE);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("reponses");
        // keepSynced keeps the replies node in the local cache even while no listener is attached.
        ref.keepSynced(true);
        // All matches share one parentId, so ties fall back to key order; with push keys that
        // gives the ten oldest replies.
        repliesQuery = ref.orderByChild("parentId").equalTo(post.getUid()).limitToFirst(10);
        repliesListener = repliesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    listPosts = new ArrayList<>();
                    for (DataSnapshot postShot : dataSnapshot.getChildren()) {
                        // This local name hides the field post, so the parent post is not touched
                        // here.
                        PostDto post = postShot.getValue(PostDto.class);
                        listPosts.add(post);
                    }
                }
                else{
                    // An empty result leaves listPosts as it was before this change.
                    linear_no_posts.setVisibility(View.VISIBLE);
                }
                // Called for every change, including an empty result, so the spinner always goes
                // away once data arrives.
                updateListPosts(listPosts);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    private void updateListPosts(ArrayList<PostDto> listPosts) {
        linear_progress.setVisibility(View.GONE);
        if (listPosts!= null && listPosts.size() > 0) {
            linear_no_posts.setVisibility(View.GONE);
            // Example: one reply shows "1 réponse" and three show "3 réponses". The count is the
            // size of the loaded list, so it stops at ten.
            String texteNbreReponse = listPosts.size() == 1 ? listPosts.size() + " réponse" : listPosts.size() + " réponses" ;
            txt_nbre_reponse.setText(texteNbreReponse);
            // Each change builds a new adapter and stores it in the field, so onPostLikeItemClick
            // always refreshes the one on screen.
            reponseRecyclerAdapter = new PostInDetailPostRecyclerAdapter(listPosts, DetailPostActivity.this, uid, DetailPostActivity.this, DetailPostActivity.this);
            // Nested scrolling is turned off so the list scrolls together with its parent
            // container instead of on its own.
            recyclerview_posts.setNestedScrollingEnabled(false);
            recyclerview_posts.setAdapter(reponseRecyclerAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(DetailPostActivity.this);
            recyclerview_posts.setLayoutManager(manager);
            reponseRecyclerAdapter.notifyDataSetChanged();
        } else {
            linear_no_posts.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostItemClick(int position, PostDto item, View view) {
    }

    @Override
    public void onPostSignalerItemClick(int position, PostDto item, View view) {
        // A new service is built for the tapped reply, while the tchatService field stays bound to
        // the parent post.
        new TchatService(this, dialogProgress, item, user).showDialogOnPressedButton(true);
    }

    @Override
    public void onPostLikeItemClick(int position, PostDto postObject, View view, TextView nbre_like_flash) {
        // Passes the tapped reply together with the parent's uid, then redraws the list.
        tchatService.liker(postObject, uid, post.getUid());
        reponseRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from the item's stored flag and sets it to true when the uid matches one of the
     * group's moderators, ignoring case. A null uid, no group or an empty moderator list leave the
     * stored flag as it is. Example: moderators [A, b] with uid "B" gives true.
     */
    private boolean isModerateur(String uid, PostDto item) {
        boolean isModo = item.isModerateur();
        if (uid != null) {
            if (item.getGroupe() != null) {
                if (item.getGroupe().getModerateurs() != null && item.getGroupe().getModerateurs().size() > 0) {
                    for (String moderateur : item.getGroupe().getModerateurs()) {
                        if (moderateur.equalsIgnoreCase(uid)) {
                            isModo = true;
                            break;
                        }
                    }
                }
            }
        }
        return isModo;
    }

    /**
     * Toggles the current user's like on the node postreponses/<uid> in a transaction. A uid
     * already in likes is removed and the count lowered; otherwise it is added and the count
     * raised. A missing node commits unchanged.
     */
    private void liker(PostDto currentPost) {
        if (uid != null) {
            Log.d("CURRENT_POST", "uid: " + currentPost.getUid());
            DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference("postreponses").child(currentPost.getUid());
            DatabaseReference notificationsRef = FirebaseDatabase.getInstance().getReference("notifications");
            postsRef.runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    PostDto dto = mutableData.getValue(PostDto.class);
                    if (dto == null) {
                        return Transaction.success(mutableData);
                    }
                    // A stored node must have a non-null likes map for containsKey to run.
                    if (dto.likes.containsKey(uid)) {
                        dto.nbreLike = dto.nbreLike - 1;
                        dto.likes.remove(uid);
                    } else {
                        dto.nbreLike = dto.nbreLike + 1;
                        dto.likes.put(uid, true);
                        // A second tap removes the like, and nbre then keeps the count from the
                        // last like.
                        nbre = dto.nbreLike;
                    }
                    mutableData.setValue(dto);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    if (databaseError == null && dataSnapshot.exists()){
                        PostDto post = dataSnapshot.getValue(PostDto.class);
                    }
                }
            });
        }
    }

    /**
     * Opens the post stored under postchats/<postId> as it stands, with its own author, group and
     * reply count, so that a reply from there reaches the right members. The intent holds the
     * other extras; nothing opens for a post that is not stored.
     */
    public static void openStoredPost(Context context, Intent intent, String postId) {
        FirebaseDatabase.getInstance().getReference("postchats").child(postId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node or a cancelled read starts nothing and reports nothing to the
                // caller.
                if (snapshot.exists()) {
                    // Put as a Serializable extra, which onCreate reads back with
                    // getSerializableExtra("post").
                    intent.putExtra("post", snapshot.getValue(PostDto.class));
                    context.startActivity(intent);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }
}
