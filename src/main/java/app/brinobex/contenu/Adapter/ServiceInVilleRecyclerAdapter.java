/*
 * Shows a list of city names that can be narrowed by a text filter. arrayList is the list on
 * screen and filterArrayList the source list; both start as the same list object. The filter
 * matches names by case-insensitive substring against the source, and publishResults swaps the
 * displayed list and refreshes every row. A tap records a user-journey entry and then reports the
 * row's current position and city, so positions index the list shown at that moment, which may be
 * filtered.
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

public class ServiceInVilleRecyclerAdapter extends RecyclerView.Adapter<ServiceInVilleRecyclerAdapter.RecyclerViewHolder> implements Filterable {
    private UserJourney userJourney;
    private final ServiceInVilleItemClickListener serviceInVilleItemClickListener;
    private Context ctx ;
    /**
     * The list currently shown; filtering replaces it and never changes the source.
     */
    private ArrayList<Ville> arrayList;
    // Full list kept so the filter can restore or narrow it
    private ArrayList<Ville> filterArrayList;

    public ServiceInVilleRecyclerAdapter(ArrayList<Ville> arrayList,Context context,ServiceInVilleItemClickListener serviceInVilleItemClickListener) {
        this.serviceInVilleItemClickListener = serviceInVilleItemClickListener;
        this.arrayList = arrayList;
        // Both fields point to the same list until the first non-empty filter builds a new one.
        this.filterArrayList = arrayList;
        this.ctx = context ;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ville,parent,false);
        return new RecyclerViewHolder(itemView,ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        if(!arrayList.isEmpty()){
            final Ville ville = arrayList.get(position);
            if(ville != null){
                // The background is reset to white on each bind, so a reused row keeps no other
                // background.
                holder.linear_item_ville.setBackgroundResource(R.color.white);
                holder.txt_nom_ville.setText(ville.getNom());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        String action = "Click sur la ville " + ville.getNom();
                        String intitule = "Liste des villes enregistrées";
                        userJourney.handleParcoursUser(intitule, action);
                        // The position is taken at tap time from the list on screen, so after
                        // filtering it is not an index into the source list.
                        serviceInVilleItemClickListener.onVilleItemClick(holder.getAdapterPosition(),ville);
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so the count shrinks while a filter is active.
        return arrayList.size();
    }

    @Override
    public  Filter getFilter(){
        // A new Filter is built on each call to getFilter.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString ();
                // The result is built here, off the UI thread, and shown in publishResults. An
                // empty constraint restores the full list.
                ArrayList<Ville> shownList;
                if (charString.isEmpty ()){
                    shownList = filterArrayList;
                }else{
                    ArrayList<Ville> filteredList = new ArrayList<>();
                    for(Ville ville : filterArrayList){
                        // Both sides are lower-cased in the default locale; for example "par"
                        // matches "Paris" wherever the letters occur in the name.
                        if(ville.getNom().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(ville);
                        }
                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults ();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of Ville;
                // notifyDataSetChanged then rebinds all rows.
                arrayList = (ArrayList<Ville>) results.values;
                notifyDataSetChanged ();

            }
        };
        return filter;
    }



    /**
     * Inner class holding the name text view and the row container whose background is set on
     * bind.
     */
    public   class RecyclerViewHolder extends RecyclerView.ViewHolder  {
        TextView txt_nom_ville ;
        View linear_item_ville ;
        Context context ;
        public RecyclerViewHolder(@NonNull View itemView,Context context) {
            super(itemView);
            this.context = context ;
            txt_nom_ville = itemView.findViewById(R.id.txt_nom_ville);
            linear_item_ville =itemView.findViewById(R.id.linear_item_ville);
        }

    }
}
