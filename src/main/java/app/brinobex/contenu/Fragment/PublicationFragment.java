/*
 * Shows a feed of posts read live from "postchats" with etat 1, keeping only those whose group is
 * one of the saved user's groups, newest first. Data goes from the getPosts listener through
 * updateListPosts and filterPosts into a MessageRecyclerAdapter, which calls back here to open a
 * post, to like it or to report it. A second live listener on "users" refreshes the signed-in user
 * at each resume and, when that user is excluded, saves it and shows a dialog that can only be
 * closed by signing out. The posts listener is removed in onStop and when a post is opened, then
 * added again in onStart; the user listener is removed in onPause.
 */
package app.brinobex.contenu.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.MessageRecyclerAdapter;
import app.brinobex.contenu.Adapter.PostItemClickListener;
import app.brinobex.contenu.Adapter.PostLikeItemClickListener;
import app.brinobex.contenu.DetailPostActivity;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatUtils.TchatService;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.LinkedHashSet;
import java.util.Objects;

public class PublicationFragment extends Fragment implements PostItemClickListener, PostLikeItemClickListener {

    MessageRecyclerAdapter postRecyclerAdapter;
    private TchatService tchatService;
    User user;
    View linear_no_posts, linear_progress_publication;
    RecyclerView recyclerview_posts;
    View view = null;
    /**
     * Last list read from "postchats". It is replaced only when a snapshot exists, so an empty
     * result passes the previous list on to updateListPosts.
     */
    ArrayList<PostDto> listPosts;
    SessionManager sessionManager;
    private UserJourney userJourney;
    /**
     * Set by the users listener to the last matching child. It stays null until the first read
     * finds one.
     */
    private User mCurrentUser = null;
    private Dialog mDialogLogout;
    private FirebaseAuth mAuth;
    /**
     * Read once in onCreateView. It is null when nobody is signed in, and then liker does nothing.
     */
    String uid;
    private Dialog dialogProgress;



    FloatingActionButton fab;

    /**
     * Handle returned by addValueEventListener. null means no posts listener is attached, which is
     * how onStart decides to attach one again.
     */
    private ValueEventListener listener;
    private DatabaseReference postchatsRef;
    private ValueEventListener userListener;
    private DatabaseReference mCurrentUserRef;

    public PublicationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_publication, container, false);
        // Must be created before sessionManager.getSavedUser below, because filterPosts reads the
        // saved user's groups.
        sessionManager = new SessionManager(getContext());
        userJourney = new UserJourney(getContext());

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        uid = getUid();
        // Without a signed-in user this only starts MainActivity; the rest of the method still
        // runs, with uid null.
        if (currentUser == null)  {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("from", "from");
            startActivity(intent);
        }

        // The views must be bound before getPosts, which shows linear_progress_publication
        // straight away.
        bindViews();
        user = new User();
        user = sessionManager.getSavedUser();
        // On the first start, onStart sees listener already set and does not attach a second one.
        getPosts();

        return view;
    }

    public void bindViews(){
        linear_progress_publication = view.findViewById(R.id.linear_progress_publication);
        recyclerview_posts = (RecyclerView) view.findViewById(R.id.recyclerview_posts);
        linear_no_posts = view.findViewById(R.id.linear_no_posts);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the saved user, so an exclusion stored by updateCurrentUser in an earlier session
        // shows the dialog again on every start.
        if(user != null && user.isExclus()){
            showDialogExclusUser();
        }
        // The posts listener removed at onStop is added again.
        if(listener == null){
            getPosts();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop has removed and cleared the listener already, unless it did not run.
        if(postchatsRef != null && listener != null){
            postchatsRef.removeEventListener(listener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart adds the posts listener again.
        if(postchatsRef != null && listener != null) {
            postchatsRef.removeEventListener(listener);
            listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches a fresh users listener at each resume, and onPause removes it, so at most one
        // stays active.
        getCurrentUserById();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The user listener is added again by getCurrentUserById at the next onResume.
        if(mCurrentUserRef != null && userListener != null) {
            mCurrentUserRef.removeEventListener(userListener);
        }
    }

    private void getPosts() {

        linear_progress_publication.setVisibility(View.VISIBLE);

        // keepSynced keeps this path in the local cache, so the listener can also answer from
        // cached data.
        postchatsRef = FirebaseDatabase.getInstance().getReference("postchats");
        postchatsRef.keepSynced(true);
        // Kept with postchatsRef so it can be removed later. It fires once with the current data
        // and again on every change.
        listener = postchatsRef.orderByChild("etat").equalTo(1)
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // This method is called once with the initial value and again
                        // whenever data at this location is updated.

                        // Get key-values posts
                        if(snapshot.exists()){
                            // Each child is mapped to PostDto in the order the query returns it;
                            // the order is set later by sorting.
                            listPosts = new ArrayList<PostDto>();
                            for(DataSnapshot snaps : snapshot.getChildren()){

                                PostDto new_post = snaps.getValue(PostDto.class);
                                listPosts.add(new_post);

                            }
                        }
                        // Also reached when the snapshot is empty, so the empty-list view is shown
                        // and the progress view is hidden.
                        updateListPosts(listPosts);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        linear_progress_publication.setVisibility(View.GONE);
                    }
                });
    }
    //liste des publications
    private void updateListPosts(ArrayList<PostDto> listPosts) {

        // A null or empty list skips building the adapter and goes to the else branch, which shows
        // the no-posts view.
        if(listPosts != null && listPosts.size() > 0){

            // filterPosts can return an empty list even when posts exist, for example when the
            // user has no groups; the empty view below covers that case.
            ArrayList<PostDto> listPostFiltered = filterPosts(listPosts);

            // Sorts by dateCrea ascending, and the reverse that follows puts the newest post
            // first. Example: dates 5 and 9 sort to [5, 9], then become [9, 5].
            Collections.sort(listPostFiltered, new Comparator<PostDto>(){
                public int compare(PostDto p1, PostDto p2){
                    return p1.getDateCrea() > p2.getDateCrea() ? 1 : -1;
                }
            });
            //After sorting put the list in the descending order as most recent post is on top then later in the list
            Collections.reverse(listPostFiltered);

            //show empty list view
            if(listPostFiltered != null && listPostFiltered.isEmpty()) {
                // Reached when posts exist but none belong to the user's groups.
                linear_no_posts.setVisibility(View.VISIBLE);
                linear_progress_publication.setVisibility(View.GONE);
            }else{
                linear_no_posts.setVisibility(View.GONE);
            }

            //hide progress view
            linear_progress_publication.setVisibility(View.GONE);

            // A new adapter is built on each data change. The fragment is passed twice, as the
            // item click listener and as the like listener.
            postRecyclerAdapter = new MessageRecyclerAdapter(listPostFiltered,getActivity(), uid, this, this);

            recyclerview_posts.setNestedScrollingEnabled(false);
            recyclerview_posts.setAdapter(postRecyclerAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerview_posts.setLayoutManager(layoutManager);

            //Refresh data
            postRecyclerAdapter.notifyDataSetChanged();
        }else {
            linear_no_posts.setVisibility(View.VISIBLE);
            linear_progress_publication.setVisibility(View.GONE);
        }
    }

    /***
     * Keep only the posts belonging to one of the current user's groups
     */
    private ArrayList<PostDto> filterPosts(ArrayList<PostDto> listPosts){

        ArrayList<PostDto> listPostFiltered = new ArrayList<PostDto>();

        if(listPosts != null && listPosts.size() > 0){

            // Sorts in place, newest first: the comparator returns 1 when p1 is older, so p1 goes
            // after p2.
            Collections.sort(listPosts, new Comparator<PostDto>(){
                public int compare(PostDto p1, PostDto p2){
                    return p1.getDateCrea() < p2.getDateCrea() ? 1 : -1;
                }
            });

            // Stays empty when the saved user is null or has no groups; then the loops below add
            // nothing and an empty list is returned.
            ArrayList<Groupe> listGroupes = new ArrayList<Groupe>();

            //current user
            User currentUser = user;

            // The cast assumes getmGroupes returns an ArrayList; another List type would throw
            // ClassCastException here.
            if(currentUser != null && currentUser.getmGroupes() != null){

                listGroupes = (ArrayList<Groupe>) currentUser.getmGroupes();

            }

            if(listGroupes != null && !listGroupes.isEmpty()){

                //Transform list to set to avoid duplication . List can have duplication
                // Create a LinkedHashSet object
                LinkedHashSet<Groupe> set = new LinkedHashSet<>(listGroupes);
                listGroupes = new ArrayList<>(set);
            }

            if(listGroupes != null){
                // Each post is checked against each group, so it is added once per matching group;
                // the LinkedHashSet further down reduces this.
                for(PostDto post : listPosts){
                    for(Groupe groupe : listGroupes){
                        // Group uids are compared without regard to case. A post whose groupe or
                        // groupe uid is null throws NullPointerException here.
                        if(post.getGroupe().getUid().equalsIgnoreCase(groupe.getUid())){
                            listPostFiltered.add(post);
                        }
                    }
                }
            }

            //Transform list to set to avoid duplication . List can have duplication
            // Create a LinkedHashSet object
            if(!listPostFiltered.isEmpty()){
                // Removes duplicates by PostDto's equals and hashCode and keeps the first-seen,
                // newest-first order. Example: one post matching groups A and B is added twice,
                // then kept once.
                LinkedHashSet<PostDto> set = new LinkedHashSet<>(listPostFiltered);
                listPostFiltered = new ArrayList<>(set);
            }


        }

        return listPostFiltered;
    }


    /**
     * Reads the current FirebaseAuth user each time, so it returns null after a sign-out.
     */
    private String getUid() {
        if(mAuth.getCurrentUser() != null){
            return mAuth.getCurrentUser().getUid();
        }else{
            return null;
        }
    }

    private void getCurrentUserById(){
        FirebaseUser current_user = FirebaseAuth.getInstance().getCurrentUser();

        if(current_user != null){
            // Queries all of "users" by the "uid" child equal to the signed-in uid, instead of
            // reading one child by key.
            mCurrentUserRef = FirebaseDatabase.getInstance().getReference("users");
            mCurrentUserRef.keepSynced(true);

            // The handle is kept so onPause can remove this exact listener.
            userListener = mCurrentUserRef.orderByChild("uid").equalTo(current_user.getUid())
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // This method is called once with the initial value and again
                            // whenever data at this location is updated.

                            // Get key-values users
                            if(snapshot.exists()){
                                // When several children match, mCurrentUser ends up holding the
                                // last one.
                                for(DataSnapshot snaps : snapshot.getChildren()){

                                    User user = snaps.getValue(User.class);
                                    mCurrentUser = user;
                                }
                            }

                            // Called even when nothing matched; updateCurrentUser then receives
                            // the previous or null mCurrentUser and does nothing unless it is
                            // excluded.
                            updateCurrentUser(mCurrentUser);
                        }


                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                            // Failed to read value
                        }
                    });
        }

    }

    private void updateCurrentUser(User currentUser) {


        // Only an excluded user is saved; other changes to the user do not update the session
        // copy.
        if(currentUser != null && currentUser.isExclus()){

            sessionManager.saveUser(currentUser);
            showDialogExclusUser();
        }
    }


    /**
     * When user is blocked display the dialog to warn him
     */
    private void showDialogExclusUser() {

        if(getActivity() != null){

            // A new dialog is built on each call, so repeated exclusion events can show more than
            // one.
            mDialogLogout = new Dialog(getActivity());
            mDialogLogout.setContentView(R.layout.custom_popup_exclus_user);

            // Without cancel, the OK button is the only way out, and it signs the user out.
            mDialogLogout.setCancelable(false);

            //On lance le popup d'exclusion
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing a dialog on a finishing activity would fail, so the check comes
                    // first; requireNonNull throws if the fragment has been detached by then.
                    if(!Objects.requireNonNull(getActivity()).isFinishing()){
                        mDialogLogout.show();
                    }
                }
            });

            Button btn_ok = (Button)mDialogLogout.findViewById(R.id.btn_ok);

            // sign out and go back to the main screen
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Signs out before starting MainActivity, so the next screen starts with no
                    // current user.
                    mAuth.signOut();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("from", "TchatActivity");
                    startActivity(intent);
                    mDialogLogout.dismiss();

                }
            });
        }
    }
    /**
     * Signaler un post
     */
    @Override
    public void onPostSignalerItemClick(int position, PostDto post, View view) {

        // dialogProgress is never assigned here, so TchatService receives null for it.
        new TchatService(getActivity(), dialogProgress, post, user).showDialogOnPressedButton(false);

    }


    //un seul post
    @Override
    public void onPostItemClick(int position, PostDto post, View view) {

        // Stops list updates while the detail screen is open. They resume at the next onStart.
        if(postchatsRef != null && listener != null) {
            postchatsRef.removeEventListener(listener);
        }

        // The listener is removed above but listener is not set to null, so onStop removes it
        // again and onStart attaches a new one when the user comes back.
        Intent intent = new Intent(getActivity(), DetailPostActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("post", post);
        //le user appartient au groupe et donc peut repondre
        intent.putExtra("isMember", true);
        // isMember is always true here, because filterPosts shows only posts from the user's own
        // groups.
        startActivity(intent);
    }

    //liker post
    @Override
    public void onPostLikeItemClick(int postion, PostDto post, View view, TextView countLikes) {

        liker(post);
    }

    /**
     * Toggles the current user's like on a post inside a transaction, so concurrent likes from
     * other users are not lost.
     */
    private void liker(PostDto postDto) {

        if(uid != null){

            // Likes are written on the post under "postchats", which feeds the list.
            DatabaseReference postRef = FirebaseDatabase.getInstance().getReference("postchats").child(postDto.getUid());
            // Firebase can run doTransaction more than once, first on cached or null data and then
            // again on the server value, so the body only reads and changes the MutableData it is
            // given.
            postRef.runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    PostDto p = mutableData.getValue(PostDto.class);
                    // Returning success unchanged on null lets Firebase retry once it has the
                    // server's copy of the post.
                    if (p == null) {
                        return Transaction.success(mutableData);
                    }

                    // Example: nbreLike 3 and uid absent gives 4 with likes[uid] = true; running
                    // it again gives 3 and removes the key. A null likes map would throw here.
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

                    if (databaseError == null && dataSnapshot.exists()) {
                        // Nothing is done with the result; the posts listener receives the change
                        // on "postchats" and rebuilds the list.
                        PostDto post = dataSnapshot.getValue(PostDto.class);
                    }
                }
            });
        }
    }

    /***
     *
     * Rechercher les reponses d'un post par idpost
     */
    private void getReponseByIdPost(){

        linear_progress_publication.setVisibility(View.VISIBLE);

        // Reads the "posts" path, not "postchats", with the same etat filter as getPosts.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("posts");
        databaseReference.keepSynced(true);

        databaseReference.orderByChild("etat").equalTo(1)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {


                        // Get key-values posts
                        if(snapshot.exists()){
                            listPosts = new ArrayList<PostDto>();
                            for(DataSnapshot snaps : snapshot.getChildren()){

                                Post post = snaps.getValue(Post.class);

                                // Only posts with a parent trigger a lookup of replies by that
                                // parent id.
                                if(post != null && post.getParent() != null) {

                                    // A new TchatService is created for each matching post, so the
                                    // tchatService field holds only the last one.
                                    tchatService = new TchatService(getActivity(), dialogProgress, null, user);
                                    tchatService.getReponseByIdPost(post.getParent());

                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                        // Failed to read value
                    }
                });

    }
}
