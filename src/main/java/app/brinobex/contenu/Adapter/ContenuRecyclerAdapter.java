/*
 * Shows Contenu entries as rows with a title, info text, a photo and a media-type icon, with both
 * images loaded through GlideApp. On a tap, a row records a UserJourney step, then passes its
 * position, the Contenu and its four views to the ContenuItemClickListener. With either
 * constructor, arrayList is the backing list: the first adopts the caller's list and the second
 * keeps the empty list created at field initialisation. addAll appends to that list and announces
 * only the inserted range.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContenuRecyclerAdapter extends RecyclerView.Adapter<ContenuRecyclerAdapter.RecyclerViewHolder> {
    private ArrayList<Contenu>arrayList = new ArrayList<>();
    /**
     * After either constructor, this refers to the same list object as arrayList.
     */
    private ArrayList<Contenu>mArrayList;

    Context ctx;

    private final ContenuItemClickListener contenuItemClickListener;
    private UserJourney userJourney;
    public ContenuRecyclerAdapter(ArrayList<Contenu> arrayList, Context ctx, ContenuItemClickListener contenuItemClickListener) {
        this.arrayList = arrayList;
        this.mArrayList = arrayList;
        this.ctx = ctx;
        this.contenuItemClickListener = contenuItemClickListener;
    }
    public ContenuRecyclerAdapter(Context ctx, ContenuItemClickListener contenuItemClickListener) {
        // arrayList already holds its field-initialised empty list here, because field
        // initialisers run before the constructor body. Both fields therefore share that list, and
        // the adapter shows zero rows until addAll.
        this.mArrayList = arrayList;
        this.ctx = ctx;
        this.contenuItemClickListener = contenuItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contenu, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view, ctx);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        if (!arrayList.isEmpty()) {
            final Contenu contenu = arrayList.get(position);
            if (null != contenu) {
                String titre = contenu.getTitre();
                String info = contenu.getInfo();
                int type = contenu.getType();
                holder.txt_titre.setText(titre);
                holder.txt_info.setText(info);
                final String urlPhoto = contenu.getUrlPhoto();
                final String urlMediaType = contenu.getUrlMediaType();
                GlideApp.with(ctx)
                        .load(urlPhoto)
                        .placeholder(R.drawable.contenu)
                        .into(holder.img_contenu);
                GlideApp.with(ctx)
                        .load(urlMediaType)
                        .placeholder(R.drawable.ic_contenu)
                        .into(holder.img_type);
                // These four names are the same fixed values on every row.
                ViewCompat.setTransitionName(holder.txt_titre, "txt_titre");
                ViewCompat.setTransitionName(holder.txt_info, "txt_info");
                ViewCompat.setTransitionName(holder.img_type, "img_type");
                ViewCompat.setTransitionName(holder.img_contenu, "img_contenu");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des contenus medias, textes et pdf", "Click sur le contenu intitulé " + contenu.getTitre());
                        // The holder's own views are passed on, so the listener gets the exact
                        // views of the tapped row even though every row carries the same
                        // transition names.
                        contenuItemClickListener.onContenuItemClick(holder.getAdapterPosition(), contenu, holder.txt_titre, holder.txt_info, holder.img_type, holder.img_contenu);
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
     * sizeInitial must be read before appending. With 10 rows and 5 new items, sizeInitial is 10
     * and positions 10 to 14 are announced as inserted, so existing rows are not rebound. With the
     * first constructor, this also appends to the list the caller passed in.
     */
    public void addAll(List<Contenu> contenus) {
        final int sizeInitial = arrayList.size();
        arrayList.addAll(contenus);
        notifyItemRangeInserted(sizeInitial, contenus.size());
    }

    /**
     * Null or "null" gives an empty string. Any other text is parsed as epoch milliseconds,
     * throwing NumberFormatException if non-numeric, and shown relative to now.
     */
    private CharSequence converteTimestamp(String time) {
        if (null != time && !time.equals("null")){

            long timeInMilliseconds = Long.parseLong(time);
            return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        }
        return "";
    }

    /**
     * A per-call formatter avoids sharing a SimpleDateFormat across threads; the output is French
     * absolute date and time with seconds.
     */
    private String formatage(Date messageTime){
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(messageTime);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView txt_titre;
        TextView txt_info;
        ImageView img_type;
        ImageView img_contenu;
        View container;
        Context ctx;

        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            txt_titre = itemView.findViewById(R.id.txt_titre);
            txt_info = itemView.findViewById(R.id.txt_info);
            img_type = itemView.findViewById(R.id.img_type);
            img_contenu= itemView.findViewById(R.id.img_contenu);
            container= itemView.findViewById(R.id.container_contenu);
            progressBar= itemView.findViewById(R.id.progressBar);
        }
    }
}
