/*
 * Shows one video content item: it plays its source in an embedded YouTube player, shows the
 * title, the like and share counts and the tag chips, and lets a signed-in user like or share it.
 * The content comes either serialized in the launching Intent or, when "from" is "partageContenu",
 * from a realtime Firebase query on its uid that calls updateUI on each change until onDestroy
 * detaches it. Likes and shares are written as Firebase transactions on /contenus/<uid>, and the
 * snapshot returned on completion refreshes the counters on screen. Player setup and content
 * loading run independently, so onInitializationSuccess and updateUI each check whether the other
 * already ran before calling loadVideo.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.TagItemClickListener;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.FirebaseUtitls;
import app.brinobex.contenu.Utils.NetworkListener;
import app.brinobex.contenu.Utils.RecommandeUtils;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class DetailContenuVideoActivity extends AppCompatActivity implements
        YouTubePlayer.OnInitializedListener,TagItemClickListener {

    /**
     * Key given to playerFragment.initialize in onCreate.
     */
    private String YouTubeKey = "YOUR_YOUTUBE_API_KEY";
    private YouTubePlayerFragment playerFragment;
    private YouTubePlayer mPlayer;
    private UserJourney userJourney;
    /**
     * Groups of the saved user, filled by getGroupe and sent as the "groupe" extra when sharing to
     * a group.
     */
    private ArrayList<Groupe> listGroupes;
    private SessionManager sessionManager;
    private User currentUser;

    /**
     * from selects how the content is obtained in onCreate; a null fromTrending is what lets the
     * content be passed to RecommandeUtils.updateListTrending.
     */
    String from,uidContenu, fromTrending=null;
    Contenu contenuBrinoBex;

    RecyclerView recyclerView;
    TextView txt_nbre_like, txt_nbre_partage;
    TextView txt_titre;
    FirebaseAuth mAuth;
    ImageView img_like, img_partage;
    private LottieAnimationView lottieAnimationView;
    ChipGroup entryChipGroup;
    /**
     * Content currently shown, read by onInitializationSuccess and updateUI to decide which of
     * them loads the video; on the shared path it stays null until the first query answer.
     */
    private Contenu contenu;
    private NetworkListener networkListener;
    private View linear_like, linear_partage;
    /**
     * Last child seen by the shared-content query; contenuQuery and contenuListener are kept so
     * that onDestroy can detach that listener.
     */
    private Contenu contenuShared;
    private Query contenuQuery;
    private ValueEventListener contenuListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contenu_video);





        // The session supplies the saved user, which getGroupe and the group share read later.
        listGroupes = new ArrayList<>();
        sessionManager = new SessionManager(this);

        userJourney = new UserJourney(this);
        sessionManager.setFirstTime(false);
        currentUser = sessionManager.getSavedUser();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        networkListener = new NetworkListener(this);

        mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser();


        Intent intent = getIntent();
        uidContenu = intent.getStringExtra("uidContenu");

        from = intent.getStringExtra("from");
        fromTrending = intent.getStringExtra("fromTrending");
        // Views must be bound before either branch below, because updateTags, updateInfos and
        // handleListener all write to them.
        bindViews();

        if(from!=null && uidContenu!=null && from.equalsIgnoreCase("partageContenu")){
            getContenuShared(uidContenu);
        }else{

            // A missing "contenu" extra leaves contenu null: updateTags then only clears the
            // chips, updateInfos does nothing, and the like handler's liker call does nothing.
            contenuBrinoBex = (Contenu) intent.getSerializableExtra("contenu");
            this.contenu = contenuBrinoBex;
            updateTags(contenu);
            updateInfos(contenuBrinoBex);
            handleListener(contenuBrinoBex);
            if(fromTrending==null){
                RecommandeUtils.updateListTrending(contenuBrinoBex,sessionManager);
            }
        }





        // Player setup starts after the content branch. On the shared path the fetch may not have
        // finished yet, so contenu can still be null in onInitializationSuccess; updateUI then
        // loads the video.
        playerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_player_fragment);
        // Initialization is asynchronous and reports to this activity through
        // onInitializationSuccess or onInitializationFailure.
        playerFragment.initialize(YouTubeKey, this);
    }



    /**
     * Re-reads the saved user from the session, appends each non-null group of that user to
     * listGroupes and returns that same list. With no saved user or no groups, the list comes back
     * as it was, which is empty on the first call.
     */
    private ArrayList<Groupe> getGroupe() {
        currentUser = sessionManager.getSavedUser();
        if(currentUser!=null){
            if (currentUser.getmGroupes() != null && currentUser.getmGroupes().size() > 0) {

                for (Groupe groupe : currentUser.getmGroupes()) {
                    if (groupe != null) {
                        listGroupes.add(groupe);
                    }
                }
            }
        }

        return listGroupes;
    }

    private void updateUI(Contenu contenu) {
        // The player may have started before the first answer: the video is loaded now.
        if (mPlayer != null && this.contenu == null) {
            mPlayer.loadVideo(contenu.getSource());
        }
        // contenu is assigned only after the check above, so the video loads once. Later answers
        // from the listener find contenu non-null and only refresh the tags, the counters and the
        // click listeners.
        this.contenu = contenu;
        updateTags(contenu);
        updateInfos(contenu);
        handleListener(contenu);
    }

    private void getContenuShared( String uid) {


        if (uid != null) {

            final DatabaseReference contenusRef = FirebaseDatabase.getInstance().getReference("contenus");
            // keepSynced keeps the local copy of the whole "contenus" node up to date while the
            // query listens.
            contenusRef.keepSynced(true);
            // addValueEventListener keeps firing on every later change to the matching node, until
            // onDestroy removes it, and each time calls updateUI again. If several children share
            // the uid, the last one iterated wins.
            contenuQuery = contenusRef.orderByChild("uid").equalTo(uid);
            contenuListener = contenuQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // When no child has this uid, nothing is drawn and contenu stays null.
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            contenuShared = snapshot.getValue(Contenu.class);
                        }
                        updateUI(contenuShared);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * A Firebase user session counts as signed in, whatever the saved session user holds.
     */
    private boolean isAuthentificated() {
        return (mAuth.getCurrentUser() != null);
    }

    /**
     * Returns null when signed out; liker and partager check this before writing, so no
     * transaction runs without a uid.
     */
    private String getUid() {
        if (mAuth.getCurrentUser() != null) {
            return mAuth.getCurrentUser().getUid();

        } else {
            return null;
        }


    }


    /**
     * Builds the text "title\nlink" from the content and hands it to the system chooser as plain
     * text through ACTION_SEND. Any exception during link creation or the launch ends in a short
     * toast instead of a crash.
     */
    private void handleShareOtherApp(@NonNull Contenu contenu) {
        if (contenu != null) {

            try {
                FirebaseUtitls.createDynamicLink(contenu);
                String shareBody = contenu.getTitre()
                        + "\n" + contenu.getDeepLink();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Impossible de partager", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Two-choice share popup. Both buttons first call partager, so the share counter goes up
     * before the outside app or the group screen opens, whether or not the user finishes sharing
     * there.
     */
    private void optionShare(final @NonNull Contenu contenu) {

        if (contenu != null) {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_popup_option_share);
           // Showing a window for an activity that is finishing can throw, so the dialog is only
           // shown while the activity is alive.
           if(!isFinishing()) {
               dialog.show();
           }

            Button btn_share_social = (Button) dialog.findViewById(R.id.btn_share_social);
            Button btn_share_group = (Button) dialog.findViewById(R.id.btn_share_group);
            btn_share_social.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    userJourney.handleParcoursUser("Popup de partage de contenu","Click sur le bouton UNE AUTRE APPLICATION permettant de partager le contenu dans d'autre application. ");
                    dialog.dismiss();


                    partager(contenu);
                    handleShareOtherApp(contenu);

                }
            });

            btn_share_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                   userJourney.handleParcoursUser("Popup de partage de contenu","Click sur le bouton LE FORUM DE HELLO ADO permettant de partager le contenu dans forum de l'application Hello Ado. ");
                    dialog.dismiss();
                    partager(contenu);

                    FirebaseUtitls.createDynamicLink(contenu);
                    String message = contenu.getTitre() + "\n" + contenu.getDeepLink();
                    // The uid and type are appended after separators. For title "A", deep link L,
                    // uid "c1" and type "T", the message becomes "A\nL//-//-//c1//-//-//T".
                    String uidNType = "//-//-//" + contenu.getUid() + "//-//-//" + contenu.getType();
                    message = message + uidNType;
                    Intent intent = new Intent(DetailContenuVideoActivity.this, GroupToPublishActivity.class);
                    intent.putExtra("from", "partageContenu");
                    intent.putExtra("message", message);

                    // The group screen receives the saved user, a member flag and the groups
                    // gathered by getGroupe.
                    intent.putExtra("user", currentUser);
                    intent.putExtra("isMember", true);
                    intent.putExtra("groupe", getGroupe());
                    startActivity(intent);


                }
            });
        }
    }

    /**
     * Network popup with its tip section hidden; the close button only dismisses it.
     */
    private void displayDialogCheckNetworkConnection() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_check_network_connection);

        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        View linearAstuce = dialog.findViewById(R.id.linear_astuce);
        linearAstuce.setVisibility(View.GONE);
        if(!isFinishing()) {
            dialog.show();
        }


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds the like and share areas to the given content. updateUI calls this again on every
     * change, and each call replaces the earlier listeners, so clicks always act on the latest
     * content received.
     */
    private void handleListener(@NonNull  final Contenu contenu) {

        linear_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Checks run in order: a signed-out user gets the login popup, a signed-in user
                // with no connection gets the network popup, and only then does liker run.
                if (isAuthentificated()) {

                    userJourney.handleParcoursUser("Détail contenu texte","Click sur le bouton l'icône like");

                    if (!networkListener.checkNetworkConnectionStatusOk()) {

                        displayDialogCheckNetworkConnection();
                    } else {

                        liker(contenu);
                    }


                } else {

                    showDialogAuthentification();

                }
            }
        });


        linear_partage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing needs both a signed-in user and a non-null contenu. If either is
                // missing, the login popup is shown.
                if (isAuthentificated() && contenu != null) {

                    userJourney.handleParcoursUser("Détail contenu texte","Click sur le bouton l'icône partage");

                    optionShare(contenu);

                } else {

                    showDialogAuthentification();

                }

            }
        });
    }

    /**
     * Login popup whose buttons lead to ConnexionEmailActivity or InscriptionActivity, each with a
     * "from" extra; both log the click through userJourney first.
     */
    private void showDialogAuthentification() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_popup_go_to_connexion);
        if(!isFinishing()){
            dialog.show();

        }

        Button btn_connexion = (Button) dialog.findViewById(R.id.btn_connexion);
        Button btn_inscrire = (Button) dialog.findViewById(R.id.btn_inscription);
        btn_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("popup authentification","Click sur le bouton connexion");
                dialog.dismiss();
                Intent intent = new Intent(DetailContenuVideoActivity.this, ConnexionEmailActivity.class);
                intent.putExtra("from", "share_pdf");
                startActivity(intent);

            }
        });

        btn_inscrire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("popup authentification","Click sur le bouton inscription");
                dialog.dismiss();
                Intent intent = new Intent(DetailContenuVideoActivity.this, InscriptionActivity.class);
                intent.putExtra("from", "share_texte");
                startActivity(intent);

            }
        });
    }

    /**
     * Fills the counters and the title from the content. The heart is filled when the likes map
     * holds the current user's uid.
     */
    private void updateInfos(@NonNull Contenu contenu) {

        if (contenu != null) {
            txt_nbre_like.setText(String.valueOf(contenu.getNbreLike()));
            txt_nbre_partage.setText(String.valueOf(contenu.getNbrePartage()));

            txt_titre.setText(contenu.getTitre());

            if (contenu.likes.containsKey(getUid())) {

                img_like.setBackgroundResource(R.drawable.ic_heart_filled);
            } else {

                img_like.setBackgroundResource(R.drawable.ic_heart);
            }

        }

    }




    /**
     * Swaps the heart for the Lottie animation while the toggle transaction runs. The transaction
     * flips the user's like: with nbreLike 5 and no entry for the uid, it writes 6 and adds the
     * uid; a second tap writes 5 and removes it.
     */
    private void liker(Contenu contenu) {



        if (contenu != null && getUid() != null && contenu.getUid() != null) {
            img_like.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            String key = contenu.getUid();
            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference("/contenus");
            databaseRef.child(key).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Contenu cont = mutableData.getValue(Contenu.class);

                    // Firebase may first run the handler with no cached value; returning the data
                    // unchanged lets the server compare and rerun the handler with the stored
                    // node.
                    if (cont == null) {
                        return Transaction.success(mutableData);
                    }
                    if (cont.likes.containsKey(getUid())) {
                        // Remove own like
                        cont.nbreLike = cont.nbreLike - 1;
                        cont.likes.remove(getUid());
                    } else {
                        // Add own like
                        cont.nbreLike++;

                        cont.likes.put(getUid(), true);
                    }
                    // Set value and report transaction success
                    mutableData.setValue(cont);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    // The counter comes back through updateContenuLike, which needs a snapshot
                    // that exists and maps to a Contenu. A failed transaction (null snapshot)
                    // saved nothing, and only the heart comes back.
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        Contenu cont = dataSnapshot.getValue(Contenu.class);
                        if (cont != null) {
                            updateContenuLike(cont);

                        }
                    } else {
                        img_like.setVisibility(View.VISIBLE);
                        lottieAnimationView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    /**
     * Adds one share to the node on every call and marks the uid in partages. The same user
     * sharing twice takes a count of 3 to 5, while the map still holds a single entry for that
     * uid.
     */
    private void partager(@NonNull Contenu contenu) {
        if (getUid() != null && contenu.getUid() != null) {


            String key = contenu.getUid();
            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference("/contenus");
            databaseRef.child(key).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Contenu cont = mutableData.getValue(Contenu.class);

                    if (cont == null) {
                        return Transaction.success(mutableData);
                    }

                    cont.nbrePartage = cont.nbrePartage + 1;

                    cont.partages.put(getUid(), true);


                    // Set value and report transaction success
                    mutableData.setValue(cont);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    // Only a completed write with an existing node refreshes the share counter;
                    // otherwise the screen keeps its old value.
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        Contenu cont = dataSnapshot.getValue(Contenu.class);
                        if (cont != null) {
                            updateContenuPartage(cont);

                        }
                    }
                }
            });
        }

    }


    /**
     * Replaces the chips of entryChipGroup with one chip per non-null tag, since the shared path
     * calls this again on every change of the content.
     */
    private void updateTags(@NonNull Contenu contenu) {
        entryChipGroup.removeAllViews();
        if (contenu != null && contenu.getTags() != null) {

            for (final Tag tag : contenu.getTags()) {
                if (tag != null) {
                    Chip chip = createChip(entryChipGroup, tag);
                    entryChipGroup.addView(chip);
                }
            }
        }
    }

    /**
     * Looks up the views of activity_detail_contenu_video, so it must run after setContentView.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_tags);
        txt_nbre_like = (TextView) findViewById(R.id.txt_nbre_like);
        txt_nbre_partage = (TextView) findViewById(R.id.txt_nbre_partage);

        img_like = (ImageView) findViewById(R.id.img_like);
        img_partage = (ImageView) findViewById(R.id.img_partage);
        txt_titre = (TextView) findViewById(R.id.txt_titre);
        entryChipGroup = (ChipGroup) findViewById(R.id.chip_group);
        lottieAnimationView = (LottieAnimationView) findViewById(R.id.lottieAnimationView);

        linear_like = (View) findViewById(R.id.linear_like);
        linear_partage = (View) findViewById(R.id.linear_partage);
    }

    /**
     * Builds one chip labelled with the tag name. Tapping it logs the click and opens
     * LinkedContentActivity with the tag as an extra; tapping the close icon shows a toast.
     */
    private Chip createChip(ChipGroup chipGroup, @NonNull final Tag tag) {
        Chip chip = new Chip(this);
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());

        chip.setText(tag.getNom());

        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DetailContenuVideoActivity.this, "Click sur ", Toast.LENGTH_LONG).show();

            }
        });

        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Detail contenu video","Click sur le tag "+tag.getNom());
                Intent intent = new Intent(DetailContenuVideoActivity.this,LinkedContentActivity.class);
                intent.putExtra("tag",tag);
                startActivity(intent);

            }
        });
        return chip;
    }


    /**
     * Draws the committed node from the transaction: the like counter from nbreLike, the heart
     * restored in place of the animation, and the heart filled when the uid is in likes.
     */
    private void updateContenuLike(Contenu contenu) {
        txt_nbre_like.setText(String.valueOf(contenu.nbreLike));
        img_like.setVisibility(View.VISIBLE);
        lottieAnimationView.setVisibility(View.GONE);
        if (contenu.likes.containsKey(getUid())) {

            img_like.setBackgroundResource(R.drawable.ic_heart_filled);
        } else {

            img_like.setBackgroundResource(R.drawable.ic_heart);
        }
    }

    /**
     * Shows the committed share count returned by the partager transaction.
     */
    private void updateContenuPartage(Contenu contenu) {
        txt_nbre_partage.setText(String.valueOf(contenu.getNbrePartage()));

    }

    @Override
    public void onTagItemClick(int position, Tag tag) {

    }

    /**
     * The boolean is the player's restored flag.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
        mPlayer = player;
        //set the player fullscreen control flags
        mPlayer.setFullscreenControlFlags(1);
        mPlayer.addFullscreenControlFlag(4);
        mPlayer.addFullscreenControlFlag(2);
        //load the video unless the player was restored

        if ((!b) && contenu != null) {
            mPlayer.loadVideo(contenu.getSource());


        } else {
            mPlayer.play();
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

        // With mPlayer null, updateUI skips loadVideo, so the rest of the screen still fills
        // without a player.
        mPlayer = null;
    }


    @Override
    protected void onDestroy() {
        // Detaching the shared-content listener stops later database changes from calling updateUI
        // on a destroyed activity.
        super.onDestroy();
        if (contenuQuery != null && contenuListener != null) {
            contenuQuery.removeEventListener(contenuListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation opens MainActivity and finishes this screen rather than popping back to
        // the caller.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back also lands on MainActivity, started after the default back handling, and then this
        // screen is finished.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


}
