/*
 * Shows a paged feed of top-level posts from groups the saved user belongs to, read from Firebase
 * Realtime Database. The first load reads the 30 newest posts up to now. After that, each scroll
 * request from PaginationScrollListener raises currentPage and, one second later, reads the next
 * five older posts. Both loads add raw posts to mListPosts, kept newest first so its last post is
 * the paging cursor, but pass only filterPosts output to the adapter. The loads also move the
 * loading footer. isLoading and isLastPage are reported back to the scroll listener to gate
 * further requests.
 */
package app.brinobex.contenu;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.PaginationAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.PaginationScrollListener;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PaginationActivity extends AppCompatActivity {

    private static final String TAG = "PaginationActivity";
    PaginationAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rv;
    ProgressBar progressBar;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Pages counted by currentPage after the first load. When currentPage reaches this value, no
     * footer is added and isLastPage is set.
     */
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 0;
    /**
     * Later pages read up to five posts each, while the first load reads 30.
     */
    private static final int ITEM_LOAD_COUNT = 5;
    private String nextNodeId = null;
    DatabaseReference myRef;
    private boolean isMaxData = false;
    public static List<Post> DataCache = new ArrayList<Post>();
    /**
     * Every loaded post before filtering, newest first. The dateCrea of its last post bounds the
     * next page query.
     */
    public ArrayList<Post> mListPosts = new ArrayList<>();
    public static List<String> dataCachePost = new ArrayList<>();

    SessionManager sessionManager;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagination);
        FirebaseDatabase.getInstance().getReference();

        sessionManager = new SessionManager(this);
        user = new User();
        getIntent();
        // The groups of this saved user decide which posts filterPosts lets through.
        user = sessionManager.getSavedUser();
        rv = findViewById(R.id.main_recycler);
        progressBar = findViewById(R.id.linear_progress);
        adapter = new PaginationAdapter( this);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        loadFistPosts();
        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set here and reported through isLoading() until loadMorePosts gets
                // a non-empty page, which keeps overlapping requests from being made.
                isLoading = true;
                currentPage += 1;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMorePosts();
                    }
                }, 1000);


            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });


    }

    private void loadFistPosts() {
      ArrayList<Post> finalListPost=new ArrayList<Post>();

        // limitToLast(30) takes the 30 latest posts whose dateCrea is at or before now, read
        // once.
        FirebaseDatabase.getInstance().getReference().child("posts")
                .orderByChild("dateCrea").endAt(System.currentTimeMillis()).limitToLast( 30 )
                .addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()) {

                    // Children arrive in ascending dateCrea order, so both lists are oldest first
                    // until they are reversed below.
                    for (DataSnapshot ds : snapshot.getChildren()) {

                        Post post = ds.getValue( Post.class );
                        mListPosts.add(post);
                        finalListPost.add(post);
                    }
                    progressBar.setVisibility( View.GONE );
                    Collections.reverse(finalListPost );
                    Collections.reverse(mListPosts );
                     // Only posts that pass filterPosts reach the adapter. A page where no post
                     // matches adds nothing visible, but the page still moves the cursor forward.
                     adapter.addAll(filterPosts(finalListPost));



                   // currentPage is still 0 on the first load, so 0 <= 5 holds and the footer is
                   // added.
                   if( currentPage <= TOTAL_PAGES ) adapter.addLoadingFooter();
                    else isLastPage = true;
                }else{

                    // No posts at or before now, so there is nothing to page and the footer is
                    // removed.
                    isMaxData = true;
                    adapter.removeLoadingFooter();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e( "ptg","onCancelled: ", error.toException());
            }
        });
    }

    private void loadMorePosts() {
        ArrayList<Post> finalListPost=new ArrayList<Post>();

        // At least two loaded posts are needed to read a cursor. With zero or one post, paging
        // stops and the footer is removed.
        if(mListPosts != null && mListPosts.size()>1){
            long lastDate =mListPosts.get(mListPosts.size()-1).getDateCrea();
            // The page ends just before the oldest loaded post, which is shown already; it is
            // read once.
            FirebaseDatabase.getInstance().getReference().child("posts")
                    .orderByChild("dateCrea").endAt(lastDate - 1).limitToLast(ITEM_LOAD_COUNT)
                    .addListenerForSingleValueEvent( new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if(snapshot.exists()) {

                                for (DataSnapshot ds : snapshot.getChildren()) {


                                    Post post = ds.getValue( Post.class );
                                    mListPosts.add(post);
                                    finalListPost.add(post);

                                }

                                progressBar.setVisibility( View.GONE );
                                // Only the page just appended is reversed, so mListPosts stays
                                // newest first and its last post the oldest loaded.
                                Collections.reverse(mListPosts.subList(mListPosts.size() - finalListPost.size(), mListPosts.size()));
                                Collections.reverse(finalListPost );
                                // The footer is removed before the page is added, so the new posts
                                // go above where it was, and it is added again at the end if more
                                // pages remain.
                                adapter.removeLoadingFooter();
                                isLoading = false;
                                adapter.addAll(filterPosts(finalListPost));

                                // With TOTAL_PAGES at 5, pages 1 to 4 add the footer again, and
                                // page 5 sets isLastPage instead.
                                if( currentPage != TOTAL_PAGES )adapter.addLoadingFooter();
                                else isLastPage = true;



                            }else{
                                // An empty page means no older posts exist, so the footer goes and
                                // no more loads are set up.
                                isMaxData = true;
                                adapter.removeLoadingFooter();

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.e( "ptg","onCancelled: ", error.toException());
                        }
                    });
        }else{
            isMaxData = true;
            adapter.removeLoadingFooter();
        }


    }
    /**
     * Keeps posts whose group uid matches one of the user's groups, ignoring case, and whose
     * parent is null, so replies are dropped. The order of the input is kept. With no user or no
     * groups, it returns an empty list.
     */
    private ArrayList<Post> filterPosts(ArrayList<Post> listPostsCruds) {

        ArrayList<Groupe> myGroupes = new ArrayList<>();
        ArrayList<Post> final_list = new ArrayList<>();

        // The cast expects getmGroupes to return an ArrayList.
        if (user!= null && user.getmGroupes()!=null) myGroupes = (ArrayList<Groupe>) user.getmGroupes();

        // retire les groupes en double
        if (myGroupes!=null && !myGroupes.isEmpty()){
            // LinkedHashSet keeps the first of equal groups in their order, so a post is not added
            // once for each duplicate of a group.
            Set<Groupe> mesGrS = new LinkedHashSet<Groupe>(myGroupes);
            myGroupes= new ArrayList<Groupe>(mesGrS);
        }
        if (myGroupes!=null) {
            for (Post post : listPostsCruds) {
                for (Groupe g : myGroupes) {
                    // Each post must have a group with a non-null uid for this comparison.
                    if (post.getGroupe().getUid().equalsIgnoreCase(g.getUid()) && post.getParent() == null)
                        final_list.add(post);
                }
            }
        }
        // retire les posts en double
        if (!final_list.isEmpty()){
            // Equal posts, as decided by Post's equals and hashCode, are reduced to the first one,
            // and order is kept.
            Set<Post> posts = new LinkedHashSet<Post>(final_list);
            final_list= new ArrayList<Post>(posts);
        }

        return final_list;

    }

}
