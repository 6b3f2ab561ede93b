/*
 * Shows one shared text content item, opened by an intent whose "from" extra is "partageContenu"
 * and whose "uidContenu" extra names the record. A listener on the "contenus" node finds the
 * record whose "uid" child matches. Each update redraws the article HTML, the tag chips, the
 * counts and cover image, and rebinds the like and share handlers. It then re-attaches a listener
 * on "glossaires" that turns matching article words into tappable links that open a definition
 * popup. Likes and shares are written with Realtime Database transactions on the record, which
 * also fire the record listener again. Inline article images load through getDrawable and
 * LoadImage, and onDestroy removes both listeners.
 */
package app.brinobex.contenu;

import android.app.Dialog;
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
import java.util.List;

/**
 * Implements Html.ImageGetter so that Html.fromHtml in showArticle calls getDrawable for each
 * image tag in the article; the TagItemClickListener callback has an empty body.
 */
public class DetailContenuTexteSharedActivity extends AppCompatActivity implements TagItemClickListener, Html.ImageGetter {


    private static final String TAG = "ARTICLE";

    /**
     * Rich-text document parsed from the same HTML that txt_article shows; each showArticle call
     * rebuilds it.
     */
    private RichTextDocumentElement element = null;
    /**
     * Glossary links for the current article text; updateGlossiere creates a new list on each
     * pass, and createLink appends to it, so the list must exist before createLink runs.
     */
    private List<Link> linkList;
    /**
     * Latest glossary snapshot; link click handlers search this field at tap time, so a tap always
     * resolves against the newest list rather than the one used to build the link.
     */
    private ArrayList<Glossiere> listGlossieres;

    Contenu contenuBrinoBex;
    ChipGroup entryChipGroup;
    RecyclerView recyclerView;
    TextView txt_nbre_like, txt_nbre_partage, txt_titre, txt_article;
    ImageView img_article;
    private ImageView img_like;
    private ImageView img_partage;
    private ArrayList<Groupe> listGroupes;
    private LottieAnimationView lottieAnimationView;
    /**
     * Both values come from intent extras; content is only loaded when both are present and from
     * equals "partageContenu", ignoring case.
     */
    String from, uidContenu;
    /**
     * Last record read from the contenus query; if several children share the uid, the last one
     * iterated is kept.
     */
    private  Contenu contenuShared;
    private View linear_like, linear_partage;
    private RichContentView txt_rich_text;
    private FirebaseAuth mAuth;
    private NetworkListener networkListener;
    private User currentUser;
    private SessionManager sessionManager;
    private UserJourney userJourney;
    private String fromTrending = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Each Query is kept with its listener because removeEventListener must be called on the same
     * Query the listener was added to; glossieresQuery is reassigned before every new glossary
     * listener.
     */
    private Query glossieresQuery, contenuQuery;
    private ValueEventListener glossieresListener, contenuListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contenu_texte_shared);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        sessionManager.setFirstTime(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Saved user from the session; the group share flow passes it on and reads its groups
        // through getGroupe.
        currentUser = sessionManager.getSavedUser();
        listGroupes = new ArrayList<>();
        listGlossieres = new ArrayList<>();
        Intent mIntent = getIntent();
        mAuth = FirebaseAuth.getInstance();
        networkListener = new NetworkListener(this);
        // Views are bound before any listener is attached, so they exist by the time updateUI
        // first runs from a database callback.
        bindViews();

        uidContenu = mIntent.getStringExtra("uidContenu");
        from = mIntent.getStringExtra("from");
        fromTrending = mIntent.getStringExtra("fromTrending");


        // If either extra is missing or from has another value, no listener is attached: the
        // screen keeps its layout defaults, and the like and share areas get no click handlers
        // because only updateUI binds them.
        if (from != null && uidContenu != null)
            if (from.equalsIgnoreCase("partageContenu")) {
                getContenuShared(uidContenu);
            }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }


    }

    /**
     * Reads the whole "glossaires" node ordered by key; keepSynced keeps a local copy of that node
     * current, so later passes can be served from the cache.
     */
    private void getGlossiere() {
        DatabaseReference glossieresRef = FirebaseDatabase.getInstance().getReference("glossaires");
        glossieresRef.keepSynced(true);
        // updateUI calls this on every change of the content: the previous listener goes, and
        // the new one lays the links on the new text. onDestroy removes the last one.
        if (glossieresListener != null) {
            glossieresQuery.removeEventListener(glossieresListener);
        }
        glossieresQuery = glossieresRef.orderByKey();
        glossieresListener = glossieresQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // When the node is missing, listGlossieres keeps its previous value (an empty list
                // at first), and updateGlossiere does nothing for an empty list.
                if (snapshot.exists()) {
                    // The list is replaced rather than appended to, so entries removed on the
                    // server also drop out here.
                    listGlossieres = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        Glossiere mGlossiere = child.getValue(Glossiere.class);
                        listGlossieres.add(mGlossiere);
                    }
                }

                // Runs on every glossary snapshot and re-links whatever text txt_article holds at
                // that moment.
                updateGlossiere(listGlossieres);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Splits the article's current text on runs of whitespace and compares every token with every
     * glossary name, ignoring case. Example: text "Le stress, le sommeil" with entries "stress"
     * and "sommeil" gives tokens "Le", "stress,", "le", "sommeil"; only "sommeil" matches, because
     * the comma stays attached to "stress,". The work grows with words times entries.
     */
    private void updateGlossiere(ArrayList<Glossiere> glossieres) {
        if (glossieres != null && glossieres.size() > 0) {
            // A new list on each pass keeps links from an earlier article or snapshot from
            // carrying over into this build.
            this.linkList = new ArrayList<>();
            String[] mots = txt_article.getText().toString().split("\\s+");

            for (String mot : mots) {
                for (Glossiere glossiere : glossieres) {
                    if (mot.equalsIgnoreCase(glossiere.getNom())) {
                        // Each matching occurrence adds its own Link, so a word that appears twice
                        // produces two Link objects with the same text.
                        createLink(mot);
                    }
                }
            }

            if (linkList != null) {
                if (linkList.size() > 0) {
                    // LinkBuilder styles the matched words in the current text, and the result
                    // replaces the article text in the view.
                    CharSequence text = LinkBuilder.from(this, txt_article.getText()).
                            addLinks(linkList).build();
                    txt_article.setText(text);
                    // Without this movement method the link spans would not respond to taps or
                    // show their pressed highlight.
                    txt_article.setMovementMethod(TouchableMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Builds one styled Link for a matched word: bold, not underlined, with its own colour and
     * highlight colour. Tapping it looks the word up in listGlossieres and opens the definition
     * popup; the long-click handler does nothing.
     */
    private void createLink(String textviewText) {

        Link link = new Link(textviewText)
                .setTextColor(Color.parseColor("#F7705B"))
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    @Override
                    public void onLongClick(String clickedText) {

                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // getGlossiereByName returns null when nothing matches, and showGlossiere
                        // then shows nothing.
                        Glossiere glossiere = getGlossiereByName(clickedText, listGlossieres);
                        showGlossiere(glossiere);
                    }
                });
        linkList.add(link);
    }

    /**
     * Returns the first entry whose name equals the text ignoring case, also accepting the name
     * with a leading "-": for example, "-Sommeil" matches the entry "sommeil". Returns null when
     * no entry matches.
     */
    private Glossiere getGlossiereByName(String text, ArrayList<Glossiere> glossieres) {
        for (Glossiere glossiere : glossieres) {
            String glossiereText = "-" + glossiere.getNom();
            if (glossiere.getNom().equalsIgnoreCase(text) ||
                    glossiereText.equalsIgnoreCase(text)) {
                return glossiere;
            }
        }
        return null;
    }

    /**
     * Popup with the entry's name and definition. It is only shown while the activity is not
     * finishing, since a dialog cannot be shown on a window that is going away; the close button
     * handler is attached either way.
     */
    private void showGlossiere(Glossiere glossiere) {
        if (glossiere!= null) {
            final Dialog dialog = new Dialog(DetailContenuTexteSharedActivity.this);
            dialog.setContentView(R.layout.custom_popup_glossiere);
            TextView txt_glossiere = (TextView) dialog.findViewById(R.id.txt_name_glossiere);
            TextView txt_definition = (TextView) dialog.findViewById(R.id.txt_definition_glossiere);
            txt_glossiere.setText(glossiere.getNom());
            txt_definition.setText(glossiere.getDefinition());
            if (!this.isFinishing()) {
                //show dialog
                dialog.show();

            }

            View btn_fermer = dialog.findViewById(R.id.btn_fermer);
            btn_fermer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Matches records by the value of their "uid" child rather than by their key; a null uid
     * attaches nothing.
     */
    private void getContenuShared(String uid) {
        if (uid != null){
            DatabaseReference contenusRef = FirebaseDatabase.getInstance().getReference("contenus");
            contenusRef.keepSynced(true);
            // This listener stays attached until onDestroy, so every later change to the matching
            // record runs updateUI again. A like or share transaction on this content therefore
            // triggers it too.
            contenuQuery = contenusRef.orderByChild("uid").equalTo(uid);
            contenuListener = contenuQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // An empty result leaves the screen unchanged.
                    if (snapshot.exists()) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            contenuShared = child.getValue(Contenu.class);
                        }

                        // Called once per snapshot, with the last matched child.
                        updateUI(contenuShared);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

    }

    /**
     * Order matters: showArticle sets txt_article first, and getGlossiere runs last because the
     * glossary pass links words found in that new text. handleListener rebinds the click handlers
     * so that they capture this newest record.
     */
    private void updateUI(Contenu contenuShared) {
        showArticle(contenuShared);
        updateTags(contenuShared);
        setInfos(contenuShared);
        handleListener(contenuShared);
        Log.d("CREATE_LINK", "updateUI");
        getGlossiere();
    }

    private void updateTags(Contenu contenuShared) {
        // Chips are cleared first so that repeated updates do not duplicate them; null tags are
        // skipped.
        entryChipGroup.removeAllViews();
        if (contenuShared != null) {
            if (contenuShared.getTags() != null) {
                List<Tag> tags = contenuShared.getTags();
                for (Tag tag : tags) {
                    if (tag != null) {
                        Chip chip = createChip(this.entryChipGroup, tag);
                        entryChipGroup.addView(chip);
                    }
                }
            }
        }
    }

    /**
     * Sign-in state is read from FirebaseAuth at each call rather than cached, so a sign-in made
     * on another screen counts when the user returns here.
     */
    private boolean isAuthentificated() {

        return mAuth.getCurrentUser() != null;

    }

    /**
     * Null when signed out; liker and partager check this before writing anything.
     */
    private String getUid() {
        String uid = null;
        if (mAuth.getCurrentUser() != null) {
            uid = mAuth.getCurrentUser().getUid();
        }
        return uid;
    }

    /**
     * Renders the same HTML twice. Html.fromHtml fills txt_article, with this activity as the
     * image getter so that image tags load through getDrawable. RichTextV2 parses it into element
     * for txt_rich_text. Nothing happens for a null record or a null article.
     */
    private void showArticle(Contenu contenuBrinoBex) {
        if (contenuBrinoBex != null) {
            if (contenuBrinoBex.getArticle() != null) {
                String htmlString = contenuBrinoBex.getArticle();
                Spanned spannedBrinoBex = Html.fromHtml(htmlString, this, null);
                txt_article.setText(spannedBrinoBex, TextView.BufferType.SPANNABLE);
                element = RichTextV2.textFromHtml(this, htmlString);
                // The observer returns true for every clicked span and does nothing else with it.
                txt_rich_text.setOnSpanClickedObserver(new RichContentViewDisplay.OnSpanClickedObserver() {
                    @Override
                    public boolean onSpanClicked(ClickableSpan span) {
                        return true;
                    }
                });

                txt_rich_text.setText(element);

            }
        }
    }

    /**
     * Sends the title and deep link, separated by a line break, as plain text through ACTION_SEND.
     * Any exception from creating the link or starting the activity shows a toast instead, for
     * example when no app handles the intent.
     */
    private void handleShareOtherApp(Contenu contenu) {
        if (contenu != null) {
            try {
                FirebaseUtitls.createDynamicLink(contenu);
                String message = contenu.getTitre() + "\n" + contenu.getDeepLink();
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.putExtra(android.content.Intent.EXTRA_TEXT, message);
                i.setType("text/plain");
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(DetailContenuTexteSharedActivity.this, "Impossible de partager", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Share choice popup with two buttons. Each button dismisses the popup and counts a share
     * through partager before sharing: "social" hands off to handleShareOtherApp, and "group"
     * opens GroupToPublishActivity.
     */
    private void optionShare(Contenu contenuCourant) {
        if (contenuCourant != null) {
            final Dialog dialog = new Dialog(DetailContenuTexteSharedActivity.this);
            dialog.setContentView(R.layout.custom_popup_option_share);
            if (!this.isFinishing()) {
                //show dialog
                dialog.show();
            }

            Button btn_social = (Button) dialog.findViewById(R.id.btn_share_social);
            Button btn_group = (Button) dialog.findViewById(R.id.btn_share_group);


            btn_social.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //user journey
                    userJourney.handleParcoursUser("Popup de partage contenu", "Click sur le bouton UNE AUTRE APPLICATION permettant de partager le contenu dans d'autre application. ");

                    dialog.dismiss();

                    partager(contenuCourant);

                    //other app
                    handleShareOtherApp(contenuCourant);

                }
            });

            btn_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    userJourney.handleParcoursUser("Popup partage de contenu", "Click sur le bouton LE FORUM DE HELLO ADO permettant de partager le contenu dans forum de l'application Hello Ado. ");
                    dialog.dismiss();
                    partager(contenuCourant);

                    //group
                    FirebaseUtitls.createDynamicLink(contenuCourant);
                    // Appends the content's uid and type between "//-//-//" markers; for example,
                    // uid "abc" and type "texte" give "//-//-//abc//-//-//texte", placed after the
                    // title and deep link.
                    String idPublication = "//-//-//" + contenuCourant.getUid() + "//-//-//" + contenuCourant.getType();
                    String message = contenuCourant.getTitre() + "\n" + contenuCourant.getDeepLink() + idPublication;

                    //create new intent for publication
                    Intent mIntent = new Intent(DetailContenuTexteSharedActivity.this, GroupToPublishActivity.class);
                    mIntent.putExtra("from", "partageContenu");
                    mIntent.putExtra("message", message);
                    // The publishing screen receives the saved user, isMember set to true and the
                    // user's groups collected by getGroupe.
                    mIntent.putExtra("user", currentUser);
                    mIntent.putExtra("isMember", true);
                    mIntent.putExtra("groupe", getGroupe());
                    startActivity(mIntent);
                }
            });

        }

    }

    /**
     * Network warning popup with its tip section hidden; it is only shown while the activity is
     * not finishing.
     */
    private void displayDialogCheckNetworkConnection() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_check_network_connection);
        Button btn_understand_all = (Button) dialog.findViewById(R.id.btn_close);
        View linear_astuce = dialog.findViewById(R.id.linear_astuce);

        linear_astuce.setVisibility(View.GONE);

        if (!this.isFinishing()) {
            //show dialog
            dialog.show();
        }
        btn_understand_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the click handlers on each updateUI so they act on the newest record. Like: a
     * signed-out user gets the sign-in popup, an offline device gets the network popup, and
     * otherwise liker runs. Share: there is no network check, and a null record also routes to the
     * sign-in popup.
     */
    private void handleListener(Contenu contenuCourant) {

        linear_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAuthentificated()) {
                    showDialogAuthentification();
                } else {
                    userJourney.handleParcoursUser("D\u00e9tail contenu texte", "Click sur le bouton l'ic\u00f4ne like");
                    if (!networkListener.checkNetworkConnectionStatusOk()) {
                        displayDialogCheckNetworkConnection();
                    } else {
                        liker(contenuCourant);
                    }
                }
            }
        });

        linear_partage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isAuthentificated() || contenuCourant == null) {
                    showDialogAuthentification();
                } else {

                    userJourney.handleParcoursUser("D\u00e9tail contenu texte", "Click sur le bouton l'ic\u00f4ne partage");

                    optionShare(contenuCourant);
                }

            }
        });
    }

    /**
     * Sign-in popup offering login or registration; each button dismisses it and opens its screen
     * with a different "from" extra.
     */
    private void showDialogAuthentification() {


        final Dialog dialog = new Dialog(DetailContenuTexteSharedActivity.this);
        dialog.setContentView(R.layout.custom_popup_go_to_connexion);
        if (!this.isFinishing()) {
            //show dialog
            dialog.show();

        }

        Button btn_connexion = (Button) dialog.findViewById(R.id.btn_connexion);
        Button btn_inscription = (Button) dialog.findViewById(R.id.btn_inscription);

        btn_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userJourney.handleParcoursUser("popup authentification", "Click sur le bouton connexion");

                dialog.dismiss();
                Intent mIntent = new Intent(DetailContenuTexteSharedActivity.this, ConnexionEmailActivity.class);
                mIntent.putExtra("from", "share_pdf");
                startActivity(mIntent);

            }
        });

        btn_inscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userJourney.handleParcoursUser("popup authentification", "Click sur le bouton inscription");

                dialog.dismiss();
                Intent mIntent = new Intent(DetailContenuTexteSharedActivity.this, InscriptionActivity.class);
                mIntent.putExtra("from", "share_texte");
                startActivity(mIntent);

            }
        });


    }

    /**
     * Called with the committed record after a like. It shows its count, swaps the animation back
     * for the heart and picks the filled or empty heart by whether the signed-in uid is a key in
     * likes.
     */
    private void updateContenuLike(Contenu contenuCourant) {
        txt_nbre_like.setText(String.valueOf(contenuCourant.nbreLike));
        img_like.setVisibility(View.VISIBLE);
        lottieAnimationView.setVisibility(View.GONE);
        if (contenuCourant.likes.containsKey(getUid())) {
            img_like.setBackgroundResource(R.drawable.ic_heart_filled);
        } else {
            img_like.setBackgroundResource(R.drawable.ic_heart);
        }
    }
    /**
     * Shows the committed share count after a partager transaction.
     */
    private void updateContenuPartage(Contenu contenuBrinoBex) {
        txt_nbre_partage.setText(String.valueOf(contenuBrinoBex.getNbrePartage()));
    }

    /* initialiser les informations du contenu */
    private void setInfos(Contenu contenuCourant) {
        // Nothing is shown for a null record; the heart choice follows the same rule as
        // updateContenuLike.
        if (contenuCourant != null) {
            txt_nbre_like.setText(String.valueOf(contenuCourant.getNbreLike()));
            txt_nbre_partage.setText(String.valueOf(contenuCourant.getNbrePartage()));
            txt_titre.setText(contenuCourant.getTitre());
            // Glide shows the ic_contenu_video placeholder until the cover loads; the application
            // context ties the request to the app rather than to this activity's lifecycle.
            GlideApp.with(getApplicationContext()).load(contenuCourant.getUrlPhoto()).placeholder(R.drawable.ic_contenu_video).into(img_article);
            if (contenuCourant.likes.containsKey(getUid())) {
                img_like.setBackgroundResource(R.drawable.ic_heart_filled);
            } else {
                img_like.setBackgroundResource(R.drawable.ic_heart);
            }
        }
    }

    //liker
    private void liker(Contenu contenuCourant) {
        // Hides the heart and plays the animation while the transaction runs. Toggle example:
        // nbreLike 5 with the user absent from likes becomes 6 and likes[uid] = true; a second tap
        // brings it back to 5 and removes the key.
        if (getUid() != null) {
            if (contenuCourant.getUid() != null) {
                img_like.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.VISIBLE);
                FirebaseDatabase.getInstance().getReference("/contenus")
                        .child(contenuCourant.getUid())
                        .runTransaction(new Transaction.Handler() {
                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                Contenu contenuBrinoBex = mutableData.getValue(Contenu.class);
                                // A transaction can first run against an empty local value;
                                // returning success unchanged lets the database retry with the
                                // server's value instead of writing a new record.
                                if (contenuBrinoBex == null) {
                                    return Transaction.success(mutableData);
                                }

                                // doTransaction can run more than once when writes conflict; each
                                // run starts from the freshest value, so the like or unlike choice
                                // follows the latest likes map.
                                if (contenuBrinoBex.likes.containsKey(getUid())) {
                                    // unlike the content and remove self from likes
                                    contenuBrinoBex.nbreLike = contenuBrinoBex.nbreLike - 1;
                                    contenuBrinoBex.likes.remove(getUid());
                                } else {
                                    // like the content and add self to likes
                                    contenuBrinoBex.nbreLike = contenuBrinoBex.nbreLike + 1;
                                    contenuBrinoBex.likes.put(getUid(), true);
                                }

                                // Set value and report transaction success
                                mutableData.setValue(contenuBrinoBex);
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b,
                                                   DataSnapshot dataSnapshot) {

                                // Transaction completed; a failed one gives a null snapshot:
                                // nothing was saved, and only the heart comes back.
                                if (dataSnapshot != null && dataSnapshot.exists()) {
                                    Contenu contenuBrinoBex = dataSnapshot.getValue(Contenu.class);
                                    if (contenuBrinoBex != null) {

                                        // The committed snapshot, not the local copy, supplies the
                                        // count and heart state.
                                        updateContenuLike(contenuBrinoBex);

                                    }
                                } else {
                                    img_like.setVisibility(View.VISIBLE);
                                    lottieAnimationView.setVisibility(View.GONE);
                                }
                            }
                        });

            }
        }
    }

    /**
     * Counts a share: nbrePartage goes up by one and the user's key in partages is set to true.
     * Unlike likes, sharing again keeps raising the count while the map keeps one key per user;
     * for example, 3 becomes 4, then 5 after a second share by the same user.
     */
    private void partager(Contenu contenuCourant) {
        if (getUid() != null) {
            if (contenuCourant.getUid() != null) {
                FirebaseDatabase.getInstance().getReference("/contenus")
                        .child(contenuCourant.getUid())
                        .runTransaction(new Transaction.Handler() {
                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                Contenu contenuBrinoBex = mutableData.getValue(Contenu.class);
                                // Same retry rule as in liker: an empty first value is returned
                                // unchanged so the server value can be used.
                                if (contenuBrinoBex == null) {
                                    return Transaction.success(mutableData);
                                }


                                contenuBrinoBex.nbrePartage = contenuBrinoBex.nbrePartage + 1;
                                contenuBrinoBex.partages.put(getUid(), true);


                                // Set value and report transaction success
                                mutableData.setValue(contenuBrinoBex);
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b,
                                                   DataSnapshot dataSnapshot) {

                                // Transaction completed; a failed one gives a null snapshot
                                // and leaves the count as shown.
                                if (dataSnapshot != null && dataSnapshot.exists()) {
                                    Contenu contenuBrinoBex = dataSnapshot.getValue(Contenu.class);
                                    if (contenuBrinoBex != null) {

                                        updateContenuPartage(contenuBrinoBex);

                                    }
                                }
                            }
                        });

            }
        }
    }

    /**
     * Chip labelled with the tag name; tapping it opens LinkedContentActivity with the Tag as an
     * extra, and the close-icon handler only shows a toast.
     */
    private Chip createChip(ChipGroup entryChipGroup, final Tag tag) {
        Chip chip = new Chip(this);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        chip.setText(tag.getNom());
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(DetailContenuTexteSharedActivity.this, "Click sur ", Toast.LENGTH_LONG).show();
            }
        });
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(DetailContenuTexteSharedActivity.this, LinkedContentActivity.class);
                mIntent.putExtra("tag", tag);
                startActivity(mIntent);

            }
        });
        return chip;
    }

    /**
     * Html.fromHtml needs a drawable at once, so this returns a LevelListDrawable at level 0
     * showing ic_contenu at its intrinsic size, and starts LoadImage to add the real image as
     * level 1 later.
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

    @Override
    public void onTagItemClick(int position, Tag tag) {

    }

    /**
     * Downloads one article image from its URL on a background thread. A malformed URL, a missing
     * file or a read error yields null, and the placeholder stays.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            Log.d(TAG, "doInBackground " + source);
            try {
                InputStream is = new URL(source).openStream();
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG, "onPostExecute drawable " + mDrawable);
            Log.d(TAG, "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                // On success the bitmap becomes level 1, the bounds take the bitmap's pixel size
                // and the level switches to show it.
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                // Setting the same text again makes the TextView lay out again, so the new
                // drawable bounds take effect.
                CharSequence t = txt_article.getText();
                txt_article.setText(t);
            }
        }
    }

    /**
     * Removes both database listeners; the null checks cover screens where no content or glossary
     * listener was ever attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (glossieresListener != null) {
            glossieresQuery.removeEventListener(glossieresListener);
        }
        if (contenuListener != null) {
            contenuQuery.removeEventListener(contenuListener);
        }
    }

    /**
     * Up opens MainActivity and finishes this screen rather than returning to whatever launched
     * it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
        return false;
    }

    /**
     * Back behaves like Up: after the default handling, MainActivity is started and this screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Appends each non-null group of the saved user to listGroupes and returns that field; the
     * list stays empty when there is no user or the user has no groups.
     */
    private ArrayList<Groupe> getGroupe() {

        if (currentUser != null) {
            if (currentUser.getmGroupes() != null) {
                if (currentUser.getmGroupes().size() > 0) {
                    List<Groupe> list = currentUser.getmGroupes();
                    for (Groupe groupe : list) {
                        if (groupe != null) {
                            listGroupes.add(groupe);
                        }
                    }

                }
            }
        }

        return listGroupes;

    }

    /**
     * Looks up every view used by the update methods; it must run before any of them.
     */
    private void bindViews() {
        this.recyclerView = findViewById(R.id.recyclerview_tags);
        this.txt_nbre_like = findViewById(R.id.txt_nbre_like);
        this.txt_nbre_partage = findViewById(R.id.txt_nbre_partage);
        this.img_article = findViewById(R.id.img_article);
        this.txt_article = findViewById(R.id.txt_article);
        this.txt_titre = findViewById(R.id.txt_titre);
        this.entryChipGroup = findViewById(R.id.chip_group);
        this.img_like = findViewById(R.id.img_like);
        this.img_partage = findViewById(R.id.img_partage);
        this.txt_rich_text = findViewById(R.id.txt_rich_text);
        this.lottieAnimationView = findViewById(R.id.lottieAnimationView);
        this.linear_like = findViewById(R.id.linear_like);
        this.linear_partage = findViewById(R.id.linear_partage);
    }
}
