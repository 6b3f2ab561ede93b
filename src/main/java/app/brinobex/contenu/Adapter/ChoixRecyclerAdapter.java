/*
 * Shows each Choix of a list supplied by the caller as a text row with its name. On a tap, a row
 * passes a step to UserJourney, then calls the ChoixItemClickListener with its current position
 * and the Choix. The adapter keeps the caller's list reference, so item count and binding follow
 * that list's current contents. Private helpers format timestamps as in the sibling adapters.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChoixRecyclerAdapter extends RecyclerView.Adapter<ChoixRecyclerAdapter.RecyclerViewHolder> {
    private ArrayList<Choix>arrayList = new ArrayList<>();
    Context ctx;

    private final ChoixItemClickListener choixItemClickListener;
    private UserJourney userJourney;
    public ChoixRecyclerAdapter(ArrayList<Choix> arrayList, Context ctx, ChoixItemClickListener choixItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.choixItemClickListener = choixItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choix, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view, ctx);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        if (!arrayList.isEmpty()) {
            final Choix choix = arrayList.get(position);
            // A null entry is skipped, so a recycled holder keeps its previous text and click
            // listener.
            if (null != choix) {
                String nom = choix.getNom();
                holder.txt_nom.setText(nom);
                // Every row shares this fixed transition name.
                ViewCompat.setTransitionName(holder.txt_nom, "txt_nom");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The step is recorded before the listener runs, with an action text built
                        // from the Choix name.
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des questions pour les services", "Click sur le choix " + choix.getNom());
                        // getAdapterPosition is read at click time rather than captured at bind
                        // time, since items may have moved; it is -1 for a row being removed.
                        choixItemClickListener.onChoixItemClick(holder.getAdapterPosition(), choix);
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
     * Returns an empty string for null or "null", and otherwise parses epoch milliseconds into
     * relative text. Non-numeric input throws NumberFormatException.
     */
    private CharSequence converteTimestamp(String time) {
        if (null != time && !time.equals("null")){

            long timeInMilliseconds = Long.parseLong(time);
            return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        }
        return "";
    }

    private String formatage(Date messageTime){
        // A new instance is built on each call because SimpleDateFormat is not thread-safe; the
        // pattern yields French absolute date-time text.
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(messageTime);
    }
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nom;
        Context ctx;

        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            txt_nom = itemView.findViewById(R.id.txt_nom);
        }
    }
}
