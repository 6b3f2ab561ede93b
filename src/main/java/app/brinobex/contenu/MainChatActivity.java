/*
 * Shows a paged feed of chat posts from the Firebase "postchats" node in a RecyclerView, and sends
 * the user to the profile, contacts, groups, notifications, post detail and publishing screens.
 * onCreate fetches the newest key once, then loads pages of ITEM_LOAD_COUNT posts ordered by key;
 * a scroll listener asks for the next page when the list end comes into view. last_node and
 * last_key carry the paging position between these asynchronous callbacks. While the screen is
 * resumed, a live listener on "users" watches the signed-in account; if the account is flagged as
 * excluded, it is saved to the session and a blocking dialog signs the user out.
 */
package app.brinobex.contenu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.PostItemClickListener;
import app.brinobex.contenu.Adapter.PostLikeItemClickListener;
import app.brinobex.contenu.Adapter.PublicationRecyclerAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class MainChatActivity extends AppCompatActivity implements PostItemClickListener, PostLikeItemClickListener {
	private FirebaseAuth mAuth;
	private ImageView btnRetour;
	private Dialog dialogProgress;
	private ProgressBar progressBar ;
	private TextView txt_publication_title;
	private TchatService tchatService;
	private DatabaseReference usersRef;
	private Dialog mDialogLogout;
	ArrayList<PostDto> listPosts = new ArrayList<>();
	/**
	 * Latest user record read by the live "users" listener; it stays null until a matching
	 * snapshot arrives and keeps its last value after that.
	 */
	private User mCurrentUser = null;
	/**
	 * Handle returned by addValueEventListener, kept so that lifecycle and navigation methods can
	 * detach it from usersRef.
	 */
	private ValueEventListener listener;
	RecyclerView recyclerview_posts;
	PublicationRecyclerAdapter publicationRecyclerAdapter;
	SessionManager sessionManager;
	private UserJourney userJourney;
	/**
	 * last_key is the newest key under "postchats" and is filled in asynchronously; last_node is
	 * the key where the next page starts, and an empty value means no page has loaded yet.
	 */
	String uid, last_key="", last_node="";
	FloatingActionButton fab;
	User user;
	View linear_no_posts, linear_progress_publication;
	//next data load
	LinearLayoutManager manager;
	int currentitems, scrolledoutitems, tottalitems;
	/**
	 * isMaxData turns true once a page query returns no children, and from then on getPublications
	 * only hides the progress views; isScrolling makes a load wait for a real user drag.
	 */
	boolean isMaxData=false, isScrolling= false;
	/**
	 * Page size passed to limitToFirst in both page queries.
	 */
	int ITEM_LOAD_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_chat);

		// Started first so the newest key has time to arrive before the first page callback
		// compares against it; until it arrives, last_key stays empty.
		getLastKeyFromFirebase();
		
		sessionManager = new SessionManager(MainChatActivity.this);
		userJourney = new UserJourney(MainChatActivity.this);
		mAuth = FirebaseAuth.getInstance();
		FirebaseUser mFirebaseUser = mAuth.getCurrentUser();
		uid = getUid();
		// Without a signed-in Firebase user, the screen hands over to MainActivity.
		if (mFirebaseUser == null) {
			Intent intent = new Intent(MainChatActivity.this, MainActivity.class);
			intent.putExtra("from", "from");
			startActivity(intent);
			finish(); // call this to finish the current activity
			overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
		}
		Toolbar toolbar =  findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		user = new User();
		getIntent();
		// Screens opened from here receive this session copy; the live record from
		// getCurrentUserById is written back to the session only when it is flagged as excluded.
		user = sessionManager.getSavedUser();

		bindViews();
		//data load
		manager = new LinearLayoutManager(this);
		// The activity serves as both the post click listener and the like click listener for the
		// adapter.
		publicationRecyclerAdapter = new PublicationRecyclerAdapter(MainChatActivity.this, uid, this, this);
		recyclerview_posts.setAdapter(publicationRecyclerAdapter);
		recyclerview_posts.setLayoutManager(manager);
		// First page: last_node is still empty here, so the query starts from the first key.
		getPublications();

		recyclerview_posts.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Only a drag sets the flag, so layout passes and programmatic scrolls alone never
				// trigger a page load.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				currentitems = manager.getChildCount();
				tottalitems = manager.getItemCount();
				scrolledoutitems = manager.findFirstVisibleItemPosition();
				// Loads when the last item is visible, e.g. 8 visible children starting at
				// position 11 with 19 items gives 8 + 11 >= 19; clearing isScrolling allows one
				// request per drag.
				if (isScrolling && (currentitems + scrolledoutitems >= tottalitems)) {
					//if true we load data
					progressBar.setVisibility(View.VISIBLE);
					isScrolling= false;
					getPublications();
				}
			}
		});
		
		
		btnRetour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userJourney.handleParcoursUser("Page principale Tchat", "Click sur le bouton retour");
				Intent intent = new Intent(MainChatActivity.this, MainActivity.class);
				intent.putExtra("from", "MainChatActivity");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
				
			}
		});
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userJourney.handleParcoursUser("Page principale Tchat", "Click l'icone publier dans un groupe");
				Intent intent = new Intent(MainChatActivity.this, GroupToPublishActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
			}
		});

	}

	/**
	 * Fetches one page in key order, starting at last_node if set; each result is appended to the
	 * adapter, so pages build up rather than replace each other.
	 */
	private void getPublications() {
		//query
		Query query ;
		if(isMaxData){
			linear_progress_publication.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(last_node)){
				query = FirebaseDatabase.getInstance().getReference().child("postchats").orderByKey().limitToFirst(ITEM_LOAD_COUNT);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				// startAt is inclusive, so this page starts with the node that the previous page
				// held back.
				query = FirebaseDatabase.getInstance().getReference().child("postchats").orderByKey().startAt(last_node).limitToFirst(ITEM_LOAD_COUNT);
			}
			query.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(@NonNull DataSnapshot snapshot) {
					if (snapshot.hasChildren()){
						ArrayList<PostDto> list_post = new ArrayList<>();
						for(DataSnapshot mDataSnapshot: snapshot.getChildren()){
							PostDto mPostDto = mDataSnapshot.getValue(PostDto.class);
							list_post.add(mPostDto);
						}
						// The last child's uid becomes the start of the next page; e.g. 20
						// children yield 19 shown and the 20th reloaded as the first child of the
						// next query.
						last_node = list_post.get(list_post.size() - 1).getUid();
						if(!last_node.equals(last_key)){
							list_post.remove(list_post.size() - 1);
						} else {
							// When the last child matches the newest key, it is kept in this batch
							// and last_node is set to "end" instead.
							last_node = "end";
						}
						//add list publication to my Recycler Adapter
						publicationRecyclerAdapter.addAll(list_post);
						//refresh data
						publicationRecyclerAdapter.notifyDataSetChanged();

					} else {
						// An empty result marks the end of the data, so later scroll triggers only
						// clear the progress views.
						isMaxData = true;
						Toast.makeText(MainChatActivity.this, "not snapshot.hasChildren", Toast.LENGTH_SHORT).show();
					}
					progressBar.setVisibility(View.GONE);
					linear_progress_publication.setVisibility(View.GONE);
				}
				@Override
				public void onCancelled(@NonNull DatabaseError error) {
				}
			});
		}
	}

	/**
	 * Returns the posts whose group uid matches one of the saved user's groups, newest first, with
	 * duplicates removed; a null or empty input returns an empty list.
	 */
	private ArrayList<PostDto> filterPosts(ArrayList<PostDto> listPosts) {
        // Create another list
       	ArrayList<PostDto> list_Posts = new ArrayList<>();
		if(listPosts != null && listPosts.size() > 0){
			Collections.sort(listPosts, new Comparator<PostDto>() {
				public int compare(PostDto o1, PostDto o2) {
					// Sorts by descending getDateCrea; equal dates return -1, never 0.
					return o1.getDateCrea() < o2.getDateCrea() ? 1 : -1;
				}
			});
			ArrayList<Groupe> listGroups=  new ArrayList<>();
			if(user != null){
				if(user.getmGroupes() != null){
					listGroups = (ArrayList<Groupe>) user.getmGroupes();
				}
			}
			if(listGroups != null && !listGroups.isEmpty()){
				// LinkedHashSet drops repeated groups, as judged by Groupe's equals, while keeping
				// first-seen order.
				Set<Groupe> set = new LinkedHashSet<>(listGroups);
				listGroups = new ArrayList<>(set);
			} 
			//Filter posts by the user's groups
			if(listGroups != null){
				for (PostDto post: listPosts) {
					for (Groupe gr: listGroups) {
						// Group uids are compared ignoring case; a post whose group appears twice
						// would be added twice, which the set below then collapses.
						if(post.getGroupe().getUid().equalsIgnoreCase(gr.getUid())){
							list_Posts.add(post);
						}	
					}	
				}
			}	
			if(!list_Posts.isEmpty()){
				// Second de-duplication keeps the sorted order, since LinkedHashSet preserves
				// insertion order.
				Set<PostDto> set = new LinkedHashSet<>(list_Posts);
				list_Posts = new ArrayList<>(set);
			}
		}			
        return list_Posts;
    }

	private void getLastKeyFromFirebase(){
		DatabaseReference postchatsRef = FirebaseDatabase.getInstance().getReference().child("postchats");
		// limitToLast(1) on key order returns only the newest child, whose key becomes last_key.
		Query query = postchatsRef.orderByKey().limitToLast(1);
		query.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
				for (DataSnapshot data : dataSnapshot.getChildren()){
					last_key = data.getKey();
				}		
			}
			@Override
			public void onCancelled(@NonNull DatabaseError error) {
				Toast.makeText(MainChatActivity.this, "can not get last key", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Uses the session copy, so a user saved as excluded on an earlier visit sees the dialog
		// again before any live data arrives.
		if(user != null){
			if(user.isExclus()){
				showDialogExclusUser();
			} 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Attached on every resume, because the pause, stop and destroy handlers detach it.
		getCurrentUserById();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started explicitly with the "from"
		// extra set to this screen.
		super.onBackPressed();
		Intent intent = new Intent(MainChatActivity.this, MainActivity.class);
		intent.putExtra("from", "MainChatActivity");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}	
	
	private void bindViews(){
		btnRetour = (ImageView) findViewById(R.id.btn_retour);
		progressBar = findViewById(R.id.progressBar);
		txt_publication_title = findViewById(R.id.txt_publication_title);
		recyclerview_posts =findViewById(R.id.recyclerview_posts);
		linear_no_posts = findViewById(R.id.linear_no_posts);
		fab = findViewById(R.id.fab);
		linear_progress_publication = findViewById(R.id.linear_progress_publication);
	}

				
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tchat, menu);
		// return true so that the menu pop up is opened
		return true;
	}
	
	/**
	 * The switch runs on resource ids, which lint does not treat as constants, hence the
	 * suppression.
	 */
	@SuppressLint("NonConstantResourceId")
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
			case R.id.action_profil:
				goToProfile();
				return true;
			case R.id.action_contact:
				goToContact();
				return true;
			case R.id.action_groups:
				goToGroupe();
				return true;
			case R.id.action_notifications:
				goToNotification();
				return true;
			default:
                break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void goToProfile(){
		userJourney.handleParcoursUser("Page principale Tchat", "Click sur l'onglet profil");
		startActivity(new Intent(MainChatActivity.this, PersonnelInfoActivity.class));
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);	
	}
	
	private void goToContact(){
		Intent intent = new Intent(MainChatActivity.this, ContactActivity.class);
		intent.putExtra("from", "MainChatActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);	
	}
	
	private void goToGroupe(){
		// Detached before leaving, so the users listener does not keep running behind the groups
		// screen.
		if(usersRef != null && listener != null){
			usersRef.removeEventListener(listener);
		}
		userJourney.handleParcoursUser("Page principale Tchat", "Click sur l'onglet profil");
		startActivity(new Intent(MainChatActivity.this, GroupChatActivity.class));
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);	
	}

	private void goToNotification(){
		if(usersRef != null && listener != null){
			usersRef.removeEventListener(listener);
		}
		Intent intent = new Intent(MainChatActivity.this, NotificationChatActivity.class);
		intent.putExtra("from", "MainChatActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);	
	}

	/**
	 * Returns null when nobody is signed in.
	 */
	private String getUid(){
		if (mAuth.getCurrentUser() != null){
			return mAuth.getCurrentUser().getUid();
		} else {
			return null;
		}
	}

	private void getCurrentUserById(){
		 FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
       	 if(user != null) {
        	 usersRef = FirebaseDatabase.getInstance().getReference("users");
       		 // keepSynced keeps the local copy of the "users" node fresh even while no query is
       		 // reading it.
       		 usersRef.keepSynced(true);
            // Attach a listener to read the data at our users reference; onPause detaches it and
            // onResume attaches it again
       	    listener = usersRef.orderByChild("uid").equalTo(user.getUid()).addValueEventListener(new ValueEventListener() {
	            @Override
	            public void onDataChange(@NonNull DataSnapshot snapshot) {
	                if(snapshot.exists()){
	                    for (DataSnapshot userSnapshot : snapshot.getChildren()){
                             mCurrentUser = userSnapshot.getValue(User.class);
	                    }
	                }
                    // Runs even when the snapshot is empty, passing the previous mCurrentUser,
                    // which may be null.
                    updateCurrentUser(mCurrentUser);
	            }
	            @Override
	            public void onCancelled(@NonNull DatabaseError databaseError) {
	            }
	        });
	   	}
	}
	
	private void updateCurrentUser(User user){
		if(user != null){
			if(user.isExclus()){
                // The excluded flag is saved first so that onStart can show the dialog on later
                // visits.
                sessionManager.saveUser(user);
				showDialogExclusUser();
			}
		}
	}
		
	private void showDialogExclusUser(){
		mDialogLogout = new Dialog(MainChatActivity.this);
  		mDialogLogout.setContentView(R.layout.custom_popup_exclus_user);
    	// Not cancelable, so the only way out is the OK button, which signs the user out.
    	mDialogLogout.setCancelable(false);
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// Showing a dialog on an activity that is finishing is skipped, since its window
    			// is going away.
    			if(!isFinishing()){
    				mDialogLogout.show();
    			} 
    		}
    	});
		Button button_ok = mDialogLogout.findViewById(R.id.btn_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Signing out before starting MainActivity means that screen sees no current
                // Firebase user.
                mAuth.signOut();
                Intent intent = new Intent(MainChatActivity.this, MainActivity.class);
				intent.putExtra("from", "MainChatActivity");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
				mDialogLogout.dismiss();
			}
		});
	}
			
	@Override
	public void onPostSignalerItemClick(int position, PostDto mPostDto, View view) {
		// Builds a TchatService for the reported post and the session user, then opens its dialog.
		TchatService service = new TchatService(MainChatActivity.this, dialogProgress, mPostDto, user);
		service.showDialogOnPressedButton(false);
	}

    @Override
	protected void onPause() {
		super.onPause();
		// The exclusion dialog is dismissed here; the listener attached again in onResume shows it
		// anew if the flag is still set.
		if(mDialogLogout != null ){
			mDialogLogout.dismiss();
		}
		if(usersRef != null && listener != null){
			usersRef.removeEventListener(listener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialogLogout != null ){
			mDialogLogout.dismiss();
		}
		if(usersRef != null && listener != null){
			usersRef.removeEventListener(listener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(usersRef != null && listener != null){
			usersRef.removeEventListener(listener);
		}
	}

	
	@Override
	public void onPostItemClick(int position, PostDto mPostDto, View view) {
		Intent intent = new Intent(MainChatActivity.this, DetailPostActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("post", mPostDto);
		// Posts opened from this feed are always flagged as from a member's group.
		intent.putExtra("isMember", true);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}

	@Override
	public void onPostLikeItemClick(int position, PostDto mPostDto, View view, TextView textView) {
	}
}
