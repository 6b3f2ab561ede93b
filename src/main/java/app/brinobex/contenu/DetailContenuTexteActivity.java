/*
 * Shows one text article: its HTML body, title, cover photo, tag chips and like and share
 * counters. The content comes from a serialized Contenu extra, or, when "from" is
 * "partageContenu", from a live Realtime Database query on "contenus" that reruns updateUI on
 * every change. A second live listener on "glossaires" fills listGlossieres and turns matching
 * words of txt_article into bold links that open a definition dialog. Likes and shares go through
 * database transactions whose results refresh the counters. Both listeners are detached in
 * onDestroy.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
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
import app.brinobex.contenu.Entity.Glossiere;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.FirebaseUtitls;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.NetworkListener;
import app.brinobex.contenu.Utils.RecommandeUtils;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;

import io.square1.richtextlib.spans.ClickableSpan;
import io.square1.richtextlib.ui.RichContentView;
import io.square1.richtextlib.ui.RichContentViewDisplay;
import io.square1.richtextlib.v2.RichTextV2;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Html.ImageGetter so each img tag in the article body is resolved through getDrawable,
 * which returns a placeholder at once and swaps in the downloaded bitmap later.
 */
public class DetailContenuTexteActivity extends AppCompatActivity implements TagItemClickListener, Html.ImageGetter {
    RecyclerView recyclerView;
    TextView txt_nbre_like, txt_nbre_partage, txt_article, txt_titre;
    ImageView img_article, img_like, img_partage;
    private NetworkListener networkListener;
    private View linear_like, linear_partage;
    private static final String TAG = "ARTICLE";
    private LottieAnimationView lottieAnimationView;
    private FirebaseAuth mAuth;
    String uidContenu;
    String from;
    Contenu contenuBrinoBex;
    private String fromTrending;
    ChipGroup entryChipGroup;
    private User currentUser;
     private SessionManager sessionManager;
    private  ArrayList<Groupe> listGroupes = new ArrayList<>();
    private ArrayList<Glossiere> listGlossieres = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Rebuilt by updateGlossiere on every pass; createLink appends to it, so it must be non-null
     * before createLink runs.
     */
    private List<Link>linkList;
    private Contenu contenuShared;
    private RichContentView txt_rich_text;
    private RichTextDocumentElement element =null;
    private UserJourney userJourney;
    /**
     * Kept so onDestroy can detach the listeners; contenuQuery stays null unless the shared path
     * ran.
     */
    private Query glossieresQuery, contenuQuery;
    private ValueEventListener glossieresListener, contenuListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contenu_texte);
        networkListener = new NetworkListener(this);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        sessionManager.setFirstTime(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        currentUser  = sessionManager.getSavedUser();
        listGroupes  = new ArrayList<>();
        listGlossieres = new ArrayList<>();
        // The glossary listener starts before the content is known; updateGlossiere does nothing
        // useful until txt_article holds text, which is why updateUI applies it again.
        getGlossiere();
        Intent intent = getIntent();
        mAuth = FirebaseAuth.getInstance();
        bindViews();
         uidContenu = intent.getStringExtra("uidContenu");
         from = intent.getStringExtra("from");
        fromTrending = intent.getStringExtra("fromTrending");
        // Shared links carry only the uid, so the content is fetched asynchronously and the views
        // stay empty until getContenuShared answers; any other launch must carry the full Contenu
        // as the "contenu" extra.
        if (from !=null&&uidContenu!=null&&from.equalsIgnoreCase("partageContenu")){
            getContenuShared(uidContenu);
            Log.d("CREATE_LINK", "WORD");
        }else {
            contenuBrinoBex = (Contenu) intent.getSerializableExtra("contenu");
            showArticle(contenuBrinoBex);
            setInfos(contenuBrinoBex);
            updateTags(contenuBrinoBex);
            updateInfos(contenuBrinoBex);
            handleListener(contenuBrinoBex);
            // Opening from the trending screen passes "fromTrending", which keeps this view out of
            // the trending list update.
            if (fromTrending == null) {
                RecommandeUtils.updateListTrending(contenuBrinoBex, sessionManager);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");

        }

    }

    /**
     * Renders the same HTML into two views: txt_article as Spanned text, where glossary links and
     * remote images are added later, and txt_rich_text through the rich text library. Null content
     * or a null article returns at once and leaves both views unchanged.
     */
    private void showArticle(Contenu contenu){
        if (contenu ==null||contenu.getArticle()==null){

            return;
        }
        String htmlString = contenu.getArticle();
        // Passing this as the ImageGetter makes every img src pass through getDrawable; no tag
        // handler is given, so unknown tags get the platform default handling.
        Spanned spanned = Html.fromHtml(htmlString, this, null);
        // SPANNABLE keeps the text mutable in spans so the later LinkBuilder pass and the image
        // re-set can work on it.
        txt_article.setText(spanned, TextView.BufferType.SPANNABLE);

        element = RichTextV2.textFromHtml(this, htmlString);
        // The observer returns true for every clicked span and takes no other action.
        txt_rich_text.setOnSpanClickedObserver(new RichContentViewDisplay.OnSpanClickedObserver() {
            @Override
            public boolean onSpanClicked(ClickableSpan clickableSpan) {
                return true;
            }
        });
        txt_rich_text.setText(element);

    }

    /**
     * Null content leaves the title and photo as they are; Glide shows ic_contenu_video while the
     * photo URL loads.
     */
    private void setInfos(Contenu contenu) {
        if (contenu != null) {
            String url = contenu.getUrlPhoto();
            String titre = contenu.getTitre();
            txt_titre.setText(titre);
            GlideApp.with(getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.ic_contenu_video)
                    .into(img_article);

        }
    }

    /**
     * Null tags are skipped. Each non-null tag becomes one chip in entryChipGroup, which is
     * emptied first since the shared path calls this again on every change.
     */
    private void updateTags(Contenu contenu) {
        entryChipGroup.removeAllViews();
        if (contenu != null && contenu.getTags() != null) {
            for (Tag tag : contenu.getTags()) {
                if (tag != null) {
                    Chip newChip = this.createChip(entryChipGroup, tag);
                    entryChipGroup.addView(newChip);
                }
            }

        }
    }

    /**
     * Must run before any method that touches a view; onCreate calls it before showArticle and the
     * counters are set.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview_tags);
        txt_nbre_like = findViewById(R.id.txt_nbre_like);
        txt_nbre_partage = findViewById(R.id.txt_nbre_partage);
        img_article = findViewById(R.id.img_article);
        txt_article = findViewById(R.id.txt_article);
        txt_titre = findViewById(R.id.txt_titre);
        entryChipGroup = (ChipGroup) findViewById(R.id.chip_group);
        img_like = findViewById(R.id.img_like);
        img_partage = findViewById(R.id.img_partage);
        txt_rich_text = findViewById(R.id.txt_rich_text);
        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        linear_like = findViewById(R.id.linear_like);
        linear_partage = findViewById(R.id.linear_partage);
    }

    /**
     * Appends each non-null group of the saved user to the listGroupes field and returns that same
     * list. With no saved user or no groups the list is returned as it stands.
     */
    private ArrayList<Groupe> getGroupe() {

        if (currentUser!=null &&currentUser.getmGroupes() != null) {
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

    /**
     * Used by the shared path once the content arrives. handleListener runs again here, so the
     * like and share buttons always act on the newest Contenu object.
     */
    private void updateUI(Contenu contenuBrinoBex) {
        showArticle(contenuBrinoBex);
        // The glossary may have arrived before the article: its links are laid on again.
        updateGlossiere(listGlossieres);
        setInfos(contenuBrinoBex);
        updateTags(contenuBrinoBex);
        updateInfos(contenuBrinoBex);
        handleListener(contenuBrinoBex);
    }

    /**
     * Reads the whole "glossaires" node ordered by key; keepSynced keeps a local copy so later
     * reads can be answered from the cache.
     */
    private  void getGlossiere(){
        DatabaseReference glossieresRef = FirebaseDatabase.getInstance().getReference("glossaires");
        glossieresRef.keepSynced(true);
        // The listener stays attached until onDestroy, so each change under "glossaires" rebuilds
        // the list and the links.
        glossieresQuery = glossieresRef.orderByKey();
        glossieresListener = glossieresQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A snapshot that does not exist keeps the previous list, yet updateGlossiere
                // still runs with it.
                if (dataSnapshot.exists()) {
                    listGlossieres = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Glossiere glossiere = snapshot.getValue(Glossiere.class);
                        listGlossieres.add(glossiere);
                    }

                }
                updateGlossiere(listGlossieres);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseerror) {
            }
        });
    }

    /**
     * Splits the current article text on whitespace runs and creates one Link for each word that
     * equals a glossary name, ignoring case. Punctuation stays attached to the word, so "La santé
     * mentale." gives "La", "santé" and "mentale.", and with the names "santé" and "mentale" only
     * "santé" matches. A word that appears twice adds two Links. An empty or null list leaves the
     * text untouched.
     */
    private void updateGlossiere(ArrayList<Glossiere> listGlossiere) {
        Context context = this;

        if (listGlossiere != null && listGlossiere.size() > 0) {
            Log.d("CREATE_LINK", "updateGlossiere ");

            String contentText = txt_article.getText().toString();
            String[] words = contentText.split("\\s+");
            // Reset on each pass so links from an earlier glossary or article are not applied
            // again.
            linkList = new ArrayList<>();
            for (String word : words) {
                for (Glossiere glossiere: listGlossiere) {
                    if (word.equalsIgnoreCase(glossiere.getNom())){
                        createLink(word);
                    }
                }
            }
            if (linkList !=null&&linkList.size()>0){
                // LinkBuilder marks the matched strings in the existing text, so spans already on
                // txt_article are kept.
                CharSequence charSequence = LinkBuilder.from(context,txt_article.getText())
                        .addLinks(linkList)
                        .build();
                txt_article.setText(charSequence);
                // Without TouchableMovementMethod the link spans would be drawn but would not
                // react to taps.
                txt_article.setMovementMethod(TouchableMovementMethod.getInstance());
            }

        }

    }




    /**
     * Tests whether word appears in sentence with a space or a string edge on each side, comparing
     * case-sensitively. Only the first occurrence is examined: for "art" in "partie art", indexOf
     * returns 1 inside "partie", the character before is 'p', and the result is false. Punctuation
     * does not count as a boundary.
     */
    boolean checkWordExistence(String word, String sentence) {
        boolean check;
        boolean leftCheck = false;
        boolean rightCheck = false;

        if (sentence.contains(word)) {

            int startIndex = sentence.indexOf(word);
            int endIndex = (startIndex + word.length());

            if (startIndex == 0 || sentence.charAt(startIndex - 1) == ' ') {
                leftCheck = true;
            }
            if (endIndex == sentence.length() || sentence.charAt(endIndex) == ' ') {
                rightCheck = true;

            }
            check = leftCheck && rightCheck;
        } else
            check = false;
        return check;

    }

    /**
     * The click handler looks the text up in the listGlossieres field as it is at click time, not
     * in the list that produced the link; long clicks do nothing.
     */
    private  void createLink(final String word){
        Link link = new Link(word).setTextColor(Color.parseColor("#F7705B")).setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                .setHighlightAlpha(.4f).setUnderlined(false)
                .setBold(true)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    @Override
                    public void onLongClick(String clickedText) {
                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        Glossiere glossiere = getGlossiereByName(clickedText, listGlossieres);
                        showGlossiere(glossiere);
                    }


                });
        linkList.add(link);
    }
    /**
     * Linear scan that returns the first entry whose name equals name ignoring case, or whose name
     * prefixed with "-" does, so "-Acné" finds "acné". It returns null when nothing matches,
     * including for an empty list.
     */
    private Glossiere getGlossiereByName(String name, ArrayList<Glossiere> list) {

        Glossiere glossiere = null;

        Iterator it = list.iterator();
        while (it.hasNext()) {
            String temp = "";
            glossiere = (Glossiere) it.next();
            temp = "-" + glossiere.getNom();

            if (glossiere.getNom().equalsIgnoreCase(name) || temp.equalsIgnoreCase(name)) {
                break;
            } else {
                glossiere = null;
            }
        }

        return glossiere;
    }

    /**
     * A null entry, as returned for an unmatched word, shows nothing. The isFinishing check keeps
     * the dialog from being shown on an activity that is closing.
     */
    private void showGlossiere(Glossiere glossiere) {
        if (glossiere != null) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_popup_glossiere);

            TextView txtName = (TextView) dialog.findViewById(R.id.txt_name_glossiere);
            TextView txtDefinition = (TextView) dialog.findViewById(R.id.txt_definition_glossiere);

            txtName.setText(glossiere.getNom());
            txtDefinition.setText(glossiere.getDefinition());
            if (!isFinishing()) {
                dialog.show();
            }

            View btnCancel = dialog.findViewById(R.id.btn_fermer);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

        }
    }


    /**
     * Selects the children of "contenus" whose "uid" field equals the given uid. If several match,
     * the loop keeps the last one; if none match, updateUI never runs and the screen stays empty.
     */
    private void getContenuShared(String uidContenu) {
        if (uidContenu!=null){
            DatabaseReference contenuRef = FirebaseDatabase.getInstance().getReference("contenus");
            contenuRef.keepSynced(true);
            contenuQuery = contenuRef.orderByChild("uid").equalTo(uidContenu);
            // The listener stays registered until onDestroy, so every later change to the
            // matching node runs updateUI again.
            contenuListener = contenuQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Contenu contenu = snapshot.getValue(Contenu.class);
                             contenuShared = contenu;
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
     * Signed-in state is read from FirebaseAuth each time, not cached.
     */
    private boolean isAuthentificated() {
        return (mAuth.getCurrentUser() != null);
    }

    /**
     * Returns null when nobody is signed in; updateInfos, liker and partager all check for that
     * before using it.
     */
    private String getUid() {
        String uid = null;
        if (mAuth.getCurrentUser() != null) {
            uid = mAuth.getCurrentUser().getUid();

        }
        return uid;
    }



    /**
     * Builds "title, newline, deep link" and hands it to the system chooser via ACTION_SEND. Any
     * exception, such as having no app able to take the intent, shows a short "Impossible de
     * partager" toast in place of a crash.
     */
    private  void handleShareOtherApp(Contenu contenu){
        if (contenu !=null){
            try {
                FirebaseUtitls.createDynamicLink(contenu);
                String DeepLink = contenu.getDeepLink();
                String title = contenu.getTitre();
                String message = title+"\n"+DeepLink ;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,message);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }catch (Exception e){
                Toast.makeText(this,"Impossible de partager",Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Offers two share targets, and both first call partager, so the share counter rises whichever
     * is chosen. The group option builds deep link, uid and type joined by "//-//-//", puts the
     * title and that string on two lines, and opens GroupToPublishActivity with the saved user and
     * the groups from getGroupe.
     */
    private void optionShare(Contenu contenu) {

        if (contenu !=null){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_popup_option_share);

            if (!this.isFinishing()) {
                dialog.show();
            }
            Button btnShareSocial = (Button) dialog.findViewById(R.id.btn_share_social);
            Button btnShareGroup = (Button) dialog.findViewById(R.id.btn_share_group);
            btnShareSocial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJourney.handleParcoursUser("Popup de partage contenu","Click sur le bouton UNE AUTRE APPLICATION permettant de partager le contenu dans d'autre application. ");
                    dialog.dismiss();
                    partager(contenu);
                    handleShareOtherApp(contenu);
                }
            });

            btnShareGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJourney.handleParcoursUser("Popup partage de contenu","Click sur le bouton LE FORUM DE HELLO ADO permettant de partager le contenu dans forum de l'application Hello Ado. ");
                    dialog.dismiss();
                    partager(contenu);
                    FirebaseUtitls.createDynamicLink(contenu);
                    String deepLinkContenu = contenu.getDeepLink() + "//-//-//" + contenu.getUid() + "//-//-//" + contenu.getType();
                    String description = contenu.getTitre()+"\n"+deepLinkContenu;
                    Intent intent = new Intent(DetailContenuTexteActivity.this, GroupToPublishActivity.class);
                    intent.putExtra("from", "partageContenu");
                    intent.putExtra("message",description);
                    intent.putExtra("user",currentUser);
                    intent.putExtra("isMember",true);
                    intent.putExtra("groupe", getGroupe());
                    startActivity(intent);
                }
            });
     }

    }

    /**
     * Reuses the network popup layout with its linear_astuce section hidden; the dialog is only
     * shown while the activity is not finishing.
     */
    private void displayDialogCheckNetworkConnection() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_check_network_connection);
        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        View linearAstuce = dialog.findViewById(R.id.linear_astuce);
        linearAstuce.setVisibility(View.GONE);
        if (!this.isFinishing()) {
            dialog.show();
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }






    /**
     * Each call replaces the previous click listeners, so the content captured here is the one the
     * buttons act on. Liking needs a signed-in user and a working connection; sharing needs a
     * signed-in user and non-null content, and otherwise (signed out or content null) the sign-in
     * dialog opens.
     */
    private void handleListener(Contenu contenuBrinoBex) {
        linear_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAuthentificated()) {
                    userJourney.handleParcoursUser("Détail contenu texte","Click sur le bouton l'icône like");
                    if (!networkListener.checkNetworkConnectionStatusOk()){
                        displayDialogCheckNetworkConnection();
                    }else {
                        liker(contenuBrinoBex);
                    }
                } else {
                    showDialogAuthentification();
                }
            }
        });

        linear_partage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAuthentificated() && contenuBrinoBex !=null) {
                    userJourney.handleParcoursUser("Détail contenu texte","Click sur le bouton l'icône partage");
                    optionShare(contenuBrinoBex);
                } else {
                    showDialogAuthentification();
                }
            }
        });
    }

    /**
     * Each button dismisses the dialog, records the step in the user journey and opens its screen
     * with a "from" extra.
     */
    private void showDialogAuthentification() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_popup_go_to_connexion);
        if (!this.isFinishing()) {
            dialog.show();
        }
        Button btn_connexion = (Button) dialog.findViewById(R.id.btn_connexion);
        Button btn_inscription = (Button) dialog.findViewById(R.id.btn_inscription);
        btn_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("popup authentification","Click sur le bouton connexion");
                dialog.dismiss();
                Intent intent = new Intent(DetailContenuTexteActivity.this, ConnexionEmailActivity.class);
                intent.putExtra("from", "share_pdf");
                startActivity(intent);
            }
        });

        btn_inscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("popup authentification","Click sur le bouton inscription");
                dialog.dismiss();
                Intent intent = new Intent(DetailContenuTexteActivity.this, InscriptionActivity.class);
                intent.putExtra("from", "share_texte");
                startActivity(intent);
            }
        });
    }

    /**
     * Ends the like animation started in liker by showing the heart again and hiding the Lottie
     * view. The heart is filled when the user's uid is a key of likes.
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

    private void updateContenuPartage(Contenu contenu) {
        txt_nbre_partage.setText(String.valueOf(contenu.getNbrePartage()));
    }

    /**
     * Runs only with content and a signed-in user, so a signed-out reader keeps the counters and
     * heart from the layout.
     */
    private void updateInfos(Contenu contenuBrinoBex) {
        if (contenuBrinoBex != null && getUid() != null) {

            txt_nbre_like.setText(String.valueOf(contenuBrinoBex.getNbreLike()));
            txt_nbre_partage.setText(String.valueOf(contenuBrinoBex.getNbrePartage()));
            txt_titre.setText(contenuBrinoBex.getTitre());
            if (contenuBrinoBex.likes.containsKey(getUid())) {
                img_like.setBackgroundResource(R.drawable.ic_heart_filled);
            } else {
                img_like.setBackgroundResource(R.drawable.ic_heart);
            }
        }
    }

    /**
     * Toggles the user's like on /contenus/<uid> in a transaction, so concurrent likes from other
     * users are not lost. The Lottie animation replaces the heart until onComplete runs. For
     * example, with nbreLike 5 and the uid absent, the node is saved with 6 and likes[uid] = true;
     * pressing again gives 4 and removes the key.
     */
    private void liker(Contenu contenuBrinoBex) {
        if (getUid() != null && contenuBrinoBex.getUid() != null) {
            img_like.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            FirebaseDatabase.getInstance().getReference("/contenus").child(contenuBrinoBex.getUid()).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Contenu contenu = mutableData.getValue(Contenu.class);
                    // A null value happens when nothing is cached locally; returning the data
                    // unchanged lets the database retry doTransaction with the real stored node.
                    if (contenu == null) {
                        return Transaction.success(mutableData);
                    }
                    if (contenu.likes.containsKey(getUid())) {
                        // Unlike the content and remove self from likes
                        contenu.nbreLike = contenu.nbreLike - 1;
                        contenu.likes.remove(getUid());
                    } else {
                        // Like the content and add self to likes
                        contenu.nbreLike = contenu.nbreLike + 1;
                        contenu.likes.put(getUid(), true);

                    }

                    // Set value and report transaction success
                    mutableData.setValue(contenu);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    // The stored node is read back and updateContenuLike swaps the Lottie
                    // animation back to the heart icon. A failed transaction gives a null
                    // snapshot: nothing was saved, and only the heart comes back.
                    if (dataSnapshot != null && dataSnapshot.exists()) {

                        Contenu contenu = dataSnapshot.getValue(Contenu.class);
                        if (contenu!=null) {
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
     * Adds one share on /contenus/<uid> in a transaction. Unlike likes it never toggles: with
     * nbrePartage 3 the node is saved with 4 even if the uid is already in partages, where put
     * just writes true again.
     */
    private void partager(Contenu contenuBrinoBex) {
        if (getUid() != null && contenuBrinoBex.getUid() != null) {
            FirebaseDatabase.getInstance().getReference("/contenus").child(contenuBrinoBex.getUid()).runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Contenu contenu = mutableData.getValue(Contenu.class);
                    if (contenu == null) {
                        return Transaction.success(mutableData);
                    }else {

                        contenu.nbrePartage = contenu.nbrePartage + 1;
                        contenu.partages.put(getUid(), true);
                    }

                    // Set value and report transaction success
                    mutableData.setValue(contenu);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError dbError, boolean b, DataSnapshot dataSnapshot) {

                    // A failed transaction gives a null snapshot and leaves the count as shown.
                    if (dataSnapshot != null && dataSnapshot.exists()) {

                        Contenu contenu = dataSnapshot.getValue(Contenu.class);
                        if (contenu!=null) {
                            updateContenuPartage(contenu);
                        }

                    }

                }
            });
        }
    }

    /**
     * Builds one chip per tag; the padding value converts 10 dp to pixels by screen density,
     * giving 20 px at density 2.0. Tapping the chip opens LinkedContentActivity with the tag as
     * the "tag" extra, and the close icon only shows a toast.
     */
    private Chip createChip(final ChipGroup chipGroup, final Tag tag) {
        Chip chip = new Chip(this);
        int paddingDp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()
        );


        chip.setText(tag.getNom());

        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(DetailContenuTexteActivity.this, "Click sur ", Toast.LENGTH_LONG).show();

            }
        });
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailContenuTexteActivity.this, LinkedContentActivity.class);
                intent.putExtra("tag", tag);
                startActivity(intent);

            }
        });
        return chip;
    }

    /**
     * The chips handle their own clicks through createChip, and this interface callback has an
     * empty body.
     */
    @Override
    public void onTagItemClick(int position, Tag tag) {

    }

    /**
     * Detaching both listeners stops later database changes from calling updateUI or
     * updateGlossiere on a destroyed activity; the null checks cover the query that was never
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (glossieresQuery != null && glossieresListener != null) {
            glossieresQuery.removeEventListener(glossieresListener);
        }
        if (contenuQuery != null && contenuListener != null) {
            contenuQuery.removeEventListener(contenuListener);
        }
    }

    /**
     * The Up button always returns to a new MainActivity and closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        final Intent intent = new Intent(DetailContenuTexteActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already closes the activity; MainActivity is then started, so Back
        // also lands on the main screen.
        super.onBackPressed();
        final Intent intent = new Intent(DetailContenuTexteActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns a LevelListDrawable at once, with ic_contenu at level 0 and bounds set to its
     * intrinsic size, so the text reserves that space. LoadImage later adds the bitmap as level 1,
     * resizes the bounds and switches level.
     */
    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.ic_contenu);
        levelListDrawable.addLevel(0, 0, empty);
        levelListDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        new LoadImage().execute(source, levelListDrawable);

        return levelListDrawable;
    }

    /**
     * Downloads one image per img tag off the main thread. Any failure is logged and yields null,
     * which leaves the placeholder in place.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            Log.d(TAG, "doInBackground " + source);
            try {
                // The src is used as a URL as written, so a relative path ends in
                // MalformedURLException and keeps the placeholder.
                InputStream is = new URL(source).openStream();
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the drawable and txt_article can be
            // changed here.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                // The bounds become the bitmap's pixel size, e.g. 800 by 600 for an 800 by 600
                // image, whatever the screen density.
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);


                // Re-set the text so the loaded image gets drawn
                CharSequence t = txt_article.getText();
                txt_article.setText(t);
            }
        }
    }
}
