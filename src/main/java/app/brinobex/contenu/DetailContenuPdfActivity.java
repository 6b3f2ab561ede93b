/*
 * Displays one PDF content item: its file is downloaded from Firebase Storage into a temporary
 * file and rendered in a PDFView. A bottom sheet, opened by the floating button, shows the like
 * and share counts and the tag chips. The item comes either from a serialized Contenu in the
 * intent or, for a shared link, from a live Realtime Database query on its uid that refreshes the
 * screen on every change. Likes and shares are written by transactions on the item's node under
 * contenus, and their results update the sheet. bindViews and initBottomSheet must run before any
 * method that writes to the views they fill.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change, load-complete and page-error listener for the PDFView, and
 * of these only loadComplete does any work.
 */
public class DetailContenuPdfActivity extends AppCompatActivity implements TagItemClickListener ,OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    String  pdfFileName ;
    PDFView pdfview ;
    Intent extras;
    TextView txt_titre;
    ImageView img_article ;
    private SessionManager sessionManager  ;
    private FirebaseAuth mAuth ;
    /**
     * Starts at 0, the first page. loadComplete sets it to the page count of the last loaded
     * document, and displayPdf passes it as the default page of the next load.
     */
    private   int nbrepages = 0 ;
    private User currentUser  ;
    private  ArrayList<Groupe> listGroupes ;
    private NetworkListener networkListener ;

    TextView txt_nbre_partage ;
    TextView txt_nbre_like ;
    ChipGroup entryChipGroup;
    RecyclerView recyclerView ;
    PDFView pdfView ;
    ImageView img_partage , img_like ;
    Contenu contenuBrinoBex ;
    private FloatingActionButton fab ;
    View linear_progress ;
    /**
     * Built by initBottomSheet. The floating button shows it, while its close button and any tag
     * chip dismiss it.
     */
    BottomSheetDialog dialog =null ;
    /**
     * Non-null when the caller put a fromTrending extra, and in that case the item is not added to
     * the trending list again.
     */
    private String fromTrending  = null ;
    private UserJourney userJourney ;
    private View  linear_like  ;
    private  View linear_partage ;
    private ImageView btn_close ;
    private LottieAnimationView lottieAnimationView ;
    String  uidContenu ;
    /**
     * Holds the last item read by the shared-link query, which is then passed to updateUI on each
     * change.
     */
    private  Contenu contenuShared ;
    /**
     * Kept together with contenuListener so that onDestroy can detach the live listener. Both stay
     * null on the intent path.
     */
    private Query contenuQuery ;
    private ValueEventListener contenuListener ;
    /**
     * Holds the PDF name last sent to showPdf on the shared path. updateUI compares against it so
     * that the same file is not downloaded again.
     */
    private String urlPdfAffiche ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contenu_pdf);

        sessionManager   = new SessionManager(DetailContenuPdfActivity.this);
        sessionManager.setFirstTime(false);
        mAuth = FirebaseAuth.getInstance() ;
        mAuth.getCurrentUser() ;
        currentUser  = new User() ;
        listGroupes   = new ArrayList<>() ;
        currentUser = sessionManager.getSavedUser();
        userJourney = new UserJourney(DetailContenuPdfActivity.this) ;
        extras =   getIntent();
        uidContenu  = extras.getStringExtra("uidContenu") ;
        String from = extras.getStringExtra("from");
        fromTrending = extras.getStringExtra("fromTrending");

        networkListener = new NetworkListener(DetailContenuPdfActivity.this) ;


        // Both calls fill the view fields, so they must come before the branch below, whose
        // methods write to the activity views and to the sheet's views.
        bindViews() ;
        initBottomSheet() ;

        // The shared-link path is chosen when from equals "partageContenu" ignoring case and a uid
        // is given. For example, from "PartageContenu" with uid "abc" loads the item from the
        // database, while any other from value or a missing uid reads the serialized "contenu"
        // extra instead.
        if (from != null && uidContenu != null && from.equalsIgnoreCase("partageContenu")){

            getContenuShared(uidContenu) ;
        }else {

            // The intent path renders once from the passed object and attaches no live listener,
            // so its counts change only through the like and share transactions.
            contenuBrinoBex = (Contenu) extras.getSerializableExtra("contenu");
            showPdf(contenuBrinoBex) ;

            updateTags(contenuBrinoBex);
            updateInfos(contenuBrinoBex);

            handleListener(contenuBrinoBex) ;

            if (fromTrending == null){
                RecommandeUtils.updateListTrending(contenuBrinoBex,sessionManager);
            }

        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // Only the up arrow is enabled and the title is emptied. onSupportNavigateUp handles the
        // tap.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // The sheet already exists once initBottomSheet has run in onCreate, so a tap shows it
        // with whatever the last update put in it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.show();
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }

            }
        });


    }

    private Map<String,String>  getListInterests(Contenu contenu){
        Map<String,String> map = new HashMap<>() ;
        if ( contenu != null && contenu.getTags() != null && contenu.getTags().size() > 0){
            for (Tag tag : contenu.getTags()) {
                if (tag != null && tag.getNom() != null){
                    map.put(tag.getNom(), tag.getNom());
                }
            }
        }

        return  map ;
    }

    private  void  setListInterests (){
        if (currentUser != null && currentUser.getUid() != null ){

            if (contenuBrinoBex != null && getListInterests(contenuBrinoBex).size() > 0){
                currentUser.setInterests(getListInterests(contenuBrinoBex));
                sessionManager.saveUser(currentUser);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the shared path sets these fields, so on the intent path nothing is detached.
        // Detaching stops updateUI from running after the screen is gone.
        if (contenuQuery != null && contenuListener != null){
            contenuQuery.removeEventListener(contenuListener);
        }
    }


    private  void  initBottomSheet(){
        // The layout is inflated with no parent because the sheet dialog becomes its container.
        View view  =  getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        dialog = new BottomSheetDialog(DetailContenuPdfActivity.this);
        dialog.setContentView(view);
        // A dim amount of 0 leaves the PDF behind the open sheet at full brightness.
        if (dialog.getWindow() != null){
            dialog.getWindow().setDimAmount(0);
        }

        //Bind view
        btn_close = dialog.findViewById(R.id.btn_close);
        // These lookups go through the dialog, so the count texts, like icon, chip group and
        // animation belong to the sheet rather than to the activity layout. They stay null until
        // this method has run.
        txt_nbre_partage = dialog.findViewById(R.id.txt_nbre_partage);
        txt_nbre_like = dialog.findViewById(R.id.txt_nbre_like);
        entryChipGroup = dialog.findViewById(R.id.chip_group);

        img_partage = dialog.findViewById(R.id.img_partage);
        img_like = dialog.findViewById(R.id.img_like);
        linear_like = dialog.findViewById(R.id.linear_like);
        linear_partage = dialog.findViewById(R.id.linear_partage);
        // This animation is shown in place of the heart while a like transaction is running.
        lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);


    }

    private  void  getContenuShared (String uidShared){

        if (uidShared != null) {
            //Initialiser la base de données
            linear_progress.setVisibility(View.VISIBLE);
            // keepSynced asks the SDK to keep the whole contenus node synced and cached locally,
            // not only the item that matches.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("contenus");
            mDatabase.keepSynced(true);
            // This listener stays attached after the first result, until onDestroy removes it.
            // Every later change to this content reruns updateUI, which rebuilds the tag chips and
            // downloads the PDF again only when its file has changed.
            contenuQuery = mDatabase.orderByChild("uid").equalTo(uidShared);
            contenuListener = contenuQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A query with no match gives a snapshot that does not exist, and in that case
                    // nothing on screen is updated.
                    if (dataSnapshot.exists()) {

                        // The query can match several children. The loop keeps only the last one,
                        // so if the uid is shared by several children, the last child in snapshot
                        // order is the one shown.
                        for (DataSnapshot child: dataSnapshot.getChildren() ){
                            contenuShared = child.getValue(Contenu.class) ;
                        }

                        updateUI(contenuShared);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Cancellation only hides the progress bar and leaves the rest of the screen
                    // unchanged.
                    linear_progress.setVisibility(View.GONE);
                }
            });
        }

    }


    /**
     * Runs for each result of the shared query. The PDF is reloaded only when the item is null or
     * its file name differs from the one shown, while tags, counts and click handlers are rebuilt
     * every time. For example, a first result with urlPdf "a.pdf" downloads that file and stores
     * "a.pdf"; a later like keeps "a.pdf", so only the counts and heart change.
     */
    private  void  updateUI (Contenu contenu){

        // A like or a share changes the content too: reloading the same file would open it again
        // at the page that loadComplete stored.
        if (contenu == null || urlPdfAffiche == null || !urlPdfAffiche.equals(contenu.getUrlPdf())) {
            showPdf(contenu) ;
            urlPdfAffiche = contenu != null ? contenu.getUrlPdf() : null ;
        }

        updateTags(contenu);
        updateInfos(contenu);

        // setOnClickListener replaces the previous handlers, so the like and share rows always act
        // on the object from the latest update.
        handleListener(contenu) ;

    }


    /**
     * Copies each non-null group of the saved user into listGroupes and returns that list, which
     * the forum share option sends to GroupToPublishActivity. It expects currentUser to be
     * non-null.
     */
    private ArrayList<Groupe> getGroupe() {

        if (currentUser.getmGroupes() != null && currentUser.getmGroupes().size() > 0) {
            for (Groupe groupe : currentUser.getmGroupes()) {
                if (groupe != null) {
                    listGroupes.add(groupe);
                }
            }
        }

        return listGroupes;
    }


    private boolean isAuthentificated() {
        // Reads the Firebase Auth user at the moment of the call, so a sign-in completed on
        // another screen counts as soon as the user comes back.
        return mAuth.getCurrentUser() != null;
    }
    /**
     * Returns null when no one is signed in. liker and partager check this before starting a
     * transaction, and the like checks use it as the key in the likes map.
     */
    private String getUid() {
        if (mAuth.getCurrentUser() != null) {
            return mAuth.getCurrentUser().getUid();
        } else {
            return null;
        }
    }

    /**
     * Builds a text/plain ACTION_SEND intent whose text is the title, a line break, then the
     * item's deep link; for example, title "Guide" and link L give "Guide\nL". Any exception while
     * building or starting it, such as no app being able to receive it, shows a short toast
     * instead.
     */
    private void  handleShareOtherApp(Contenu contenu){

        if (contenu != null){
            try{
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // createDynamicLink is called before getDeepLink is read, and the message uses
                // whatever link the item holds at that moment.
                FirebaseUtitls.createDynamicLink(contenu) ;
                String varMessage = (contenu.getTitre() + "\n" +  (contenu.getDeepLink()) ) ;
                shareIntent.putExtra(Intent.EXTRA_TEXT, varMessage);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);

            }catch (Exception e){
                Toast.makeText(this, "Impossible de partager", Toast.LENGTH_SHORT).show();
            }

        }

    }
    /**
     * Opens a popup with two share choices. Each choice closes the popup, counts a share through
     * partager, and only then performs the share.
     */
    private void optionShare(Contenu contenu ) {

        if (contenu != null ) {
            Dialog dialog = new Dialog(DetailContenuPdfActivity.this);
            dialog.setContentView(R.layout.custom_popup_option_share);
            // Showing is skipped while the activity is finishing, since a dialog window can no
            // longer be attached to it then.
            if(!isFinishing()) { dialog.show(); }

            Button btn_share_social =  dialog.findViewById(R.id.btn_share_social);
            Button btn_share_group =  dialog.findViewById(R.id.btn_share_group);

            btn_share_social.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJourney.handleParcoursUser("Popup de partage de contenu  ", "Click sur le bouton UNE AUTRE APPLICATION permettant de partager le contenu dans d'autre application. ");
                    dialog.dismiss();
                    partager(contenu);
                    handleShareOtherApp(contenu) ;



                }
            });

            btn_share_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJourney.handleParcoursUser("Popup de partage de contenu ",  "Click sur le bouton LE FORUM DE HELLO ADO permettant de partager le contenu dans forum de l'application Hello Ado. ");
                    dialog.dismiss();
                    partager(contenu);
                    FirebaseUtitls.createDynamicLink(contenu) ;
                    // Appends a marker made of the uid and type between "//-//-//" separators
                    // after the link. For example, uid "u1" and type "pdf" give
                    // "//-//-//u1//-//-//pdf" at the end of the message extra.
                    String content  =  "//-//-//" + contenu.getUid() +"//-//-//"+ contenu.getType() ;
                    String varMessage = (contenu.getTitre() + "\n" +  (contenu.getDeepLink()) ) +content ;
                    // The publish screen receives the message along with the user, a member flag
                    // set to true and the groups collected by getGroupe.
                    Intent intent = new Intent(DetailContenuPdfActivity.this, GroupToPublishActivity.class);
                    intent.putExtra("from","partageContenu");
                    intent.putExtra("message", varMessage);
                    intent.putExtra("user", currentUser);
                    intent.putExtra("isMember", true);
                    intent.putExtra("groupe", getGroupe());
                    startActivity(intent);

                }
            });
        }


    }

    /**
     * Shows the network error popup with its tip section hidden, and only its close button acts.
     */
    private void  displayDialogCheckNetworkConnection(){
        Dialog dialog = new Dialog(DetailContenuPdfActivity.this);
        dialog.setContentView(R.layout.popup_check_network_connection);
        Button btn_close = dialog.findViewById(R.id.btn_close) ;

        View linear_astuce = dialog.findViewById(R.id.linear_astuce) ;
        linear_astuce.setVisibility(View.GONE);

        if(!isFinishing()) { dialog.show(); }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Attaches the click handlers of the sheet's like and share rows for the given item. It is
     * called again on each update, so the handlers always hold the newest item.
     */
    private void handleListener(Contenu contenu){


        linear_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: sign-in first, then network, then the item. A guest
                // always gets the sign-in popup, and a signed-in user who is offline gets the
                // network popup without any transaction starting.
                if (isAuthentificated()) {
                    userJourney.handleParcoursUser("Détail contenu texte", "Click sur le bouton l'icône like");

                    if (!networkListener.checkNetworkConnectionStatusOk()){
                        displayDialogCheckNetworkConnection(); ;
                    }else if (contenu != null) {
                        liker(contenu);
                    }
                } else {
                    showDialogAuthentification();
                }

            }
        });

        linear_partage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs both a signed-in user and an item. If either one is missing, the
                // sign-in popup is shown.
                if (isAuthentificated() && contenu != null) {
                    userJourney.handleParcoursUser("Détail contenu texte", "Click sur le bouton l'icône partage");
                    optionShare(contenu);
                } else {
                    showDialogAuthentification();
                }

            }
        });
    }


    /**
     * Offers login or sign-up. Each button logs the choice, closes the popup and opens its own
     * screen with from set to "share_pdf".
     */
    private void  showDialogAuthentification(){
        Dialog dialog  =  new Dialog(DetailContenuPdfActivity.this) ;
        dialog.setContentView(R.layout.custom_popup_go_to_connexion);
        if(!isFinishing()) { dialog.show(); }
        Button btn_connexion  = dialog.findViewById(R.id.btn_connexion);
        Button btn_inscription  = dialog.findViewById(R.id.btn_inscription);
        btn_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("popup authentification","Click sur le bouton connexion");
                dialog.dismiss();
                Intent intent = new Intent(DetailContenuPdfActivity.this, ConnexionEmailActivity.class);
                intent.putExtra("from","share_pdf");
                startActivity(intent);
            }
        });
        btn_inscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("popup authentification","Click sur le bouton inscription");
                dialog.dismiss();
                Intent intent = new Intent(DetailContenuPdfActivity.this, InscriptionActivity.class);
                intent.putExtra("from","share_pdf");
                startActivity(intent);
            }
        });
    }

    private void updateContenuLike(Contenu contenu) {
        // Refreshes the sheet after a like transaction. It sets the count, puts the heart back in
        // place of the animation, and fills the heart when the current uid is a key of likes.
        txt_nbre_like.setText(String.valueOf(contenu.nbreLike));
        img_like.setVisibility(View.VISIBLE);
        lottieAnimationView.setVisibility(View.GONE);

        if (contenu.likes.containsKey(getUid())) {

            img_like.setBackgroundResource(R.drawable.ic_heart_filled);
        } else {
            img_like.setBackgroundResource(R.drawable.ic_heart);
        }
    }

    private void updateContenuPartage  (Contenu contn){
        // After a share transaction, only the share count is changed.
        txt_nbre_partage.setText(String.valueOf(contn.getNbrePartage()));
    }

    private void updateInfos  (Contenu contenu){
        // Fills the title, counts and heart state from the item, and a null item leaves the views
        // as they were. Unlike updateContenuLike, it does not touch the animation.
        if (contenu != null){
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
     * Toggles the current user's like. It runs only when a user is signed in and the item has a
     * uid, and it swaps the heart for the animation until onComplete runs.
     */
    private void liker(Contenu contn) {
        //liker

        if (getUid() != null && contn.getUid() != null) {

            img_like.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);

            // The transaction runs on /contenus/<uid>. The SDK can call doTransaction more than
            // once, first with its local value and again with the stored value when the two
            // differ, so the toggle applies to whatever value each call receives.
            FirebaseDatabase.getInstance().getReference("/contenus").child(contn.getUid()).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {

                    Contenu contenu = currentData.getValue(Contenu.class);
                    // When the node is not yet known locally, the data is returned unchanged. If
                    // the server does hold the item, the handler runs again with it.
                    if (contenu == null) {
                        return Transaction.success(currentData);
                    }

                    // For example, nbreLike 5 with the uid in likes gives 4 and removes the key;
                    // without the uid it gives 6 and adds uid -> true. The count and the map
                    // change together, so they stay in step for this user.
                    if (contenu.likes.containsKey(getUid())) {
                        contenu.nbreLike = contenu.nbreLike - 1;
                        contenu.likes.remove(getUid());
                    } else {
                        contenu.nbreLike = contenu.nbreLike + 1;

                        //add map
                        contenu.likes.put(getUid(), true);
                    }

                    // Set value and report transaction success
                    currentData.setValue(contenu);
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    // Only a snapshot that exists refreshes the bottom sheet. updateContenuLike
                    // also hides the animation again; a failed transaction (null snapshot) only
                    // brings the heart back, as nothing was saved.
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        Contenu contenu = dataSnapshot.getValue(Contenu.class);
                        if (contenu != null) {
                            updateContenuLike(contenu);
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
     * Counts one share by the current user by adding 1 to nbrePartage and setting partages[uid] to
     * true. Both share choices call it before the share itself.
     */
    private void partager(Contenu contn) {
        if (getUid() != null && contn.getUid() != null) {
            FirebaseDatabase.getInstance().getReference("/contenus").child(contn.getUid()).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {

                    Contenu contenu = currentData.getValue(Contenu.class);
                    if (contenu == null) {
                        return Transaction.success(currentData);
                    }

                    // The count grows on every share, while the map keeps one key per user. For
                    // example, the same user sharing twice from 2 gives 4, with a single partages
                    // entry for that user.
                    contenu.nbrePartage = contenu.nbrePartage + 1;

                    //add map
                    contenu.partages.put(getUid(), true);


                    // Set value and report transaction success
                    currentData.setValue(contenu);
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    // A failed transaction gives a null snapshot and leaves the count as shown.
                    if (dataSnapshot != null && dataSnapshot.exists()) {

                        Contenu contenu = dataSnapshot.getValue(Contenu.class);
                        if (contenu != null) {

                            updateContenuPartage(contenu);

                        }
                    }

                }
            });
        }

    }



    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow opens a new MainActivity and finishes this screen, instead of returning to
        // whichever screen opened it.
        startActivity(new Intent(DetailContenuPdfActivity.this, MainActivity.class));
        finish();
        return false;
    }

    /**
     * Downloads the item's PDF from the Storage folder "pdf" and displays it; for example, urlPdf
     * "guide.pdf" reads "pdf/guide.pdf". The progress bar shown here is hidden either by the
     * failure listener or by displayPdf.
     */
    private  void showPdf(Contenu contenu ){
        linear_progress.setVisibility(View.VISIBLE);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        if (contenu != null){
            // Reference to the PDF file in Firebase Storage
            StorageReference gsReference = storageRef.child("pdf/"+ contenu.getUrlPdf());

            try {
                // File.createTempFile uses the suffix as given, so "pdf" without a dot gives a
                // name like fichierBrinoBex123pdf. The file is created in the temp directory and
                // is not deleted here.
                final File localFile = File.createTempFile("fichierBrinoBex", "pdf");
                // getFile runs asynchronously, and its listeners are called on the main thread by
                // default, so displayPdf can touch the views directly.
                gsReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Successfully downloaded data to local file
                        displayPdf(localFile);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle failed download
                        linear_progress.setVisibility(View.GONE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    private void displayPdf( File file ){

        // Loads the file with this activity as its load and page listeners, with annotations and
        // antialiasing on, a scroll handle and 10 dp between pages. The document opens at page
        // nbrepages.
        pdfView.fromFile(file)
                .onPageChange(this)
                .defaultPage(this.nbrepages)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .enableAntialiasing(true)
                .load();

        // The progress bar is hidden as soon as loading starts, not when rendering finishes.
        linear_progress.setVisibility(View.GONE);
    }

    private void display(Uri uri) {
        pdfView.fromUri(uri)
                .defaultPage(10)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    //chipIn updates
    private void updateTags(Contenu contenu){
        // The chips are replaced, since the shared path calls this again on every change.
        entryChipGroup.removeAllViews();
        // A null item or a null tag list leaves the group empty, and null tags are skipped.
        if (contenu != null && contenu.getTags() != null){
            for (Tag tag: contenu.getTags()){
                if (tag != null){

                    Chip chip = createChip(entryChipGroup, tag);

                    entryChipGroup.addView(chip);

                }
            }

        }
    }


    /**
     * Finds the views of the activity layout. The sheet's views are looked up separately in
     * initBottomSheet.
     */
    private void bindViews() {


        recyclerView = findViewById(R.id.recyclerview_tags) ;
        pdfView = findViewById(R.id.pdfView) ;
        txt_titre  =  findViewById(R.id.txt_titre);
        linear_progress = findViewById(R.id.linear_progress);
        fab  = findViewById(R.id.fab) ;



    }




    /**
     * Creates a chip labelled with the tag name. Tapping it dismisses the sheet, logs the tag, and
     * opens LinkedContentActivity with the Tag in the "tag" extra.
     */
    private Chip createChip(ChipGroup chipGroup, Tag tag) {

        Chip chip = new Chip(this);
        String text = tag.getNom() ;
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());
        chip.setText(text);


        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null){
                    dialog.dismiss();
                }

                userJourney.handleParcoursUser("Détail contenu pdf",  "Click sur le tag "+ tag.getNom());

                Intent intent  = new Intent(DetailContenuPdfActivity.this, LinkedContentActivity.class);
                intent.putExtra("tag", tag);
                startActivity(intent);


            }
        });

        return chip;
    }



    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }


    private void displayFromUri(Uri uri) {
        pdfFileName = getFileName(uri);

        pdfView.fromUri(uri)
                .defaultPage(10)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }


    @Override
    public void loadComplete(int nbPages) {
        // Stores the page count, and displayPdf then uses it as the default page of the next load.
        this.nbrepages = nbPages;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and a new MainActivity is also started, so back always
        // leads to the main screen.
        super.onBackPressed();
        startActivity(new Intent(DetailContenuPdfActivity.this, MainActivity.class));
        finish();
    }



    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    @Override
    public void onTagItemClick(int position, Tag itemTag) {

    }
}
