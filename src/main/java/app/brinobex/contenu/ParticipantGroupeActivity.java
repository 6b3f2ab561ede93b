/*
 * Shows the members of one chat group, held live from the Firebase "users" node, and lets a
 * moderator report or exclude a member. onCreate reads the group and current user from the Intent,
 * and starts one value listener whose every snapshot is filtered to the group's members and
 * rebuilt into the list. A tap on a row opens an action dialog, then a confirmation dialog, then a
 * database write. All dialogs share one field, so only the latest one is reachable through it. The
 * current user is saved to the session when the screen is left through either back path.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.ParticipantGroupeItemClickListener;
import app.brinobex.contenu.Adapter.ParticipantGroupeRecyclerAdapter;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.TchatUtils.TchatService;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for its own adapter, so row taps come back to
 * onParticipantGroupeItemClick.
 */
public class ParticipantGroupeActivity extends AppCompatActivity implements ParticipantGroupeItemClickListener {
    private ImageView btn_retour;
    private View linear_progress, linear_search;
    private Groupe groupe;
    private User user;
    private RecyclerView mRecyclerView;
    private ParticipantGroupeRecyclerAdapter participantGroupeRecyclerAdapter;
    private TextView txt_nombre_participant;
    private EditText edt_rechercher;
    /**
     * Replaced with a new list on each non-empty snapshot; an empty snapshot leaves the previous
     * list, or null, in place.
     */
    private ArrayList<User> mParticipants;
    private TchatService tchatService;
    /**
     * Holds whichever dialog was created last; every show method overwrites it, and the dismiss
     * handlers read it at click time.
     */
    private Dialog dialogProgress;
    private SessionManager sessionManager;
    /**
     * Kept with listener so that onDestroy can detach the same pair.
     */
    private Query query;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_groupe);
        iniViews();
        getParticipant();
        searchParticipant();

        // These placeholders are overwritten by the Intent extras below, which may set them to
        // null if an extra is absent.
        groupe = new Groupe();
        user = new User();
        sessionManager = new SessionManager(this);
        tchatService = new TchatService(this);

        Intent intent = getIntent();
        groupe = (Groupe) intent.getSerializableExtra("groupe");
        user = (User) intent.getSerializableExtra("user");

        // Saves the user before finishing so the session holds the same object this screen
        // received.
        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.saveUser(user);
                finish();
            }
        });

    }

    /**
     * The session is saved after the default back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sessionManager.saveUser(user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops snapshots from reaching views of a destroyed activity; both fields are
        // set together in getParticipant.
        if (query != null && listener != null) {
            query.removeEventListener(listener);
        }
    }

    private void iniViews() {
        btn_retour = findViewById(R.id.btn_retour);
        linear_progress = findViewById(R.id.linear_progress);
        mRecyclerView = findViewById(R.id.recyclerview_participant);
        txt_nombre_participant = findViewById(R.id.txt_nombre_participant);
        linear_search = findViewById(R.id.linear_search);
        edt_rechercher = findViewById(R.id.edt_rechercher);
    }

    private void searchParticipant() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (participantGroupeRecyclerAdapter != null) {
                    // The adapter is rebuilt on every snapshot, so typing before the first
                    // snapshot does nothing, and a filter already applied is lost when new data
                    // arrives.
                    participantGroupeRecyclerAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        edt_rechercher.addTextChangedListener(textWatcher);
    }

    private void getParticipant() {
        linear_progress.setVisibility(View.VISIBLE);
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
        // Keeps the users node cached locally, so the query can answer from the cache while
        // offline.
        mDatabase.keepSynced(true);

        // Only users whose etat equals 1 numerically are read; the listener fires again on every
        // change under users until the screen is destroyed.
        query = mDatabase.orderByChild("etat").equalTo(1.0);

        // addValueEventListener returns the listener passed in, which is stored for removal.
        listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    mParticipants = new ArrayList<>();
                    for (DataSnapshot data : snapshot.getChildren()) {
                        User user = data.getValue(User.class);
                        mParticipants.add(user);
                    }
                }
                // Called even when the snapshot is empty, with whatever list was built before.
                updateListParticipants(mParticipants);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only the spinner is hidden on cancellation; the list and count keep their
                // previous state.
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows nothing and leaves the spinner visible when the filtered list is null or empty, or
     * when the current user is null.
     */
    private void updateListParticipants(ArrayList<User> participants) {
        ArrayList<User> _participants = filterParticipants(participants);
        if (_participants != null && _participants.size() > 0) {
            if (user != null) {
                // filterParticipants puts the current user first when present, so the head is
                // pulled out to keep it pinned at the top while the rest are sorted; if the
                // current user is absent, the first matching member is pinned instead.
                User userHead = _participants.get(0);
                _participants.remove(userHead);

                //Trie de la liste
                Collections.sort(_participants, new Comparator<User>() {
                    // Sorts in descending order of reported messages: counts 0, 5, 2 come out as
                    // 5, 2, 0; equal counts keep their relative order because Collections.sort is
                    // stable.
                    @Override
                    public int compare(User user1, User user2) {
                        if (user1.getNbreMessageSignale() < user2.getNbreMessageSignale()) {
                            return 1;
                        } else if (user1.getNbreMessageSignale() > user2.getNbreMessageSignale()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                _participants.add(0, userHead);

                // A size of 1 gives "1 participant" and a size of 3 gives "3 Participants".
                String txtNombreParticipant = _participants.size() > 1 ? _participants.size() + " Participants" : _participants.size() + " participant";
                txt_nombre_participant.setText(txtNombreParticipant);
                linear_search.setVisibility(View.VISIBLE);

                linear_progress.setVisibility(View.GONE);

                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
                mRecyclerView.setLayoutAnimation(controller);
                // Passes the current user's uid and this activity twice, as context and as click
                // listener.
                participantGroupeRecyclerAdapter = new ParticipantGroupeRecyclerAdapter(_participants, user.getUid(), this, this);
                mRecyclerView.setNestedScrollingEnabled(false);
                mRecyclerView.setAdapter(participantGroupeRecyclerAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(layoutManager);
                participantGroupeRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null when the current user or group is unknown, and an empty list when the input is
     * null. Otherwise it keeps each user whose group list holds an entry with the same uid as this
     * group, compared ignoring case.
     */
    private ArrayList<User> filterParticipants(ArrayList<User> mParticipants) {
        ArrayList<User> users = null;
        if (user != null && groupe != null) {
            users = new ArrayList<>();
            if (mParticipants == null) {
                return users;
            }
            for (User u : mParticipants) {
                if (u != null && u.getmGroupes() != null && u.getmGroupes().size() > 0) {
                    for (Groupe g : u.getmGroupes()) {
                        // A user is added once per matching group entry, so two entries with this
                        // group's uid add that user twice.
                        if (g.getUid().equalsIgnoreCase(groupe.getUid())) {
                            // The current user is inserted at index 0, which
                            // updateListParticipants relies on to pin it.
                            if (u.getUid().equalsIgnoreCase(user.getUid())) {
                                users.add(0, u);
                            } else {
                                users.add(u);
                            }
                        }
                    }
                }
            }
        }
        return users;
    }

    /**
     * Marks the member as excluded by rewriting the whole member object under users/<uid>. It does
     * not remove the group from the member's group list.
     */
    private void exclusParticipantOnGroupe(User participant) {
        // The spinner is shown before the checks, and only the write callback hides it.
        showDialogProgress();
        if (participant != null && participant.getmGroupes() != null && participant.getmGroupes().size() > 0 && groupe != null && groupe.getUid() != null) {
            participant.setExclus(true);
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
            String uid = participant.getUid();
            Map<String, Object> value = new HashMap<>();
            // updateChildren on the users node with the uid as key replaces that child with the
            // serialized member object.
            value.put(uid, participant);
            mDatabase.updateChildren(value).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    hideDialogProgress();
                    if (task.isSuccessful()) {
                        // On failure the spinner is hidden and no message is shown.
                        showDialogSuccess("Utilisateur rejeté", "Cet utilisateur a bien été rejeté dans le Tchat.");
                    }
                }
            });
        }
    }

    /**
     * Runs two independent writes at once: a transaction that raises the member's abuse counter,
     * and a new notification for the member. Only the notification write hides the spinner and
     * reports success.
     */
    private void signalerUser(User participant) {
        showDialogProgress();
        //Member Mdb
        String memberId = participant.getUid();
        // Both references point at the reported member's uid, so the counter and the notification
        // go to the same person.
        DatabaseReference memberRef = FirebaseDatabase.getInstance().getReference("/users").child(memberId);
        //Notif Mdb
        DatabaseReference notifRef = FirebaseDatabase.getInstance().getReference().child("notifs").child(participant.getUid());

        /**
         * Incrémente le compteur d'abus du membre signalé
         */
        memberRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // The transaction may first run on a null local value; returning success then lets
                // Firebase retry with the server value.
                User membre = currentData.getValue(User.class);
                if (membre == null) {
                    return Transaction.success(currentData);
                }

                membre.nbreAbus++;

                // The abuse map is keyed by the reported member's own uid, so repeated reports
                // keep one entry while the counter keeps growing.
                membre.abus.put(participant.getUid(), true);

                // Set value and report transaction success
                currentData.setValue(membre);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot currentData) {
                // A failed transaction gives a null snapshot.
                if (currentData != null && currentData.exists()) {
                    Post post = currentData.getValue(Post.class);
                }
            }
        });
        NotifDto notifDto = new NotifDto();
        // The group and member name and id let the notification be shown without extra lookups;
        // the type code 3 is stored as is.
        notifDto.setGroupeId(groupe.getUid());
        notifDto.setGroupeName(groupe.getNom());
        notifDto.setUserName(participant.getName());
        notifDto.setUserId(participant.getUid());
        notifDto.setType(3);
        notifDto.setRead(false);
        notifDto.setAbus(true);
        notifDto.setClikable(false);
        notifDto.setDateCrea(System.currentTimeMillis());
        // push().getKey() creates a unique, time-ordered key on the device without a network call.
        // The same key is stored in the notification's uid field.
        String key = notifRef.push().getKey();
        Map<String, Object> value = new HashMap<>();
        // With a null key nothing is written, and the spinner stays open.
        if (key != null) {
            notifDto.setTexte("Le modérateur du groupe " + groupe.getNom() + " vous a signalé");
            notifDto.setUid(key);
            value.put(key, notifDto);
            // Writing through updateChildren with the single key adds this child under
            // notifs/<uid> and leaves the other notifications untouched.
            notifRef.updateChildren(value).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    hideDialogProgress();
                    if (task.isSuccessful()) {
                        showDialogSuccess("Utilisateur signalé", "Cet utilisateur a bien été signalé.");
                    }
                }
            });
        }
    }

    /**
     * Each call builds a new Dialog and drops the reference to the previous one without dismissing
     * it.
     */
    private void showDialogProgress() {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_update_en_cours);
        // Showing a window for an activity that is finishing would fail, so the dialog is built
        // but not shown then.
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    /**
     * Only the dialog in the shared field is dismissed, so a dialog created after the spinner
     * replaces it here.
     */
    private void hideDialogProgress() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

    /**
     * Reuses the shared field, so after this call hideDialogProgress targets the success dialog,
     * not the spinner.
     */
    private void showDialogSuccess(String titre, String message) {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_abus_success);
        if (!isFinishing()) {
            dialogProgress.show();
        }

        TextView txt_title = dialogProgress.findViewById(R.id.txt_title);
        TextView txt_chargement = dialogProgress.findViewById(R.id.txt_chargement);
        txt_title.setText(titre);
        txt_chargement.setText(message);
        Button btn_ok = dialogProgress.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses whatever the shared field holds at click time, which is this dialog
                // unless another was created since.
                dialogProgress.dismiss();
            }
        });
    }

    /**
     * Second step of reporting: the confirm button closes the dialog before signalerUser opens its
     * own spinner.
     */
    private void showConfirmDialogOnSignalUser(User participant) {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_signale_user);
        if (!isFinishing()) {
            dialogProgress.show();
        }

        View btn_signale = dialogProgress.findViewById(R.id.btn_signaler);
        btn_signale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
                // The participant is captured from the tap, so the report targets the row that was
                // tapped even if the list has since been rebuilt.
                signalerUser(participant);
            }
        });

        View btn_annuler = dialogProgress.findViewById(R.id.btn_annuler);
        btn_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
            }
        });
    }

    /**
     * Second step of exclusion, built the same way as the report confirmation but with the
     * exclusion layout.
     */
    private void showConfirmDialogOnRejetUser(User participant) {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_rejet_user);
        if (!isFinishing()) {
            dialogProgress.show();
        }

        View btn_rejeter = dialogProgress.findViewById(R.id.btn_rejeter);
        btn_rejeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
                exclusParticipantOnGroupe(participant);
            }
        });

        View btn_annuler = dialogProgress.findViewById(R.id.btn_annuler);
        btn_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
            }
        });
    }

    /**
     * Entry point for moderator actions: a row tap opens a two-button dialog, each button leading
     * to its confirmation dialog. A null participant is ignored.
     */
    @Override

    public void onParticipantGroupeItemClick(int position, User participant) {
        if (participant != null) {
            dialogProgress = new Dialog(this);
            dialogProgress.setContentView(R.layout.custom_popup_action_moderateur);
            if (!isFinishing()) {
                dialogProgress.show();
            }
            View btn_signale = dialogProgress.findViewById(R.id.btn_signaler);
            View btn_rejet = dialogProgress.findViewById(R.id.btn_rejeter);

            btn_rejet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogProgress.dismiss();
                    showConfirmDialogOnRejetUser(participant);
                }
            });

            btn_signale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogProgress.dismiss();
                    showConfirmDialogOnSignalUser(participant);
                }
            });
        }
    }
}
