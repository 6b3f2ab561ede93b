/*
 * Shows a list of rating criteria, each row giving a criterion name and a happy or unhappy choice.
 * Binding paints the two icons and two text colours from the criterion's own flags. A tap on
 * either choice repaints the row directly, sets the flags and review counts on the criterion
 * object itself, and then passes the bind-time position and criterion to the listener. The list is
 * held by reference, so the caller's objects carry the choices made here.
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

import java.util.ArrayList;

/**
 * Adapter whose rows write the user's choice into the criteria and report each tap to a listener.
 */
public class RateServiceRecyclerAdapter extends RecyclerView.Adapter<RateServiceRecyclerAdapter.RecyclerViewHolder>{
    /**
     * Supplies the drawables and colours used to paint the selection state; it is also handed to
     * every holder.
     */
    private Context context;
    private ArrayList<RatingServiceCriteria> listRates ;
    private RateServiceItemClickListener rateServiceItemClickListener;

    /**
     * The list is stored as given, not copied, so taps change the caller's criteria objects.
     */
    public RateServiceRecyclerAdapter(ArrayList<RatingServiceCriteria> listRates,Context context, RateServiceItemClickListener rateServiceItemClickListener) {
        this.context = context;
        this.rateServiceItemClickListener = rateServiceItemClickListener;
        this.listRates = listRates;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_service,parent,false);
        return  new RecyclerViewHolder(itemView, context);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder,final int position) {
        // An empty list or a null entry skips binding and leaves the row untouched.
        if(!listRates.isEmpty()){
            // Final so both click listeners can capture this criterion and update it.
            final RatingServiceCriteria ratingServiceCriteria = listRates.get(position);
            if(ratingServiceCriteria != null){
                holder.txt_nom_rate.setText(ratingServiceCriteria.getCriteriaName());
                // Binding shows this criterion's own choice, so a reused row keeps no other one.
                holder.img_happy.setImageDrawable(context.getResources().getDrawable(ratingServiceCriteria.isHappy() ? R.drawable.ic_happy_icon_selected : R.drawable.ic_happy_icon));
                // With neither flag set, both choices are painted unselected; with isHappy true
                // and isUnHappy false, only the happy icon and colour use the selected variants.
                holder.img_unhappy.setImageDrawable(context.getResources().getDrawable(ratingServiceCriteria.isUnHappy() ? R.drawable.ic_unhappy_icon_selected : R.drawable.ic_unhappy_icon));
                holder.txt_happty.setTextColor(context.getResources().getColor(ratingServiceCriteria.isHappy() ? R.color.green_happy_selected : R.color.green_happy));
                holder.txt_unhappty.setTextColor(context.getResources().getColor(ratingServiceCriteria.isUnHappy() ? R.color.red_unhappy_selected : R.color.red_unhappy));
                // The listener repaints the row itself instead of asking the adapter to rebind, so
                // the change shows at once.
                holder.happy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.img_happy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_happy_icon_selected));
                        holder.img_unhappy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unhappy_icon));
                        holder.txt_happty.setTextColor(context.getResources().getColor(R.color.green_happy_selected));
                        holder.txt_unhappty.setTextColor(context.getResources().getColor(R.color.red_unhappy));
                        // Setting one flag true and the other false keeps the two choices
                        // exclusive, which the bind step relies on.
                        ratingServiceCriteria.setHappy(true);
                        ratingServiceCriteria.setUnHappy(false);
                        // The tap is this user's one vote: positive 1 and negative 0, however
                        // often it is tapped (the criteria are shared by every rating screen).
                        ratingServiceCriteria.nbrePositiveReviews = 1 ;
                        ratingServiceCriteria.nbreNegativeReviews = 0 ;

                        // Reports the position captured when the row was bound, followed by the
                        // updated criterion.
                        rateServiceItemClickListener.RateServiceItemClick(position,ratingServiceCriteria);

                    }
                });

                // Sets the opposite state to the happy listener: unhappy selected, happy cleared,
                // then the same callback.
                holder.unhappy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.img_unhappy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unhappy_icon_selected));
                        holder.img_happy.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_happy_icon));
                        holder.txt_happty.setTextColor(context.getResources().getColor(R.color.green_happy));
                        holder.txt_unhappty.setTextColor(context.getResources().getColor(R.color.red_unhappy_selected));
                        ratingServiceCriteria.setHappy(false);
                        ratingServiceCriteria.setUnHappy(true);
                        // This mirrors the happy branch: negative 1 and positive 0.
                        ratingServiceCriteria.nbreNegativeReviews = 1 ;
                        ratingServiceCriteria.nbrePositiveReviews = 0 ;
                        rateServiceItemClickListener.RateServiceItemClick(position,ratingServiceCriteria);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the held list, which must not be null.
        return listRates.size();
    }


    /**
     * Inner class, so each holder also keeps a reference to its adapter.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nom_rate ;
        /**
         * These two views receive the taps; the image and text views are the ones repainted to
         * show the choice.
         */
        View happy,unhappy ;
        ImageView img_unhappy, img_happy ;
        TextView txt_unhappty, txt_happty ;
        Context context ;


        /**
         * Looks the views up once by id so that binding does not search the row tree again.
         */
        public RecyclerViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;

            txt_nom_rate = itemView.findViewById(R.id.txt_nom);
            happy = itemView.findViewById(R.id.happy);
            img_unhappy = itemView.findViewById(R.id.img_unhappy);
            img_happy = itemView.findViewById(R.id.img_happy);
            unhappy = itemView.findViewById(R.id.unhappy);
            txt_unhappty = itemView.findViewById(R.id.txt_unhappty);
            txt_happty = itemView.findViewById(R.id.txt_happty);

        }
    }


}
