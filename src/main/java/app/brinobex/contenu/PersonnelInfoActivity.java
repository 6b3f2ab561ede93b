/*
 * Shows the saved profile of the signed-in user (name, email, avatar) and handles logout, opening
 * the usage rules screen, and account deletion. Deletion runs through three dialogs in turn: a
 * first prompt, then a confirmation whose checkbox decides whether the user's posts are removed
 * too, then a success notice that logs out after a delay. While the activity is resumed, a live
 * query on "postchats" entries with "etat" equal to 1 keeps listPosts filled. That cache is what
 * the post cleanup scans once the auth account is gone. The query listener is detached in onPause
 * and by the back button, and attached again in onResume.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PersonnelInfoActivity extends AppCompatActivity {
    private static final String TAG = "USER_INFOS";

    private SessionManager sessionManager;
    /**
     * Comes from SessionManager, not from Firebase Auth, and may be null; when it is null the
     * profile fields keep their layout defaults, and neither the users node nor any posts are
     * removed on deletion.
     */
    private User currentUser = null;

    private ImageView btnRetour;
    private Button btnLogout;
    private TextView txtName;
    private TextView txtEmail;
    private ImageView userAvatar;
    private View linear_delete_account;
    private View linear_conditions_generales_utilisation;

    private FirebaseAuth mAuth;
    private FirebaseUser firebaseUser;
    /**
     * Written only through the post listener: null until the first non-empty snapshot, then holds
     * the last non-empty result.
     */
    ArrayList<PostDto> listPosts;

    /**
     * Kept in fields so that onPause and the back button can remove exactly the listener that
     * getPublications attached.
     */
    private DatabaseReference postsRef;
    private ValueEventListener listener;

    private AlertDialog alertDialogDeleteAccount;
    private AlertDialog alertDialogConfirmDeleteAccount;
    private AlertDialog alertDialogSuccess;
    /**
     * Set by the checkbox in the confirmation dialog and read when deletion succeeds; it stays
     * false unless the box is ticked.
     */
    private boolean deleteMessagesChecked = false;

    private UserJourney userJourney;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_info);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);

        mAuth = FirebaseAuth.getInstance();
        currentUser = sessionManager.getSavedUser();
        firebaseUser = mAuth.getCurrentUser();

        // With no Firebase Auth user, the activity goes back to MainActivity and finishes;
        // finish() does not return, so the code below still runs.
        if (firebaseUser == null) {
            Intent intent = new Intent(PersonnelInfoActivity.this, MainActivity.class);
            intent.putExtra("from", "from");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        }
        bindViews();
        setUserInfo();

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page de profil", "Click sur le bouton retour");
                // Detaches the query before closing so no further snapshots reach this activity.
                if(postsRef != null && listener != null){
                    postsRef.removeEventListener(listener);
                }

                finish();
            }
        });

        linear_conditions_generales_utilisation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page de profil", "Click sur les conditions générales d’utilisation");
                Intent intentConditionsUtilisation =new Intent(PersonnelInfoActivity.this,ReglesActivity.class);
                intentConditionsUtilisation.putExtra("from", "profil");
                startActivity(intentConditionsUtilisation);
            }
        });

        linear_delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogDeleteAccount();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deconnexion();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with getPublications in onResume, so only one listener is attached at a time
        // across pause/resume cycles.
        if(postsRef != null && listener != null){
            postsRef.removeEventListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the live post listener (again after onPause) so that listPosts is filled by the
        // time deletion with "delete messages" checked runs.
        getPublications();
    }

    private void bindViews(){
        btnLogout = findViewById(R.id.btn_logout);
        txtName = findViewById(R.id.txt_name);
        txtEmail = findViewById(R.id.txt_email);
        btnRetour = findViewById(R.id.btn_retour);
        userAvatar = findViewById(R.id.user_avatar);
        linear_delete_account = findViewById(R.id.linear_delete_account);
        linear_conditions_generales_utilisation = findViewById(R.id.linear_conditions_generales_utilisation);
    }

    private void setUserInfo(){
        if(currentUser != null){
            // A missing name falls back to "Anonyme"; the email is shown as stored.
            String name = (currentUser.getName() != null ? currentUser.getName() : "Anonyme");
            txtName.setText(name);
            txtEmail.setText(currentUser.getEmail());
            // Glide shows the ic_user_profil placeholder until the avatar URL has loaded.
            GlideApp.with(PersonnelInfoActivity.this)
                    .load(currentUser.getAvatarUrl())
                    .placeholder(R.drawable.ic_user_profil)
                    .into(userAvatar);
        }
    }

    private void deconnexion(){
        userJourney.handleParcoursUser("Page de profil", "Click sur le bouton déconnexion");
        mAuth.signOut();
        // Clears the stored session user so later screens no longer read this profile.
        sessionManager.saveUser(null);
        Intent intent = new Intent(PersonnelInfoActivity.this, MainActivity.class);
        intent.putExtra("from", "TchatActivity");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
    }

    //DELETE ACCOUNT
    private void showDialogDeleteAccount() {
        // The visible display frame gives the window's usable width, used below as the dialog's
        // minimum width (the factor 1.0 leaves it unchanged).
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; attachToRoot is false because the
        // dialog builder takes the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_popup_delete_account, viewGroup, false);
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 1.0f));
        dialogBuilder.setView(dialogView);
        alertDialogDeleteAccount = dialogBuilder.create();

        Button btnSubmit = dialogView.findViewById(R.id.btn_delete_account);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        alertDialogDeleteAccount.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog(alertDialogDeleteAccount);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog dismisses this first prompt itself once it is shown.
                showDialogConfirmDeleteAccount();
            }
        });
    }

    private void showDialogConfirmDeleteAccount() {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_popup_confirm_delete_account, viewGroup, false);
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 1.0f));
        dialogBuilder.setView(dialogView);
        alertDialogConfirmDeleteAccount = dialogBuilder.create();

        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm_delete);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        CheckBox checkbox = dialogView.findViewById(R.id.btn_delete_associated_message);

        alertDialogConfirmDeleteAccount.show();
        // The first prompt closes only after the confirmation is on screen, so there is no gap
        // between the two.
        dimissDialog(alertDialogDeleteAccount);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                deleteMessagesChecked = isChecked;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog(alertDialogConfirmDeleteAccount);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Firebase Auth account is deleted first; all database cleanup waits for this
                // task's completion callback.
                firebaseUser.delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The users/<uid> node, the success dialog and the post cleanup
                                // go only when the auth account was actually deleted.
                                if (task.isSuccessful()) {
                                    // Order: the users/<uid> node is removed, the success dialog
                                    // replaces the confirmation, then the author's posts are
                                    // removed if the checkbox was ticked.
                                    deleteCurrentUser(currentUser);
                                    showDialogSuccess();
                                    deleteMessagesAssociatedWithUser(deleteMessagesChecked);
                                    Log.d(TAG, "OK! Works fine!");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure only the confirmation closes; the account, the
                                // database entries and the session stay as they were.
                                dimissDialog(alertDialogConfirmDeleteAccount);
                                Log.e(TAG, "Une erreur s'est produite lors de la suppression de l'utilisateur  ", e);
                            }
                        });
            }
        });
    }

    private void showDialogSuccess() {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_popup_delete_account_success, viewGroup, false);
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 1.0f));
        dialogBuilder.setView(dialogView);
        alertDialogSuccess = dialogBuilder.create();

        alertDialogSuccess.show();
        dimissDialog(alertDialogConfirmDeleteAccount);
        // After 3980 ms (about four seconds) the success dialog closes and deconnexion signs out
        // and returns to MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissDialog(alertDialogSuccess);
                deconnexion();
            }
        }, 3980);
    }

    private void deleteMessagesAssociatedWithUser(boolean isChecked) {
        // Does nothing unless the box was ticked and the saved user has a uid.
        if(currentUser != null && currentUser.getUid() != null && isChecked){
            // Relies on the cached listPosts: if no snapshot with posts has arrived yet, no post
            // is removed.
            if(listPosts != null && listPosts.size() > 0){
                for (PostDto post : listPosts) {
                    // A post matches when its etat is 1 and its author's uid equals the user's uid
                    // ignoring case, for example "AbC" against "abc"; each match gets its own
                    // removeValue under postchats/<post uid>.
                    if(post != null && post.getEtat() == 1 && post.getAuteur() != null && post.getAuteur().getUid() != null
                            && post.getAuteur().getUid().equalsIgnoreCase(currentUser.getUid())){
                        DatabaseReference postsReference = FirebaseDatabase.getInstance().getReference("postchats");
                        postsReference.child(post.getUid()).removeValue();
                    }
                }
            }
        }
    }

    private void getPublications() {
        postsRef = FirebaseDatabase.getInstance().getReference("postchats");
        // Filters on etat == 1.0; the Realtime Database compares numbers by value, so stored 1
        // matches. onDataChange fires once with the current data and again on every change.
        listener = postsRef.orderByChild("etat").equalTo(1.0)
            .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // When no post matches, listPosts is not rebuilt, so the previous cache is
                    // kept.
                    if (snapshot.exists()) {
                        listPosts = new ArrayList<>();
                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                            // Entries stored as null give null here; the deletion loop skips null
                            // posts.
                            PostDto post = postSnapshot.getValue(PostDto.class);
                            listPosts.add(post);
                        }
                    }

                    updateListPosts(listPosts);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
    }

    private void updateListPosts(ArrayList<PostDto> listPosts) {
        // Only a non-empty list is stored, so an empty result never replaces the cache.
        if(listPosts != null && listPosts.size() > 0){
            this.listPosts = listPosts;
        }
    }

    /**
     * Removes users/<uid> without waiting for the result; nothing is done when the user or its uid
     * is null.
     */
    private void deleteCurrentUser(User currentUser){
        if(currentUser != null && currentUser.getUid() != null){
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = database.getReference("users");
            databaseReference.child(currentUser.getUid()).removeValue();
        }
    }

    /**
     * Skips null or already closed dialogs, so callers can dismiss at any stage, for example the
     * first prompt both from Cancel and after the confirmation appears.
     */
    private void dimissDialog(AlertDialog alertDialog) {
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

}
