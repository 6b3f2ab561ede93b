/*
 * Binds posts to item_post_detail rows, always showing the post section whatever the type, with
 * author, text, relative date, like count and reply count. With the first constructor the list
 * starts empty and grows through addAll, which notifies only the inserted range; the second
 * constructor uses the caller's list by reference. Each row forwards post and options taps to
 * PostItemClickListener, and taps on the heart or the like area to PostLikeItemClickListener. A
 * UserJourney entry labelled "Detail post." is posted before the post and like callbacks.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.Tchat.UserDto;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostInDetailPostRecyclerAdapter extends RecyclerView.Adapter<PostInDetailPostRecyclerAdapter.RecyclerViewHolder> {

    /**
     * Owned by the adapter with the first constructor, but the caller's own list with the second,
     * in which case addAll also grows the caller's list.
     */
    private ArrayList<PostDto> reponsesList;
    private UserJourney userJourney;
    /**
     * Compared case-insensitively with author uids for the "(vous)" suffix and used as an exact
     * key into each post's likes map.
     */
    String uid = "";
    boolean isLiked = false;
    Context ctx;
    private final PostItemClickListener postItemClickListener;
    private final PostLikeItemClickListener postLikeItemClickListener;

    /**
     * Starts with an empty list, filled later through addAll.
     */
    public PostInDetailPostRecyclerAdapter(Context ctx, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.reponsesList = new ArrayList<>();
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    /**
     * Keeps the given list itself, with no copy.
     */
    public PostInDetailPostRecyclerAdapter(ArrayList<PostDto> arrayList, Context ctx, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.reponsesList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // getItemCount returns this list's size, so binding normally happens only when the list
        // has items.
        if (!reponsesList.isEmpty()) {

            PostDto post = reponsesList.get(position);

            // A null entry leaves the recycled row as it was.
            if (post != null) {

                int type = post.getType();
                String texte = "";

                // Closed posts hide linear_action; open posts must set it visible again because
                // holders are reused.
                if (post.isClose()){
                    holder.linear_action.setVisibility(View.GONE);
                } else {
                    holder.linear_action.setVisibility(View.VISIBLE);
                }

                // Set on every bind regardless of the type read above, so only the post section
                // ever shows here.
                holder.linear_post.setVisibility(View.VISIBLE);
                holder.linear_mess.setVisibility(View.GONE);
                holder.linear_actu.setVisibility(View.GONE);

                texte = post.getTexte();

                int nbreCommentaire = post.getNbreCommentaire();

                String reponse;
                // Counts above zero take the plural form: 0 gives "0 réponse", 3 gives "3
                // réponses".
                if (nbreCommentaire > 0)
                    reponse = nbreCommentaire + " réponses";
                else
                    reponse = nbreCommentaire + " réponse";

                UserDto auteur = post.getAuteur();
                String nom = "";
                String avatar = "";
                // isModerateur handles a null author itself, returning false.
                boolean isModerator = isModerateur(auteur, post);

                if (auteur != null) {
                    nom = auteur.getName();
                    // The moderator label wins over " (vous) " for a moderator who is also the
                    // viewing user.
                    if (isModerator) {
                        nom = nom + " (Modérateur) ";
                        holder.img_badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_badge.setVisibility(View.GONE);
                        if (uid.equalsIgnoreCase(auteur.getUid()))
                            nom = nom + " (vous) ";
                    }
                    avatar = auteur.getAvatarUrl();

                    // Shows ic_user_profil in img_post until the avatar URL has loaded.
                    GlideApp.with(ctx)
                            .load(avatar)
                            .placeholder(R.drawable.ic_user_profil)
                            .into(holder.img_post);
                } else {
                    nom = "anonyme";
                }

                holder.txt_auteur.setText(nom);
                holder.txt_post.setText(texte);
                // A null creation time concatenates to the text "null", which converteTimestamp
                // maps to an empty label.
                holder.txt_date.setText(converteTimestamp("" + post.getDateCrea()));
                // Reads the nbreLike field directly rather than through a getter.
                holder.txt_nbre_like.setText(String.valueOf(post.nbreLike));
                holder.txt_nbre_reponse.setText(reponse);

                // Filled heart only when the likes map holds the viewing uid as an exact key.
                if (post.likes.containsKey(uid)) {
                    holder.img_like.setBackgroundResource(R.drawable.ic_heart_filled);
                } else {
                    holder.img_like.setBackgroundResource(R.drawable.ic_heart);
                }

                //C'est pour visualisation l'affichage detaillé
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Detail post.", "Click sur le post " + post.getTexte());
                        // getAdapterPosition is read at tap time, so it reflects items inserted by
                        // addAll after this bind.
                        postItemClickListener.onPostItemClick(holder.getAdapterPosition(), post, holder.linear_main);
                    }
                });

                //C'est pour detecter le contenu inapproprier lors d'un simple click
                holder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes linear_onpress_options as the view, with the post and its current
                        // position.
                        postItemClickListener.onPostSignalerItemClick(holder.getAdapterPosition(), post, holder.linear_onpress_options);
                    }
                });

                // Every bind replaces the previous listeners of this holder, so taps refer to the
                // post bound last.
                holder.img_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Detail post.", "Click sur l'icone liker le post " + post.getTexte());
                        postLikeItemClickListener.onPostLikeItemClick(holder.getAdapterPosition(), post, holder.img_like, holder.txt_nbre_like);
                    }
                });

                // Repeats the heart's handler, so a tap on either the icon or the like area logs
                // the same journey entry and calls onPostLikeItemClick with the same views.
                holder.linear_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Detail post.", "Click sur l'icone liker le post " + post.getTexte());
                        postLikeItemClickListener.onPostLikeItemClick(holder.getAdapterPosition(), post, holder.img_like, holder.txt_nbre_like);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null ones.
        return reponsesList.size();
    }

    /**
     * Caches the views of one item_post_detail row, including linear_action and linear_like, which
     * the group row's holder lacks.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        View linear_main;
        ImageView img_post, img_actu, img_mess, img_like, img_badge;
        TextView txt_post, txt_auteur, txt_date, txt_actu_text, txt_actu_auteur, txt_actu_date;
        TextView txt_mess_text, txt_mess_auteur, txt_mess_date, txt_nbre_like, txt_nbre_reponse;
        View linear_post, linear_actu, linear_mess, linear_onpress_options, linear_action, linear_like;
        Context ctx;

        public RecyclerViewHolder(View view, Context ctx) {
            super(view);
            this.ctx = ctx;
            linear_main = view.findViewById(R.id.linear_main);
            img_post = view.findViewById(R.id.img_post);
            // The field img_badge maps to the id ic_icon_badge.
            img_badge = view.findViewById(R.id.ic_icon_badge);
            img_actu = view.findViewById(R.id.img_actu);
            img_mess = view.findViewById(R.id.img_mess);
            img_like = view.findViewById(R.id.img_like);
            linear_action = view.findViewById(R.id.linear_action);
            linear_onpress_options = view.findViewById(R.id.linear_onpress_options);
            txt_post = view.findViewById(R.id.txt_post);
            txt_auteur = view.findViewById(R.id.txt_auteur);
            txt_date = view.findViewById(R.id.txt_date);
            txt_actu_text = view.findViewById(R.id.txt_actu_text);
            txt_actu_auteur = view.findViewById(R.id.txt_actu_auteur);
            txt_actu_date = view.findViewById(R.id.txt_actu_date);
            txt_mess_text = view.findViewById(R.id.txt_mess_text);
            txt_mess_auteur = view.findViewById(R.id.txt_mess_auteur);
            txt_mess_date = view.findViewById(R.id.txt_mess_date);
            linear_actu = view.findViewById(R.id.linear_actu);
            linear_mess = view.findViewById(R.id.linear_mess);
            linear_post = view.findViewById(R.id.linear_post);
            txt_nbre_like = view.findViewById(R.id.txt_nbre_like);
            txt_nbre_reponse = view.findViewById(R.id.txt_nbre_reponse);
            linear_like = view.findViewById(R.id.linear_like);
        }
    }

    /**
     * Turns millisecond epoch text into a phrase relative to now, such as "3 hours ago" in the
     * device language; the text must parse as a long, and null or "null" gives an empty string.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        if (mileSegundos != null && !mileSegundos.equals("null")) {
            //System.currentTimeMillis() the milliseconds in this current time
            //The minimum time interval for which to use time span format
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        } else {
            return "";
        }
    }

    /**
     * True when the user's uid equals, ignoring case, any entry of the group's moderator list; for
     * example, ["abc", "XYZ"] with uid "xyz" gives true. A null user, uid, post, group or list, or
     * an empty list, gives false.
     */
    private boolean isModerateur(UserDto user, PostDto post) {
        boolean response = false;

        if (user != null && user.getUid() != null && post != null && post.getGroupe() != null && post.getGroupe().getModerateurs() != null && post.getGroupe().getModerateurs().size() > 0) {
            for (String uid : post.getGroupe().getModerateurs()) {
                if (uid.equalsIgnoreCase(user.getUid())) {
                    response = true;
                }
            }
        }
        return response;
    }

    /**
     * French date text with the literal words le and à; a new SimpleDateFormat is built on each
     * call.
     */
    private String formatage(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(date);
    }

    /**
     * Lets rows already shown stay bound while only the new ones are created; for example, 4
     * existing items plus 3 new ones notify positions 4 to 6.
     */
    public void addAll(List<PostDto> list) {
        // Read before appending, so it is the first position of the new range.
        int existingLength = reponsesList.size();
        reponsesList.addAll(list);
        // The new items are appended after the existing ones
        notifyItemRangeInserted(existingLength, list.size());
    }
}
