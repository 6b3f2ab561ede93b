/*
 * Shows chat posts in a RecyclerView, one row per PostDto, using the item_post layout.
 * onCreateViewHolder inflates a row and the nested holder caches its child views. onBindViewHolder
 * then picks one of three panels from the post's type and, for type 0, fills in the author, text,
 * relative date, like count and reply line. The uid passed to the second constructor marks the
 * current user's own posts and likes. Clicks on the row, the options area and the like icon go to
 * the two listener interfaces with the current position, the post and the touched view; the row
 * and like clicks are also logged through UserJourney first.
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
import java.util.Locale;

public class MessageRecyclerAdapter extends  RecyclerView.Adapter<MessageRecyclerAdapter.RecyclerViewHolder> {
    /**
     * Receives both whole-row clicks and options-area clicks, wired in onBindViewHolder.
     */
    private final PostItemClickListener postItemClickListener;
    /**
     * Receives like-icon clicks along with the icon and the like-count view, so the caller can
     * update both in place.
     */
    private final PostLikeItemClickListener postLikeItemClickListener;
    /**
     * A new UserJourney is created inside each logging click handler and stored here.
     */
    private UserJourney userJourney;

    Context ctx;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to it must be
     * followed by a notify call on this adapter.
     */
    private ArrayList<PostDto> arrayList = new ArrayList<>();
    /**
     * Defaults to an empty string when the first constructor is used, so the equalsIgnoreCase
     * calls made on it never dereference null.
     */
    String uid="";

    public MessageRecyclerAdapter(ArrayList<PostDto> arrayList, Context ctx, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
    }

    public MessageRecyclerAdapter(ArrayList<PostDto> arrayList, Context ctx, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        return new RecyclerViewHolder(v, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position){
        // getItemCount returns this list's size, so an empty list means no rows are bound at all.
        if (!arrayList.isEmpty()) {
            final PostDto post = arrayList.get(position);
            if (post != null) {
                int type = post.getType();
                String nbre_reponse= "", auteur= "anonyme";
                // A closed post hides the options area; both branches set visibility because
                // recycled rows keep the state of the post they showed before.
                if (post.isClose()) {
                    holder.linear_onpress_options.setVisibility(View.GONE);
                } else {
                    holder.linear_onpress_options.setVisibility(View.VISIBLE);
                }
                // Each branch sets all three panels, showing only linear_post for type 0,
                // linear_actu for 1 and linear_mess for 2, so a recycled row never shows two
                // panels.
                if (type == 0) {
                    holder.linear_post.setVisibility(View.VISIBLE);
                    holder.linear_mess.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);
                    post.getNbreLike();
                    post.getNbrePartage();
                    int nbreCommentaire = post.getNbreCommentaire();
                    // The plural applies only above one: 3 comments in group "Foot" gives 3
                    // réponses dans "Foot", while 0 or 1 uses réponse.
                    if(nbreCommentaire>1){
                        nbre_reponse = nbreCommentaire + " réponses dans \"" + post.getGroupe().getName()+"\"";
                    } else {
                        nbre_reponse = nbreCommentaire + " réponse dans \"" + post.getGroupe().getName()+"\"";
                    }

                    UserDto auteurDto = post.getAuteur();
                    // Computed before the null check on the author; isModerateur itself returns
                    // false for a null author.
                    boolean checkmodo = isModerateur(auteurDto, post);

                    if(auteurDto!=null){
                        auteur = auteurDto.getName();
                        // The moderator suffix takes priority, so a moderator viewing their own
                        // post gets " (Modérateur) " and not " (vous) ".
                        if(checkmodo){
                            auteur = auteur+" (Modérateur) ";
                            holder.img_badge.setVisibility(View.VISIBLE);
                        } else {
                            if(uid.equalsIgnoreCase(auteurDto.getUid())){
                                auteur = auteur+" (vous) ";
                            }
                            holder.img_badge.setVisibility(View.GONE);
                        }
                        String photo = auteurDto.getAvatarUrl();
                        // Glide loads the avatar into img_post and shows the default profile
                        // drawable as a placeholder.
                        GlideApp.with(ctx).load(photo).placeholder(R.drawable.ic_user_profil).into( holder.img_post);
                    }

                    holder.txt_auteur.setText(auteur);
                    holder.txt_post.setText(post.getTexte());
                    // The date is turned into text before converteTimestamp parses it back into
                    // milliseconds for a relative span.
                    holder.txt_date.setText(converteTimestamp(""+post.getDateCrea()));
                    holder.txt_nbre_like.setText(String.valueOf(post.getNbreLike()));
                    holder.txt_nbre_reponse.setText(nbre_reponse);

                    // The filled heart appears only when the likes map has a key equal to the
                    // current uid; this match is case-sensitive, unlike the author check above.
                    if(post.likes.containsKey(uid)){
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

                // Listeners are reattached on every bind, replacing those from the row's previous
                // post. getAdapterPosition is read at click time, so it reflects moves made after
                // binding.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des publications dans le Tchat", "Click sur la publication "+post.getTexte());
                        postItemClickListener.onPostItemClick(holder.getAdapterPosition(), post, holder.linear_main);
                    }
                });
                // This click reports only the post and the options view to the listener and is not
                // logged.
                holder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        postItemClickListener.onPostSignalerItemClick(holder.getAdapterPosition(), post, holder.linear_onpress_options);
                    }
                });
                holder.img_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des publications dans le Tchat", "Click sur l'icone liker la publication "+post.getTexte());
                        postLikeItemClickListener.onPostLikeItemClick(holder.getAdapterPosition(), post, holder.img_like, holder.txt_nbre_like);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up every child view once when the row is created, so binding only sets values on the
     * cached references.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        View linear_main;
        ImageView img_post, img_actu, img_mess, img_like, img_badge;
        TextView txt_post, txt_auteur, txt_date, txt_mess_text, txt_mess_auteur, txt_mess_date,
                txt_actu_text, txt_actu_auteur, txt_actu_date, txt_nbre_like, txt_nbre_reponse;
        View linear_onpress_options, linear_post, linear_mess, linear_actu;
        Context ctx;

        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            linear_main = itemView.findViewById(R.id.linear_main);
            img_post = itemView.findViewById(R.id.img_post);
            img_badge = itemView.findViewById(R.id.ic_icon_badge);
            img_actu = itemView.findViewById(R.id.img_actu);
            img_mess = itemView.findViewById(R.id.img_mess);
            img_like = itemView.findViewById(R.id.img_like);            
            linear_onpress_options = itemView.findViewById(R.id.linear_onpress_options);
            
            txt_post = itemView.findViewById(R.id.txt_post);
            txt_auteur = itemView.findViewById(R.id.txt_auteur);
            txt_date = itemView.findViewById(R.id.txt_date);
            
            txt_actu_text = itemView.findViewById(R.id.txt_actu_text);
            txt_actu_auteur = itemView.findViewById(R.id.txt_actu_auteur);
            txt_actu_date = itemView.findViewById(R.id.txt_actu_date);
            
            txt_mess_text = itemView.findViewById(R.id.txt_mess_text);
            txt_mess_auteur = itemView.findViewById(R.id.txt_mess_auteur);
            txt_mess_date = itemView.findViewById(R.id.txt_mess_date);

            linear_actu = itemView.findViewById(R.id.linear_actu);
            linear_mess = itemView.findViewById(R.id.linear_mess);
            linear_post = itemView.findViewById(R.id.linear_post);

            txt_nbre_like = itemView.findViewById(R.id.txt_nbre_like);
            txt_nbre_reponse = itemView.findViewById(R.id.txt_nbre_reponse);
        }
    }

    /**
     * Concatenating a null date reference yields the text "null", which maps to an empty string
     * here. Any other text must parse as a millisecond count for Long.parseLong, and it is shown
     * relative to now at a resolution of seconds.
     */
    private CharSequence converteTimestamp(String mileSegundos){
        return (mileSegundos!=null && !mileSegundos.equals("null")) ? DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS) : "";
    }

    /**
     * Compares the author uid with each moderator uid of the post's group, ignoring case, and
     * stops at the first match. The result is false when the author, its uid, the group or its
     * moderator list is null or empty.
     */
    private boolean isModerateur(UserDto _user, PostDto _post){
        boolean isModo = false;
        if(_user!=null && _user.getUid()!=null && _post.getGroupe()!=null && _post.getGroupe().getModerateurs()!=null && _post.getGroupe().getModerateurs().size()>0){
            for (String uidModerateur : _post.getGroupe().getModerateurs()){
                if(uidModerateur.equalsIgnoreCase(_user.getUid())){
                    isModo=true;
                    break;
                }
            }
        }
        return isModo;
    }

    /**
     * Formats a date in French with literal words around a two-digit day, the full month name, a
     * four-digit year and 24-hour time with seconds.
     */
    private String formatage(Date maDate){
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(maDate);
    }
}
