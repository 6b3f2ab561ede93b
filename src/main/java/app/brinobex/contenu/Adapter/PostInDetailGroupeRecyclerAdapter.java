/*
 * Binds PostDto items to item_post rows of a RecyclerView. Type 0 entries get their author, text,
 * relative date, like count and reply count filled in, while types 1 and 2 only switch which
 * section of the row is visible. The caller's list is held by reference and read at bind time. The
 * viewing user's uid decides the "(vous)" suffix and whether the heart is filled. Each bound row
 * forwards post taps and options taps to PostItemClickListener and like taps to
 * PostLikeItemClickListener, posting a UserJourney entry first for post and like taps.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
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
import java.util.Locale;

public class PostInDetailGroupeRecyclerAdapter extends RecyclerView.Adapter<PostInDetailGroupeRecyclerAdapter.RecyclerViewHolder> {

    /**
     * The caller's list, stored as the same reference, so items the caller adds or removes appear
     * here once the caller notifies the adapter; getItemCount and onBindViewHolder both read it.
     */
    private ArrayList<PostDto> arrayList;
    private UserJourney userJourney;
    /**
     * Viewing user's uid; it stays empty with the first constructor, so then the heart is filled
     * only for a likes map holding an empty key, and "(vous)" is added only for an author whose
     * uid is also empty.
     */
    String uid = "";
    /**
     * Used for Glide loads and UserJourney and handed to each holder; rows themselves are inflated
     * with the parent's context.
     */
    Context ctx;

    private final PostItemClickListener postItemClickListener;
    private final PostLikeItemClickListener postLikeItemClickListener;

    /**
     * Leaves uid at its empty default.
     */
    public PostInDetailGroupeRecyclerAdapter(ArrayList<PostDto> arrayList, Context ctx, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.arrayList = new ArrayList<>();
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
    }

    /**
     * The uid given here is compared case-insensitively with author uids and looked up as an exact
     * key in each post's likes map.
     */
    public PostInDetailGroupeRecyclerAdapter(ArrayList<PostDto> arrayList, Context ctx, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.arrayList = new ArrayList<>();
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // getItemCount returns this list's size, so binding normally happens only when the list
        // has items.
        if (!arrayList.isEmpty()) {

            PostDto post = arrayList.get(position);

            // A null entry leaves the recycled row as it was, with no texts or listeners reset.
            if (post != null) {

                // Logs the post uid on every bind under tag POSTNAME.
                Log.d("POSTNAME", post.getUid() + "");

                int type = post.getType();

                String texte = "";

                // Closed posts hide the options area, so its listener set below cannot be reached;
                // open posts must set it visible again because holders are reused.
                if (post.isClose()){
                    holder.linear_onpress_options.setVisibility(View.GONE);
                }
                else{
                    holder.linear_onpress_options.setVisibility(View.VISIBLE);
                }

                // Only type 0 fills texts, avatar and like state; types 1 and 2 just show their
                // own section, and any other type value matches no branch, keeping the visibility
                // left by the previous binding.
                if (type == 0) {

                    holder.linear_post.setVisibility(View.VISIBLE);
                    holder.linear_mess.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);

                    texte = post.getTexte();

                    int nbreLike = post.getNbreLike();
                    int nbrePartage = post.getNbrePartage();
                    int nbreCommentaire = post.getNbreCommentaire();

                    String reponse;
                    // Counts above zero take the plural form: 0 gives "0 réponse", 3 gives "3
                    // réponses".
                    if (nbreCommentaire > 0) {
                        reponse = nbreCommentaire + " réponses";
                    } else
                        reponse = nbreCommentaire + " réponse";


                    UserDto auteur = post.getAuteur();
                    String nom = "";
                    String avatar = "";
                    // Computed before the null check on auteur; isModerateur itself returns false
                    // for a null author.
                    boolean isModerator = isModerateur(auteur, post);

                    if (auteur != null) {
                        nom = auteur.getName();
                        // The moderator label wins: a moderator who is also the viewing user shows
                        // only " (Modérateur) ".
                        if (isModerator) {
                            nom = nom + " (Modérateur) ";
                            holder.img_badge.setVisibility(View.VISIBLE);
                        } else {
                            holder.img_badge.setVisibility(View.GONE);
                            // Case-insensitive, so uid "ab12" and author uid "AB12" add " (vous)
                            // ".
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
                    // Concatenating with "" turns the creation time into text; a null object
                    // becomes the text "null", which converteTimestamp maps to an empty label.
                    holder.txt_date.setText(converteTimestamp("" + post.getDateCrea()));
                    holder.txt_nbre_like.setText(String.valueOf(post.getNbreLike()));
                    holder.txt_nbre_reponse.setText(reponse);

                    // Exact key lookup in the post's likes map, unlike the case-insensitive author
                    // check above.
                    if (post.likes.containsKey(uid)) {
                        holder.img_like.setBackgroundResource(R.drawable.ic_heart_filled);
                    } else {
                        holder.img_like.setBackgroundResource(R.drawable.ic_heart);
                    }
                } else if (type == 1) {

                    holder.linear_actu.setVisibility(View.VISIBLE);
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_mess.setVisibility(View.GONE);

                } else if (type == 2) {
                    holder.linear_mess.setVisibility(View.VISIBLE);
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);
                }

                //C'est pour detecter le contenu inapproprier lors d'un simple click
                holder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at tap time, so it reflects moves and
                        // insertions made after this bind.
                        postItemClickListener.onPostSignalerItemClick(holder.getAdapterPosition(), post, holder.linear_onpress_options);
                    }
                });

                //C'est pour visualisation l'affichage detaillé
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new UserJourney is built on each tap and stored in the shared field;
                        // the entry's text carries the tapped post's text.
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("List des posts dans un groupe.", "Click sur le post " + post.getTexte());
                        // Passes linear_main, not the whole row, as the view.
                        postItemClickListener.onPostItemClick(holder.getAdapterPosition(), post, holder.linear_main);
                    }
                });
                holder.img_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("List des posts dans un groupe.", "Click sur l'icone liker le post " + post.getTexte());
                        // Hands over this row's heart icon and like-count text together with the
                        // post.
                        postLikeItemClickListener.onPostLikeItemClick(holder.getAdapterPosition(), post, holder.img_like, holder.txt_nbre_like);
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // Counts every entry, including null ones, which bind to an untouched row.
        return arrayList.size();

    }

    /**
     * Looks up the views of one item_post row once at inflation, so binding does not search the
     * view tree again.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        View linear_main;
        ImageView img_post, img_actu, img_mess, img_like, img_badge;
        TextView txt_post, txt_auteur, txt_date, txt_actu_text, txt_actu_auteur, txt_actu_date;
        TextView txt_mess_text, txt_mess_auteur, txt_mess_date, txt_nbre_like, txt_nbre_reponse;
        View linear_post, linear_actu, linear_mess, linear_onpress_options;
        Context ctx;


        public RecyclerViewHolder(View inf, Context ctx) {
            super(inf);
            this.ctx = ctx;
            linear_main = inf.findViewById(R.id.linear_main);
            img_post = inf.findViewById(R.id.img_post);
            // The field img_badge maps to the id ic_icon_badge.
            img_badge = inf.findViewById(R.id.ic_icon_badge);
            img_actu = inf.findViewById(R.id.img_actu);
            img_mess = inf.findViewById(R.id.img_mess);
            img_like = inf.findViewById(R.id.img_like);
            linear_onpress_options = inf.findViewById(R.id.linear_onpress_options);
            txt_post = inf.findViewById(R.id.txt_post);
            txt_auteur = inf.findViewById(R.id.txt_auteur);
            txt_date = inf.findViewById(R.id.txt_date);
            txt_actu_text = inf.findViewById(R.id.txt_actu_text);
            txt_actu_auteur = inf.findViewById(R.id.txt_actu_auteur);
            txt_actu_date = inf.findViewById(R.id.txt_actu_date);
            txt_mess_text = inf.findViewById(R.id.txt_mess_text);
            txt_mess_auteur = inf.findViewById(R.id.txt_mess_auteur);
            txt_mess_date = inf.findViewById(R.id.txt_mess_date);
            linear_actu = inf.findViewById(R.id.linear_actu);
            linear_mess = inf.findViewById(R.id.linear_mess);
            linear_post = inf.findViewById(R.id.linear_post);
            txt_nbre_like = inf.findViewById(R.id.txt_nbre_like);
            txt_nbre_reponse = inf.findViewById(R.id.txt_nbre_reponse);


        }
    }

    /**
     * Turns millisecond epoch text into a phrase relative to the current clock; for example, a
     * time three hours back gives something like "3 hours ago" in the device language. The text
     * must parse as a long, and null or "null" gives an empty string.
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
     * example, moderators ["abc", "XYZ"] with uid "xyz" give true. A null user, uid, post, group
     * or list, or an empty list, gives false.
     */
    private boolean isModerateur(UserDto user, PostDto post) {
        boolean response = false;

        if (user != null && user.getUid() != null && post != null && post.getGroupe() != null && post.getGroupe().getModerateurs() != null && post.getGroupe().getModerateurs().size() > 0) {
            // The scan goes on after a match, which does not change the result.
            for (String uid : post.getGroupe().getModerateurs()) {
                if (uid.equalsIgnoreCase(user.getUid())) {
                    response = true;
                }
            }
        }
        return response;
    }

    /**
     * Formats a date in French, with the literal words le and à around the day, full month name,
     * year and time; a new SimpleDateFormat is built on each call.
     */
    private String formatage(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(date);
    }
}
