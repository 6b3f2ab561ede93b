/*
 * Binds a list of Tag objects to RecyclerView rows inflated from item_tag, showing each tag's
 * name. Tapping a row passes the tag and its current adapter position to the TagItemClickListener
 * given at construction. The adapter keeps the caller's list by reference, so getItemCount and
 * onBindViewHolder always read that same list. Two private helpers turn a Date into a French
 * phrase and a millisecond string into relative time text.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TagRecyclerAdapter extends RecyclerView.Adapter<TagRecyclerAdapter.RecyclerViewHolder> {

    Context ctx;
    private final TagItemClickListener tagItemClickListener;
    /**
     * The constructor replaces this empty list with the caller's list without copying it, so the
     * caller's later edits show once the adapter is notified.
     */
    private ArrayList<Tag> arrayList=new ArrayList<>();
    public TagRecyclerAdapter(ArrayList<Tag> arrayList, Context ctx, TagItemClickListener tagItemClickListener) {
        this.arrayList = arrayList;
        this.ctx=ctx;
        this.tagItemClickListener = tagItemClickListener;
    }
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag, parent, false);
        // The holder looks up its text view once here, so binding only sets text.
        return new RecyclerViewHolder(view, ctx);
    }
    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        // A null entry is skipped, and its row is left as it was.
        if(!arrayList.isEmpty())
        {
            final Tag tag= arrayList.get(position);
            if(tag !=null)
            {
                String nom=tag.getNom();
                holder.txt_nom.setText(nom);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // The position is read when the tap happens rather than taken from
                            // bind time, so it follows moves since binding. It is
                            // RecyclerView.NO_POSITION (-1) if the row has been removed.
                            tagItemClickListener.onTagItemClick(holder.getAdapterPosition(),tag);
                    }
                });
            }
        }

    }
    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public static class RecyclerViewHolder extends RecyclerView.ViewHolder{
        TextView txt_nom;
        Context ctx;
        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx=ctx;
            // The name view is found under the id txt_nom_sous_categorie in item_tag.
            txt_nom = itemView.findViewById(R.id.txt_nom_sous_categorie);
        }
    }

    /**
     * Gives "le", the day, the French month name and the year, then "à" and a 24-hour time, for
     * example "le 05 mars 2021 à 14:03:09" in that shape.
     */
    private String formatage (Date date) {
        String onLocalTime = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH).format(date);
        return onLocalTime;
    }

    /**
     * The literal text "null" is treated like a missing value and yields an empty string. Any
     * other non-numeric text makes Long.parseLong throw NumberFormatException. Otherwise the
     * result is the time relative to now, such as "5 minutes ago", with seconds as the smallest
     * unit.
     */
    private CharSequence converteTimestamp(String mileSegundos){
        if(mileSegundos!=null && !mileSegundos.equals("null")){
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
        }
        else {
            return "";
        }

    }

}
