/*
 * Runs the sign-up screen, which offers two routes: a Google button and an email button that opens
 * InscriptionEmailActivity and passes on the "from" extra. The Google route opens the account
 * picker through signIn, and the result returns through onActivityResult to handleSignInResult.
 * firebaseAuthWithGoogle then turns the account's ID token into a Firebase credential and signs in
 * with it. After sign-in, the "users" node is queried by uid. A found record either triggers the
 * exclusion dialog or is saved to the session and opens the chat rules screen. When no record
 * exists, enregistrerUser creates one and opens avatar selection. onStart skips the screen when
 * both a Firebase user and a saved session user exist.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class InscriptionActivity extends AppCompatActivity {

    private static final String TAG = "CONNEXION";
    /**
     * Request code that onActivityResult compares against to recognise the result of the Google
     * picker started in signIn.
     */
    private static final int RC_SIGN_IN = 100;

    private FirebaseAuth mAuth;
    /**
     * Holds the progress dialog most recently created by showDialogAuthProgress, so that
     * dismissDialogAuthProgress can close it from the async callbacks.
     */
    private Dialog dialogProgress;

    private ImageView btnRetour;
    private Button btnGoogle;
    private Button btnEmail;

    /**
     * Copied from the launching intent's "from" extra. When non-null, it is forwarded to the next
     * screen, and it makes onStart close this screen instead of opening the chat rules.
     */
    private String from = null;

    private SessionManager sessionManager;
    private GoogleSignInClient mGoogleSignInClient;
    private UserJourney userJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        mAuth = FirebaseAuth.getInstance();
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);

        bindViews();

        // getExtras returns null when the activity was started without extras, so from stays null
        // in that case.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("from");
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Asking for the ID token with the web client id lets account.getIdToken() in
        // firebaseAuthWithGoogle return a token that GoogleAuthProvider can accept.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userJourney.handleParcoursUser("Page d'inscription", "Click sur le bouton S'INSCRIRE AVEC GOOGLE");

                signIn();

            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userJourney.handleParcoursUser("Page d'inscription", "Click sur le bouton S'INSCRIRE PAR MAIL");

                Intent i = new Intent(InscriptionActivity.this, InscriptionEmailActivity.class);
                // Forwards the origin only when one was given, so the email screen reacts to it
                // the same way this one does.
                if( from != null){
                    i.putExtra("from",from);
                                    }
                startActivity(i);
            }
        });

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userJourney.handleParcoursUser("Page d'inscription", "Click sur le bouton retour");

                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        User user = sessionManager.getSavedUser();
        // Both a Firebase session and a locally saved User are needed. With an origin, the screen
        // just closes back to its caller. Otherwise the chat rules screen opens without finish(),
        // so this screen stays on the back stack.
        if( firebaseUser != null && user!=null){
            if( from != null){
              finish();
            }
            else{
                Intent i = new Intent(InscriptionActivity.this, RegleTchatActivity.class);
                i.putExtra("user",user);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
            }
        }
    }

    private void bindViews() {
        btnGoogle= (Button) findViewById(R.id.btn_google);
        btnRetour = (ImageView) findViewById(R.id.btn_retour);
        btnEmail= (Button) findViewById(R.id.btn_email);
    }

    /**
     * Opens the Google account chooser; its result comes back to onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Shown when the stored record is flagged as excluded. The dialog cannot be cancelled, so OK
     * is the only way out. OK signs out of Firebase, clears the saved session user and restarts
     * MainActivity with "from" set to "TchatActivity".
     */
    private void showDialogExclusUser() {
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.custom_popup_exclus_user);
        mDialog.setCancelable(false);

        // Showing a dialog window for an activity that is already finishing can fail, so the
        // dialog is only shown while the activity is still active.
        if (!isFinishing())
            mDialog.show();


        Button btnOk = mDialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mAuth.signOut();
                sessionManager.saveUser(null);
                Intent i = new Intent(InscriptionActivity.this, MainActivity.class);
                i.putExtra("from","TchatActivity");
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are passed on to super only; only the Google picker result is
        // processed here.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when the picker fails or is cancelled. That case and a null
     * account both end in the failure dialog.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            if( account != null){
                firebaseAuthWithGoogle(account);
            }else{
                showDialogAuthFailed();
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed message=" + e.getMessage());
            showDialogAuthFailed();
        }
    }

    /**
     * Shows the progress dialog, then signs in to Firebase with the Google ID token. The listener
     * is tied to this activity, so it is removed when the activity stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        showDialogAuthProgress();

        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");

                            FirebaseUser firebaseUser = mAuth.getCurrentUser();
                            if (firebaseUser != null) {

                                // Records are stored under their uid key and also carry a uid
                                // field. This query matches on that field, so it finds the record
                                // that enregistrerUser writes.
                                Query query = FirebaseDatabase.getInstance().getReference("users")
                                        .orderByChild("uid")
                                        .equalTo(firebaseUser.getUid());
                                query.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // If several children match, the loop keeps the last one.
                                        // user stays null if every match fails to map to User.
                                        if( dataSnapshot.exists() ){
                                            User user = null;
                                            for ( DataSnapshot userSnapshot : dataSnapshot.getChildren() ) {
                                                user = userSnapshot.getValue(User.class);
                                            }
                                            if( user != null){
                                                if( user.isExclus()){
                                                    //le user est exclu
                                                    showDialogExclusUser();
                                                }
                                                else{
                                                    // Non-excluded user: stored in the session before
                                                    // the jump to the chat rules, so onStart can find it
                                                    // later.
                                                    sessionManager.saveUser(user);
                                                    dismissDialogAuthProgress();
                                                    Intent i = new Intent(InscriptionActivity.this, RegleTchatActivity.class);
                                                    i.putExtra("user",user);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                                                    finish();
                                                }
                                            }
                                        }else{
                                            // No record for this uid yet, meaning a first Google
                                            // sign-in, so a new record is created.
                                            enregistrerUser(firebaseUser);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        dismissDialogAuthProgress();
                                        showDialogAuthFailed();
                                    }
                                });



                            } else {
                                dismissDialogAuthProgress();
                                showDialogAuthFailed();
                            }
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            dismissDialogAuthProgress();
                            showDialogAuthFailed();
                        }
                    }
                });
    }


    /**
     * Builds a User with the Firebase email, creation and update times in epoch milliseconds, etat
     * 1 and the uid. updateChildren writes it under users/<uid> and leaves other children
     * untouched. No completion listener is attached, so the session save and navigation go ahead
     * without waiting for the write.
     */
    private void enregistrerUser(FirebaseUser fbUser) {
        User user = new User();
        user.setEmail(fbUser.getEmail());
        user.setDateCrea(System.currentTimeMillis());
        user.setDateUpdate(System.currentTimeMillis());
        user.setEtat(1);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users");
        String uid = fbUser.getUid();
        user.setUid(uid);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(uid, user);
        databaseReference.updateChildren(childUpdates);

        sessionManager.saveUser(user);
        dismissDialogAuthProgress();
        // New accounts go to avatar selection with the created User. The origin is forwarded when
        // set.
        Intent i = new Intent(InscriptionActivity.this, AvatarActivity.class);
        i.putExtra("user", user);
        if( from != null ){
            i.putExtra("from",from);
        }
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        finish();
    }

    /**
     * Cancelable error dialog whose single button only closes it.
     */
    private void showDialogAuthFailed() {
        final Dialog dialog = new Dialog(InscriptionActivity.this);
        dialog.setContentView(R.layout.custom_popup_auth_failed);

        if (!isFinishing())
            dialog.show();

        Button btnSend = dialog.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Each call creates a new dialog and overwrites the field. Only the latest one can be closed
     * through dismissDialogAuthProgress.
     */
    private void showDialogAuthProgress() {
        dialogProgress = new Dialog(InscriptionActivity.this);
        dialogProgress.setContentView(R.layout.custom_popup_inscription_en_cours);
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    /**
     * The null check covers a dismiss that runs before any progress dialog was created.
     */
    private void dismissDialogAuthProgress() {
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
    }
}
