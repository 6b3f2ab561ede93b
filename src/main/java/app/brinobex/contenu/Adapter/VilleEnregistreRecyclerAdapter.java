/*
 * Lists saved Ville entries from item_ville and filters them by a case-insensitive substring of
 * the name. Two list fields start as the same list: filterArrayList stays the full source, and
 * arrayList is what gets counted and bound. Each filter pass replaces arrayList from
 * filterArrayList. The bg flag picks the row style: true gives a white background, and false shows
 * a delete button that is handed to the listener during binding. Row taps record a user-journey
 * event, then call the listener.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Ville;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.util.ArrayList;

public class VilleEnregistreRecyclerAdapter extends RecyclerView.Adapter<VilleEnregistreRecyclerAdapter.RecyclerViewHolder> implements Filterable {




    private Context ctx;
    private final VilleEnregistreItemClickListener villeEnregistreItemClickListener;
    private ArrayList<Ville> arrayList;
    /**
     * Filtering always reads this full list, so narrowing the query and then widening it brings
     * cities back.
     */
    private ArrayList<Ville> filterArrayList;
    private UserJourney userJourney;
    /**
     * When true, rows get a white background and the delete button is left as the layout defines
     * it.
     */
    private boolean bg;

    public VilleEnregistreRecyclerAdapter(ArrayList<Ville> arrayList, Context ctx, VilleEnregistreItemClickListener villeItemClickListener, boolean bg) {
        this.villeEnregistreItemClickListener = villeItemClickListener;
        this.arrayList = arrayList;
        // Both fields share one list object until publishResults replaces arrayList with a
        // filtered list.
        this.filterArrayList=arrayList;
        this.ctx=ctx;
        this.bg=bg;
    }
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ville, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }
    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        if(!arrayList.isEmpty())
        {
            // Binding reads the filtered list, so positions sent to the listener refer to filtered
            // order.
            final Ville ville= arrayList.get(position);
            if(ville !=null)
            {
                holder.txt_nom_ville.setText(ville.getNom());
                if(bg){
                    holder.linear_item_ville.setBackgroundResource(R.color.white);
                }
                else {
                    holder.btn_delete.setVisibility(View.VISIBLE);
                    // This runs on every bind, not on a tap. It hands the listener the button and
                    // city so the listener can attach its own handling.
                    villeEnregistreItemClickListener.onDeleteVilleEnregistreItemClickListener(holder.btn_delete, ville);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userJourney = new UserJourney(ctx);
                        // The tap is recorded with the screen label and the city name before the
                        // listener is called.
                        userJourney.handleParcoursUser("Liste des villes enregistrées", "Click sur la ville "  + ville.getNom());
                        villeEnregistreItemClickListener.onVilleEnregistreItemClick(holder.getAdapterPosition(),ville);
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
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Ville> resultList;
                // An empty query restores the full list, for example after the search box is
                // cleared.
                if (charString.isEmpty()) {
                    // performFiltering runs on a worker thread, so the shown list is left alone
                    // here and only publishResults sets it, on the main thread.
                    resultList = filterArrayList;
                } else {
                    ArrayList<Ville> filteredList = new ArrayList<>();
                    for (Ville ville : filterArrayList) {
                        // on garde les villes dont le nom contient la recherche, sans tenir compte de la casse
                        if (ville.getNom().toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(ville);
                        }
                    }
                    // For the query "par", "Paris" matches because both sides are lowercased.
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This replaces the shown list on the main thread, and notifyDataSetChanged
                // rebinds every visible row against it.
                arrayList = (ArrayList<Ville>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    /**
     * This is an inner (non-static) class, so each holder keeps a reference to its adapter.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView txt_nom_ville;
        Context context;
        View linear_item_ville;
        /**
         * Made visible only in the bind path where bg is false.
         */
        ImageView btn_delete;

        public RecyclerViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context=context;
            txt_nom_ville = itemView.findViewById(R.id.txt_nom_ville);
            linear_item_ville = itemView.findViewById(R.id.linear_item_ville);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }

}
