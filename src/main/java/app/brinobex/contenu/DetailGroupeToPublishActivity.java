/*
 * Shows one chat group's details and lets the signed-in user either join the group or publish a
 * text post to it. The group, a prefilled message, its source tag and the membership flag arrive
 * as intent extras; setInfos renders them and picks which panel shows. Joining adds the group to
 * the saved user, stores it locally, then writes the user under "users", and on success flips
 * isMember and re-renders. Sending screens the text against two keyword lists, builds a PostDto
 * under a pushed key in "postchats", and the success dialog leads on to TchatActivity. liker
 * toggles the current uid's like on a "/posts" entry inside a transaction.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.PostInDetailGroupeRecyclerAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.Tchat.GroupeDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.Tchat.UserDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.CircleTransform;
import app.brinobex.contenu.Utils.Constants;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailGroupeToPublishActivity extends AppCompatActivity {

    ImageView btnRetour;
    Button btnSend;
    RecyclerView recyclerview_posts;
    PostInDetailGroupeRecyclerAdapter postRecyclerAdapter;
    User user;
    String uid;
    ArrayList<Post> listPosts;
    View linear_progress;
    private EditText edt_post;
    SessionManager sessionManager;
    TextView txt_groupe;
    /**
     * Read from the serialized "groupe" extra; the header, the join handler and the post DTO all
     * use this one instance.
     */
    Groupe groupe;
    /**
     * Text shared from elsewhere and the tag naming where it came from; both are read once in
     * onCreate.
     */
    String message,from;
    View linear_main;
    private FirebaseAuth mAuth;
    View linear_no_post;
    ImageView img_groupe;
    TextView txt_description,txt_proprio,txt_date;
    View linear_post,linear_rejoindre,linear_sending;
    Button btnRejoindre;
    private UserJourney userJourney;
    /**
     * Starts false, is replaced by the "isMember" extra in onCreate, and becomes true after a
     * successful user write; setInfos reads it to choose between the join panel and the sending
     * panel.
     */
    Boolean isMember = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_groupe_to_publish);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        user = sessionManager.getSavedUser();
        uid = user.getUid();
        mAuth=FirebaseAuth.getInstance();
        // With no Firebase session the sign-up screen is started with the saved user; this
        // activity is not finished, so the setup below still runs.
        if (mAuth.getCurrentUser() == null) {
            Intent intent = new Intent(this, InscriptionActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        }

        groupe = new Groupe();
        Intent intent = getIntent();
        // The extra replaces the default instance.
        groupe = (Groupe) intent.getSerializableExtra("groupe");
        message = intent.getStringExtra("message");
        from = intent.getStringExtra("from");
        isMember = intent.getBooleanExtra("isMember",false);
        // Views are bound before setInfos and before any listener is attached, since both read the
        // view fields.
        bindViews();
        setInfos();

        if (isContenuIfExist()){
            edt_post.setText(message);
        }

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Tchat Faire une publication", "Click sur le bouton retour");
                finish();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Tchat Faire une publication", "Click sur le bouton envoyer la publication");
                sendPost();
            }
        });


        btnRejoindre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is marked selected and appended, or placed in a new list when the user
                // has none. No check is made for an existing entry, so joining twice adds the
                // group twice.
                if (user.getmGroupes() != null){
                    groupe.setSelected(true);
                    user.getmGroupes().add(groupe);
                }else {
                    ArrayList<Groupe> m_groupes = new ArrayList<>();
                    groupe.setSelected(true);
                    m_groupes.add(groupe);
                    user.setmGroupes(m_groupes);
                }
                // The session copy is saved before the remote write, so it holds the group even
                // when that write fails.
                sessionManager.saveUser(user);
                updateUserInBase();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Writes the whole User under users/<uid> through a one-key updateChildren map. On success it
     * shows the success dialog, sets isMember and re-renders the panels; on failure it only hides
     * the progress dialog. Nothing is written when uid is null.
     */
    private void updateUserInBase() {
        showDialogProgress();
        DatabaseReference ref;
        ref = FirebaseDatabase.getInstance().getReference("users");
        final String uid = user.getUid();
        if (uid != null) {
            Map<String, Object> userValue = new HashMap<>();
            userValue.put(uid,user);
            ref.updateChildren(userValue)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The progress dialog is dismissed before showDialogSuccess runs,
                            // because that method reassigns the shared dialogProgress field and
                            // would otherwise drop the only reference to the progress dialog.
                            hideDialogProgress();
                            if (task.isSuccessful()) {
                                showDialogSuccess();
                                isMember = true;
                                setInfos();
                            }
                        }
                    });
        }
    }

    /**
     * True only when a message exists and from equals "partageContenu" ignoring case, so
     * "PartageContenu" also qualifies; then the message prefills the text field.
     */
    private boolean isContenuIfExist(){
        if (message != null){
            if (from != null){
                if (from.equalsIgnoreCase("partageContenu")){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Shared by the progress and success dialogs; whichever was created last is the one
     * hideDialogProgress can dismiss.
     */
    private Dialog dialogProgress;

    private void showDialogProgress() {
        dialogProgress = new Dialog(DetailGroupeToPublishActivity.this);
        dialogProgress.setContentView(R.layout.custom_popup_update_en_cours);
        // The dialog is built either way but only shown while the activity is not finishing, since
        // its window may already be gone.
        if (!isFinishing())
            dialogProgress.show();
    }

    private void showDialogSuccess() {
        dialogProgress = new Dialog(DetailGroupeToPublishActivity.this);
        dialogProgress.setContentView(R.layout.custom_popup_update_success);
        if (!isFinishing())
            dialogProgress.show();
        // OK also hides the join panel; setInfos has already done this once isMember became true.
        Button btnOk = dialogProgress.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


    /**
     * The membership flag makes exactly one of the join panel and the sending panel visible, then
     * the group's name, owner, description and photo are shown.
     */
    private void setInfos() {
        if (isMember){
            linear_rejoindre.setVisibility(View.GONE);
            linear_sending.setVisibility(View.VISIBLE);
        }else {
            linear_rejoindre.setVisibility(View.VISIBLE);
            linear_sending.setVisibility(View.GONE);
        }
        txt_proprio.setText(groupe.getNom());
        String date = "Groupe créé " + converteTimestamp("" + groupe.getDateCrea());
        String proprio = "Animé par " + groupe.getProprio();
        txt_date.setText(proprio);
        txt_description.setText(groupe.getDescription());

        String url = groupe.getUrlPhoto();
        // Glide shows the placeholder while the URL loads and crops the result to a circle.
        GlideApp.with(DetailGroupeToPublishActivity.this)
                .load(url)
                .placeholder(R.drawable.ic_hospital)
                .transform(new CircleTransform(DetailGroupeToPublishActivity.this))
                .into(img_groupe);

    }



    // Convertir TimeStamp en String Date
    private CharSequence converteTimestamp(String mileSegonds) {
        // Concatenating a null value with "" yields the text "null", which is why that string is
        // treated like null. Any other non-numeric text makes parseLong throw
        // NumberFormatException.
        if (mileSegonds == null || mileSegonds.equals("null")) {
            return "";
        } else {
            // The result is relative to now at one-second resolution; a time 90000 ms ago gives a
            // phrase like "1 minute ago".
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegonds), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        }
    }


    /**
     * True when any moderator's uid matches the current user's uid ignoring case; false when the
     * user, the group or the moderator list is null or empty.
     */
    private boolean isModerateur() {
        if (user != null) {
            if (groupe != null) {
                if (groupe.getModerateurs() != null && groupe.getModerateurs().size() > 0) {
                    for (User u : groupe.getModerateurs()) {
                        if (u.getUid().equalsIgnoreCase(user.getUid()))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always returns a list, empty when moderateurs is null or empty. Null uids are copied as they are.
     */
    private List<String> getModerateurs(List<User> moderateurs) {
        List<String> list = new ArrayList<>();
        if (moderateurs != null && moderateurs.size() > 0) {
            for (User u : moderateurs) {
                list.add(u.getUid());
            }
        }
        return list;
    }


    // Send Post
    private void sendPost() {
        // Checks run in order: empty text sets a field error, then violent wording, then personal
        // details. Text matching both keyword lists shows only the violence warning. Each warning
        // clears the field when closed.
        String content = edt_post.getText().toString();
        if (TextUtils.isEmpty(content)) {
            edt_post.setError("Veuillez saisir un message.");
        } else if (Constants.containsKeyword(content, Constants.LIST_PROPOS_VIOLENTS)) {
            final Dialog dialog = new Dialog(DetailGroupeToPublishActivity.this);
            dialog.setContentView(R.layout.custom_popup_warning_ropos_violents);
            TextView txt_description = dialog.findViewById(R.id.txt_description);
            txt_description.setText("Utiliser des propos violents, racistes, homophobes, ou " +
                    "contre les femmes ou les hommes.");
            if (!isFinishing())
                dialog.show();
            dialog.findViewById(R.id.btn_fermer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    edt_post.setText(null);
                }
            });

        } else if (Constants.containsKeyword(content, Constants.LIST_INFO_PERSO)) {
            final Dialog dialog = new Dialog(DetailGroupeToPublishActivity.this);
            dialog.setContentView(R.layout.custom_popup_warning_ropos_violents);
            TextView txt_description = dialog.findViewById(R.id.txt_description);
            txt_description.setText("Partager prénom, nom de famille, e-mail, adresse postale, compte Facebook ou numéro " +
                    "de téléphone dans le tchat.");
            if (!isFinishing())
                dialog.show();
            dialog.findViewById(R.id.btn_fermer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    edt_post.setText(null);
                }
            });

        } else {
            PostDto post = new PostDto();
            UserDto userDto = new UserDto();
            // The author and group are copied into slim DTOs, so the stored post carries uids and
            // names rather than full User and Groupe objects.
            List<String> moderateursUid = getModerateurs(groupe.getModerateurs());

            userDto.setName(user.getName());
            // The moderator flag is worked out at send time from the group's current moderator
            // list.
            userDto.setModerateur(isModerateur());
            userDto.setUid(user.getUid());
            userDto.setAvatarUrl(user.getAvatarUrl());
            post.setAuteur(userDto);
            GroupeDto groupeDto = new GroupeDto();
            groupeDto.setUid(groupe.getUid());
            groupeDto.setName(groupe.getNom());
            groupeDto.setModerateurs(moderateursUid);
            // The count comes from the group passed in, not from the database; a group carrying 4
            // posts stores 5 here.
            groupeDto.setNbrePost(groupe.getNbrePost() + 1);
            post.setGroupe(groupeDto);
            post.setDateCrea(System.currentTimeMillis());
            post.setTexte(content);
            post.setType(0);
            post.setEtat(1);
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("postchats");
            // push().getKey() makes a unique, time-ordered key on the client without a round trip;
            // the post stores that same key as its uid.
            String uid = myRef.push().getKey();
            if (uid != null) {
                post.setUid(uid);
                // The shared content is cleared only once a key exists, just before the write.
                sessionManager.removeContenuShare();
                Map<String, Object> postValue = new HashMap<>();
                postValue.put(uid, post);
                // No completion listener is attached; the field is cleared and the success dialog
                // shown as soon as the write is queued, before the server confirms it.
                myRef.updateChildren(postValue);
                edt_post.setText(null);
                showDialogSucces();
            }
        }
    }


    /**
     * OK opens TchatActivity with the user, the group and the membership flag, then finishes this
     * screen so back does not return to the composer.
     */
    private void showDialogSucces() {
        final Dialog dialog = new Dialog(DetailGroupeToPublishActivity.this);
        dialog.setContentView(R.layout.custom_popup_post_success);
        if (!isFinishing())
            dialog.show();
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(DetailGroupeToPublishActivity.this, TchatActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("groupe", groupe);
                intent.putExtra("isMember", isMember);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                finish();
            }
        });
    }


    /**
     * Each field gets the view with the matching id in activity_detail_groupe_to_publish, or null
     * when that layout lacks the id.
     */
    private void bindViews() {
        btnRetour = findViewById(R.id.btn_retour);
        btnSend = findViewById(R.id.btn_send);
        recyclerview_posts = findViewById(R.id.recyclerview_posts);
        linear_progress = findViewById(R.id.linear_progress);
        edt_post = findViewById(R.id.edt_post);
        txt_groupe = findViewById(R.id.txt_groupe);
        linear_main = findViewById(R.id.linear_main);
        linear_no_post = findViewById(R.id.linear_no_post);
        img_groupe = findViewById(R.id.img_groupe);
        txt_description = findViewById(R.id.txt_description);
        txt_proprio = findViewById(R.id.txt_proprio);
        txt_date = findViewById(R.id.txt_date);
        linear_post = findViewById(R.id.linear_post);
        linear_rejoindre = findViewById(R.id.linear_rejoindre);
        btnRejoindre = findViewById(R.id.btn_rejoindre);
        linear_sending = findViewById(R.id.linear_sending);
        linear_sending = findViewById(R.id.linear_sending);
    }

    /**
     * Toggles the current uid's like on posts/<post uid> inside a transaction, so counts from
     * concurrent likers are not overwritten. Does nothing when uid is null.
     */
    private void liker(Post post) {
        if (uid != null) {
            DatabaseReference globalPostRef = FirebaseDatabase.getInstance().getReference("/posts")
                    .child(post.getUid());
            globalPostRef.runTransaction(new Transaction.Handler() {
                @Override
                @NonNull
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    // The first run may see null when no value is cached locally; returning
                    // success unchanged lets Firebase rerun the handler with the server value.
                    Post p = mutableData.getValue(Post.class);
                    if (p == null) {
                        return Transaction.success(mutableData);
                    }

                    // A liked post loses the uid and one like, otherwise gains both: nbreLike 3
                    // without this uid becomes 4 with likes[uid] = true.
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
                    // Transaction completed
                    if (!dataSnapshot.exists()) {
                        return;

                    } else {
                        final Post post = dataSnapshot.getValue(Post.class);
                        if (post == null) {
                            return;

                        }
                    }

                }
            });
        }
    }

}
