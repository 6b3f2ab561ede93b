/*
 * Holds a paged list of Contenu rows that can end with a loading footer. addLoadingFooter appends
 * an empty Contenu and sets isLoadingAdded, and while that flag is set getItemViewType reports the
 * last position as LOADING. For that position onCreateViewHolder inflates item_progress and
 * onBindViewHolder leaves it unbound. Content rows bind and react to taps the same way as in
 * ContenuRecyclerAdapter. The footer occupies a real list slot, so removeLoadingFooter must run
 * before more items are added; otherwise the footer ends up mid-list and is bound as a normal row.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.util.ArrayList;
import java.util.List;

public class ContenuRefreshRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private List<Contenu> contenuList = new ArrayList<>();
    /**
     * True while the last list entry is the footer placeholder rather than real content.
     */
    private boolean isLoadingAdded = false;
    private Context context;
    private ContenuItemClickListener contenuItemClickListener;

    private UserJourney userJourney;
    public ContenuRefreshRecyclerAdapter(Context context, ContenuItemClickListener contenuItemClickListener) {
        this.context = context;
        this.contenuItemClickListener = contenuItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than ITEM or LOADING, although getItemViewType
        // returns only those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View view = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View view = inflater.inflate(R.layout.item_contenu, parent, false);
        viewHolder = new ContenuViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (!contenuList.isEmpty()) {
            // The footer placeholder is a non-null Contenu, so the view-type check, not the null
            // check, keeps it from being cast to ContenuViewHolder and bound.
            final Contenu contenu = contenuList.get(position);

            if (null != contenu && getItemViewType(position) == ITEM) {
                final ContenuViewHolder contenuViewHolder = (ContenuViewHolder) holder;
                String titre = contenu.getTitre();
                String info = contenu.getInfo();
                int type = contenu.getType();
                contenuViewHolder.txt_titre.setText(titre);
                contenuViewHolder.txt_info.setText(info);
                final String urlPhoto = contenu.getUrlPhoto();
                final String urlMediaType = contenu.getUrlMediaType();
                GlideApp.with(context)
                        .load(urlPhoto)
                        .placeholder(R.drawable.contenu)
                        .into(contenuViewHolder.img_contenu);
                GlideApp.with(context)
                        .load(urlMediaType)
                        .placeholder(R.drawable.ic_contenu)
                        .into(contenuViewHolder.img_type);

                ViewCompat.setTransitionName(contenuViewHolder.txt_titre, "txt_titre");
                ViewCompat.setTransitionName(contenuViewHolder.txt_info, "txt_info");
                ViewCompat.setTransitionName(contenuViewHolder.img_type, "img_type");
                ViewCompat.setTransitionName(contenuViewHolder.img_contenu, "img_contenu");

                contenuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(context);
                        userJourney.handleParcoursUser("Liste des contenus medias, textes et pdf", "Click sur le contenu intitulé " + contenu.getTitre());
                        contenuItemClickListener.onContenuItemClick(contenuViewHolder.getAdapterPosition(), contenu, contenuViewHolder.txt_titre, contenuViewHolder.txt_info, contenuViewHolder.img_type, contenuViewHolder.img_contenu);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return contenuList == null ? 0 : contenuList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With four entries and the flag set, only position 3 is LOADING and positions 0 to 2 are
        // ITEM. With the flag clear, all positions are ITEM.
        return (position == contenuList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
       Helpers
       _________________________________________________________________________________________________
    */

    public void add(Contenu contenu) {
        contenuList.add(contenu);
        // Announces a single insertion at the new last index.
        notifyItemInserted(contenuList.size() - 1);
    }

    public void addAll(List<Contenu> contenus) {
        // Each item is added and notified separately, so n items produce n insertion
        // notifications.
        for (Contenu contenu : contenus) {
            add(contenu);
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list. While a footer is present, it returns the
     * footer entry's uid rather than that of the last real item.
     */
    public String getLastItemId(){
        return contenuList.get(contenuList.size()-1).getUid();
    }
    public void remove(Contenu contenu) {
        // indexOf finds the first entry that Contenu.equals matches. With no match, the list and
        // the views are left untouched.
        int position = contenuList.indexOf(contenu);
        if (position > -1) {
            contenuList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first so that no entry is treated as a footer while the list
        // shrinks. Entries, the footer included, are then removed from the front one at a time,
        // each with its own removal notification.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Contenu());
    }

    public void removeLoadingFooter() {
        // Assumes the footer is the last entry: it removes whatever is last. On an empty list,
        // getItem(-1) throws IndexOutOfBoundsException.
        isLoadingAdded = false;

        int position = contenuList.size() - 1;
        Contenu item = getItem(position);

        if (item != null) {
            contenuList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Contenu getItem(int position) {
        return contenuList.get(position);
    }

    /*
        VIEW HOLDERS
        _________________________________________________________________________________________________
     */

    protected static class ContenuViewHolder extends RecyclerView.ViewHolder {

        TextView txt_titre;
        TextView txt_info;
        ImageView img_type;
        ImageView img_contenu;
        View container;
        ProgressBar progressBar;

        public ContenuViewHolder(View itemView) {
            super(itemView);

            txt_titre = itemView.findViewById(R.id.txt_titre);
            txt_info = itemView.findViewById(R.id.txt_info);
            img_type = itemView.findViewById(R.id.img_type);
            img_contenu= itemView.findViewById(R.id.img_contenu);
            container= itemView.findViewById(R.id.container_contenu);
            progressBar= itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Wraps the item_progress footer view; it needs no fields because nothing is bound to it.
     */
    protected static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
