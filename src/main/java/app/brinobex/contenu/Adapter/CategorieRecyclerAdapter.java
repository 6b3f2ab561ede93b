/*
 * Binds each Categorie of a list supplied by the caller to a row showing its name and a photo
 * loaded through GlideApp. On a tap, a row logs a Firebase Analytics event, passes a step to
 * UserJourney, then calls the CategorieItemClickListener with its current position and Categorie,
 * in that order. The adapter keeps the list reference it is given, so getItemCount and binding
 * reflect whatever the list holds when RecyclerView asks. The private timestamp helpers behave
 * like those in the other adapters of this package.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Categorie;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CategorieRecyclerAdapter extends RecyclerView.Adapter<CategorieRecyclerAdapter.RecyclerViewHolder> {
    /**
     * Replaced by the constructor's list reference, so this empty list is only the value before
     * construction finishes.
     */
    private ArrayList<Categorie>arrayList = new ArrayList<>();
    private Context ctx;
    private UserJourney userJourney;

    private final CategorieItemClickListener categorieItemClickListener;
    public CategorieRecyclerAdapter(ArrayList<Categorie> arrayList, Context ctx, CategorieItemClickListener categorieItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.categorieItemClickListener = categorieItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categorie, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view, ctx);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        if (!arrayList.isEmpty()) {
            final Categorie categorie = arrayList.get(position);
            // A null entry skips binding, leaving a recycled holder with the previous row's name,
            // image and click listener.
            if (null != categorie) {
                String nom = categorie.getNom();
                holder.txt_nom.setText(nom);
                final String urlPhoto = categorie.getUrlPhoto();
                // ic_hospital is shown while the photo is loading.
                GlideApp.with(ctx)
                        .load(urlPhoto)
                        .placeholder(R.drawable.ic_hospital)
                        .into(holder.img_service);
                // Both names are the same fixed values on every row.
                ViewCompat.setTransitionName(holder.txt_nom, "txt_titre");
                ViewCompat.setTransitionName(holder.img_service, "img_service");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseAnalytics firebaseAnalytics;
                        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                        Bundle bundle = new Bundle();
                        // "thematiqueId" holds the id of the clicked item view v, not a value
                        // taken from the Categorie.
                        bundle.putInt("thematiqueId", v.getId());
                        bundle.putString("theme", categorie.getNom());
                        // The event is logged under the name "Thematiques", and this happens
                        // before UserJourney and the listener run.
                        firebaseAnalytics.logEvent("Thematiques", bundle);
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Page categorie de thématiques", "Click sur le thème " + categorie.getNom());
                        // The position is read at click time so it reflects any moves since
                        // binding; it is NO_POSITION (-1) for a row being removed.
                        categorieItemClickListener.onCategorieItemClick(holder.getAdapterPosition(), categorie);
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
     * Returns an empty string for null or the text "null". Otherwise it parses epoch milliseconds,
     * throwing NumberFormatException on non-numeric text, and formats them relative to now to the
     * second.
     */
    private CharSequence converteTimestamp(String time) {
        if (null != time && !time.equals("null")){

            long timeInMilliseconds = Long.parseLong(time);
            return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        }
        return "";
    }

    private String formatage(Date messageTime){
        // A fresh formatter per call avoids sharing a non-thread-safe SimpleDateFormat. It
        // produces "le", the day, the French month name, the year, "à" and HH:mm:ss time.
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(messageTime);
    }
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nom;
        ImageView img_service;
        Context ctx;

        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            txt_nom = itemView.findViewById(R.id.txt_nom);
            img_service= itemView.findViewById(R.id.img_service);
        }
    }
}
