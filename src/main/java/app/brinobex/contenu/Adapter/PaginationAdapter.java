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

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter over a list of Post with two row types: post rows (ITEM) and one loading
 * footer (LOADING), which isLoadingAdded places at the last position.
 */
public class PaginationAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Post> posts;
    private UserJourney userJourney;
    /**
     * Current user's uid. It is compared case-insensitively with author uids and used as a key
     * into post.likes. It stays empty when the first constructor is used.
     */
    String uid ="";

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * While true, the last position is shown as the loading footer rather than a post. Only
     * addLoadingFooter sets it; removeLoadingFooter and clear reset it.
     */
    private boolean isLoadingAdded = false;

    private Context context;

    private PostItemClickListener postItemClickListener;
    private PostLikeItemClickListener postLikeItemClickListener;

    public PaginationAdapter(Context context) {
        this.context = context;
        posts = new ArrayList<>();
    }

    public PaginationAdapter(Context context, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.posts = new ArrayList<>();
        this.context = context;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }


    /**
     * The given list is stored, not copied, so add, remove and clear change the caller's list too.
     */
    public PaginationAdapter(ArrayList<Post> mPosts, Context ctx,
                             String uid,
                             PostItemClickListener postItemClickListener,
                             PostLikeItemClickListener postLikeItemClickListener) {

        this.posts = mPosts;
        this.context = ctx;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    /**
     * Returns the live list; changes made through it send no notification to the RecyclerView.
     */
    public List<Post> getPosts() {
        return posts;
    }

    /**
     * No notification is sent here, so the RecyclerView shows the old rows until the caller
     * notifies it.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.item_post, parent, false);
        return new PostViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(!posts.isEmpty()){
            final Post post = posts.get(position);
            final PostViewHolder postHolder;
            if(post!=null) {
                // The row type is checked before the holder is cast, so a LoadingViewHolder is
                // never cast to PostViewHolder.
                switch (getItemViewType(position)) {
                    case ITEM:
                        postHolder = (PostViewHolder) holder;
                        // type chooses which of the three panels (post, actu, message) is visible.
                        // The reply checks further down can replace that choice.
                        int type = post.getType();
                        boolean isReponsePost = false;
                        String nom = "anonyme";
                        String urlPhoto = "";
                        String reponse = "";
                        // Any post with a parent and an author is treated as a reply, which
                        // enables the three override blocks below.
                        if(post.getParent() != null && post.getAuteur() != null){
                            isReponsePost = true;
                        }


                        if(post.isClose()){
                            postHolder.linear_onpress_options.setVisibility(View.GONE);
                        }else{
                            postHolder.linear_onpress_options.setVisibility(View.VISIBLE);
                        }

                        // type 0 : publication, 1 : actu, 2 : message
                        if(type==0){
                            postHolder.linear_post.setVisibility(View.VISIBLE);
                            postHolder.linear_mess.setVisibility(View.GONE);
                            postHolder.linear_actu.setVisibility(View.GONE);

                            String texte = post.getTexte();
                            int nbreLike = post.getNbreLike();
                            int nbrePartage = post.getNbrePartage();
                            int nbreCommentaire = post.getNbreCommentaire();
                            // Only counts above one take the plural, e.g. 2 gives "2 réponses dans
                            // ...", while 0 and 1 give "réponse". A post without a group names none.
                            if(nbreCommentaire > 1 ){
                                 reponse  = nbreCommentaire +" réponses";
                            }else{
                                 reponse  = nbreCommentaire +" réponse";
                            }
                            if(post.getGroupe() != null){
                                 reponse += " dans \""+post.getGroupe().getNom()+"\"";
                            }

                            User auteur = post.getAuteur();
                            // This is evaluated before the null check on auteur; isModerateur
                            // returns false for a null user.
                            boolean isModerateur = isModerateur(auteur, post);
                            if(auteur != null){
                                nom = auteur.getName();
                                // The moderator suffix takes precedence, so a moderator's own post
                                // shows "(Modérateur)" and not "(vous)".
                                if(isModerateur){
                                    nom +=  " (Modérateur) ";
                                    postHolder.img_badge.setVisibility(View.VISIBLE);

                                }else{
                                    postHolder.img_badge.setVisibility(View.GONE);
                                    if( uid.equalsIgnoreCase(auteur.getUid())) nom +=  " (vous) ";
                                }
                                urlPhoto = auteur.getAvatarUrl();
                                //image
                                GlideApp
                                        .with(context)
                                        .load(urlPhoto)
                                        .placeholder(R.drawable.ic_user_profil)
                                        .into(postHolder.img_post);
                            }


                            // Nom de l'auteur
                            postHolder.txt_auteur.setText(nom);

                            postHolder.txt_post.setText(texte);
                            // If getDateCrea yields null, the concatenation produces the text
                            // "null", which converteTimestamp renders as an empty string.
                            postHolder.txt_date.setText(converteTimestamp("" + post.getDateCrea()));
                            postHolder.txt_nbre_like.setText(String.valueOf(post.getNbreLike()));
                            postHolder.txt_nbre_reponse.setText(reponse);

                            // likes is keyed by user uid. The lookup is an exact match, unlike the
                            // case-insensitive uid comparisons elsewhere in this method.
                            if(post.likes.containsKey(uid)){
                                postHolder.img_like.setBackgroundResource(R.drawable.ic_heart_filled);
                            }else{
                                postHolder.img_like.setBackgroundResource(R.drawable.ic_heart);
                            }
                        }else if(type==1){
                            postHolder.linear_actu.setVisibility(View.VISIBLE);
                            postHolder.linear_post.setVisibility(View.GONE);
                            postHolder.linear_mess.setVisibility(View.GONE);
                        }else if(type==2){
                            postHolder.linear_mess.setVisibility(View.VISIBLE);
                            postHolder.linear_post.setVisibility(View.GONE);
                            postHolder.linear_actu.setVisibility(View.GONE);

                        }

                        //reponse au post
                        if(isReponsePost && !uid.equalsIgnoreCase(post.getAuteur().getUid()) ){
                            postHolder.linear_mess.setVisibility(View.VISIBLE);
                            postHolder.linear_post.setVisibility(View.GONE);
                            postHolder.linear_actu.setVisibility(View.GONE);

                            String texte = post.getAuteur().getName()+" a répondu";
                            postHolder.txt_mess_text.setText(texte);
                            if(post.getGroupe() != null){
                                texte = "Dans le groupe \""+post.getGroupe().getNom()+"\"";
                                postHolder.txt_mess_auteur.setText(texte);
                            }

                            postHolder.txt_mess_date.setText(converteTimestamp("" + post.getDateCrea()));
                        }

                        //reponse à mon post
                        if(isReponsePost && !uid.equalsIgnoreCase(post.getAuteur().getUid()) && post.getParent().getAuteur() != null && uid.equalsIgnoreCase(post.getParent().getAuteur().getUid())){
                            postHolder.linear_mess.setVisibility(View.VISIBLE);
                            postHolder.linear_post.setVisibility(View.GONE);
                            postHolder.linear_actu.setVisibility(View.GONE);

                            String texte = post.getAuteur().getName()+" a répondu à votre post";
                            postHolder.txt_mess_text.setText(texte);
                            if(post.getGroupe() != null){
                                texte = "Dans le groupe \""+post.getGroupe().getNom()+"\"";
                                postHolder.txt_mess_auteur.setText(texte);
                            }

                            postHolder.txt_mess_date.setText(converteTimestamp("" + post.getDateCrea()));
                        }

                        //ma réponse ayant des likes
                        if(isReponsePost && uid.equalsIgnoreCase(post.getAuteur().getUid()) && post.likes.size() > 0 ){
                            postHolder.linear_mess.setVisibility(View.GONE);
                            postHolder.linear_post.setVisibility(View.GONE);
                            postHolder.linear_actu.setVisibility(View.VISIBLE);

                            // The likes map holds only uids, so the text says how many liked it.
                            String texte = post.likes.size()+(post.likes.size() > 1 ? " personnes ont aimé votre réponse" : " personne a aimé votre réponse");
                            postHolder.txt_actu_text.setText(texte);
                            if(post.getGroupe() != null){
                                texte = "Dans le groupe \""+post.getGroupe().getNom()+"\"";
                                postHolder.txt_actu_auteur.setText(texte);
                            }
                            postHolder.txt_actu_date.setText(converteTimestamp("" + post.getDateCrea()));
                        }

                        // A row click only records a user-journey event, with a new UserJourney
                        // created on each click.
                        postHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userJourney = new UserJourney(context);
                                userJourney.handleParcoursUser("Liste des publications dans le Tchat",
                                        "Click sur la publication "+post.getTexte());
                            }
                        });


                        postHolder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        postHolder.img_like.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userJourney = new UserJourney(context);
                                userJourney.handleParcoursUser("Liste des publications dans le Tchat",
                                        "Click sur l\'icone liker la publication "+post.getTexte());
                            }
                        });

                        break;
                    case LOADING:
                        //Do nothing
                        break;
                }
            }
        }
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (posts == null) ? 0 : posts.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position while the flag is set, e.g. 11 entries with the
        // flag give LOADING at position 10.
        return (position == posts.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
    =============================================================
		START :: Helpers for updating central data holder
	 =============================================================
      */

    /**
     * Removes Duplicates from the {@link ArrayList} to prevent duplicacy in the {@link RecyclerView}.
     */
    public void removeDuplicatePost() {
        /*Using LinkedSet will prevent duplicate values in the list*/
        Set<Post> set = new LinkedHashSet<>(posts);
        // LinkedHashSet keeps the first occurrence in its original order. Duplicates are decided
        // by Post.equals and hashCode. The same list object is refilled in place.
        posts.clear();
        posts.addAll(set);

        //rows may have moved or gone anywhere in the list, so all of them are refreshed.
        notifyDataSetChanged();
    }

    /**
     * Adds a new {@link Post} to the central data set
     * and notifies that an item was inserted at the end of list.
     */
    public void add(Post po) {
        posts.add(po);
        // Notifies the appended index, e.g. a size of 5 after adding gives position 4.
        notifyItemInserted(posts.size() - 1);
    }

    /**
     * Returns the current data set without duplicates
     *
     * @return data set associated with this {@link PaginationAdapter}.
     */
    public ArrayList<Post> getAll() {
        // Builds a new list; the adapter's own list keeps any duplicates.
        Set<Post> set = new LinkedHashSet<>(posts);
        return new ArrayList<Post>(set);
    }

    /**
     * Adds a list of {@link Post} to the {@link PaginationAdapter} data set
     *
     * @param postItems The items to be added in the central data holder
     *                  i.e., {@link PaginationAdapter#posts}.
     */
    public void addAll(List<Post> postItems) {
        for (Post po : postItems) {
            // Each item is added through add, so one insertion notification is sent per item.
            add(po);
        }
    }

    /**
     * Returns the last item's {@link Post#getUid()}.
     *
     * @return {@link Post#getUid()} of the last element in
     * {@link PaginationAdapter#posts}.
     */
    public String getLastItemId() {
        // Precondition: the list is non-empty. While the footer is present, this returns the
        // footer placeholder's uid.
        return posts.get(posts.size() - 1).getUid();
    }


    /**
     * Removes the given item from the central data set.
     * Notifies that an item has been removed at the position at
     * which the given item was removed.
     *
     * @param po The {@link Post} which is to be removed form
     *           {@link PaginationAdapter}'s central data set i.e.,
     *           {@link PaginationAdapter#posts}
     */
    public void remove(Post po) {
        // indexOf uses Post.equals and finds only the first match.
        int position = posts.indexOf(po);
        if (position > -1) {
            posts.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Clears the central data set of this {@link PaginationAdapter}.
     * Sets the bool {@link PaginationAdapter#isLoadingAdded} to
     * false.
     *
     * @see PaginationAdapter#getItemCount()
     */
    public void clear() {
        isLoadingAdded = false;
        // Items are removed one at a time from the front, with a removal notification for each.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    /**
     * Convenience method to instantly verify if the data set is
     * empty or not
     *
     * @return true if the central items is empty, false otherwise.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /*
    =============================================================
		END :: Helpers for updating central data holder
	 =============================================================
     */

    /*
    =============================================================
		START :: Helpers for managing item insertion
	 =============================================================
     */

    /**
     * Sets the flag {@link PaginationAdapter#isLoadingAdded} to true
     * and appends the loading footer at the end of the list.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The footer is an empty Post placeholder. Its content is never bound because the LOADING
        // case does nothing.
        add(new Post());
    }

    /**
     * Sets the flag {@link PaginationAdapter#isLoadingAdded} to false,
     * removes the last item of the list and notifies the RecyclerView.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Precondition: the footer was the last item added, so the list is non-empty and its last
        // entry is the placeholder.
        int position = posts.size() - 1;

        if (getItem(position) != null) {
            posts.remove(position);
            notifyItemRemoved(position);
        }
    }

    /*
     =============================================================
         END :: Helpers for managing item insertion
     =============================================================
      */


    /**
     * Helper method to get the {@link Post} located at the given
     * position.
     *
     * @param position The position from which the item is to be
     *                 retrieved.
     * @return item at the given position.
     */
    public Post getItem(int position) {
        return posts.get(position);
    }


    /*
    =============================================================
		START :: Helper class definitions
	 =============================================================
  */

    /**
     * A simple view holder for the loading footer.
     */
    protected static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The ViewHolder subclass used to hold the views for an adapter item.
     */
    protected static class PostViewHolder extends RecyclerView.ViewHolder {
        Context ctx;
        View linear_main;

        ImageView img_post;
        ImageView img_badge;
        ImageView img_actu;
        ImageView img_mess;
        ImageView img_like;

        View linear_onpress_options;

        TextView txt_auteur;
        TextView txt_date;
        TextView txt_post;
        TextView txt_actu_text;
        TextView txt_actu_auteur;
        TextView txt_actu_date;
        TextView txt_mess_text;
        TextView txt_mess_auteur;
        TextView txt_mess_date;
        TextView txt_nbre_like;
        TextView txt_nbre_reponse;

        View linear_actu;
        View linear_mess;
        View linear_post;


        public PostViewHolder(View itemView) {
            super(itemView);
            linear_main = itemView.findViewById(R.id.linear_main);

            img_post = (ImageView) itemView.findViewById(R.id.img_post);
            img_badge = (ImageView) itemView.findViewById(R.id.ic_icon_badge);
            img_actu = (ImageView) itemView.findViewById(R.id.img_actu);
            img_mess = (ImageView) itemView.findViewById(R.id.img_mess);
            img_like = (ImageView) itemView.findViewById(R.id.img_like);

            linear_onpress_options = itemView.findViewById(R.id.linear_onpress_options);

            txt_post = (TextView) itemView.findViewById(R.id.txt_post);
            txt_auteur = (TextView) itemView.findViewById(R.id.txt_auteur);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_actu_text = (TextView) itemView.findViewById(R.id.txt_actu_text);
            txt_actu_auteur = (TextView) itemView.findViewById(R.id.txt_actu_auteur);
            txt_actu_date = (TextView) itemView.findViewById(R.id.txt_actu_date);

            txt_mess_text = (TextView) itemView.findViewById(R.id.txt_mess_text);
            txt_mess_auteur = (TextView) itemView.findViewById(R.id.txt_mess_auteur);
            txt_mess_date = (TextView) itemView.findViewById(R.id.txt_mess_date);


            linear_actu = itemView.findViewById(R.id.linear_actu);
            linear_mess = itemView.findViewById(R.id.linear_mess);
            linear_post = itemView.findViewById(R.id.linear_post);
            txt_nbre_like = (TextView) itemView.findViewById(R.id.txt_nbre_like);
            txt_nbre_reponse = (TextView) itemView.findViewById(R.id.txt_nbre_reponse);
        }
    }



    /*
    =============================================================
		END :: Helper class definitions
	 =============================================================
   */

    /*
    =============================================================
		START :: Helper methods
	 =============================================================
  */
    private CharSequence converteTimestamp(String mileSegundos) {
        // Returns empty for null or "null". Any other text must parse as epoch milliseconds, or
        // Long.parseLong throws. The output is relative time at second granularity.
        return (mileSegundos != null && !mileSegundos.equals("null")) ? DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS): "";
    }

    /**
     * True only when the user's uid matches a group moderator's uid, ignoring case. Returns false
     * if any link in the chain is null or the moderator list is empty.
     */
    private boolean isModerateur(User user, Post post){
        boolean isModerateur = false;
        if(user != null && user.getUid() !=null && post !=null && post.getGroupe() !=null && post.getGroupe().getModerateurs() !=null && post.getGroupe().getModerateurs().size()>0){
            for(User u : post.getGroupe().getModerateurs()){
                // Each moderator entry needs a non-null uid.
                if(u.getUid().equalsIgnoreCase(user.getUid())){
                    isModerateur = true;
                    break;
                }
            }
        }


        return isModerateur;
    }
     /*
   =============================================================
		END :: Helper methods
	 =============================================================
  */

}
