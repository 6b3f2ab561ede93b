/*
 * Lets a user type a message and store it as a Contact under the "contacts" node of the Firebase
 * Realtime Database, keyed by a random UUID. A click on send runs sendMessage, which shows a
 * progress dialog, disables the button and hands the Contact to storeContactOnDatabase. The
 * write's completion listener then closes the progress dialog and shows either a success dialog or
 * a toast. The dialogProgress field holds the progress dialog and later the success dialog. A
 * layout listener scrolls the form to the bottom while the soft keyboard takes screen height.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.app.Service;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Entity.Contact;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ContactActivity extends AppCompatActivity {

    /**
     * The view whose visible window frame is compared with the root view height to detect the
     * keyboard.
     */
    private View activityRootView;
    private View scroll;
    private EditText edt_message;
    private Button btnSend;
    private ImageView btn_retour;
    private Dialog dialogProgress;
    private UserJourney userJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // bindViews must run before handleSendMessage, which attaches a listener to btnSend.
        bindViews();
        handleSendMessage();
        getIntent();
        // Created after the send listener is attached; this works because that listener reads the
        // field only when clicked, once onCreate has finished.
        userJourney = new UserJourney(this);

        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page contact", "Click sur le bouton retour");
                finish();
            }
        });

        // Runs on every layout pass, including each time the keyboard opens or closes.
        activityRootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        // heightDiff is the part of the root view hidden from the visible frame.
                        // Example: a 2000 px root with a visible frame from top 0 to bottom 1200
                        // gives 800, which is above 100, so the form scrolls.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 100) {
                            // Soft keyboard is open: scroll to the bottom
                            scroll.scrollTo(0, scroll.getBottom());
                        }
                    }
                });
    }

    private void bindViews() {
        edt_message = findViewById(R.id.edt_message);
        btnSend = findViewById(R.id.btn_send_message);
        btn_retour = findViewById(R.id.btn_retour);
        scroll = findViewById(R.id.scroll);
        activityRootView = findViewById(R.id.rootview);
    }

    /**
     * Reports whether the input method is accepting text for a focused editor, which is not the
     * same as the keyboard being drawn.
     */
    public Boolean isSoftKeyBoardVisible() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (inputManager.isAcceptingText()) return true;
        else return false;
    }

    private void handleSendMessage() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page contact", "Click sur le bouton envoyer");
                sendMessage();
            }
        });
    }

    /**
     * Only an empty field is rejected; whitespace-only text passes TextUtils.isEmpty and is sent.
     */
    private void sendMessage() {

        String message = edt_message.getText().toString();

        if (TextUtils.isEmpty(message)) {
            edt_message.setError("Veuillez saisir votre message");
        } else {
            showDialogProgress();
            btnSend.setText(R.string.envoi_en_cours);
            // Disabling the button blocks duplicate sends. The write listener re-enables it, and
            // after a failure the message stays in the field to be sent again.
            btnSend.setEnabled(false);
            Contact contact = new Contact();
            // A random UUID gives each message its own key, so two identical messages do not
            // overwrite one another.
            contact.setUid(UUID.randomUUID().toString());
            contact.setMessage(message);
            contact.setDateCreated(System.currentTimeMillis());
            storeContactOnDatabase(contact);
        }

    }

    /**
     * Writes the Contact as a single child of "contacts" through updateChildren, leaving existing
     * messages untouched. The completion listener runs on the main thread and hides the progress
     * dialog before it branches.
     */
    private void storeContactOnDatabase(Contact contact) {
        if (null != contact) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("contacts");
            String uID = contact.getUid();
            contact.setUid(uID);
            Map<String, Object> contactValues = new HashMap<>();
            contactValues.put(uID, contact);
            reference.updateChildren(contactValues).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // Must run before showSuccessDialog, which overwrites dialogProgress; hiding
                    // afterwards would close the success dialog and leave the progress dialog
                    // open.
                    hideDialogProgress();

                    if (task.isSuccessful()) {
                        btnSend.setEnabled(true);
                        // The field is cleared only after the write is confirmed.
                        edt_message.setText(null);
                        showSuccessDialog();

                    } else {
                        // On failure the label is restored here; after a success it is restored
                        // only when the user taps OK in the success dialog.
                        btnSend.setEnabled(true);
                        btnSend.setText(R.string.envoi_un_message);
                        Toast.makeText(ContactActivity.this, "Le message n'a pas pu être envoyé, veuillez réessayer.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void showDialogProgress() {
        dialogProgress = new Dialog(ContactActivity.this);
        dialogProgress.setContentView(R.layout.custom_popup_update_en_cours);
        TextView txtChargement = dialogProgress.findViewById(R.id.txt_chargement);
        txtChargement.setText(R.string.await_send_message);
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    /**
     * The isShowing check avoids dismissing a dialog that is already closed or was never shown
     * because the activity was finishing.
     */
    private void hideDialogProgress() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

    /**
     * Stores the success dialog in dialogProgress, so a later hideDialogProgress call would close
     * it too. Its OK button restores the send label, which stays in its sending state after a
     * success.
     */
    private void showSuccessDialog() {

        dialogProgress = new Dialog(ContactActivity.this);
        dialogProgress.setContentView(R.layout.dialog_success_contact);
        if (!isFinishing()) {
            dialogProgress.show();
        }
        Button btnOk = dialogProgress.findViewById(R.id.b_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
                btnSend.setText(R.string.envoi_un_message);
                edt_message.setText(null);
            }
        });
    }
}
