/*
 * Runs the email sign-up form: it checks the address and two password fields, then creates a
 * Firebase Auth account with email and password. On success, enregistrerUser writes a User record
 * under users/<uid>, saves it in the session and opens avatar selection, forwarding the "from"
 * extra. An already registered address is reported on the email field. Any other failure only
 * closes the progress dialog. The edit text fields are shared state: enregistrerUser reads the
 * email back from edt_email rather than receiving it from createUser.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class InscriptionEmailActivity extends AppCompatActivity {

    private static final String TAG = "INS_EMAIL";

    private FirebaseAuth mAuth;
    private Dialog dialogProgress;

    private ImageView btnRetour;
    private Button btnSuivant;
    private EditText edt_email;
    private EditText edt_pass1;
    private EditText edt_pass2;

    /**
     * Origin passed on from the launching intent, forwarded to AvatarActivity when non-null.
     */
    private String from = null;

    private UserJourney userJourney;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription_email);

        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        mAuth = FirebaseAuth.getInstance();

        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("from");
        }

        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userJourney.handleParcoursUser("Page d'inscription par mail", "Click sur le bouton SUIVANT");

                // validate marks every bad field, and account creation starts only when all checks
                // pass.
                if (validate()) {
                    String email = edt_email.getText().toString();
                    String password = edt_pass1.getText().toString();
                    String saltedEmail = saltEmail(email);
                    createUser(saltedEmail, password);


                }
            }
        });

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userJourney.handleParcoursUser("Page d'inscription par mail", "Click sur le bouton retour");

                finish();
            }
        });
    }

    private void bindViews() {
        btnSuivant = (Button) findViewById(R.id.btn_suivant);
        btnRetour = (ImageView) findViewById(R.id.btn_retour);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_pass1 = (EditText) findViewById(R.id.edt_pass1);
        edt_pass2 = (EditText) findViewById(R.id.edt_pass2);
    }

    /**
     * Called only after Firebase Auth created the account. The stored email comes from edt_email,
     * and the record is written under the new uid with etat 1 and matching creation and update
     * times. The write is started without waiting for completion, and then the screen moves to
     * AvatarActivity.
     */
    private void enregistrerUser(FirebaseUser fbUser) {
        User user = new User();
        String email = edt_email.getText().toString();
        String password1 = edt_pass1.getText().toString();
        String password2 = edt_pass2.getText().toString();

        user.setEmail(email);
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
        Intent i = new Intent(InscriptionEmailActivity.this, AvatarActivity.class);
        i.putExtra("user", user);
        if( from != null ){
            i.putExtra("from", from);
        }
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
        finish();
    }

    /**
     * Shows the progress dialog and starts account creation. The callback is tied to this activity
     * and runs on the main thread, so it can update the views directly.
     */
    private void createUser(String email, String password) {

        showDialogAuthProgress();
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "createUserWithEmail:success");

                            FirebaseUser fbUser = mAuth.getCurrentUser();
                            if (fbUser != null) {
                                enregistrerUser(fbUser);
                            } else {
                                dismissDialogAuthProgress();
                                showDialogAuthFailed();
                            }
                        } else {

                            dismissDialogAuthProgress();

                            // A collision exception means the address already has an account. It
                            // is the only failure that gets field-level feedback.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) { //if user exists.

                                Animation shake = AnimationUtils.loadAnimation(InscriptionEmailActivity.this, R.anim.shake);
                                edt_email.startAnimation(shake);
                                edt_email.requestFocus();
                                edt_email.setError(getString(R.string.email_already_exist));

                            }
                        }
                    }
                });
    }

    private void showDialogAuthFailed() {
        final Dialog dialog = new Dialog(InscriptionEmailActivity.this);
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
     * Every check runs even after an earlier one fails, so each bad field gets its error, and
     * focus ends on the last failing field. Example: email "ab" (2 chars) fails the length check;
     * passwords "abcdef" and "abcdeg" pass the length checks but differ, so false is returned with
     * focus on edt_pass2.
     */
    private boolean validate() {

        boolean valid = true;

        String email = edt_email.getText().toString();
        String password1 = edt_pass1.getText().toString();
        String password2 = edt_pass2.getText().toString();

        // Only length is checked here, with a minimum of 3 characters; no address format check is
        // made.
        if (email.isEmpty() || email.length() < 3) {
            valid = false;

            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            edt_email.startAnimation(shake);
            edt_email.requestFocus();
            edt_email.setError(getString(R.string.entrez_un_email_svp));
        } else {
            edt_email.setError(null);
        }

        // Passwords need at least 6 characters.
        if (password1.isEmpty() || password1.length() < 6) {
            valid = false;

            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            edt_pass1.startAnimation(shake);
            edt_pass1.requestFocus();
            edt_pass1.setError(getString(R.string.entrez_un_pass_6_svp));

        } else {
            edt_pass1.setError(null);
        }

        if (password2.isEmpty() || password2.length() < 6) {
            valid = false;

            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            edt_pass2.startAnimation(shake);
            edt_pass2.requestFocus();
            edt_pass2.setError(getString(R.string.entrez_un_pass_6_svp));
        } else {
            edt_pass2.setError(null);
        }

        // Runs last, so its outcome decides the final error state shown on edt_pass2.
        if (!password1.equals(password2)) {
            valid = false;
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            edt_pass2.startAnimation(shake);
            edt_pass2.requestFocus();
            edt_pass2.setError(getString(R.string.entrez_pass_similaire_svp));
        } else {
            edt_pass2.setError(null);
        }

        return valid;
    }

    /**
     * Creates a new dialog on each call and stores it so dismissDialogAuthProgress can close it.
     */
    private void showDialogAuthProgress() {
        dialogProgress = new Dialog(InscriptionEmailActivity.this);
        dialogProgress.setContentView(R.layout.custom_popup_inscription_en_cours);
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    /**
     * Safe to call before any progress dialog exists, because of the null check.
     */
    private void dismissDialogAuthProgress() {
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
    }

    private String saltEmail(String cleartextEmail) {

        String cryptedEmail = cleartextEmail;
        return cryptedEmail;

    }
}
