/*
 * Lists service subcategories by name in the item_sous_categorie_service layout. Binding sets the
 * name, gives the name view a transition name for an animation, and installs a click listener. A
 * tap first records a journey step through a new UserJourney built from the stored context. It
 * then passes the item and its current position to the listener. The list passed in is used as is,
 * and the two time helpers match those in the other adapters.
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

import app.brinobex.contenu.Entity.ServiceSousCategorie;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ServiceSousCategorieRecyclerAdapter extends RecyclerView.Adapter<ServiceSousCategorieRecyclerAdapter.RecyclerViewHolder> {

    /**
     * Overwritten by the constructor, so a null argument there would make getItemCount throw.
     */
    private ArrayList<ServiceSousCategorie> arrayList = new ArrayList<>();
    /**
     * Rebuilt on each tap and kept only until the next one.
     */
    private UserJourney userJourney;

    private final ServiceSousCategorieItemClickListener serviceSousCategorieItemClickListener;

    Context ctx;

    public ServiceSousCategorieRecyclerAdapter(ArrayList<ServiceSousCategorie> arrayList, Context ctx, ServiceSousCategorieItemClickListener serviceSousCategorieItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.serviceSousCategorieItemClickListener = serviceSousCategorieItemClickListener;
    }
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sous_categorie_service, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // An empty list binds nothing. With getItemCount at zero, no bind is asked for.
        if (!arrayList.isEmpty()) {
            final ServiceSousCategorie serviceSousCategorie = arrayList.get(position);
            if (serviceSousCategorie != null) {

                final String nom = serviceSousCategorie.getNom();

                holder.txt_nom.setText(nom);

                //On applique le transition name pour l'animation
                ViewCompat.setTransitionName(holder.txt_nom, "txt_titre");

                // Replacing the listener on every bind keeps a recycled holder from reporting the
                // item it showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Ajout du parcours
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser(
                                "Page des services:  liste des sous categories de services",
                                "Click sur la sous catégorie pour voir la liste des services "+ serviceSousCategorie.getNom()+" pour des services pour cette sous catégorie");

                        // Logging runs before the callback, so the journey step is recorded before
                        // the listener acts.
                        serviceSousCategorieItemClickListener.onServiceSousCategorieItemClick(holder.getAdapterPosition(), serviceSousCategorie);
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
     * Null or the text "null" gives empty text. Anything else must parse as a long, and the result
     * is relative to the current time with one-second resolution.
     */
    private CharSequence converteTimestamp(String milliseconde) {
        CharSequence relavite = "";
        if (milliseconde != null && !milliseconde.equals("null")) {
            long timeInMilliseconde = Long.parseLong(milliseconde);
            relavite = DateUtils.getRelativeTimeSpanString(
                    timeInMilliseconde,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
        }
        return relavite;
    }

    private String formatage(Date inputDate) {
        // Builds a French-locale formatter per call, so no formatter instance is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);

        return simpleDateFormat.format(inputDate);
    }

    /**
     * Only the name view is looked up. The holder keeps the context it was given.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context ctx;
        TextView txt_nom;

        public RecyclerViewHolder(@NonNull View itemView, Context ctx) {
            super(itemView);

            this.ctx = ctx;

            txt_nom = itemView.findViewById(R.id.txt_nom);
        }
    }
}
