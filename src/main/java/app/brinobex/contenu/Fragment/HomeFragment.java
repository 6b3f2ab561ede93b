/*
 * Home screen that loads contents from the Firebase Realtime Database node "contenus" and shows
 * them in a vertical list, with a horizontal trending row above it. It pages through the contents
 * by key each time the scroll view reaches its bottom, and it searches the loaded contents locally
 * from typed text, voice input or a tag suggestion. onCreateView starts the lookup of the newest
 * key, the tag sync and the search toolbar, then either a listing filtered by a tag passed in the
 * arguments or the paged listing. The shared fields listContenus, listRecommendationContenus,
 * isSearch, collapsed and isScrolling tie these paths together. updateListContenus and
 * updateListContenusPaginate redraw the lists and schedule the questionnaire popup.
 */
package app.brinobex.contenu.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.ContenuItemClickListener;
import app.brinobex.contenu.Adapter.ContenuRecyclerAdapter;
import app.brinobex.contenu.Adapter.ContenuTrendingItemClickListener;
import app.brinobex.contenu.Adapter.ContenuTrendingRecyclerAdapter;
import app.brinobex.contenu.AproposActivity;
import app.brinobex.contenu.CategorieActivity;
import app.brinobex.contenu.ContactActivity;
import app.brinobex.contenu.DetailContenuPdfActivity;
import app.brinobex.contenu.DetailContenuTexteActivity;
import app.brinobex.contenu.DetailContenuVideoActivity;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.QuestionnaireInterview;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.VariantItem;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.QuestionnaireActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.RecommandeUtils;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Serves as the click listener of both content adapters and as the back-press listener
 * MainActivity calls; onBackPressed returns true only when it has consumed the press by closing
 * the search.
 */
public class HomeFragment extends Fragment implements ContenuItemClickListener, ContenuTrendingItemClickListener, MainActivity.OnBackPressedListner {
    private ContenuRecyclerAdapter contenuRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mTrendingRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Contenu> listMedias = new ArrayList<>();
    /**
     * Every content loaded so far: pages are appended here, the tag listing replaces it, and
     * search and every "restore full list" call read it; it stays null until a first load answers.
     */
    private ArrayList<Contenu> listContenus;
    /**
     * Trending subset computed by RecommandeUtils from listContenus and the session's saved
     * trending data; after display it is replaced by its random pick of up to 6.
     */
    private ArrayList<Contenu> listRecommendationContenus = null;
    /**
     * The list most recently handed to the display, after trending items were taken out and it was
     * shuffled or sorted.
     */
    private ArrayList<Contenu> mListContenus;
    private View view;
    private View linear_menu;
    /**
     * Starts true and is set false by the first change of the search text; while true, each list
     * update schedules the questionnaire popup after 2 seconds.
     */
    private boolean show = true;
    /**
     * Mirrors the "don't ask again" checkbox of the popup; reset to false each time the
     * questionnaire data arrives.
     */
    private boolean checked = false;
    /**
     * Set once the popup has been shown and not reset anywhere here, so the popup is shown at most
     * once per fragment instance.
     */
    private boolean isShowing = false;
    private Toolbar toolbar;
    private ImageView img_categorie;
    private ImageView btn_microphone;
    private ProgressBar progressBar;
    private Button btnCancel;
    private Button btnOpenQuestion;
    private CheckBox ne_plus_demander;
    private TextView textResultats;
    private TextView empty_search;
    private View linear_progress;
    private View linear_progress_seach;
    private SessionManager sessionManager;
    private View linear_contenu;
    private View linear_trending;
    private Dialog dialogDisplayQuestion;
    private Menu search_menu;
    private MenuItem item_search;
    private SearchView mSearchView;
    private EditText txtSearch;
    private TextView linear_contenu_label;
    private View container_speech_to_text;
    /**
     * Last submitted query text; cleared when a search finds results, and compared in
     * onQueryTextChange to tell when the text moved away from it.
     */
    private String mQuery = "";
    /**
     * True while the search toolbar is open; onBackPressed uses it to decide whether to close the
     * search instead of letting the activity handle the press.
     */
    private boolean isViewSearch = false;
    /**
     * Set by the first search and not cleared here; from then on, list updates sort newest first
     * instead of shuffling and leave the trending row unchanged.
     */
    private boolean isSearch = false;
    /**
     * True while search results are shown: the scroll loader then skips paging. Collapsing the
     * search view or pressing back clears it.
     */
    private boolean collapsed = false;
    /**
     * False only until the first list render; afterwards the full-screen progress view is no
     * longer shown on later loads.
     */
    private boolean isLoading = false;
    private QuestionnaireInterview questionnaireInterview;
    private Toolbar searchtoolbar;
    private NestedScrollView nestedScrollView = null;
    private ArrayList<Tag> listTags;
    private ArrayList<VariantItem> variantItems = new ArrayList<>();
    /**
     * The persistent listeners of this view (tags, contents of the tag, active questionnaire),
     * removed in onDestroyView.
     */
    private Query tagsQuery, contenusQuery, questionnaireQuery;
    private ValueEventListener tagsListener, contenusListener, questionnaireListener;

    /**
     * Tag names offered as suggestions when no variant matches the query; filled from the session
     * copy in initSearchView.
     */
    private String[] listTagTemps = new String[0];
    /**
     * Suggestions currently handed to the dropdown: either the single tag name matched through a
     * variant, or all of listTagTemps.
     */
    private String[] mergedArray = new String[1];
    private UserJourney userJourney;
    /**
     * Tag read from the arguments; when it has a name, the tag-filtered listing runs instead of
     * the paged listing.
     */
    private Tag tagFromBrinoBexGame;


    /**
     * Pagination du flux de contenus
     */
    String last_key = "";
    /**
     * Pagination state. last_node is the key the next page starts at: empty means the first page,
     * and "end" means the newest key has been reached. last_key is the newest key, and isMaxData
     * stops further queries. isScrolling is true from a scroll to the bottom until its page has
     * come back, so one page is asked for at a time.
     */
    String last_node = "";
    boolean isMaxData = false;
    boolean isScrolling = false;
    int currentitems, tottalitems, scrolledoutitems;

    /**
     * Page size. Each page except the last drops its final item, because that item opens the next
     * page, so a full page adds 29 new contents.
     */
    int ITEM_LOAD_COUNT = 30;

    /**
     * Order matters here: bindViews must run before setSearchtollbar and before anything that
     * touches views, and the adapter and layout manager are set before any load result can come
     * back.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        // inflate menu
        toolbar.inflateMenu(R.menu.menu_main);

        // Started first so the newest key is usually known before paging reaches the end; until it
        // answers, last_key is empty and no page is treated as the last one.
        getLastKeyFromFirebase();

        // set an onMenuItemClickListener to handle menu item clicks
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return false;
            }
        });

        // Without this, onCreateOptionsMenu would not be called for this fragment and the search,
        // contact and about items would get no handlers.
        setHasOptionsMenu(true); // enable the options menu for this fragment


        sessionManager = new SessionManager(getActivity());
        userJourney = new UserJourney(getActivity());
        // setSearchtollbar reads the session copy of the tags for suggestions; getTags is
        // asynchronous, so on the first run that copy may still be missing or stale.
        bindViews();
        setSearchtollbar();
        getTags();

        Bundle bundle = getArguments();
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Created empty; paged results are added to it with addAll, while updateListContenus swaps
        // in a new adapter.
        contenuRecyclerAdapter = new ContenuRecyclerAdapter(getActivity(), this);
        nestedScrollView.setNestedScrollingEnabled(true);

        // The list sits inside the NestedScrollView with its own nested scrolling off, so the
        // outer view scrolls everything and the scroll listener below can detect the bottom.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(contenuRecyclerAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Auto-measure lets the list take its full content height inside the scroll view instead
        // of scrolling on its own.
        Objects.requireNonNull(mRecyclerView.getLayoutManager()).setAutoMeasureEnabled(true);

        // A listing starts only when arguments exist: the tag listing when they carry a named tag,
        // otherwise the paged listing with its scroll loader. With no arguments, neither starts
        // here.
        if (bundle != null) {
            tagFromBrinoBexGame = (Tag) bundle.getSerializable("tagFromBrinoBexGame");
            if (tagFromBrinoBexGame != null && tagFromBrinoBexGame.getNom() != null) {
                getContenuByTagFromBrinoBexGame();
            } else {
                getListContenus();

                // Called on every scroll change of the outer view; it only reacts when the bottom
                // is reached and no page request is already pending.
                nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The last child's bottom minus the visible bottom: a child bottom of 3000
                        // px, a view height of 1000 and scrollY 2000 give diff 0.
                        View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
                        int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                                .getScrollY()));
                        // if diff is zero, then the bottom has been reached
                        if (diff == 0 && !isScrolling) {
                            // Set before the delay, so further scroll events at the bottom do
                            // nothing until the page answers or the request is dropped.
                            isScrolling = true;
                            // The next page is requested 1 second later and only if no search
                            // results are shown; otherwise the flag is cleared so a later scroll
                            // can try again.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!collapsed) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        getListContenus();
                                    } else {
                                        isScrolling = false;
                                    }
                                }
                            }, 1000);
                        }
                    }

                });
            }
        }


        // The categories button records the step in the user journey before opening the category
        // list.
        img_categorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Bouton menu toolbar", "Affichage de la liste des thématiques");
                Intent intent = new Intent(getContext(), CategorieActivity.class);
                startActivity(intent);
            }
        });
        // The microphone button starts voice input; its result comes back in onActivityResult.
        btn_microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSpeechInput();
            }
        });

        return view;
    }

    /**
     * Keeps a persistent listener on tags whose etat is 1 and, on each change, saves the list into
     * the session under "tags", where initSearchView reads it.
     */
    private void getTags() {
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("tags");
        // keepSynced keeps this node cached locally, so the tag list is also served from the
        // cache.
        mRef.keepSynced(true);
        tagsQuery = mRef.orderByChild("etat").equalTo(1);
        tagsListener = tagsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Check for null
                if (dataSnapshot.exists()) {
                    // Rebuilt only when the snapshot has data; otherwise the previous list, or
                    // null before any data, is saved again below.
                    listTags = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Tag tag = child.getValue(Tag.class);
                        listTags.add(tag);
                    }
                }
                // The session copy is written on every change, so suggestions built later in
                // initSearchView use the latest tags.
                saveTags(listTags);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    private void saveTags(ArrayList<Tag> listTags) {
        sessionManager.saveTagList(listTags, "tags");
    }


    /**
     * Each return to this screen scrolls back to the top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (nestedScrollView != null) {
            nestedScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Removes the three persistent listeners so they stop updating views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tagsQuery != null && tagsListener != null) {
            tagsQuery.removeEventListener(tagsListener);
        }
        if (contenusQuery != null && contenusListener != null) {
            contenusQuery.removeEventListener(contenusListener);
        }
        if (questionnaireQuery != null && questionnaireListener != null) {
            questionnaireQuery.removeEventListener(questionnaireListener);
            // Only this listener is cleared, because displayDialogQuestion builds the popup only
            // while it is null; clearing it lets a new view build the popup again.
            questionnaireListener = null;
        }
    }

    /**
     * When bool is true, tagFromBrinoBexGame must be non-null. The tag name is appended to the
     * current text, so each further call appends it again.
     */
    private void toggleShowtextResultats(boolean bool) {
        if (bool && tagFromBrinoBexGame.getNom() != null) {
            String toShow = textResultats.getText().toString() + " " + tagFromBrinoBexGame.getNom();
            textResultats.setText(toShow);
            textResultats.setVisibility(View.VISIBLE);
        } else {
            textResultats.setVisibility(View.GONE);
        }
    }

    /**
     * Loads every content with etat 1 through a persistent listener, rebuilds listContenus and the
     * trending list on each change, and redraws everything through updateListContenus.
     */
    private void getContenu() {
        if (!isLoading) {
            linear_progress.setVisibility(View.VISIBLE);
        }
        linear_contenu_label.setVisibility(View.GONE);
        toggleShowtextResultats(false);

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference("contenus");
        Query query = rootRef.orderByChild("etat").equalTo(1);
        // This listener is not kept in a field, so onDestroyView does not remove it.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Check for null
                if (dataSnapshot.exists()) {
                    listContenus = new ArrayList<>();
                    listRecommendationContenus = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Contenu contenu = child.getValue(Contenu.class);
                        listContenus.add(contenu);
                    }
                }
                // Computed even when the snapshot is empty, in which case the previous
                // listContenus is used.
                listRecommendationContenus = RecommandeUtils.getListContenuTrending(listContenus, sessionManager.getSaveTrending());
                updateListContenus(listContenus);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                linear_progress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Listing for a tag passed in the arguments: a persistent listener on all contents with etat 1
     * keeps only those carrying a tag whose name matches the given tag, ignoring case.
     */
    private void getContenuByTagFromBrinoBexGame() {
        // Shows the tag name after the current results label; this path never pages, and it does
        // not refresh the trending list.
        toggleShowtextResultats(true);
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("contenus");
        mRef.keepSynced(true);
        contenusQuery = mRef.orderByChild("etat").equalTo(1);
        contenusListener = contenusQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Check for null
                if (dataSnapshot.exists()) {
                    listContenus = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Contenu contenu = child.getValue(Contenu.class);
                        // A content without tags is skipped; a content is added once for each of
                        // its tags that matches.
                        if (contenu != null && contenu.getTags() != null && contenu.getTags().size() > 0) {
                            for (Tag tag : contenu.getTags()) {
                                if (tag.getNom() != null && tag.getNom().equalsIgnoreCase(tagFromBrinoBexGame.getNom())) {
                                    listContenus.add(contenu);
                                }
                            }
                        }
                    }
                }
                // The trending list is not recomputed here, so unless it was set earlier,
                // updateListContenus hides the trending row.
                updateListContenus(listContenus);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * One-time read of the highest key under "contenus"; the loop leaves last_key holding it, and
     * an empty node leaves last_key empty.
     */
    private void getLastKeyFromFirebase() {
        FirebaseDatabase.getInstance().getReference().child("contenus").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // With limitToLast(1) the snapshot holds at most one child.
                for (DataSnapshot child : snapshot.getChildren()) {
                    last_key = child.getKey();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Loads the next page of contents by key order, appends it to listContenus and the adapter,
     * and records where the following page starts.
     */
    private void getListContenus() {
        // The full-screen progress view appears only before the first render; later pages use the
        // small progress bar.
        if (!isLoading) {
            linear_progress.setVisibility(View.VISIBLE);
        }
        linear_contenu_label.setVisibility(View.GONE);
        toggleShowtextResultats(false);
        // Once a page comes back empty, no more queries are made; only the progress indicators are
        // hidden.
        if (!isMaxData) {
            Query query;
            // startAt is inclusive: if a page returns keys k1 to k30, k30 becomes last_node and is
            // dropped from that page, and the next query returns k30 to k59.
            if (TextUtils.isEmpty(last_node)) {
                query = FirebaseDatabase.getInstance().getReference().child("contenus")
                        .orderByKey()
                        .limitToFirst(ITEM_LOAD_COUNT);

            } else {
                // The small progress bar marks a later page; the first page relies on the
                // full-screen progress view.
                progressBar.setVisibility(View.VISIBLE);
                query = FirebaseDatabase.getInstance().getReference().child("contenus")
                        .orderByKey()
                        .startAt(last_node)
                        .limitToFirst(ITEM_LOAD_COUNT);
            }

            // Keeps this query's data cached locally, so repeated pages can be answered from the
            // cache.
            query.keepSynced(true);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Cleared as soon as the page answers, so the next time the bottom is reached
                    // a new page can be asked for.
                    isScrolling = false;
                    if (snapshot.hasChildren()) {
                        // Created on the first page only; later pages append to the same list.
                        if (listContenus == null) {
                            listContenus = new ArrayList<>();
                        }
                        ArrayList<Contenu> newList = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Contenu contenu = child.getValue(Contenu.class);
                            newList.add(contenu);
                        }

                        // Relies on each Contenu uid matching its database key. The uid becomes
                        // the startAt key of the next page and is compared with last_key. It is
                        // read before the page is shuffled for display.
                        last_node = newList.get(newList.size() - 1).getUid();

                        // If the last item is the newest key, it is kept and last_node becomes
                        // "end"; the next query then starts at the key "end", and an empty answer
                        // there sets isMaxData.
                        if (!last_node.equals(last_key)) {
                            newList.remove(newList.size() - 1);
                        } else {
                            last_node = "end";
                        }
                        // The page was already appended here, so removing trending items from
                        // newList later changes only what this page displays.
                        listContenus.addAll(newList);
                        listRecommendationContenus = RecommandeUtils.getListContenuTrending(listContenus, sessionManager.getSaveTrending());
                        // Only the new page goes to the display; it is added to the existing
                        // adapter, not swapped in.
                        updateListContenusPaginate(newList);
                    } else {
                        // An empty page ends paging for this fragment instance.
                        isMaxData = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A failed page also clears the flag so a later scroll can retry.
                    isScrolling = false;
                }
            });
        } else {
            linear_progress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Appends one page to the current adapter, first refreshing the trending row and taking the
     * trending items out of the page when there are few of them.
     */
    private void updateListContenusPaginate(ArrayList<Contenu> arrayList) {
        if (arrayList != null) {
            isLoading = true;
            linear_contenu.setVisibility(View.VISIBLE);
            if (textResultats.getVisibility() == View.VISIBLE) {
                linear_contenu_label.setVisibility(View.GONE);
            } else {
                linear_contenu_label.setVisibility(View.VISIBLE);
            }
            Log.d("@@@@@@@@@@@@@@@@@@", "size: " + listRecommendationContenus.size());
            if (!isSearch) {
                // Fewer than 2 recommendations hide both the trending row and the list label.
                if (listRecommendationContenus == null || listRecommendationContenus != null && listRecommendationContenus.size() < 2) {
                    linear_trending.setVisibility(View.GONE);
                    linear_contenu_label.setVisibility(View.GONE);
                } else {
                    linear_trending.setVisibility(View.VISIBLE);
                    // With at most 10 recommendations, items equal to them are removed from this
                    // page so they are not shown twice; with 11 or more, the page keeps them.
                    if (listRecommendationContenus.size() <= 10) {
                        arrayList.removeAll(listRecommendationContenus);
                    }

                    // RecommandeUtils picks 6 of them, then removeDuplicates runs before the row
                    // is drawn.
                    listRecommendationContenus = RecommandeUtils.getRandomContenus(listRecommendationContenus, 6);
                    updateListContenuTrending(RecommandeUtils.removeDuplicates(listRecommendationContenus));
                }
            }

            // Records the page as the most recently displayed list.
            mListContenus = arrayList;
            linear_progress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (!isSearch) {
                // Outside search the page order is random; after a search it is sorted newest
                // dateUpdate first.
                Collections.shuffle(arrayList, new Random());
            } else {
                Collections.sort(arrayList, new Comparator<Contenu>() {
                    @Override
                    public int compare(final Contenu first, final Contenu second) {
                        return first != null && second != null && first.getDateUpdate() > second.getDateUpdate() ? -1 : 1;
                    }
                });
            }
            // Adds to what the adapter already holds, so earlier pages stay on screen.
            contenuRecyclerAdapter.addAll(arrayList);
            contenuRecyclerAdapter.notifyDataSetChanged();
            // While the search text has never changed, each render schedules the popup 2 seconds
            // later.
            if (show) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        displayDialogQuestion();
                    }
                }, 2000);
            }
        }


    }

    /**
     * Replaces what the list shows with arrayList; used for the full list, the tag listing, search
     * results, and restoring the full list after search, voice input or text changes.
     */
    private void updateListContenus(ArrayList<Contenu> arrayList) {
        if (arrayList != null) {
            isLoading = true;
            linear_contenu.setVisibility(View.VISIBLE);
            if (textResultats.getVisibility() == View.VISIBLE) {
                linear_contenu_label.setVisibility(View.GONE);
            } else {
                linear_contenu_label.setVisibility(View.VISIBLE);
            }

            // Once a search has run, the trending row is not touched here any more.
            if (!isSearch) {
                if (listRecommendationContenus == null || listRecommendationContenus != null && listRecommendationContenus.size() < 2) {
                    linear_trending.setVisibility(View.GONE);
                    linear_contenu_label.setVisibility(View.GONE);
                } else {
                    linear_trending.setVisibility(View.VISIBLE);
                    // For example, 8 recommendations are removed from the shown list, while with
                    // 12 the list keeps them.
                    if (listRecommendationContenus.size() <= 10) {
                        // A copy, since arrayList may be listContenus, which search reads.
                        arrayList = new ArrayList<>(arrayList);
                        arrayList.removeAll(listRecommendationContenus);
                    }

                    // Up to 6 are picked at random and made unique before the horizontal row is
                    // drawn.
                    listRecommendationContenus = RecommandeUtils.getRandomContenus(listRecommendationContenus, 6);
                    updateListContenuTrending(RecommandeUtils.removeDuplicates(listRecommendationContenus));
                }
            }

            mListContenus = arrayList;
            linear_progress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Outside search the order is random on each redraw; after a search it is newest
            // dateUpdate first.
            if (!isSearch) {
                Collections.shuffle(arrayList, new Random());
            } else {
                // Equal dates or a null item compare as 0.
                Collections.sort(arrayList, new Comparator<Contenu>() {
                    @Override
                    public int compare(final Contenu o1, final Contenu o2) {
                        if (o1 != null && o2 != null && o1.getDateUpdate() > o2.getDateUpdate()) {
                            return -1;
                        } else if (o1 != null && o2 != null && o1.getDateUpdate() < o2.getDateUpdate()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
            // A new adapter and layout manager are installed each time, so the list shows exactly
            // arrayList. The adapter gets a copy, since arrayList may be listContenus, which the
            // next page is added to as well.
            contenuRecyclerAdapter = new ContenuRecyclerAdapter(new ArrayList<>(arrayList), getActivity(), this);
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setAdapter(contenuRecyclerAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            contenuRecyclerAdapter.notifyDataSetChanged();
            // Schedules the popup like the paged path; displayDialogQuestion itself builds it only
            // once per view.
            if (show) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        displayDialogQuestion();
                    }
                }, 2000);
            }
        }

    }

    /**
     * Draws the horizontal trending row from at least 2 items, newest dateUpdate first; with fewer
     * it hides the row.
     */
    private void updateListContenuTrending(ArrayList<Contenu> arrayList) {
        if (arrayList != null && arrayList.size() >= 2) {
            // A null item or an equal date sorts as later.
            Collections.sort(arrayList, new Comparator<Contenu>() {
                @Override
                public int compare(final Contenu o1, final Contenu o2) {
                    return o1 != null && o2 != null && o1.getDateUpdate() > o2.getDateUpdate() ? -1 : 1;
                }
            });
            ContenuTrendingRecyclerAdapter adapter = new ContenuTrendingRecyclerAdapter(arrayList, getActivity(), this);
            mTrendingRecyclerView.setNestedScrollingEnabled(false);
            mTrendingRecyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mTrendingRecyclerView.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
        } else {
            linear_trending.setVisibility(View.GONE);
        }

    }


    /**
     * Looks up every view used by the fragment; it must run after inflation and before any method
     * that touches these fields.
     */
    private void bindViews() {
        mRecyclerView = view.findViewById(R.id.recyclerview_media);
        mTrendingRecyclerView = view.findViewById(R.id.recyclerview_trending);
        linear_trending = view.findViewById(R.id.linear_trending);
        linear_contenu = view.findViewById(R.id.linear_contenu);
        // The categories button is bound to the view with id ic_btn_retour.
        img_categorie = view.findViewById(R.id.ic_btn_retour);
        linear_progress = view.findViewById(R.id.linear_progress);
        textResultats = view.findViewById(R.id.textResultats);
        linear_progress_seach = view.findViewById(R.id.linear_progress_seach);
        empty_search = view.findViewById(R.id.empty_search);
        linear_menu = view.findViewById(R.id.linear_menu);

        searchtoolbar = view.findViewById(R.id.searchtoolbar);
        btn_microphone = view.findViewById(R.id.btn_microphone);
        linear_contenu_label = view.findViewById(R.id.linear_contenu_label);
        container_speech_to_text = view.findViewById(R.id.container_speech_to_text);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * Receives the voice recognition result; request code 10 matches the one used in
     * getSpeechInput.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first, best-ranked recognition result is used.
                    String voiceOutput = res.get(0);
                    Log.d("SPEECHTEXT", "onActivityResult: " + res.get(0));
                    if (voiceOutput != null) {
                        container_speech_to_text.setVisibility(View.GONE);

                        // The recognized text is put in the search box and searched right away.
                        txtSearch.setText(voiceOutput);
                        rechercher(voiceOutput);
                    }
                }

                break;

        }
    }


    /**
     * Inflates menu_main into the options menu and attaches the handlers for search, contact and
     * about.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same menu was already inflated into the toolbar in onCreateView; the handlers are
        // attached to the items found in this options menu.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem recherche = menu.findItem(R.id.action_search);
        MenuItem contact = menu.findItem(R.id.action_contact);
        MenuItem apropos = menu.findItem(R.id.action_apropos);


        recherche.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The circular reveal needs Lollipop or later; older versions simply make the
                // search toolbar and speech area visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isViewSearch = true;
                    circleReveal(R.id.searchtoolbar, 1, true, true);
                    circleReveal(R.id.container_speech_to_text, 1, true, true);
                } else {
                    searchtoolbar.setVisibility(View.VISIBLE);
                    container_speech_to_text.setVisibility(View.VISIBLE);
                }
                // item_search belongs to the search toolbar menu set up in setSearchtollbar, which
                // runs in onCreateView before this menu is built.
                item_search.expandActionView();
                return true;
            }
        });

        contact.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                goToContact();
                return true;
            }
        });

        // Returning false leaves the click unconsumed after opening the about page.
        apropos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                goToApropos();
                return false;
            }
        });
    }

    /**
     * Starts free-form speech recognition in the device's default language, or shows a toast when
     * no app can handle it.
     */
    public void getSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        // resolveActivity checks that some installed app can take the intent before it is
        // launched.
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The full list is redrawn first, so results from an earlier search are replaced
            // before the new voice search.
            updateListContenus(listContenus);
            startActivityForResult(intent, 10);
        } else {
            Toast.makeText(getActivity(), "Votre smartphone ne supporte pas l'enregistrement vocal de google", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Searches the loaded contents after a 2 second delay: a content matches when its
     * referencement or any of its tag names matches the query through isCriteria.
     */
    private void rechercher(final String recherche) {
        isViewSearch = true;
        isSearch = true;
        // Marks results as shown, so the scroll loader stops paging until the search is collapsed
        // or closed by back.
        collapsed = true;
        linear_trending.setVisibility(View.GONE);
        linear_contenu.setVisibility(View.GONE);
        linear_progress_seach.setVisibility(View.VISIBLE);

        final ArrayList<Contenu> contenuArrayList = new ArrayList<>();

        // The scan runs on the main thread after the delay, while the search progress view is
        // shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listContenus != null) {
                    for (Contenu contenu : listContenus) {
                        // The contains check keeps each content once even when several of its
                        // fields match.
                        if (isCriteria(contenu.getReferencement(), recherche) && !contenuArrayList.contains(contenu)) {
                            contenuArrayList.add(contenu);

                        }


                        // Tags are checked even when the referencement already matched; the
                        // contains check prevents a second add.
                        if (contenu.getTags() != null) {
                            for (Tag tag : contenu.getTags()) {
                                if (isCriteria(tag.getNom(), recherche) && !contenuArrayList.contains(contenu)) {
                                    contenuArrayList.add(contenu);
                                }
                            }
                        }

                    }
                    // No match shows a message with the query and leaves the list hidden.
                    if (contenuArrayList.size() == 0) {
                        linear_progress_seach.setVisibility(View.GONE);
                        empty_search.setVisibility(View.VISIBLE);
                        linear_contenu.setVisibility(View.GONE);
                        empty_search.setText("Aucun résultat trouvé pour " + recherche);
                    } else {
                        linear_progress_seach.setVisibility(View.GONE);
                        // Clearing mQuery means later text changes are no longer compared with
                        // this query in onQueryTextChange.
                        mQuery = "";
                        mSearchView.clearFocus();
                        container_speech_to_text.setVisibility(View.GONE);
                        textResultats.setVisibility(View.VISIBLE);
                        String resultat = "Résultat";
                        // One result gives "Résultat", two or more give "Résultats".
                        if (contenuArrayList.size() >= 2) {
                            resultat = "Résultats";
                        }
                        textResultats.setText(String.valueOf(contenuArrayList.size() + " " + resultat));
                        // Results go through updateListContenus with isSearch true, so they are
                        // sorted newest first and the trending row stays hidden.
                        updateListContenus(contenuArrayList);
                        nestedScrollView.fullScroll(View.FOCUS_UP);
                        nestedScrollView.scrollTo(0, 0);

                    }

                }

            }
        }, 2000);

    }

    /**
     * True when the longer of the two strings contains the shorter, ignoring case; a null on
     * either side gives false.
     */
    private boolean isCriteria(String referencement1, String referencement2) {
        if (referencement1 != null && referencement2 != null) {
            // For example, "sant" against "Santé mentale" is true, and so is "santé mentale et
            // sport" against "sport"; an empty string matches any non-null value.
            if (referencement1.length() >= referencement2.length()) {
                if (referencement1.toLowerCase().contains(referencement2.toLowerCase())) {
                    return true;
                }
            } else {
                if (referencement2.toLowerCase().contains(referencement1.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Records the step in the user journey, then opens the contact page with a "from" extra.
     */
    private void goToContact() {
        userJourney.handleParcoursUser("Menu contact et à propos", "Ouverture de la page contact de Hello Ado");
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        // Tells ContactActivity it was opened from the main screen.
        intent.putExtra("from", "MainActivity");
        startActivity(intent);
    }

    private void goToApropos() {
        userJourney.handleParcoursUser("Menu contact et à propos", "Ouverture de la page à propos de Hello Ado");
        Intent intent = new Intent(getActivity(), AproposActivity.class);
        startActivity(intent);
    }


    /**
     * Opens the detail screen matching the content type and logs an analytics event named after
     * that screen.
     */
    @Override
    public void onContenuItemClick(int position, Contenu contenu, View txtTitre, View txtInfo, View imgType, View imgContenu) {
        // Types 1 and 2 both open the video screen, 3 the text screen and 4 the PDF screen; any
        // other type does nothing.
        if (contenu.getType() == 1) {
            Intent intent = new Intent(getActivity(), DetailContenuVideoActivity.class);

            intent.putExtra("contenu", contenu);
            createEvent(contenu, "DetailContenuVideoActivity");
            startActivity(intent);


        } else if (contenu.getType() == 2) {
            Intent intent = new Intent(getActivity(), DetailContenuVideoActivity.class);

            intent.putExtra("contenu", contenu);
            createEvent(contenu, "DetailContenuVideoActivity");
            startActivity(intent);
        } else if (contenu.getType() == 3) {
            Intent intent = new Intent(getActivity(), DetailContenuTexteActivity.class);
            intent.putExtra("contenu", contenu);
            createEvent(contenu, "DetailContenuTexteActivity");

            startActivity(intent);

        } else if (contenu.getType() == 4) {
            Intent intent = new Intent(getActivity(), DetailContenuPdfActivity.class);
            intent.putExtra("contenu", contenu);
            createEvent(contenu, "DetailContenuPdfActivity");

            startActivity(intent);
        }

    }

    /**
     * Logs a Firebase Analytics event whose name is the target screen's class name, with the
     * content title and uid as parameters.
     */
    private void createEvent(Contenu contenu, String className) {
        if (getActivity() != null) {

            FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("nom", contenu.getTitre());
            bundle.putString("ContenuID", contenu.getUid());
            // Skipped when the fragment is detached, since FirebaseAnalytics needs a context.
            mFireBaseAnalytics.logEvent(className, bundle);
        }
    }

    /**
     * Builds the popup and waits for the active questionnaire before showing it, once per view:
     * while its listener is added, later list updates build nothing more.
     */
    private void displayDialogQuestion() {
        // The null check on the listener makes this run once per view, even though every list
        // render calls it.
        if (getActivity() != null && questionnaireListener == null) {
            dialogDisplayQuestion = new Dialog(getActivity());
            dialogDisplayQuestion.setContentView(R.layout.popup_aske_question);
            btnCancel = dialogDisplayQuestion.findViewById(R.id.btn_cancel_dialog);
            btnOpenQuestion = dialogDisplayQuestion.findViewById(R.id.btn_repondre);
            ne_plus_demander = dialogDisplayQuestion.findViewById(R.id.ne_plus_demander);

            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("questionnaireInterviews");
            mRef.keepSynced(true);
            // Persistent listener on the first active questionnaire, removed with the view.
            questionnaireQuery = mRef.orderByChild("isActive").equalTo(true).limitToFirst(1);
            questionnaireListener = questionnaireQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Check for null
                    if (dataSnapshot.exists()) {
                        // With limitToFirst(1) the loop reads at most one questionnaire.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            questionnaireInterview = child.getValue(QuestionnaireInterview.class);
                        }
                        updateQuestionnaire(questionnaireInterview);
                    }
                }


                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

    }

    /**
     * Shows the popup for the given questionnaire unless the user dismissed this one with "don't
     * ask again", and rebinds the popup's buttons on each data change.
     */
    private void updateQuestionnaire(QuestionnaireInterview questionnaireInterview) {
        // Each data change starts with the checkbox state treated as unchecked.
        checked = false;
        if (dialogDisplayQuestion != null && questionnaireInterview != null && getActivity() != null) {
            // The session stores the uid of the questionnaire dismissed with the box checked; a
            // match keeps the popup hidden.
            if (!sessionManager.getsaveAnsweredQuestion().equalsIgnoreCase(questionnaireInterview.getUid())) {
                // The popup is not shown twice or on a finishing activity; isShowing keeps it from
                // showing again after it was once shown.
                if (!dialogDisplayQuestion.isShowing() && !isShowing && !getActivity().isFinishing()) {
                    dialogDisplayQuestion.show();
                    isShowing = true;
                }
                ne_plus_demander.setChecked(false);
            }
            // The listeners are set even when the popup is not shown, replacing those of an
            // earlier data change.
            ne_plus_demander.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                    checked = b;
                }
            });
            // Closing with the box checked saves the uid, so later changes of this questionnaire
            // do not show the popup again.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("CloseDialog", "close");
                    dialogDisplayQuestion.dismiss();
                    // checked holds the box state since the last data change.
                    if (checked) {
                        sessionManager.saveAnsweredQuestion(questionnaireInterview.getUid());
                    }
                }
            });
            // Answering opens QuestionnaireActivity with the questionnaire; the uid is not saved
            // on this path.
            btnOpenQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDisplayQuestion.dismiss();
                    if (getActivity() != null) {

                        Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
                        intent.putExtra("questionnaireInterview", questionnaireInterview);
                        startActivity(intent);
                    }
                }
            });


        }
    }

    /**
     * Prepares the search toolbar: its menu, the back arrow that hides it, the collapse handling
     * of the search item and the SearchView itself.
     */
    private void setSearchtollbar(){
        // Looked up again here even though bindViews already set it; a missing toolbar only logs
        // and skips the setup.
        searchtoolbar = view.findViewById(R.id.searchtoolbar);
        if (searchtoolbar != null) {
            // Inflate a menu to be displayed in the toolbar
            searchtoolbar.inflateMenu(R.menu.menu_search);
            search_menu = searchtoolbar.getMenu();

            // The back arrow hides the search toolbar and speech area with a reverse reveal on
            // Lollipop and later, or hides them directly on older versions.
            searchtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.container_speech_to_text, 1, true, false);
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchtoolbar.setVisibility(View.GONE);
                        container_speech_to_text.setVisibility(View.GONE);
                    }

                }
            });

            item_search = search_menu.findItem(R.id.action_filter_search);

            // Collapsing the search item clears collapsed, so the scroll loader may page again,
            // and hides the search UI.
            MenuItemCompat.setOnActionExpandListener(item_search, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Set before the version branch, so both branches clear it.
                    collapsed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                        circleReveal(R.id.container_speech_to_text, 1, true, false);
                    } else {
                        container_speech_to_text.setVisibility(View.GONE);
                        searchtoolbar.setVisibility(View.GONE);
                        collapsed = false;

                    }

                    return true; // Return true to collapse action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true; // Return true to expand action view
                }
            });
            //important pour charger la SearhView du layout menu_search
            initSearchView();
        } else {
            Log.d("toolbar", "setSearchtollbar: NULL");
        }
    }

    /**
     * Wires the SearchView of the search toolbar: its look, the tag suggestions, a click on a
     * suggestion, and the text listener that searches, restores the list and rewrites variant
     * names.
     */
    private void initSearchView() {
        // Getting the 'search_item' SearchView.

        SearchView searchView = (SearchView) search_menu.findItem(R.id.action_filter_search).getActionView();
        // The same action view is fetched twice: searchView is used for the listeners and
        // mSearchView for clearing focus and finding the suggestion field.
        mSearchView = (SearchView) search_menu.findItem(R.id.action_filter_search).getActionView();
        // Setting event handlers for views.
        if (searchView != null) {
            searchView.setSubmitButtonEnabled(false);
            // Close Button
            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_close_search);

            //Search text
            txtSearch = (EditText) searchView.findViewById(R.id.search_src_text);
            txtSearch.setHint("Rechercher...");
            txtSearch.setHintTextColor(Color.DKGRAY);
            txtSearch.setTextColor(getResources().getColor(R.color.grisFonce));

            // Tag names and their variants come from the session copy written by getTags. If
            // nothing is saved yet, listTagTemps stays empty (a null entry breaks the filter of
            // the suggestions).
            List<Tag> listTagsTmp = sessionManager.getSavedListTags("tags");

            if (listTagsTmp != null) {
                listTagTemps = new String[listTagsTmp.size()];
                int index = 0;

                // The variants of every tag are gathered into variantItems, and each tag name
                // fills the slot of the same index in listTagTemps.
                for (Tag item : listTagsTmp) {
                    if (item.getVariantes() != null && item.getVariantes().size() > 0) {
                        variantItems.addAll(item.getVariantes());
                    }
                    listTagTemps[index] = item.getNom();
                    index = index + 1;
                }
            }


            // The SearchView text field is an autocomplete view, so it can take the suggestion
            // adapter set in onQueryTextChange.
            SearchView.SearchAutoComplete searchAutoComplete = mSearchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The dropdown adapter holds strings, so the clicked item is the suggestion
                    // text.
                    String queryString = (String) parent.getItemAtPosition(position);
                    searchAutoComplete.setText(queryString);
                    searchAutoComplete.setSelection(searchAutoComplete.getText().length());

                    Context c = getContext();
                    if (c != null) {
                        // The keyboard is hidden only when the service exists and the field is
                        // attached to a window.
                        InputMethodManager imm = (InputMethodManager) c.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null && searchAutoComplete.getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(
                                    searchAutoComplete.getWindowToken(), 0);
                        }
                    }
                    // Clicking a suggestion searches right away, without a submit.
                    rechercher(queryString);


                }
            });


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Stored so onQueryTextChange can restore the full list once the text moves
                    // away from this query.
                    mQuery = query;
                    rechercher(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {

                    // Clearing the text redraws the full list.
                    if (query.equalsIgnoreCase("")) {
                        updateListContenus(listContenus);
                    }

                    // Editing away from the last submitted query also redraws the full list; with
                    // mQuery empty this check never fires.
                    if (!mQuery.equals("") && !mQuery.equalsIgnoreCase(query)) {
                        updateListContenus(listContenus);
                    }

                    // After the first text change, list updates no longer schedule the popup.
                    show = false;

                    // Typing hides the speech area and the trending row; empty text brings the
                    // trending row back only when there are at least 2 recommendations.
                    if (query.length() > 0) {
                        container_speech_to_text.setVisibility(View.GONE);
                        linear_trending.setVisibility(View.GONE);
                    } else {
                        if (!(listRecommendationContenus == null || listRecommendationContenus != null && listRecommendationContenus.size() < 2)) {
                            linear_trending.setVisibility(View.VISIBLE);
                        }
                    }
                    empty_search.setVisibility(View.GONE);
                    textResultats.setVisibility(View.GONE);
                    String name = null;
                    String query_name = null;
                    // For example, with a variant "velo" of the tag "cyclisme", the query "velo"
                    // becomes "cyclisme", and the rewritten text calls this listener again, which
                    // then leaves it as it is.
                    VariantItem variantItem = getOtherSuggestionByQueryText(query, variantItems);

                    if (variantItem != null) {
                        name = variantItem.getTagName();
                    }
                    if (variantItem != null) {
                        query_name = variantItem.getNom();
                    }

                    // Rebuilt on each change, so a variant match offers one suggestion and no
                    // match offers every tag name.
                    mergedArray = new String[1];

                    if (name != null && query_name != null) {
                        mergedArray[0] = name;
                        // The variant name in the query is swapped for its tag name. setQuery with
                        // false only changes the text and does not submit, but calls this method
                        // again, so a query that already holds the tag name is left as it is.
                        String updateQuery = replace(query, query_name, name);
                        if (query.length() >= query_name.length() && !query.toLowerCase().contains(name.toLowerCase())) {
                            searchView.setQuery(updateQuery, false);

                        }
                    } else {
                        // listTagTemps is shared, not copied, so the adapter reads the same array.
                        mergedArray = listTagTemps;
                    }

                    // A new adapter on every keystroke replaces the suggestions of the previous
                    // text.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()), android.R.layout.simple_dropdown_item_1line, mergedArray);
                    searchAutoComplete.setAdapter(adapter);
                    return true;
                }
            });
            //Gets triggered when the search view is closed.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Log.d("setOnCloseListener", "onClose");
                    return false;
                }
            });
        }


    }

    /**
     * Replaces every occurrence of searchString in str, ignoring case, and returns str unchanged
     * when any argument is null.
     */
    public static String replace(final String str, final String searchString,
                                 final String replacement) {

        // Returns the input itself, which may be null.
        if (str == null || searchString == null || replacement == null) {
            return str;
        }

        // case-insensitive replacement of every occurrence
        int start = 0;
        final StringBuilder s = new StringBuilder(str);
        // Matches are searched in a lower-cased copy, while replacements are written into the
        // original, so the rest of the text keeps its case.
        final StringBuilder searchIn = new StringBuilder(str.toLowerCase());
        final String lowerSearchString = searchString.toLowerCase();

        while ((start = searchIn.indexOf(lowerSearchString, start)) != -1) {
            s.replace(start, start + lowerSearchString.length(), replacement);
            // The same replacement is written into the search copy, so both builders keep equal
            // lengths and shared indices.
            searchIn.replace(start, start + lowerSearchString.length(),
                    replacement);
            // Searching resumes after the inserted text: in "Le VELO" with "velo" replaced by
            // "cyclisme", the match at 3 gives "Le cyclisme", and the search restarts at 11 and
            // ends.
            start = start + replacement.length();

        }
        searchIn.setLength(0);
        searchIn.trimToSize();

        return s.toString();
    }

    /**
     * Tells whether the tag names allow a variant lookup: true when any name contains the field
     * mQuery ignoring case, otherwise whether the array holds query exactly.
     */
    private boolean isContains(String[] listTags, String query) {

        if (listTags != null && listTags.length > 0 && query != null) {
            boolean isContainsConstains = Arrays.asList(listTags).contains(query);
            for (String mTag : listTags) {
                // This compares with the field mQuery, not with the query argument; while mQuery
                // is empty, every name contains it, so any non-empty array gives true.
                if (mTag.toLowerCase().contains(this.mQuery.toLowerCase())) {
                    return true;
                }
            }
            // Reached only when no name contains mQuery.
            return isContainsConstains;
        }

        return false;

    }

    /**
     * Returns the first variant whose name contains the query or is contained in it, ignoring
     * case, or null when there are no variants, the query is shorter than 2 characters, or
     * isContains is false.
     */
    private VariantItem getOtherSuggestionByQueryText(String query, List<VariantItem> variantItems) {
        // For example, the query "ve" finds the variant "velo", while a one-letter query finds
        // nothing.
        if (variantItems != null && variantItems.size() > 0 && !TextUtils.isEmpty(query) && query.length() >= 2) {
            if (isContains(listTagTemps, query)) {
                for (VariantItem variantItem : variantItems) {
                    // The order of variantItems decides which of several matching variants wins.
                    if (variantItem.getNom().toLowerCase().contains(query.toLowerCase()) || query.toLowerCase().contains(variantItem.getNom().toLowerCase()))
                        return variantItem;
                }
            }
        }
        return null;
    }

    /**
     * Shows or hides a view with a circular reveal centred near its right edge, where the search
     * button sits, over 220 ms.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void circleReveal(int viewID, final int posFromRight, boolean containsOverflow, final boolean isShow) {
        final View myView = view.findViewById(viewID);
        int width = myView.getWidth();

        // Moves the centre left by posFromRight button widths minus half a button, then by the
        // overflow button width: a 1080 px view with a 144 px button and a 108 px overflow gives
        // 1080 − (144 − 72) − 108 = 900.
        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int cx = width;
        // The centre is vertically in the middle; the radius grows from 0 to width when showing
        // and shrinks from width to 0 when hiding.
        int cy = myView.getHeight() / 2;

        Animator anim;
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, (float) width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, (float) width, 0);

        anim.setDuration(220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only hiding changes visibility at the end, to INVISIBLE, so the view keeps its
                // space; showing makes it visible before the animation starts.
                if (!isShow) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // make the view visible and start the animation
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();


    }

    /**
     * When the search is open, consumes the back press: it redraws the full list, hides the
     * results label and closes the search toolbar and speech area; otherwise it returns false so
     * the activity handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (isViewSearch) {
            // The results are gone, so the scroll loader may load the next pages again.
            collapsed = false;
            // The results count label belongs to the search results, which the full list replaces.
            textResultats.setVisibility(View.GONE);
            updateListContenus(listContenus);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circleReveal(R.id.searchtoolbar, 1, true, false);
                circleReveal(R.id.container_speech_to_text, 1, true, false);
                isViewSearch = false;
            } else {
                isViewSearch = false;
                searchtoolbar.setVisibility(View.GONE);
                container_speech_to_text.setVisibility(View.GONE);
            }
            return true;
        }

        return false;
    }

    /**
     * Same routing by content type as onContenuItemClick, adding the "fromTrending" extra so the
     * detail screen knows it was opened from the trending row.
     */
    @Override
    public void onContenuTrendingItemClick(final int position, final Contenu contenu, final View txtTitre, final View txtInfo, final View imgType, final View imgContenu) {
        if (contenu.getType() == 1) {
            Intent intent = new Intent(getActivity(), DetailContenuVideoActivity.class);
            intent.putExtra("contenu", contenu);
            intent.putExtra("fromTrending", "FROM_TRENDING");
            createEvent(contenu, "DetailContenuVideoActivity");
            startActivity(intent);


        } else if (contenu.getType() == 2) {

            Intent intent = new Intent(getActivity(), DetailContenuVideoActivity.class);
            intent.putExtra("contenu", contenu);
            intent.putExtra("fromTrending", "FROM_TRENDING");
            createEvent(contenu, "DetailContenuVideoActivity");
            startActivity(intent);

        } else if (contenu.getType() == 3) {
            Intent intent = new Intent(getActivity(), DetailContenuTexteActivity.class);
            intent.putExtra("contenu", contenu);
            intent.putExtra("fromTrending", "FROM_TRENDING");
            createEvent(contenu, "DetailContenuTexteActivity");

            startActivity(intent);

        } else if (contenu.getType() == 4) {
            Intent intent = new Intent(getActivity(), DetailContenuPdfActivity.class);
            intent.putExtra("contenu", contenu);
            intent.putExtra("fromTrending", "FROM_TRENDING");
            createEvent(contenu, "DetailContenuPdfActivity");

            startActivity(intent);
        }
    }
}
