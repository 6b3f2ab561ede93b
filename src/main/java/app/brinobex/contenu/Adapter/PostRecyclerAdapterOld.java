/*
 * Turns a list of Post objects into RecyclerView rows. Each row is inflated from item_post, whose
 * post, actu and mess panels are alternatives, alongside a like icon and an options area.
 * onCreateViewHolder inflates a row, and RecyclerViewHolder keeps references to its child views.
 * onBindViewHolder chooses a panel from the post type and then applies reply rules based on the
 * stored uid versus the author and parent author; the last matching rule wins. Helpers produce
 * relative timestamps and moderator status, and click listeners report the user's path through
 * UserJourney.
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

import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows depend on the uid field for the "(vous)" suffix, the heart state and the reply messages;
 * only the second constructor assigns it.
 */
public class PostRecyclerAdapterOld extends RecyclerView.Adapter<PostRecyclerAdapterOld.RecyclerViewHolder> {

    /**
     * Passed to Glide, to each UserJourney built on a click and to every view holder.
     */
    Context ctx;

    /**
     * Overwritten by a new UserJourney at each click, so it only refers to the instance made for
     * the most recent click.
     */
    private UserJourney userJourney;

    /**
     * post arrayList
     */
    private ArrayList<Post> arrayList = new ArrayList<>();
    /**
     * Viewer's uid, matched case-insensitively against author uids and looked up as a key of the
     * likes map; it keeps this default under the first constructor.
     */
    String  uid = "";
    private final PostItemClickListener postItemClickListener;
    private final PostLikeItemClickListener postLikeItemClickListener;

    /**
     * Stores the caller's list reference, not a copy, so the adapter shows whatever the caller
     * later puts in it; uid is not assigned here.
     */
    public PostRecyclerAdapterOld(ArrayList<Post> arrayList, Context ctx, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
    }

    /**
     * Like the first constructor but also assigns uid, which every author comparison and the like
     * lookup below depend on.
     */
    public PostRecyclerAdapterOld(ArrayList<Post> arrayList, Context ctx,String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself, while parent still gives the
     * layout params. The holder receives the adapter's context.
     */
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        return new RecyclerViewHolder(row,this.ctx);
    }

    /**
     * Binds one reused row in a fixed order: the type switch, then three reply rules, so a later
     * rule that matches overwrites the panel and texts an earlier step chose.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // An empty list binds nothing; otherwise position is supplied by RecyclerView within
        // getItemCount.
        if (!this.arrayList.isEmpty())
        {
            Post post = this.arrayList.get(position);
            if (post !=null)
            {
                // Type 0 fills the post panel, 1 reveals the actu panel and 2 reveals the mess
                // panel; other values leave the panels as the holder's previous binding set them.
                int type_post=post.getType();
                boolean mess=false;

                // A post with a parent and an author counts as a reply, which makes it eligible for
                // the mess and actu rules below.
                if(post.getParent()!=null&&post.getAuteur()!=null)
                {
                    mess= true;
                }
                // Visibility is written on both branches so a reused row from a closed post does
                // not carry a hidden options area over to an open one.
                if(post.isClose()){
                    holder.linear_onpress_options.setVisibility(View.GONE);
                }
                else holder.linear_onpress_options.setVisibility(View.VISIBLE);

                switch (type_post){

                    case 0:
                        holder.linear_post.setVisibility(View.VISIBLE);
                        holder.linear_mess.setVisibility(View.GONE);
                        holder.linear_actu.setVisibility(View.GONE);

                        String my_post = post.getTexte();
                        int nbre_like= post.getNbreLike();
                        int nbre_partage= post.getNbrePartage();
                        int nbre_reponse=  post.getNbreCommentaire();
                        String my_rep = "";
                        // Only counts above one take the plural, so 0 and 1 read "réponse". For
                        // example, 2 gives 2 réponses dans "<nom>" and 1 gives 1 réponse dans
                        // "<nom>"; a post without a group names none.
                        if(nbre_reponse > 1)my_rep  =nbre_reponse+" réponses";
                        else my_rep=nbre_reponse+" réponse";
                        if(post.getGroupe()!=null)my_rep+=" dans "+'"'+post.getGroupe().getNom()+'"';

                        //recuperer l'auteur du post
                        User auteur = post.getAuteur();

                        // Remains when there is no author, and then neither avatar nor badge is
                        // changed.
                        String my_auteur="anonyme";

                        // Safe to call before the null check since isModerateur returns false for
                        // a null author.
                        boolean mod = isModerateur(auteur,post);

                        if(auteur!=null)
                        {
                            my_auteur = auteur.getName();
                            // The moderator branch skips the "(vous)" check, so a moderator's own
                            // post reads "(Modérateur)" with no "(vous)".
                            if (mod)
                            {
                                my_auteur+=" (Modérateur) ";
                                holder.img_badge.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.img_badge.setVisibility(View.GONE);
                                if(uid.equalsIgnoreCase(auteur.getUid()))my_auteur+=" (vous) ";
                            }
                            String my_url = auteur.getAvatarUrl();
                            // ic_user_profil is displayed while Glide loads the avatar URL into
                            // img_post.
                            GlideApp.with(ctx).load(my_url).placeholder(R.drawable.ic_user_profil).into(holder.img_post);
                        }

                        CharSequence dat;
                        // Appending "" converts the creation date to text; a null date object
                        // becomes "null", which converteTimestamp shows as empty text.
                        dat = converteTimestamp(post.getDateCrea()+"");

                        holder.txt_auteur.setText(my_auteur);
                        holder.txt_post.setText(my_post);
                        holder.txt_date.setText(dat);
                        holder.txt_nbre_like.setText(String.valueOf(post.getNbreLike()));
                        holder.txt_nbre_reponse.setText(my_rep);

                        // The icon is filled when the likes map contains the viewer's uid as a
                        // key; setting it in both branches stops a reused row keeping the old
                        // icon.
                        if (post.likes.containsKey(uid)){

                            holder.img_like.setBackgroundResource(R.drawable.ic_heart_filled);
                        }
                        else
                            holder.img_like.setBackgroundResource(R.drawable.ic_heart);

                        break;

                    // Only shows the actu panel; its texts are written only by the own-reply rule
                    // lower down.
                    case 1:

                        holder.linear_actu.setVisibility(View.VISIBLE);
                        holder.linear_post.setVisibility(View.GONE);
                        holder.linear_mess.setVisibility(View.GONE);
                        break;

                    // Only shows the mess panel; its texts are written only by the first two reply
                    // rules lower down.
                    case 2:
                        holder.linear_mess.setVisibility(View.VISIBLE);
                        holder.linear_post.setVisibility(View.GONE);
                        holder.linear_actu.setVisibility(View.GONE);
                        break;
                }

                //si parent et l'auteur n'est pas toi
                if(mess&&!uid.equalsIgnoreCase(post.getAuteur().getUid()))
                {
                    // Applies to every reply by someone other than the viewer, regardless of type,
                    // replacing whatever the switch showed.
                    holder.linear_mess.setVisibility(View.VISIBLE);
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);

                    String my_mess_auteur = post.getAuteur().getName()+" a répondu";
                    holder.txt_mess_text.setText(my_mess_auteur);
                    if(post.getGroupe()!=null)
                    {
                        String my_mess = "Dans le groupe"+" \""+post.getGroupe().getNom()+"\"";
                        holder.txt_mess_auteur.setText(my_mess);
                    }
                    holder.txt_mess_date.setText(converteTimestamp(post.getDateCrea()+""));
                }

                //si parent ,l'auteur n'est pas toi et tu as ecrit le parent
                if(mess&&!uid.equalsIgnoreCase(post.getAuteur().getUid())
                        &&post.getParent().getAuteur()!=null&&uid.equalsIgnoreCase(post.getParent().getAuteur().getUid()))
                {
                    // Its test contains all of the previous rule's checks plus "the parent is the
                    // viewer's", so when both match this one runs later and "a répondu à votre
                    // post" overwrites "a répondu".
                    holder.linear_mess.setVisibility(View.VISIBLE);
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.GONE);

                    String my_mess_auteur = post.getAuteur().getName()+" a répondu à votre post";
                    holder.txt_mess_text.setText(my_mess_auteur);
                    if(post.getGroupe()!=null)
                    {
                        String my_mess = "Dans le groupe"+" \""+post.getGroupe().getNom()+"\"";
                        holder.txt_mess_auteur.setText(my_mess);
                    }
                    holder.txt_mess_date.setText(converteTimestamp(post.getDateCrea()+""));
                }
                //si parent, tu as ecrit la réponse et elle a des likes
                if(mess&&uid.equalsIgnoreCase(post.getAuteur().getUid())&&post.likes.size()>0)
                {
                    // Your own reply with at least one like uses the actu panel, replacing
                    // anything set above. The likes map holds only uids, so it says how many liked it.
                    holder.linear_mess.setVisibility(View.GONE);
                    // Because it requires the viewer to be the author, this rule cannot match at
                    // the same time as the two before it.
                    holder.linear_post.setVisibility(View.GONE);
                    holder.linear_actu.setVisibility(View.VISIBLE);

                    // For instance, a map of two uids gives "2 personnes ont aimé votre réponse",
                    // and a single uid gives "1 personne a aimé votre réponse".
                    String my_mess_auteur = post.likes.size()+(post.likes.size()>1?" personnes ont aimé votre réponse":" personne a aimé votre réponse");
                    holder.txt_actu_text.setText(my_mess_auteur);
                    if(post.getGroupe()!=null)
                    {
                        String my_mess = "Dans le groupe"+" \""+post.getGroupe().getNom()+"\"";
                        holder.txt_actu_auteur.setText(my_mess);
                    }
                    holder.txt_actu_date.setText(converteTimestamp(post.getDateCrea()+""));
                }

                // Reinstalled on every bind so the listener captures the post currently in this
                // reused row; a click logs the screen label and post text via a new UserJourney.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userJourney=new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des publications dans le Tchat","Click sur la publication "+post.getTexte());
                    }
                });

                // A listener makes the area clickable, so taps there are consumed with no action
                // and do not trigger the row's listener.
                holder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                // Records the tap only; the heart reflects the change on a later bind, once the
                // likes map holds the viewer's uid.
                holder.img_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userJourney=new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des publications dans le Tchat","Click sur l'icone liker la publication "+post.getTexte());
                    }
                });

            }
        }

    }

    /**
     * Size of the caller's list, which is the same list onBindViewHolder indexes into.
     */
    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    /**
     * Holds each row's child views, found once at inflation, so binding skips further lookups.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context ctx;
        View linear_main ;
        ImageView img_post,img_badge,img_actu,img_mess,img_like;

        View linear_onpress_options;
        TextView txt_post,txt_auteur,txt_date,txt_nbre_like,txt_nbre_reponse,
                txt_actu_text,txt_actu_auteur,txt_actu_date,
                txt_mess_text,txt_mess_auteur,txt_mess_date;

        View linear_actu,linear_mess,linear_post ;
        public RecyclerViewHolder(View itemView,Context context) {
            super(itemView);

            ctx = context;

            this.linear_main= itemView.findViewById(R.id.linear_main);
            this.img_post= itemView.findViewById(R.id.img_post);
            // The field is filled from the view id ic_icon_badge, a different name from the field.
            this.img_badge= itemView.findViewById(R.id.ic_icon_badge);
            this.img_actu= itemView.findViewById(R.id.img_actu);
            this.img_mess= itemView.findViewById(R.id.img_mess);
            this.img_like= itemView.findViewById(R.id.img_like);
            this.linear_onpress_options= itemView.findViewById(R.id.linear_onpress_options);
            this.txt_post= itemView.findViewById(R.id.txt_post);
            this.txt_auteur= itemView.findViewById(R.id.txt_auteur);
            this.txt_date= itemView.findViewById(R.id.txt_date);

            this.txt_actu_text= itemView.findViewById(R.id.txt_actu_text);
            this.txt_actu_auteur= itemView.findViewById(R.id.txt_actu_auteur);
            this.txt_actu_date= itemView.findViewById(R.id.txt_actu_date);
            this.txt_mess_text= itemView.findViewById(R.id.txt_mess_text);
            this.txt_mess_auteur= itemView.findViewById(R.id.txt_mess_auteur);
            this.txt_mess_date= itemView.findViewById(R.id.txt_mess_date);

            this.linear_actu = itemView.findViewById(R.id.linear_actu);
            this.linear_mess = itemView.findViewById(R.id.linear_mess);
            this.linear_post = itemView.findViewById(R.id.linear_post);
            this.txt_nbre_like= itemView.findViewById(R.id.txt_nbre_like);
            this.txt_nbre_reponse= itemView.findViewById(R.id.txt_nbre_reponse);
        }
    }

    /**
     * Takes epoch milliseconds as text. A null value or the text "null" yields "". Otherwise
     * DateUtils gives the distance to now with a one-second minimum unit; a value 120000 ms old
     * yields a phrase like "2 minutes ago" in the device language. Non-numeric text throws
     * NumberFormatException from Long.parseLong.
     */
    private CharSequence converteTimestamp(String mileSegonds){
        return mileSegonds != null && !mileSegonds.equals("null")?DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegonds),System.currentTimeMillis(),DateUtils.SECOND_IN_MILLIS):"";
    }

    /**
     * Returns true if any moderator of the post's group has the author's uid, compared ignoring
     * case. A null author, author uid, post, group or moderator list, or an empty list,
     * short-circuits to false.
     */
    private boolean isModerateur(User auteur,Post post){

        if(auteur==null||auteur.getUid()==null||post==null||post.getGroupe()==null||post.getGroupe().getModerateurs()==null||post.getGroupe().getModerateurs().size()<=0)return false;

        for(User user:post.getGroupe().getModerateurs()){

            // The first match returns at once, so duplicate moderator entries make no difference.
            if(user.getUid().equalsIgnoreCase(auteur.getUid()))return true;
        }
        return false;
    }

    /**
     * Produces French text of the form "le", a two-digit day, the full month name, a four-digit
     * year, "à" and HH:mm:ss in 24-hour time. The formatter is created per call, so no instance is
     * shared between calls.
     */
    private String formatage(Date dateDepot){

        String date = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH).format(dateDepot);
        return date;
    }
}
