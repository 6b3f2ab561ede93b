/*
 * Adapter that reports no items, so a RecyclerView using it shows no rows and does not call its
 * create or bind methods. If rows were created, each would inflate the rating row layout and be
 * given the ctx field, which nothing here assigns.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

public class RatingRecyclerAdapter extends RecyclerView.Adapter<RatingRecyclerAdapter.RecyclerViewHolder> {
    private UserJourney userJourney;
    private Context ctx ;

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_service, parent, false);
        return  new RecyclerViewHolder(view,ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A fixed count of zero, whatever data exists.
        return 0;
    }

    /**
     * Static holder that keeps only the context it receives.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        Context ctx ;


        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
        }
    }
}
