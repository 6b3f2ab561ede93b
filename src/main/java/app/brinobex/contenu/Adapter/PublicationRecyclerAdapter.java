/*
 * Feeds a RecyclerView of chat posts, one item_post row each. Binding picks one of three sections
 * (post, town-hall news, message) from the post's type, and only type 0 gets author, text,
 * relative date, like count and reply count. Taps on the row, the options area and the like icon
 * go to the two listeners given at construction; row and like taps are also logged through
 * UserJourney. The uid is compared with authors and like keys to mark the current user's posts and
 * likes. More posts are appended with addAll, which notifies only the inserted range.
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

public class PublicationRecyclerAdapter extends RecyclerView.Adapter <PublicationRecyclerAdapter.RecyclerViewHolder> {

    /**
     * Receives row taps and options-area taps from the click listeners that onBindViewHolder sets
     * on each row.
     */
    private final PostItemClickListener postItemClickListener;
    private final PostLikeItemClickListener postLikeItemClickListener;
    /**
     * A new instance is assigned on every row or like tap, just before that tap is logged.
     */
    private UserJourney userJourney ;
    /**
     * Read by position for binding and appended to by addAll. The second constructor stores the
     * caller's list reference, so additions land in that same list.
     */
    private ArrayList<PostDto> publicationsList;

    Context ctx ;
    /**
     * Current user's id. It is matched case-insensitively against author uids, and exactly as a
     * key of the post's likes map.
     */
    String uid = "" ;

    //Constructeur avec une liste vide
    public PublicationRecyclerAdapter(Context ctx, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        // Starts empty, so getItemCount returns 0 until addAll supplies posts.
        this.publicationsList = new ArrayList<>();
        this.ctx = ctx;
        this.uid = uid ;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
    }

    /**
     * Keeps the given list object itself, not a copy, so later addAll calls grow the caller's list
     * too.
     */
    public PublicationRecyclerAdapter(ArrayList<PostDto> publicationsList, Context ctx, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.publicationsList = publicationsList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid ;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post,parent,false);
        return new RecyclerViewHolder(view , ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        if(!publicationsList.isEmpty()){
            final PostDto post = publicationsList.get(position) ;
            // A null entry is skipped, so the row keeps the views and listeners from its previous
            // binding.
            if(post != null){

                String nom = "" ,
                        txt_pub = "",
                        txt_nbre_reponse = "" ;
                /*
                 * On verifie le type de publication que retourne
                 * le api
                 * 0 - question spécifique , publication normale
                 * 1 - question à choix multiple , publication
                 * de la mairie
                 * 2 - question ouverte, message
                 *
                 * */
                int type_publication = post.getType() ;
                //Une publication close = children de type publication caché
                boolean isClose = post.isClose() ;
                // Closed posts hide the options area. Both cases set visibility because a recycled
                // row may come from a post of the other kind.
                if(isClose)
                    holder.linear_onpress_options.setVisibility(View.GONE);
                else holder.linear_onpress_options.setVisibility(View.VISIBLE);

                // Each branch shows its own section and hides the other two. A type outside 0–2
                // touches none of them, leaving the visibility from the row's previous binding.
                if(type_publication == 0){

                    holder.linear_post.setVisibility(View.VISIBLE);
                    holder.linear_mess.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);
                    //Publication proprement dite
                    txt_pub = post.getTexte();

                    int  nbre_like = post.getNbreLike();

                    int nbre_partage = post.getNbrePartage();

                    int nbre_reponse = post.getNbreCommentaire() ;

                    String nom_groupe = post.getGroupe().getName() ;

                    // The plural is used only above 1. For example, 3 replies in group Sport gives
                    // 3 réponses dans "Sport", while 1 or 0 gives the singular réponse.
                    txt_nbre_reponse = nbre_reponse >1 ? nbre_reponse+" réponses dans"+" \""+nom_groupe+"\"" : nbre_reponse+" réponse dans"+" \""+nom_groupe+"\"" ;

                    nom = "anonyme" ;

                    UserDto auteur = post.getAuteur() ;
                    // Computed before the null check on the author, which isModerateur tolerates
                    // by returning false.
                    boolean moderateur = isModerateur(auteur, post);

                    //Récuperation de l'auteur de la publication
                    if(auteur != null){
                        nom = auteur.getName();
                        // A moderator gets the badge and the (Modérateur) suffix, and never the
                        // (vous) suffix, even when the moderator is the current user.
                        if( moderateur) {
                            nom = nom + " (Modérateur) ";
                            holder.img_badge.setVisibility(View.VISIBLE);
                        }else{

                            if(uid.equalsIgnoreCase(auteur.getUid()))
                                nom = nom + " (vous) ";
                            // The badge is hidden here explicitly because a recycled row may still
                            // show it from a moderator's post.
                            holder.img_badge.setVisibility(View.GONE);
                        }

                        String image_profil = auteur.getAvatarUrl() ;
                        // Glide shows the placeholder until the avatar loads into img_post.
                        GlideApp.with(ctx)
                                .load(image_profil)
                                .placeholder(R.drawable.ic_user_profil)
                                .into(holder.img_post);
                    } else nom = "anonyme" ;

                    holder.txt_auteur.setText(nom);
                    holder.txt_post.setText(txt_pub);
                    // If getDateCrea yields null, concatenation gives the text "null", which
                    // converteTimestamp turns into an empty label.
                    holder.txt_date.setText(converteTimestamp(post.getDateCrea()+""));
                    holder.txt_nbre_like.setText(String.valueOf(post.getNbreLike()));
                    holder.txt_nbre_reponse.setText(txt_nbre_reponse);


                    //Si l'utilisateur a like la publication, alors on change l'icone like
                    if(post.likes.containsKey(uid))
                            holder.img_like.setBackgroundResource(R.drawable.ic_heart_filled);
                    else holder.img_like.setBackgroundResource(R.drawable.ic_heart);

                }
                else if(type_publication == 1){
                    //Publication de la mairie
                    holder.linear_actu.setVisibility(View.VISIBLE);
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_mess.setVisibility(View.GONE);
                }
                else if(type_publication == 2){
                    //Message
                    holder.linear_mess.setVisibility(View.VISIBLE);
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);

                }



                // The listener keeps this bind's post, but reads the position at click time
                // through getAdapterPosition, so it reflects rows inserted after binding.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des publications dans le Tchat",
                                "Click sur la publication "+post.getTexte());

                        postItemClickListener.onPostItemClick(holder.getAdapterPosition(), post,holder.linear_main );

                    }
                });

                holder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postItemClickListener.onPostSignalerItemClick(holder.getAdapterPosition(), post, holder.linear_onpress_options);

                    }
                });

                holder.img_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des publications dans le Tchat",
                                "Click sur l'icone liker la publication " +post.getTexte());

                        // Passes the icon and counter views so the listener can update them in
                        // place after the like.
                        postLikeItemClickListener.onPostLikeItemClick(holder.getAdapterPosition(), post, holder.img_like, holder.txt_nbre_like);
                    }
                });

            }
        }

    }

    @Override
    public int getItemCount() {
        return publicationsList.size();
    }

    /**
     * Holds the views of all three item_post sections, looked up once per inflated row so later
     * binds don't search the view tree again.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder  {

        TextView txt_auteur,
                txt_date,
                txt_post,
                txt_actu_text,
                txt_actu_auteur,
                txt_actu_date,
                txt_mess_text,
                txt_mess_auteur,
                txt_mess_date,
                txt_nbre_like,
                txt_nbre_reponse
                ;
        ImageView img_post,
                img_actu,
                img_mess,
                img_badge,
                img_like
                ;

        View linear_main,
                linear_onpress_options,
                linear_post,
                linear_actu,
                linear_mess
                ;

        Context ctx ;

        public RecyclerViewHolder(@NonNull final View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx ;

            linear_main = itemView.findViewById(R.id.linear_main) ;
            img_post =  itemView.findViewById(R.id.img_post);

            // The badge view's id is ic_icon_badge, not a name matching the field.
            img_badge =  itemView.findViewById(R.id.ic_icon_badge);
            img_actu =  itemView.findViewById(R.id.img_actu);
            img_mess =  itemView.findViewById(R.id.img_mess);
            img_like =  itemView.findViewById(R.id.img_like);

            linear_onpress_options = itemView.findViewById(R.id.linear_onpress_options);
            txt_post = itemView.findViewById(R.id.txt_post) ;
            txt_auteur = itemView.findViewById(R.id.txt_auteur) ;
            txt_date = itemView.findViewById(R.id.txt_date) ;

            txt_actu_text = itemView.findViewById(R.id.txt_actu_text) ;
            txt_actu_auteur = itemView.findViewById(R.id.txt_actu_auteur) ;
            txt_actu_date = itemView.findViewById(R.id.txt_actu_date) ;

            txt_mess_text = itemView.findViewById(R.id.txt_mess_text) ;
            txt_mess_auteur = itemView.findViewById(R.id.txt_mess_auteur) ;
            txt_mess_date = itemView.findViewById(R.id.txt_mess_date) ;

            linear_actu = itemView.findViewById(R.id.linear_actu);
            linear_mess = itemView.findViewById(R.id.linear_mess);
            linear_post = itemView.findViewById(R.id.linear_post);

            txt_nbre_like = itemView.findViewById(R.id.txt_nbre_like) ;
            txt_nbre_reponse = itemView.findViewById(R.id.txt_nbre_reponse) ;



        }

    }

    /**
     * Takes epoch milliseconds as text and returns a relative phrase measured from now, at second
     * granularity. For example, a value 120000 ms in the past gives a two-minutes-ago phrase in
     * the device language. Null or the text "null" gives an empty label, and non-numeric text
     * makes Long.parseLong throw NumberFormatException.
     */
    private CharSequence converteTimestamp(String milliseconds){
        if((milliseconds == null) || (milliseconds.equals("null"))) return "" ;
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(milliseconds),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Returns false when the author, the author's uid, the group or its moderator list is null, or
     * when the list is empty. Otherwise it scans the list for the author's uid, ignoring case, and
     * stops at the first match.
     */
    private boolean isModerateur(UserDto auteur, PostDto post){
        boolean moderateurs = false ;
        if( auteur != null)
            if(auteur.getUid() != null)
                if(post.getGroupe() != null)
                    if((post.getGroupe().getModerateurs() != null) && (post.getGroupe().getModerateurs().size() >0)){
                        List<String> modos = post.getGroupe().getModerateurs() ;
                        boolean moderateur = false ;
                        // Recherche dans la liste de modos si l'auteur est un modérateur
                        for (String modo : modos) {
                            if(modo.equalsIgnoreCase(auteur.getUid())){
                                moderateur = true ;
                                break;
                            }
                        }
                        moderateurs = moderateur ;
                    }
        return moderateurs ;
    }

    /**
     * Formats in French as 'le', two-digit day, full month name, four-digit year, 'à', then
     * 24-hour time with seconds. A new formatter is built on each call.
     */
    private String formatage(Date date){
        SimpleDateFormat jourformat = new SimpleDateFormat("'le' dd MMMM yyyy '\u00e0' HH:mm:ss", Locale.FRENCH);
        String jourFormat = jourformat.format(date) ;
        return jourFormat;
    }

    /**
     * Ajoute une liste de publications.
     *
     * @param newItems la liste des nouvelles publications.
     */
    public void addAll(List<PostDto> newItems) {
        // The old size is captured before appending so the notified range starts at the first new
        // row. For example, 10 existing posts plus 5 new ones notifies 5 insertions starting at
        // position 10.
        final int oldItemCount = publicationsList.size();
        publicationsList.addAll(newItems);

        notifyItemRangeInserted(oldItemCount, newItems.size());
    }


}
