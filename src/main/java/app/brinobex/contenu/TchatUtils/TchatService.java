/*
 * Moderation, likes and data reshaping for a group chat stored in Firebase Realtime Database. The
 * four-argument constructor binds the service to one post and the current user.
 * showDialogOnPressedButton then leads to a report confirmation that runs signalMessage, or, for a
 * moderator of the post's group, to a delete confirmation that runs supprimerMessage. liker
 * toggles a like on a reply inside a transaction and notifies the reply's author. getAllPosts,
 * getReponseByIdPost and formatNotifications attach listeners that read posts and notifications
 * and rewrite them, on every change, as flattened DTOs under postchats, reponsePosts/<postUid> and
 * notifs/<authorUid>.
 */
package app.brinobex.contenu.TchatUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Notif;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.Tchat.GroupeDto;
import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.Tchat.UserDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TchatService {
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mReponseReference;
    private Context context;
    /**
     * Shared by every dialog method: each show method puts a new Dialog here, so
     * hideDialogProgress and the OK buttons act on whichever dialog was created last, not on the
     * one they were built with.
     */
    private Dialog dialogProgress;
    private String message;
    private String title;
    /**
     * The post or reply that reporting, deleting and the moderator check act on; it stays null
     * with the one-argument constructor.
     */
    private PostDto post;
    /**
     * The current user, who reports or deletes. signalMessage and supprimerMessage do nothing
     * while it is null, and isModerateur returns false.
     */
    private User user;
    private boolean isLike = false;
    /**
     * Both lists are replaced only when a snapshot has data. When a firing is empty, the list left
     * from the previous firing, including one built by the other posts listener, is passed on
     * unchanged.
     */
    ArrayList<Notif> listNotifs;
    ArrayList<Post> listPosts;
    /**
     * Like count computed by liker, used only to pick the notification text.
     */
    private int nbre = 0;


    /**
     * Leaves post and user null, so isModerateur returns false for this instance and every DTO it
     * writes through updateListPosts or updateListReponsePosts gets moderateur false.
     */
    public TchatService(Context context) {
        this.context = context;

    }

    /**
     * The dialog passed here is replaced as soon as any show method runs; post and user are kept
     * as given, not copied.
     */
    public TchatService(Context context, Dialog dialogProgress, PostDto post, User user) {
        this.context = context;
        this.dialogProgress = dialogProgress;
        this.post = post;
        this.user = user;
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mReponseReference = mFirebaseDatabase.getReference().child("reponses");
    }


    /**
     * context must be an Activity, or the cast throws ClassCastException. The dialog is not shown
     * while the activity is finishing, so no window is added to an activity that is closing.
     */
    private void showDialogProgress() {
        dialogProgress = new Dialog(context);
        dialogProgress.setContentView(R.layout.custom_popup_update_en_cours);
        if (!((Activity) context).isFinishing()) {
            dialogProgress.show();
        }
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already hidden.
     */
    private void hideDialogProgress() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

    /**
     * The OK listener reads the field when clicked, so it dismisses whatever dialog the field
     * holds at that moment.
     */
    private void showDialogSuccessSignalMessage() {
        dialogProgress = new Dialog(context);
        dialogProgress.setContentView(R.layout.custom_popup_abus_success);
        if (!((Activity) context).isFinishing()) {
            dialogProgress.show();
        }
        Button ok = dialogProgress.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
            }
        });

    }

    /**
     * Confirms a completed delete; it is shown only after the notification write succeeds in
     * supprimerMessage.
     */
    private void showDialogSuccessDeleteMessage() {
        dialogProgress = new Dialog(context);
        dialogProgress.setContentView(R.layout.custom_popup_message_supprime);
        if (!((Activity) context).isFinishing()) {
            dialogProgress.show();
        }
        Button ok = dialogProgress.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
            }
        });

    }



    /**
     * Entry point of the report/delete flow. The report button is always wired. The delete button
     * is shown only to moderators of the post's group, and isResponse is passed on to choose
     * between the reponses and postchats nodes.
     */
    public void showDialogOnPressedButton(boolean isResponse) {
        dialogProgress = new Dialog(context);
        dialogProgress.setContentView(R.layout.custom_popup_signaler);
        // Both the container and the button are made visible, since either one hidden would keep
        // the delete action out of sight.
        if (isModerateur()) {
            dialogProgress.findViewById(R.id.btn_delete_message_container).setVisibility(View.VISIBLE);
            View input = dialogProgress.findViewById(R.id.btn_delete_message);
            input.setVisibility(View.VISIBLE);
            input.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogProgress.dismiss();
                    showConfirmDialogOnDeleteMessage(isResponse);
                }
            });
        }

        if (!((Activity) context).isFinishing()) {
            dialogProgress.show();
        }
        // Listeners are attached after show(); findViewById still works because setContentView has
        // already inflated the layout.
        TextView signaler = dialogProgress.findViewById(R.id.btn_signaler);

        signaler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogProgress.dismiss();
                showConfirmDialogOnSignalMessage();
            }
        });

    }

    /**
     * Uses a local dialog, so dialogProgress keeps the dismissed chooser until signalMessage
     * replaces it with the progress dialog.
     */
    private void showConfirmDialogOnSignalMessage() {
        Dialog mydialog = new Dialog(context);
        mydialog.setContentView(R.layout.custom_popup_signale_message);

        if (!((Activity) context).isFinishing()) {
            mydialog.show();
        }
        View input = mydialog.findViewById(R.id.btn_signaler);
        input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mydialog.dismiss();
                signalMessage();
            }
        });
        View btnAnnuler = mydialog.findViewById(R.id.btn_annuler);
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mydialog.dismiss();

            }
        });

    }

    /**
     * Confirmation step before the soft delete; cancelling only dismisses and writes nothing.
     */
    private void showConfirmDialogOnDeleteMessage(boolean isReponse) {
        dialogProgress = new Dialog(context);
        dialogProgress.setContentView(R.layout.custom_popup_delete_message);
        if (!((Activity) context).isFinishing()) {
            dialogProgress.show();
        }
        View btnSupprimer = dialogProgress.findViewById(R.id.btn_supprimer);
        btnSupprimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogProgress.dismiss();
                supprimerMessage(isReponse);

            }
        });

        View btnAnnuler = dialogProgress.findViewById(R.id.btn_annuler);
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogProgress.dismiss();

            }
        });
    }

    /**
     * Runs only with a current user and a group that lists at least one moderator; otherwise
     * nothing happens and no dialog appears. It then starts three independent writes: a
     * transaction on the author's users record, a transaction on the group record, and one
     * notification per distinct moderator. None of them is awaited.
     */
    private void signalMessage() {
        if (user != null && post.getGroupe() != null && post.getGroupe().getModerateurs() != null && post.getGroupe().getModerateurs().size() > 0) {
            showDialogProgress();
            final FirebaseDatabase mFirebaseDb = FirebaseDatabase.getInstance();
            mFirebaseDb.getReference("/users")
                    .child(post.getAuteur().getUid())
                    .runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                            final User auteur = mutableData.getValue(User.class);
                            // Firebase may first run the handler with a null local value.
                            // Returning the data unchanged lets the SDK retry with the server
                            // value when one exists.
                            if (auteur == null) {
                                return Transaction.success(mutableData);
                            }
                            // The map key is the author's own uid, so reporting the same author
                            // twice raises nbreMessageSignale by 2 but leaves one entry in
                            // messageSignales.
                            auteur.nbreMessageSignale++;
                            auteur.messageSignales.put(post.getAuteur().getUid(), true);
                            mutableData.setValue(auteur);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                            if (databaseError == null && dataSnapshot.exists()) {
                                Post value = dataSnapshot.getValue(Post.class);
                            }
                        }
                    });
            mFirebaseDb.getReference("/groupes")
                    .child(post.getGroupe().getUid())
                    .runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                            final Groupe groupe = mutableData.getValue(Groupe.class);
                            if (groupe == null) {
                                return Transaction.success(mutableData);
                            }
                            // Same pattern for the group: nbreAbus counts every report, while abus
                            // keeps a single entry keyed by the group's uid.
                            groupe.nbreAbus++;
                            groupe.abus.put(post.getGroupe().getUid(), true);
                            mutableData.setValue(groupe);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                            if (databaseError == null && dataSnapshot.exists()) {
                                Post value = dataSnapshot.getValue(Post.class);
                            }
                        }
                    });
            // Two random UUIDs joined give one 72-character key. It is built once, so every
            // moderator's notification is stored under the same child name within that moderator's
            // own node.
            String uid = UUID.randomUUID() + UUID.randomUUID().toString();
            // The LinkedHashSet drops repeated moderator ids and keeps first-seen order, so [a, b,
            // a] becomes [a, b] and a moderator listed twice gets one notification.
            ArrayList<String> moderateursList = new ArrayList<>((new LinkedHashSet<String>(post.getGroupe().getModerateurs())));

            for (String modId : moderateursList) {
                Map<String, Object> notifs = new HashMap<>();
                DatabaseReference mNotifReference = FirebaseDatabase.getInstance().getReference("/notifs").child(modId);
                NotifDto notif = new NotifDto();
                notif.setDateCrea(System.currentTimeMillis());
                notif.setPostId(post.getUid());
                notif.setPostTexte(post.getTexte());
                notif.setRead(false);
                // supprimerMessage also writes type 3 notifications with abus set to true.
                notif.setType(3);
                notif.setRead(false);
                notif.setAbus(true);
                notif.setUserName(user.getName());
                notif.setGroupeId(post.getGroupe().getUid());
                notif.setGroupeName(post.getGroupe().getName());
                notif.setUserId(post.getAuteur().getUid());
                // push().getKey() only generates a unique key on the client and writes nothing.
                // The key becomes the notification's uid field, while the child is stored under
                // the shared uid built above.
                String key = mNotifReference.push().getKey();
                notif.setPostDateCrea(post.getDateCrea());
                notif.setPostClose(post.isClose());
                notif.setPostNbreReponse(post.getNbreCommentaire());
                notif.setPostPhotoActeurUrl(post.getAuteur().getAvatarUrl());
                notif.setOwnerIsMederateur(post.getAuteur().isModerateur());
                // A moderator whose key comes back null gets no notification; the loop carries on
                // with the others.
                if (key != null) {
                    String title = "Le message ' " + post.getTexte() + " ' de " + post.getAuteur().getName() + " a été signalé par " + user.getName();
                    notif.setTexte(title);
                    notif.setUid(key);
                    notifs.put(uid, notif);
                    mNotifReference.updateChildren(notifs);
                }

            }
            // Runs right after the writes are issued, so the progress dialog closes and the
            // success dialog opens before any write has completed.
            hideDialogProgress();
            // The report is also logged to analytics under the post's group.
            createCustonEvent(post.getGroupe());
            showDialogSuccessSignalMessage();
        }

    }

    /**
     * Soft delete: the post is kept under postchats/<uid> (a reply under reponses/<uid>) with
     * replacement text and close set to true, and its author gets a type 3 notification.
     * Requires a post with a uid and a current user; otherwise nothing happens.
     */
    private void supprimerMessage(boolean isReponse) {
        // The caller's PostDto is changed in place, so after this runs it also holds the
        // replacement text and close set to true.
        if (post != null && post.getUid() != null && user != null) {
            showDialogProgress();
            String message;
            // The same flag that picks the replacement text also picks the node: reponses for a
            // reply, postchats for a top-level post.
            DatabaseReference mPostReference = FirebaseDatabase.getInstance().getReference(isReponse ? "reponses" : "postchats");
            DatabaseReference mNotifReference = FirebaseDatabase.getInstance().getReference("notifs").child(post.getAuteur().getUid());
            // Both branches build the same notification text; only the text that replaces the post
            // differs.
            if (isReponse) {
                post.setTexte("Cette réponse a été supprimé par le modérateur du groupe.");
                message = "Votre message dans le groupe " + post.getGroupe().getName() + " a été supprimé par le modérateur du groupe.";
            } else {
                post.setTexte("Ce message a été supprimé par le modérateur du groupe.");
                message = "Votre message dans le groupe " + post.getGroupe().getName() + " a été supprimé par le modérateur du groupe.";
            }
            // Set before the post map and the notification are built, so both the stored post and
            // the notification's postClose record true.
            post.setClose(true);
            Map<String, Object> postValues = new HashMap<>();
            // updateChildren writes the whole serialized post at <node>/<uid>, replacing what was
            // stored at that child.
            postValues.put(post.getUid(), post);
            Map<String, Object> notifs = new HashMap<>();
            NotifDto notif = new NotifDto();
            notif.setType(3);
            notif.setAbus(true);
            notif.setDateCrea(System.currentTimeMillis());
            notif.setPostId(post.getUid());
            // This is already the replacement text, so the notification never carries the deleted
            // wording.
            notif.setPostTexte(post.getTexte());
            notif.setRead(false);
            notif.setUserName(user.getName());
            notif.setGroupeId(post.getGroupe().getUid());
            notif.setGroupeName(post.getGroupe().getName());
            notif.setUserId(post.getAuteur().getUid());
            notif.setPostDateCrea(post.getDateCrea());
            notif.setPostClose(post.isClose());
            notif.setPostNbreReponse(post.getNbreCommentaire());
            notif.setPostPhotoActeurUrl(post.getAuteur().getAvatarUrl());
            notif.setOwnerIsMederateur(post.getAuteur().isModerateur());
            String key = mNotifReference.push().getKey();
            if (key != null) {
                notif.setTexte(message);
                notif.setUid(key);
                notifs.put(key, notif);
            }
            // The post write is not awaited; only the notification write decides whether the
            // success dialog appears.
            mPostReference.updateChildren(postValues);
            mNotifReference.updateChildren(notifs).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The progress dialog closes whether the write succeeded or failed; on failure
                    // no message is shown.
                    hideDialogProgress();
                    if (task.isSuccessful()) {
                        showDialogSuccessDeleteMessage();
                    }
                }
            });
        }
    }

    /**
     * Matches the current user's uid against the group's moderator uids, ignoring case. It returns
     * false when the user, its uid, the post, the group or the moderator list is null, or when the
     * list is empty.
     */
    private boolean isModerateur() {
        if (user != null && user.getUid() != null) {
            if (post != null && post.getGroupe() != null && post.getGroupe().getModerateurs() != null && post.getGroupe().getModerateurs().size() > 0) {
                for (String mod : post.getGroupe().getModerateurs()) {
                    if (mod.equalsIgnoreCase(user.getUid()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * The transaction runs on reponses/<post uid>, and a notification may go to notifs/<author
     * uid>. userId is the one who likes, and commentaireId is what the notification opens.
     */
    public void liker(PostDto post, final String userId, String commentaireId) {
        if (userId != null) {
            DatabaseReference mNotifReference = FirebaseDatabase.getInstance().getReference("notifs").child(post.getAuteur().getUid());
            FirebaseDatabase.getInstance().getReference("/reponses")
                    .child(post.getUid())
                    .runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                            // The toggle works on the stored record, not on the passed post, so
                            // concurrent likes are counted against the latest server value.
                            PostDto select = mutableData.getValue(PostDto.class);
                            if (select == null) {
                                Log.d("TRANSACTION_LIKE", "select == null");
                                return Transaction.success(mutableData);
                            }
                            // Toggle example: with nbreLike 4 and userId absent, the result is 5
                            // with likes[userId] = true; with userId present, it is 3 and the
                            // entry is removed.
                            if (select.likes.containsKey(userId)) {
                                Log.d("TRANSACTION_LIKE", "dislike");
                                // User disike the post
                                select.nbreLike--;
                                select.likes.remove(userId);
                            } else {
                                Log.d("TRANSACTION_LIKE", "like");
                                // User like the post
                                select.nbreLike++;
                                select.likes.put(userId, true);
                            }

                            // Set value and report transaction success
                            mutableData.setValue(select);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

                            if (databaseError == null && dataSnapshot.exists()) {
                                PostDto post = dataSnapshot.getValue(PostDto.class);
                            }
                        }
                    });
            //paramatrage de notification
            // The count after this like, from the reply shown: the transaction above completes
            // later. An unlike gives 0, which sends nothing.
            nbre = post.likes.containsKey(userId) ? 0 : post.nbreLike + 1;

            // No notification when authors like their own reply.
            if (post.getAuteur() != null && !post.getAuteur().getUid().equalsIgnoreCase(userId)) {
                NotifDto notif = new NotifDto();
                notif.setDateCrea(System.currentTimeMillis());
                // The notification opens the post replied to (commentaireId) and names the liker.
                notif.setPostId(commentaireId);
                notif.setPostTexte(post.getTexte());
                notif.setRead(false);
                notif.setUserName(user.getName());
                // A reply to a post without a group has none either.
                if (post.getGroupe() != null) {
                    notif.setGroupeId(post.getGroupe().getUid());
                    notif.setGroupeName(post.getGroupe().getName());
                }
                notif.setUserId(userId);
                // Type 1 marks like notifications; reports and deletes use type 3.
                notif.setType(1);
                String title = "vient d'aimer votre réponse";
                // The key is generated even when nothing is sent; push() writes nothing by itself.
                String key = mNotifReference.push().getKey();
                Map<String, Object> notifs = new HashMap<>();
                if (key != null) {
                    // Text by count: if the reply had 0 likes, nbre is 1 and the short text is
                    // used. If it had 2, nbre is 3 and the text reads "et 3 autres personnes…", a
                    // count that includes the person liking. An unlike gives 0, so neither branch
                    // writes.
                    if (nbre == 1) {
                        title = "vient d'aimer votre réponse";
                        notif.setTexte(title);
                        notif.setUid(key);
                        notifs.put(key, notif);
                        mNotifReference.updateChildren(notifs);


                    } else if (nbre > 1) {
                        title = "et " + nbre + " autres personnes ont aimé votre réponse";
                        notif.setTexte(title);
                        notif.setUid(key);
                        notifs.put(key, notif);
                        mNotifReference.updateChildren(notifs);

                    }

                }
            }


        }

    }

    /**
     * Logs the standard view_item event with the group's name under the key NomDuGroupe. Nothing
     * is logged for a null group; context must be set.
     */
    public void createCustonEvent(GroupeDto GroupeSelect) {
        if (GroupeSelect != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("NomDuGroupe", GroupeSelect.getName());
            mFirebaseAnalytics.logEvent("view_item", bundle);
        }

    }

    //TODO----------------------- méthodes de formatage-------------------------------------------------------------------------------------


    public void getAllPosts() {
        // Keeps the local copy of posts synced and listens to posts whose etat equals 1. The
        // listener fires once with current data and again on every change, and each call adds
        // another listener that is not removed here.
        DatabaseReference mPostReference = FirebaseDatabase.getInstance().getReference("posts");
        mPostReference.keepSynced(true);
        mPostReference.orderByChild("etat").equalTo(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    listPosts = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Post post = ds.getValue(Post.class);
                        // Only top-level posts, those without a parent, go to postchats;
                        // getReponseByIdPost handles replies.
                        if (post != null && post.getParent() == null) {
                            listPosts.add(post);
                        }

                    }
                }
                // Also called when the snapshot is empty; updateListPosts ignores a null or empty
                // list.
                updateListPosts(listPosts);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns User objects into their uids. A null or empty input gives an empty list, never null.
     */
    private List<String> getModerateurs(List<User> moderateurs) {
        List<String> uidModerateurs = new ArrayList<>();
        if (moderateurs != null && moderateurs.size() > 0) {
            for (User u : moderateurs) {
                uidModerateurs.add(u.getUid());
            }

        }
        return uidModerateurs;
    }

    /**
     * Skips posts whose author is missing or has a null or empty name or avatar. Each kept post
     * must have a group, because getGroupe() is read without a check. All kept posts go out in one
     * updateChildren keyed by uid.
     */
    private void updateListPosts(ArrayList<Post> listPost) {
        if (listPost != null && listPost.size() > 0) {
            DatabaseReference mTchatReference = FirebaseDatabase.getInstance().getReference("postchats");
            Map<String, Object> postValues = new HashMap<>();
            for (Post pst : listPost) {
                if (pst.getAuteur() != null && pst.getAuteur().getAvatarUrl() != null && pst.getAuteur().getName() != null &&
                        !(pst.getAuteur().getAvatarUrl().equals("")) && !(pst.getAuteur().getName().equals(""))) {
                    List<String> uidModerateurs = getModerateurs(pst.getGroupe().getModerateurs());
                    PostDto dto = new PostDto();
                    UserDto userDto = new UserDto();
                    userDto.setName(pst.getAuteur().getName());
                    // The flag comes from isModerateur(), which checks this service's own user and
                    // post fields rather than pst.
                    userDto.setModerateur(isModerateur());
                    userDto.setUid(pst.getAuteur().getUid());
                    userDto.setAvatarUrl(pst.getAuteur().getAvatarUrl());
                    dto.setAuteur(userDto);
                    GroupeDto gro = new GroupeDto();
                    gro.setUid(pst.getGroupe().getUid());
                    gro.setName(pst.getGroupe().getNom());
                    gro.setModerateurs(uidModerateurs);
                    gro.setNbrePost(pst.getGroupe().getNbrePost());
                    dto.setGroupe(gro);
                    dto.setDateCrea(pst.getDateCrea());
                    dto.setTexte(pst.getTexte());
                    dto.setType(pst.getType());
                    dto.setEtat(pst.getEtat());
                    dto.setNbreLike(pst.getNbreLike());
                    dto.setNbreCommentaire(pst.getNbreCommentaire());
                    dto.likes = pst.likes;
                    dto.setUid(pst.getUid());
                    dto.setClose(pst.isClose());
                    postValues.put(pst.getUid(), dto);
                }

            }
            // Only sends when at least one post passed the filter; updateChildren changes only the
            // listed uids and leaves other children of postchats as they are.
            if (postValues.size() > 0) {
                mTchatReference.updateChildren(postValues);
            }

        }
    }

    public void getReponseByIdPost(Post selectedPost) {
        DatabaseReference mReponsePostReference = FirebaseDatabase.getInstance().getReference("posts");
        mReponsePostReference.keepSynced(true);
        // Deep-path query: matches posts whose parent/uid equals the selected post's uid, on a
        // synced node that is watched for every later change.
        mReponsePostReference.orderByChild("parent/uid").equalTo(selectedPost.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    listPosts = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Post post = ds.getValue(Post.class);
                        // Unlike getAllPosts, entries are added without a null check or parent
                        // filter.
                        listPosts.add(post);
                    }
                }
                updateListReponsePosts(listPosts, selectedPost);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Same filter and mapping as updateListPosts, but writes under reponsePosts/<parent uid> and
     * sets parentId. It does not copy nbreCommentaire, close or the group's post count.
     */
    private void updateListReponsePosts(ArrayList<Post> listPost, Post select) {
        if (listPost != null && listPost.size() > 0) {
            DatabaseReference mReponsePostReference = FirebaseDatabase.getInstance().getReference("reponsePosts").child(select.getUid());
            Map<String, Object> postValues = new HashMap<>();
            for (Post pst : listPost) {
                if (pst.getAuteur() != null && pst.getAuteur().getAvatarUrl() != null && pst.getAuteur().getName() != null &&
                        !(pst.getAuteur().getAvatarUrl().equals("")) && !(pst.getAuteur().getName().equals(""))) {
                    List<String> uidModerateurs = getModerateurs(pst.getGroupe().getModerateurs());
                    PostDto dto = new PostDto();
                    UserDto userDto = new UserDto();
                    userDto.setName(pst.getAuteur().getName());
                    userDto.setModerateur(isModerateur());
                    userDto.setUid(pst.getAuteur().getUid());
                    userDto.setAvatarUrl(pst.getAuteur().getAvatarUrl());
                    dto.setAuteur(userDto);
                    GroupeDto gro = new GroupeDto();
                    gro.setUid(pst.getGroupe().getUid());
                    gro.setName(pst.getGroupe().getNom());
                    gro.setModerateurs(uidModerateurs);
                    dto.setGroupe(gro);
                    dto.setDateCrea(pst.getDateCrea());
                    dto.setTexte(pst.getTexte());
                    dto.setType(pst.getType());
                    dto.setEtat(pst.getEtat());
                    dto.setNbreLike(pst.getNbreLike());
                    dto.setParentId(select.getUid());
                    dto.likes = pst.likes;
                    dto.setUid(pst.getUid());
                    postValues.put(pst.getUid(), dto);
                }

            }
            if (postValues.size() > 0) {
                mReponsePostReference.updateChildren(postValues);
            }

        }
    }


    /**
     * Watches the whole notifications node. Only entries that have a uid and no user are converted
     * and passed on for writing.
     */
    public void formatNotifications() {
        DatabaseReference mNotifReference = FirebaseDatabase.getInstance().getReference("notifications");
        mNotifReference.keepSynced(true);
        mNotifReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    listNotifs = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Notif notif = ds.getValue(Notif.class);
                        if (notif != null && notif.getUid() != null && notif.getUser() == null) {
                            listNotifs.add(notif);
                        }
                    }
                }
                updateListNotifs(listNotifs);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each notification must carry a post with an author and a group, since they are read without
     * checks. Each one is written with setValue, which replaces the whole node at notifs/<author
     * uid>/<notif uid>.
     */
    private void updateListNotifs(ArrayList<Notif> listNotifs) {
        DatabaseReference mNotifPostReference = FirebaseDatabase.getInstance().getReference("notifs");
        if (listNotifs != null && listNotifs.size() > 0) {

            for (Notif notif : listNotifs) {
                NotifDto newNotif = new NotifDto();
                newNotif.setUid(notif.getUid());
                newNotif.setDateCrea(notif.getDateCrea());
                // Post fields are flattened into the notification, so the reader of notifs needs
                // no separate post lookup.
                newNotif.setPostId(notif.getPost().getUid());
                newNotif.setTexte(notif.getTexte());
                newNotif.setPostTexte(notif.getPost().getTexte());
                newNotif.setRead(notif.isRead());
                newNotif.setAbus(notif.isAbus());
                newNotif.setClikable(notif.isClikable());
                newNotif.setUserName(notif.getPost().getAuteur().getName());
                newNotif.setGroupeId(notif.getPost().getGroupe().getUid());
                newNotif.setGroupeName(notif.getPost().getGroupe().getNom());
                newNotif.setUserId(notif.getPost().getAuteur().getUid());
                newNotif.setType(notif.getType());
                newNotif.setPostDateCrea(notif.getPost().getDateCrea());
                newNotif.setPostClose(notif.getPost().isClose());
                newNotif.setPostNbreReponse(notif.getPost().getNbreCommentaire());
                newNotif.setPostPhotoActeurUrl(notif.getPost().getAuteur().getAvatarUrl());
                if (notif.getUser() != null) {
                    newNotif.setOwnerIsMederateur(notif.getUser().isModerateur());
                }

                // Kept under its own uid, so each firing of the listener writes every kept
                // notification again in the same place under the post author's uid.
                mNotifPostReference.child(notif.getPost().getAuteur().getUid()).child(notif.getUid()).setValue(newNotif);

            }
        }

    }


}
