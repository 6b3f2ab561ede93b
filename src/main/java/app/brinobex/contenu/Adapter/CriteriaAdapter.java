/*
 * Lists rating criteria in item_criteria_service rows. Each row shows the criterion's name and
 * whichever of its positive or negative review counts is larger, with a matching green happy or
 * red unhappy icon, colour and label. Colours, drawables and label strings come from the Context
 * passed to the constructor.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.RatingServiceCriteria;
import app.brinobex.contenu.R;

import java.util.List;

public class CriteriaAdapter extends RecyclerView.Adapter<CriteriaAdapter.RecyclerViewHolder> {

    /**
     * The caller's list is held by reference; getItemCount and onBindViewHolder read its current
     * contents.
     */
    private List<RatingServiceCriteria> mlistCriterias;
    private Context context;

    public CriteriaAdapter(List<RatingServiceCriteria> mlistCriterias, Context context) {
        this.context = context;
        this.mlistCriterias = mlistCriterias;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_criteria_service, parent, false);

        return new RecyclerViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // For a non-empty list, the position given by RecyclerView is within the list.
        if (!mlistCriterias.isEmpty()) {

            RatingServiceCriteria ratingServiceCriteria = mlistCriterias.get(position);

            if (ratingServiceCriteria != null) {

                String criteriaName = ratingServiceCriteria.getCriteriaName();

                holder.criteria_name.setText(criteriaName);

                int nbrePosiviteReviews = ratingServiceCriteria.getNbrePositiveReviews();

                int nbreNegativeReviews = ratingServiceCriteria.getNbreNegativeReviews();

                // The positive side wins only when it is strictly greater. A tie, including 0 and
                // 0, goes to the negative branch, so 3 positive and 3 negative shows 3 with the
                // red icon and the negative label.
                if (nbrePosiviteReviews > nbreNegativeReviews) {

                    // Each branch sets both colours and the icon, because a recycled row otherwise
                    // keeps the style of the item it last showed.
                    holder.nbre_avis.setTextColor(context.getResources().getColor(R.color.green_happy_selected));

                    holder.nbre_avis_texte.setTextColor(context.getResources().getColor(R.color.green_happy_selected));

                    holder.img_criteria.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_happy_icon_selected));

                    // The count is turned into a String first, because setText with an int is read
                    // as a string resource id.
                    holder.nbre_avis.setText(String.valueOf(nbrePosiviteReviews));

                    // Passing a resource id makes the TextView resolve the localized label itself.
                    holder.nbre_avis_texte.setText(R.string.avis_positif);
                }

                else {

                    holder.nbre_avis.setTextColor(context.getResources().getColor(R.color.red_unhappy_selected));

                    holder.nbre_avis_texte.setTextColor(context.getResources().getColor(R.color.red_unhappy_selected));

                    holder.img_criteria.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unhappy_icon_selected));

                    holder.nbre_avis.setText(String.valueOf(nbreNegativeReviews));

                    holder.nbre_avis_texte.setText(R.string.avis_negatif);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlistCriterias.size();
    }

    /**
     * The holder is declared as a non-static inner class, so each holder also keeps a reference to
     * the enclosing adapter.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context context;
        TextView nbre_avis, criteria_name, nbre_avis_texte;
        ImageView img_criteria;

        public RecyclerViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            this.context = context;

            nbre_avis = itemView.findViewById(R.id.nbre_avis);
            criteria_name = itemView.findViewById(R.id.criteria_name);
            nbre_avis_texte = itemView.findViewById(R.id.nbre_avis_texte);

            img_criteria = itemView.findViewById(R.id.img_criteria);
        }
    }
}
