/*
 * Shows a group's participants in a RecyclerView, each row with a name, two report counts and an
 * avatar, and lets the list be narrowed by name. Two list fields are kept: filterArrayList always
 * holds the list given to the constructor, while mParticipants is the list currently shown and is
 * the one read by onBindViewHolder and getItemCount. The Filter from getFilter searches the full
 * list and, once done, replaces mParticipants and refreshes every row. Row clicks go to the
 * listener with the participant bound to that row.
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

import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.util.ArrayList;

public class ParticipantGroupeRecyclerAdapter
        extends RecyclerView.Adapter<ParticipantGroupeRecyclerAdapter.RecyclerViewHolder>
        implements Filterable {

    /**
     * Rows shown now; each filter result replaces this list, so adapter positions refer to it and
     * not to the full list.
     */
    private ArrayList<User> mParticipants;
    private ParticipantGroupeItemClickListener participantGroupeItemClickListener;
    /**
     * Full list that the filter always searches. It starts as the same object as mParticipants, so
     * changes to the caller's list appear in both until a filter result replaces the shown list.
     */
    private ArrayList<User> filterArrayList;
    private UserJourney userJourney;
    private Context ctx;
    /**
     * Current user's uid, compared without regard to case to mark the user's own row;
     * equalsIgnoreCase is called on it, so it must be non-null.
     */
    private String uid;


    public ParticipantGroupeRecyclerAdapter(ArrayList<User> mParticipants,
                                            String uid,
                                            ParticipantGroupeItemClickListener participantGroupeItemClickListener, Context ctx) {
        this.participantGroupeItemClickListener = participantGroupeItemClickListener;
        this.mParticipants = mParticipants;
        this.filterArrayList = mParticipants;
        this.ctx = ctx;
        this.uid = uid;

    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_participant, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        if(!mParticipants.isEmpty()){
            final User participant = mParticipants.get(position);
            if(participant != null){
                String nom;
                if( participant.getName() != null){
                    nom = participant.getName();
                    // Suffixes stack: a participant named Ana who is the current user and also
                    // excluded shows as "Ana (vous)  (rejeté)". A participant without a name shows
                    // "anonyme" with neither suffix.
                    if( uid.equalsIgnoreCase(participant.getUid())){
                        nom +=  " (vous) ";
                    }
                    if(participant.isExclus()){
                        nom +=" (rejeté)";
                    }
                }else{
                    nom = "anonyme";
                }

                String nbre_abus = "Membre signalé: "+participant.getNbreAbus()+" fois";
                String nbre_message_signaler = "Messages signalés: " + participant.getNbreMessageSignale()+" fois";
                // title
                holder.nom_participant.setText(nom);
                holder.txt_nbre_abus.setText(nbre_abus);
                holder.nbre_message_signaler.setText(nbre_message_signaler);

                //image
                GlideApp
                        .with(ctx)
                        .load(participant.getAvatarUrl())
                        .placeholder(R.drawable.ic_user_profil)
                        .into(holder.img_participant);


                // click item
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so it follows later changes to the list. The participant passed is
                        // the one bound to this row.
                        participantGroupeItemClickListener.onParticipantGroupeItemClick(holder.getAdapterPosition(), participant);
                    }
                });

            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts only the shown list, so after filtering it gives the number of matches.
        return mParticipants.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The constraint must be non-null. An empty constraint restores the full list.
                // This runs on a worker thread, so the shown list is only replaced in publishResults.
                String charString = constraint.toString();
                ArrayList<User> shownList;
                if (charString.isEmpty()) {
                    shownList = filterArrayList;
                } else {
                    ArrayList<User> filteredList = new ArrayList<>();
                    // Matching is a case-insensitive substring test: the constraint "an" keeps
                    // "Ana" and "JEAN". Participants with no name never match.
                    for (User p : filterArrayList) {

                        if (p.getName() != null && p.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(p);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result is either a new list of matches or the full list itself. Every row is
                // redrawn because any row may have changed.
                mParticipants = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView nom_participant;
        TextView txt_nbre_abus;
        TextView nbre_message_signaler;

        ImageView img_participant;
        Context ctx;


        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            img_participant = (ImageView) itemView.findViewById(R.id.img_participant);
            nom_participant = (TextView) itemView.findViewById(R.id.txt_nom_participant);
            txt_nbre_abus = (TextView) itemView.findViewById(R.id.nbre_abus);
            nbre_message_signaler = (TextView) itemView.findViewById(R.id.nbre_message_signaler);

        }
    }
}
