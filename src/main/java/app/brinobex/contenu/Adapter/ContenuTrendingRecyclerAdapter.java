/*
 * Shows a list of Contenu items as rows of the item_trending_post layout, each with a title, an
 * info text, a main photo and a media-type icon loaded through GlideApp with local placeholders.
 * The caller supplies the list, a Context and a listener; the Context is used for image loading
 * and journey logging. When a row is tapped, the adapter first records the tap through
 * UserJourney. It then hands the listener the item, its current adapter position and the four row
 * views that carry transition names.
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
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContenuTrendingRecyclerAdapter extends RecyclerView.Adapter<ContenuTrendingRecyclerAdapter.RecyclerViewHolder> {

    /**
     * The list that is displayed is the caller's own list object, which the constructor assigns in
     * place of this empty default, so the caller must notify the adapter after changing it.
     */
    private ArrayList<Contenu> arrayList = new ArrayList<>();
    Context ctx;
    private final ContenuTrendingItemClickListener contenuTrendingItemClickListener;
    /**
     * A new UserJourney is created on each tap instead of once at construction.
     */
    private UserJourney userJourney;

    public ContenuTrendingRecyclerAdapter(ArrayList<Contenu> arrayList, Context ctx, ContenuTrendingItemClickListener contenuTrendingItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.contenuTrendingItemClickListener = contenuTrendingItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row view
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trending_post, parent, false);

        return new RecyclerViewHolder(itemView, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // With a non-empty list, the position comes from RecyclerView and stays below
        // getItemCount.
        if (!arrayList.isEmpty()) {

            Contenu contenu = arrayList.get(position);

            // A null entry is not bound, so the recycled row keeps the texts, images and click
            // listener it last showed.
            if (contenu != null) {

                String titre = contenu.getTitre();
                String info = contenu.getInfo();
                int type = contenu.getType();

                holder.txt_titre.setText(titre);
                holder.txt_info.setText(info);

                String urlPhoto = contenu.getUrlPhoto();
                String urlMediaType = contenu.getUrlMediaType();

                // The contenu placeholder stays in img_contenu until Glide finishes loading
                // urlPhoto.
                GlideApp.with(ctx).load(urlPhoto)
                        .placeholder(R.drawable.contenu)
                        .into(holder.img_contenu);

                // The media-type icon is loaded separately, with its own placeholder, into
                // img_type.
                GlideApp.with(ctx).load(urlMediaType)
                        .placeholder(R.drawable.ic_contenu)
                        .into(holder.img_type);

                // Here we use a unique name for the view
                ViewCompat.setTransitionName(holder.txt_titre, "txt_titre");
                ViewCompat.setTransitionName(holder.txt_info, "txt_info");
                ViewCompat.setTransitionName(holder.img_type, "img_type");
                ViewCompat.setTransitionName(holder.img_contenu, "img_contenu");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The journey entry names the list and the tapped title, and it is
                        // recorded before the listener runs.
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser(
                            "Liste des contenus medias, textes et pdf", "Click sur le contenu intitulé " + contenu.getTitre()
                        );

                        // getAdapterPosition is read at tap time, not taken from the bound
                        // position, so it reflects moves made after binding; contenu is the item
                        // captured when this row was bound.
                        contenuTrendingItemClickListener.onContenuTrendingItemClick(
                            holder.getAdapterPosition(),
                            contenu, 
                            holder.txt_titre,
                            holder.txt_info,
                            holder.img_type,
                            holder.img_contenu
                        );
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
     * Looks up the row's views once, when the holder is created, so each later bind reuses them
     * without calling findViewById again.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context ctx;

        TextView txt_titre, txt_info;

        ImageView img_type, img_contenu;

        View container;

        public RecyclerViewHolder(@NonNull View itemView, Context ctx) {

            super(itemView);
            this.ctx = ctx;

            txt_titre = itemView.findViewById(R.id.txt_titre);
            txt_info = itemView.findViewById(R.id.txt_info);

            img_type = itemView.findViewById(R.id.img_type);
            img_contenu = itemView.findViewById(R.id.img_contenu);

            container = itemView.findViewById(R.id.container_contenu);
        }
    }

    private CharSequence converteTimestamp(String mileuSeconde){
        if (mileuSeconde != null && !mileuSeconde.equals("null")) {
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileuSeconde), System.currentTimeMillis() ,DateUtils.SECOND_IN_MILLIS);
        }
        return "";
    }

    private String formatage(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return dateFormat.format(date);
    }
}
