/*
 * Feeds a RecyclerView from one in-memory list of posts. Each row is shown as a post row, except
 * the last position while a paging footer is active, which shows a progress row. onBindViewHolder
 * picks one of three sections of the post layout from the post type, then lets the reply and
 * liked-reply checks override that choice in a fixed order. The add, remove and clear methods
 * change the list and send the matching notify call. addLoadingFooter and removeLoadingFooter
 * append or drop a placeholder Post and toggle the flag that getItemViewType reads.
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

import java.util.ArrayList;
import java.util.List;

public class PaginatePostRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private PostItemClickListener postItemClickListener;

    private PostLikeItemClickListener postLikeItemClickListener;

    private UserJourney userJourney;

    /**
     * Uid of the current user. It is compared case-insensitively with author uids and used as the
     * key into post likes. With the one-argument constructor it stays empty, so it matches only an
     * author whose uid is also empty.
     */
    String uid = "";

    /**
     * Backing list for every row, including the placeholder Post while the loading footer is
     * active.
     */
    private List<Post> posts;
    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public PaginatePostRecylerAdapter(Context context) {
        this.context = context;
        this.posts = new ArrayList<>();
    }

    public PaginatePostRecylerAdapter(Context context, String uid, PostItemClickListener postItemClickListener, PostLikeItemClickListener postLikeItemClickListener) {
        this.posts = new ArrayList<>();
        this.context = context;
        this.postItemClickListener = postItemClickListener;
        this.postLikeItemClickListener = postLikeItemClickListener;
        this.uid = uid;
    }

    /**
     * Returns the live list, so changes made through it skip the notify calls that add and remove
     * send.
     */
    public List<Post> getPosts() {
        return posts;
    }

    /**
     * Replaces the list without notifying, so the caller has to tell the RecyclerView about the
     * change itself.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than ITEM or LOADING, and getItemViewType returns
        // neither.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v3 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingViewHolder(v3);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // create a new view
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_post, parent, false);
        viewHolder = new PostViewHolder(v1);
        return viewHolder;
    }

    /**
     * Holders are reused, so each branch for types 0, 1 and 2 sets the visibility of all three
     * sections. A holder last used for one kind of row then does not keep another section showing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(!posts.isEmpty()){
            final Post post = posts.get(position); // post courant

            // The loading footer is a new Post, so it passes this check and reaches the LOADING
            // case, which binds nothing.
            if(post != null){
                switch (getItemViewType(position)) {
                    case ITEM:
                        PostViewHolder postViewHolder = (PostViewHolder) holder;

                        int type = post.getType(); // type de l'actu
                        // A post counts as a reply only when both its parent and its author are
                        // set. This also keeps the later getAuteur().getUid() calls from running
                        // on a null author.
                        boolean isReponseOfPost = post.getParent() != null && post.getAuteur() != null; // le post a t il etet poster en reponse a un autre?

                        // Closed posts hide the options area, and open ones show it again, because
                        // the holder may be reused.
                        if(post.isClose()){
                            postViewHolder.linear_onpress_options.setVisibility(View.GONE);
                        } else{
                            postViewHolder.linear_onpress_options.setVisibility(View.VISIBLE);
                        }

                        if(type == 0){
                            postViewHolder.linear_post.setVisibility(View.VISIBLE);
                            postViewHolder.linear_mess.setVisibility(View.GONE);
                            postViewHolder.linear_actu.setVisibility(View.GONE);

                            String textePost = post.getTexte();

                            int nberRep = post.getNbreCommentaire();
                            String textReplies;
                            // Only counts above 1 take the plural. 2 gives "2 réponses dans "G"",
                            // while 0 and 1 both give the singular "réponse". A post without a
                            // group names none.
                            if(nberRep > 1){
                                textReplies = nberRep + " réponses";
                            } else{
                                textReplies = nberRep + " réponse";
                            }
                            if(post.getGroupe() != null){
                                textReplies += " dans \"" + post.getGroupe().getNom() + "\"";
                            }

                            // With a null author the name stays "anonyme", and neither the badge
                            // nor the avatar is set for this bind.
                            String textAuteurPost = "anonyme";
                            User auteur = post.getAuteur(); // auteur du message et de la publication
                            boolean is_mod = false; // si l'auteur est un moderateur du groupe
                            if(isModerateur(auteur, post)){
                                is_mod = true;
                            }

                            // The moderator check takes precedence. A moderator who is also the
                            // current user gets only " (Modérateur) ", never " (vous) ".
                            if(auteur!=null){
                                textAuteurPost = auteur.getName();
                                if(is_mod) {
                                    textAuteurPost += " (Modérateur) ";
                                    postViewHolder.img_badge.setVisibility(View.VISIBLE);
                                }else {
                                    postViewHolder.img_badge.setVisibility(View.GONE);
                                    if (uid.equalsIgnoreCase(auteur.getUid()))
                                        textAuteurPost += " (vous) ";
                                }

                                String url_auteur = auteur.getAvatarUrl();

                                GlideApp.with(context)
                                        .load(url_auteur)
                                        .placeholder(R.drawable.ic_user_profil)
                                        .into(postViewHolder.img_post);
                            }

                            postViewHolder.txt_auteur.setText(textAuteurPost);
                            postViewHolder.txt_post.setText(textePost);
                            // getDateCrea is turned into a string here, so a null value arrives as
                            // "null" and converteTimestamp maps it to an empty text.
                            postViewHolder.txt_date.setText(converteTimestamp(""+post.getDateCrea()));

                            postViewHolder.txt_nbre_like.setText(String.valueOf(post.getNbreLike()));

                            postViewHolder.txt_nbre_reponse.setText(textReplies);

                            // like?
                            if(post.likes.containsKey(uid)) {
                                postViewHolder.img_like.setBackgroundResource(R.drawable.ic_heart_filled);
                            } else {
                                postViewHolder.img_like.setBackgroundResource(R.drawable.ic_heart);
                            }

                        } else if(type == 1){
                            postViewHolder.linear_actu.setVisibility(View.VISIBLE);
                            postViewHolder.linear_post.setVisibility(View.GONE);
                            postViewHolder.linear_mess.setVisibility(View.GONE);
                        } else if(type == 2){

                            postViewHolder.linear_mess.setVisibility(View.VISIBLE);
                            postViewHolder.linear_post.setVisibility(View.GONE);
                            postViewHolder.linear_actu.setVisibility(View.GONE);
                        }

                        // Runs after the type branches and overrides them for any reply written by
                        // someone else. For example, a type 0 post with a parent, an author named
                        // "N" and an author uid differing from uid shows the mess section with "N
                        // a répondu".
                        if (isReponseOfPost && !uid.equalsIgnoreCase(post.getAuteur().getUid())) {
                            postViewHolder.linear_mess.setVisibility(View.VISIBLE);
                            postViewHolder.linear_post.setVisibility(View.GONE);
                            postViewHolder.linear_actu.setVisibility(View.GONE);

                            String actuTxtMsg = post.getAuteur().getName() + " a répondu";
                            postViewHolder.txt_mess_text.setText(actuTxtMsg);

                            if(post.getGroupe() != null){
                                actuTxtMsg = "Dans le groupe " + "\"" + post.getGroupe().getNom() +"\"";
                                postViewHolder.txt_mess_auteur.setText(actuTxtMsg);
                            }

                            postViewHolder.txt_mess_date.setText(converteTimestamp(""+post.getDateCrea()));

                        }

                        // A narrower case of the block above, where the parent post belongs to the
                        // current user. Because it runs second, it overwrites the text with "N a
                        // répondu à votre post". The group line and the date are set again with
                        // the same values.
                        if (isReponseOfPost && !uid.equalsIgnoreCase(post.getAuteur().getUid())
                                && post.getParent().getAuteur() != null && uid.equalsIgnoreCase(post.getParent().getAuteur().getUid()) ) {

                            // reponse a un post de l'utilisateur connecte

                            postViewHolder.linear_mess.setVisibility(View.VISIBLE);
                            postViewHolder.linear_post.setVisibility(View.GONE);
                            postViewHolder.linear_actu.setVisibility(View.GONE);

                            String actuTxtMsg = post.getAuteur().getName() + " a répondu à votre post";
                            postViewHolder.txt_mess_text.setText(actuTxtMsg);

                            if(post.getGroupe() != null){
                                actuTxtMsg = "Dans le groupe " + "\"" + post.getGroupe().getNom() +"\"";
                                postViewHolder.txt_mess_auteur.setText(actuTxtMsg);
                            }

                            postViewHolder.txt_mess_date.setText(converteTimestamp(""+post.getDateCrea()));
                        }

                        // reponse de l'utilisateur connecte ayant recu des likes
                        if(isReponseOfPost && uid.equalsIgnoreCase(post.getAuteur().getUid()) && post.likes.size() > 0){
                            // This block runs last, so a liked reply by the current user always
                            // ends up in the actu section, whatever the type. The likes map holds
                            // only uids, so the text says how many liked it.
                            postViewHolder.linear_mess.setVisibility(View.GONE);
                            postViewHolder.linear_post.setVisibility(View.GONE);
                            postViewHolder.linear_actu.setVisibility(View.VISIBLE);

                            // One like gives "1 personne a aimé votre réponse", and three give "3
                            // personnes ont aimé votre réponse".
                            String actuTxtMsg = post.likes.size() + (post.likes.size() > 1 ? " personnes ont aimé votre réponse" : " personne a aimé votre réponse");
                            postViewHolder.txt_actu_text.setText(actuTxtMsg);

                            if(post.getGroupe() != null){
                                actuTxtMsg = "Dans le groupe " + "\"" + post.getGroupe().getNom() +"\"";
                                postViewHolder.txt_actu_auteur.setText(actuTxtMsg);
                            }

                            postViewHolder.txt_actu_date.setText(converteTimestamp(""+post.getDateCrea()));
                        }

                        // evenement click sur la publication
                        postViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            // A new UserJourney is built on every click, and the label includes
                            // the full post text.
                            userJourney =  new UserJourney(context);
                            userJourney.handleParcoursUser("Liste des publications dans le Tchat","Click sur la publication "+ post.getTexte());

                            }
                        });

                        // evenement click sur les options
                        postViewHolder.linear_onpress_options.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // evenement click sur le like
                        postViewHolder.img_like.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userJourney = new UserJourney(context);
                                userJourney.handleParcoursUser("Liste des publications dans le Tchat","Click sur l'icone liker la publication "+post.getTexte());

                            }
                        });

                        break;

                    // The progress layout is static, so there is nothing to bind.
                    case LOADING:
                        break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setPosts.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 rows and the footer active, position 4 is LOADING and positions 0 to 3 are ITEM.
        // Without the flag, every position is ITEM.
        return (position == posts.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Appends and notifies one insertion at the new last index.
     */
    public void add(Post post) {
        posts.add(post);
        notifyItemInserted(posts.size() - 1);
    }

    /**
     * The parameter shadows the field. Each element goes through add, so one insertion notice is
     * sent per post rather than a single range notice.
     */
    public void addAll(List<Post> posts) {
        for (Post post : posts) {
            add(post);
        }
    }

    /**
     * Throws on an empty list, as List.get does. While the footer is present it returns the
     * placeholder's uid, not the uid of the last real post.
     */
    public String getLastItemId(){
        return posts.get((posts.size() - 1)).getUid();
    }

    /**
     * indexOf relies on Post.equals and removes only the first match. A post not in the list is
     * ignored without any notification.
     */
    public void remove(Post post) {
        int position = posts.indexOf(post);
        if (position > -1) {
            posts.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the flag before emptying the list, so no remaining row reports LOADING. Rows are
     * removed from the front one by one with a notice each, the footer included.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The flag is set before add, so when the inserted placeholder is bound, getItemViewType
     * already reports it as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Post());
    }

    private boolean isLoadingAdded = false;
    /**
     * Expects the footer to be the last row, since it drops whatever sits at the end. On an empty
     * list, get(-1) throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = posts.size() - 1;
        Post item = getItem(position);

        if (item != null) {
            posts.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Post getItem(int position) {
        return posts.get(position);
    }

    /**
     * Looks up every child view once per inflated item_post, so binding only sets values and
     * visibility on the cached views.
     */
    protected static class PostViewHolder extends RecyclerView.ViewHolder {
        View linear_main, linear_onpress_options;

        ImageView img_post, img_actu, img_mess, img_like, img_badge;
        TextView txt_auteur, txt_post, txt_date;
        TextView txt_nbre_like, txt_nbre_reponse;

        TextView txt_actu_text, txt_actu_auteur, txt_actu_date;
        TextView txt_mess_text, txt_mess_auteur, txt_mess_date;

        View linear_actu, linear_mess, linear_post;


        Context ctx;

        public PostViewHolder(View v) {
            super(v);
            this.linear_main = v.findViewById(R.id.linear_main);
            this.img_post = v.findViewById(R.id.img_post);
            this.img_badge = v.findViewById(R.id.ic_icon_badge);

            this.img_actu = v.findViewById(R.id.img_actu);
            this.img_mess = v.findViewById(R.id.img_mess);
            this.img_like = v.findViewById(R.id.img_like);
            this.linear_onpress_options = v.findViewById(R.id.linear_onpress_options);
            this.txt_post = v.findViewById(R.id.txt_post);
            this.txt_auteur = v.findViewById(R.id.txt_auteur);
            this.txt_date = v.findViewById(R.id.txt_date);

            this.txt_actu_text = v.findViewById(R.id.txt_actu_text);
            this.txt_actu_auteur = v.findViewById(R.id.txt_actu_auteur);
            this.txt_actu_date = v.findViewById(R.id.txt_actu_date);

            this.txt_mess_text = v.findViewById(R.id.txt_mess_text);
            this.txt_mess_auteur = v.findViewById(R.id.txt_mess_auteur);
            this.txt_mess_date = v.findViewById(R.id.txt_mess_date);

            this.linear_actu = v.findViewById(R.id.linear_actu);
            this.linear_mess = v.findViewById(R.id.linear_mess);
            this.linear_post = v.findViewById(R.id.linear_post);

            this.txt_nbre_like = v.findViewById(R.id.txt_nbre_like);
            this.txt_nbre_reponse = v.findViewById(R.id.txt_nbre_reponse);

        }
    }

    protected static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads the string as epoch milliseconds and formats it relative to now, in whole seconds or
     * larger units. A value 120000 ms in the past gives a locale text such as "2 minutes ago".
     * Non-numeric text other than "null" makes Long.parseLong throw.
     */
    private CharSequence converteTimestamp(String mileSegundos){
        if(mileSegundos != null && !mileSegundos.equals("null"))
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS);
        else
            return "";
    }

    /**
     * Does a linear, case-insensitive scan of the post's group moderators for the author's uid. It
     * returns false when the author, the author uid, the post, the group or the moderator list is
     * null or empty.
     */
    private boolean isModerateur(User auteur, Post post){

        boolean is_mod = false;

        if(auteur != null && auteur.getUid() != null){
            if(post != null && post.getGroupe() != null && post.getGroupe().getModerateurs() != null){
                if(post.getGroupe().getModerateurs().size() > 0){
                    for ( User moderateur: post.getGroupe().getModerateurs() ) {
                        if(moderateur.getUid().equalsIgnoreCase(auteur.getUid())) {
                            is_mod = true;
                            break;
                        }
                    }

                }
            }
        }

        return is_mod;
    }

}
