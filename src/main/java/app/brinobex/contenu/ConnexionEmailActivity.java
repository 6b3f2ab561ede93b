/*
 * Signs a user in either with an email and password or with a Google account, both through
 * Firebase Authentication, then looks up the matching record under the "users" node of the
 * Realtime Database by uid. A matching record that is not excluded is saved through SessionManager
 * and passed to TchatActivity, and this screen is closed. An excluded record instead gets a
 * blocking dialog that signs out and returns to MainActivity. On the Google path only, an account
 * with no record is registered with a new record and sent on to AvatarActivity. One progress
 * dialog field is shown when an attempt starts and dismissed by whichever callback ends that
 * attempt, or by onPause.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ConnexionEmailActivity extends AppCompatActivity {

    /**
     * Log tag for the sign-in steps; the catch-all clause in signInEmail logs under a different
     * tag.
     */
    private static final String TAG = "INS_EMAIL";
    /**
     * Value of the "from" extra of the launching intent, or null when it is absent; it is only
     * forwarded to AvatarActivity when a first Google sign-in registers a new user.
     */
    String from = null;
    Button btnSuivant, btnGoogle;
    ImageView btnRetour;
    FirebaseAuth mAuth;
    EditText edt_email, edt_pass1;
    private TextView check_network_error;
    /**
     * Receives a page label and an action label through handleParcoursUser on each button click of
     * this screen.
     */
    private UserJourney userJourney;
    /**
     * Given the User whose sign-in succeeds, and null when an excluded user confirms the exclusion
     * dialog.
     */
    SessionManager sessionManager;

    // -------------------------------------- Google Sign-In --------------------------------------
    private static final int RC_SIGN_IN = 100;
    /**
     * Built in onCreate to request an ID token for the web client id plus the email address; that
     * ID token is what firebaseAuthWithGoogle exchanges for a Firebase credential.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Replaced on each showDialogAuthProgress call, so every dismiss acts on the newest dialog
     * only; it stays null until the first attempt, which is why both dismiss paths check for null.
     */
    Dialog dialogProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById searches this content
        // view.
        setContentView(R.layout.activity_connexion_email);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);

        mAuth = FirebaseAuth.getInstance();

        bindViews();

        // Extras may be absent, which leaves from as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }

        // Configure Google Sign-In
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build());

        // Starts the Google account picker; the picker's result comes back later through
        // onActivityResult, not in this listener.
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Page connexion par Gmail", "Click sur le bouton se connecter avec google");
                signIn();

            }
        });

        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validate checks and marks every failing field before returning, so both errors
                // can show at once; nothing reaches Firebase unless both checks pass.
                if (validate()) {
                    userJourney.handleParcoursUser("Page connexion par Gmail", "Click sur le bouton connexion");
                    String email1 = edt_email.getText().toString();
                    String pass1 = edt_pass1.getText().toString();
                    // deSaltEmail returns its argument unchanged, so the typed text is what
                    // Firebase receives.
                    email1 = deSaltEmail(email1);
                    signInEmail(email1, pass1);
                }

            }
        });

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userJourney.handleParcoursUser("Page connexion par Gmail", "Click sur le bouton retour");
                // Closing this activity returns to whatever screen launched it.
                finish();
            }
        });
    }

    /**
     * Must run after setContentView; each id is resolved in activity_connexion_email.
     */
    private void bindViews() {
        btnSuivant = findViewById(R.id.btn_suivant);
        btnGoogle = findViewById(R.id.btn_google);
        btnRetour = findViewById(R.id.btn_retour);
        edt_email = findViewById(R.id.edt_email);
        edt_pass1 = findViewById(R.id.edt_pass1);
        check_network_error = findViewById(R.id.check_network_error);
    }


    /**
     * Shows the progress dialog, then signs in asynchronously with a listener scoped to this
     * activity, which Play services removes when the activity stops. On success control passes to
     * getUserRecord, which owns the dialog from then on; on failure the exception type decides
     * which field gets marked.
     */
    private void signInEmail(String email1, String pass1) {
        showDialogAuthProgress();
        mAuth.signInWithEmailAndPassword(email1, pass1)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithEmail:success");
                            FirebaseUser user = mAuth.getCurrentUser();

                            if (user != null) {

                                // The progress dialog is left open on purpose; getUserRecord dismisses
                                // it when the lookup resolves.
                                getUserRecord();

                            } else {
                                // A successful task with no current user is treated as a failed
                                // sign-in.
                                dismissDialogAuthProgress();
                                showDialogAuthFailed();
                            }

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            dismissDialogAuthProgress();
                            // Rethrowing the task's exception lets the catch clauses dispatch on
                            // its type: an unknown account marks the email field, a wrong password
                            // marks the password field, and a network failure reveals the hidden
                            // error text. A null exception becomes a NullPointerException and
                            // falls to the last clause.
                            try {
                                throw Objects.requireNonNull(task.getException());
                            } catch (FirebaseAuthInvalidUserException e) {
                                Animation animation = AnimationUtils.loadAnimation(ConnexionEmailActivity.this, R.anim.shake);
                                edt_email.startAnimation(animation);
                                edt_email.requestFocus();
                                edt_email.setError("Mauvais adresse email, réessayez");
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                Animation animation = AnimationUtils.loadAnimation(ConnexionEmailActivity.this, R.anim.shake);
                                edt_pass1.startAnimation(animation);
                                edt_pass1.requestFocus();
                                edt_pass1.setError("Mauvais mot de passe, réessayez");
                            } catch (FirebaseNetworkException e) {
                                check_network_error.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                // Other failure types only reach the log; no dialog or field error
                                // is shown for them.
                                Log.e("LOG_TAG", e.getMessage());
                            }

                        }

                    }
                });
    }

    /**
     * Looks up the "users" record whose uid child equals the signed-in Firebase uid, reading it
     * once. The progress dialog opened by signInEmail stays up until a branch here dismisses it.
     * When nothing matches, or the last match deserializes to null, the failure dialog is shown.
     */
    private void getUserRecord() {

        // Reads the current user again instead of receiving it from the caller; this local shadows
        // the field but FirebaseAuth.getInstance returns the same default instance.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        if (firebaseUser != null) {
            // The query matches the uid child of each record rather than the record key, so the
            // snapshot holds zero or more children.
            FirebaseDatabase.getInstance().getReference("users")
                    .orderByChild("uid")
                    .equalTo(firebaseUser.getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                User user = null;
                                // Children arrive ordered by uid, with ties ordered by key, so
                                // among duplicate records for one uid the one with the greatest
                                // key is kept.
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    user = ds.getValue(User.class);
                                }

                                if (user != null) {
                                    // An excluded user gets the blocking dialog instead of a
                                    // session; the return below keeps the failure dialog from also
                                    // appearing.
                                    if (user.isExclus()) {
                                        showDialogExclusUser();
                                    } else {
                                        // --------------------------------- CONNEXION SUCESSFULL ---------------------------------
                                        sessionManager.saveUser(user);
                                        dismissDialogAuthProgress();

                                        // The User goes into the intent as an extra, so User must
                                        // be Serializable or Parcelable for this putExtra call to
                                        // compile.
                                        Intent intent = new Intent(ConnexionEmailActivity.this, TchatActivity.class);
                                        intent.putExtra("user", user);
                                        startActivity(intent);
                                        // Called right after startActivity so that the slide
                                        // animation applies to this transition.
                                        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                                        // Finishing removes the sign-in screen, so Back from the
                                        // chat does not return here.
                                        finish();
                                    }
                                    // Leaving here skips the shared failure handling below, which
                                    // only runs for an empty snapshot or a null deserialized user.
                                    return;
                                }

                            }
                            // No users record for this account: the sign-in fails as on a read
                            // error.
                            dismissDialogAuthProgress();
                            showDialogAuthFailed();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A cancelled or denied read ends the attempt the same way a missing
                            // record does.
                            dismissDialogAuthProgress();
                            showDialogAuthFailed();
                        }
                    });
        } else {
            dismissDialogAuthProgress();
            showDialogAuthFailed();
        }
    }

    /**
     * Not cancelable, so Back and taps outside cannot close it; the only way out is the OK button,
     * which signs out of Firebase, clears the stored user and restarts at MainActivity.
     */
    private void showDialogExclusUser() {
        Dialog mDialog = new Dialog(ConnexionEmailActivity.this);
        mDialog.setContentView(R.layout.custom_popup_exclus_user);
        mDialog.setCancelable(false);
        // Skipped once the activity is finishing, since showing a dialog over a finishing activity
        // can fail with a bad window token.
        if (!isFinishing()) {
            mDialog.show();
        }

        Button btnOk = mDialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mAuth.signOut();
                sessionManager.saveUser(null);

                Intent intent = new Intent(ConnexionEmailActivity.this, MainActivity.class);
                intent.putExtra("from", "TchatActivity");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
            }
        });
    }

    /**
     * Keeps the default cancelability, so unlike the exclusion dialog it can also be closed with
     * Back; its button only dismisses it, leaving the user on this screen to retry.
     */
    private void showDialogAuthFailed() {
        Dialog dialog = new Dialog(ConnexionEmailActivity.this);
        dialog.setContentView(R.layout.custom_popup_auth_failed);

        if (!isFinishing()) {
            dialog.show();
        }

        Button btnSend = dialog.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A new dialog is built for every attempt and stored in the field, and that stored dialog is
     * the one the dismiss calls later close.
     */
    private void showDialogAuthProgress() {
        dialogProgress = new Dialog(ConnexionEmailActivity.this);
        dialogProgress.setContentView(R.layout.custom_popup_connexion_en_cours);
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    /**
     * Does nothing when no attempt has started yet, since the field is then null.
     */
    private void dismissDialogAuthProgress() {
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
    }

    /**
     * Dismisses the progress dialog whenever the activity leaves the foreground, for example while
     * the Google picker is on top; firebaseAuthWithGoogle opens a fresh one once the result
     * returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
    }

    // --------------------------------- start Google Sign-in zone ---------------------------------
    private void signIn() {
        // The picker runs as a separate activity, and its result is routed back under RC_SIGN_IN;
        // any other request code is ignored in onActivityResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task is already complete here, so handleSignInResult reads it synchronously.
            handleSignInResult(task);
        }
    }

    /**
     * getResult with ApiException.class rethrows a failed or cancelled picker as ApiException,
     * which ends in the failure dialog; no progress dialog is open yet at this stage, so none
     * needs dismissing.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            if (account != null) {
                firebaseAuthWithGoogle(account);
            } else {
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
     * Opens the progress dialog, then trades the Google ID token for a Firebase credential; null
     * is passed for the access token, so only the ID token identifies the account.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        showDialogAuthProgress();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser firebaseUser = mAuth.getCurrentUser();

                            if (firebaseUser != null) {
                                // This is the same uid lookup as getUserRecord. Unlike getUserRecord, an
                                // empty result here does not end the flow; the else branch
                                // registers the user.
                                FirebaseDatabase.getInstance().getReference("users").orderByChild("uid").equalTo(firebaseUser.getUid())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // An empty snapshot means no record carries this
                                                // uid, which this path treats as a first sign-in.
                                                if (dataSnapshot.exists()) {
                                                    User user = null;

                                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                        user = ds.getValue(User.class);
                                                    }

                                                    if (user != null) {

                                                        if (user.isExclus()) {
                                                            showDialogExclusUser();

                                                        } else {
                                                            // --------------------------------- CONNEXION SUCESSFULL ---------------------------------
                                                            sessionManager.saveUser(user);

                                                            dismissDialogAuthProgress();

                                                            Intent intent = new Intent(ConnexionEmailActivity.this, TchatActivity.class);
                                                            intent.putExtra("user", user);
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                                                            finish();
                                                        }
                                                    }

                                                } else {
                                                    //  --*** PREMIERE CONNEXION ***  AVEC GMAIL si c'est la premiere fois -----------------------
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
                            // A rejected credential ends the attempt with the generic failure
                            // dialog; unlike the email path, no field is marked.
                            dismissDialogAuthProgress();
                            showDialogAuthFailed();
                        }

                    }
                });
    }
    // --------------------------------- end Google Sign-in zone ---------------------------------

    private String deSaltEmail(String email1) {
        // The address passes through as typed.
        return email1;
    }

    /**
     * Checks both fields on every call rather than stopping at the first failure; the password
     * check runs last, so it keeps focus when both fail. Example: email "ab" (2 chars) with
     * password "12345" (5 chars) fails both checks, while "abc" with "123456" passes both.
     */
    private boolean validate() {
        boolean valid = true;

        String email = edt_email.getText().toString();
        String pass = edt_pass1.getText().toString();

        // The only rule on the address is a minimum of three characters; its format is not checked
        // here, so a malformed address comes back from Firebase as a sign-in failure.
        if (email.isEmpty() || email.length() < 3) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            edt_email.startAnimation(animation);
            edt_email.requestFocus();
            edt_email.setError(getString(R.string.entrez_un_email_svp));
            valid = false;
        } else {
            // Clearing the error removes a mark left by an earlier failed attempt.
            edt_email.setError(null);
        }

        // Six characters is the minimum here, the same minimum Firebase applies to email
        // passwords.
        if (pass.isEmpty() || pass.length() < 6) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            edt_pass1.startAnimation(animation);
            edt_pass1.requestFocus();
            edt_pass1.setError(getString(R.string.entrez_un_pass_valide_svp));
            valid = false;
        } else {
            edt_pass1.setError(null);
        }

        return valid;
    }

    /**
     * Builds a new User with the account email, uid, creation and update times and etat 1, writes
     * it under users/<uid>, saves it as the session user and opens AvatarActivity.
     */
    private void enregistrerUser(FirebaseUser user) {
        User userToSend = new User();

        userToSend.setEmail(user.getEmail());

        // Two separate clock reads, so the creation and update times can differ by a few
        // milliseconds.
        userToSend.setDateCrea(System.currentTimeMillis());
        userToSend.setDateUpdate(System.currentTimeMillis());

        userToSend.setEtat(1);

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users");
        String uID = user.getUid();

        userToSend.setUid(uID);

        Map<String, Object> userValues = new HashMap<>();
        // Keying by uid makes the record key equal to the uid child that both lookups query;
        // updateChildren replaces only this one child and leaves other users untouched.
        userValues.put(uID, userToSend);
        // The write is not awaited; the session save and navigation below proceed at once.
        reference.updateChildren(userValues);

        this.sessionManager.saveUser(userToSend);

        dismissDialogAuthProgress();

        Intent intent = new Intent(this, AvatarActivity.class);
        intent.putExtra("user", userToSend);
        // The origin is forwarded only when the launching intent supplied one.
        if (from != null) {
            intent.putExtra("from", from);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        finish();
    }
}
