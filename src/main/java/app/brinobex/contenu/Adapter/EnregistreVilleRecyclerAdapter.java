/*
 * Shows a searchable list of Ville names in item_ville rows and reports taps to a listener after
 * logging them through UserJourney. Two lists are kept: filterArrayList stays the full list given
 * to the constructor, while arrayList is the list on display and is replaced by each filter
 * result. Filtering matches any part of the name, ignoring case, and an empty query brings back
 * the full list.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.util.ArrayList;

public class EnregistreVilleRecyclerAdapter extends RecyclerView.Adapter<EnregistreVilleRecyclerAdapter.RecyclerViewHolder> implements Filterable {

    /**
     * The list currently shown. It starts as the same object as filterArrayList and is replaced in
     * publishResults.
     */
    private ArrayList<Ville> arrayList;
    /**
     * The full source list that every filter pass searches, so narrowing a query and then widening
     * it again loses no items.
     */
    private ArrayList<Ville> filterArrayList;
    private Context ctx;
    private final EnregistreVilleItemClickListener enregistreVilleItemClickListener;
    /**
     * When this is true, every bound row gets a white background; when it is false, the layout's
     * own background is kept.
     */
    private boolean bgItem;
    private UserJourney userJourney;

    public EnregistreVilleRecyclerAdapter(ArrayList<Ville> arrayList, Context ctx,
                                          EnregistreVilleItemClickListener enregistreVilleItemClickListener, boolean bgItem) {
        this.arrayList = arrayList;
        this.filterArrayList = arrayList;
        this.ctx = ctx;
        this.enregistreVilleItemClickListener = enregistreVilleItemClickListener;
        this.bgItem = bgItem;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ville, parent, false);

        return new RecyclerViewHolder(itemView, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // Reads from the filtered list, so positions refer to what is on screen.
        if (!arrayList.isEmpty()) {

            Ville ville = arrayList.get(position);

            if (ville != null) {

                if (bgItem) {
                    holder.bg_item.setBackgroundResource(R.color.white);
                }

                holder.txt_nom_ville.setText(ville.getNom());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser(
                                "Liste des ville à enregistrer", "Click sur la ville " + ville.getNom()
                        );

                        // The position passed on is within the filtered list currently shown, not
                        // within the full list.
                        enregistreVilleItemClickListener.onEngistreVilleItemClick(
                                holder.getAdapterPosition(),
                                ville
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

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null, because toString is called on it directly.
                String charString = constraint.toString();
                ArrayList<Ville> resultList;
                if (charString.isEmpty()) {
                    // An empty query returns the full list object itself, not a copy.
                    resultList = filterArrayList;
                } else {
                    ArrayList<Ville> filteredList = new ArrayList<>();
                    for (Ville ville : filterArrayList) {

                        // Both sides are lowercased with the default locale, so "par" matches
                        // "Paris". Every Ville name must be non-null.
                        if (ville.getNom().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(ville);
                        }
                    }

                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast matches the ArrayList<Ville> that performFiltering stores in values;
                // notifyDataSetChanged then rebinds every row against the new list.
                arrayList = (ArrayList<Ville>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context ctx;

        TextView txt_nom_ville;
        View bg_item;

        public RecyclerViewHolder(@NonNull View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;

            txt_nom_ville = itemView.findViewById(R.id.txt_nom_ville);

            bg_item = itemView.findViewById(R.id.linear_item_ville);
        }
    }
}
