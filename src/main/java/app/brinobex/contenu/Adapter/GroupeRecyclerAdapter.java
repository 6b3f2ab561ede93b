/*
 * Shows groups in item_groupe rows, each with its name, an "Animé par" line built from the owner,
 * a circle-cropped photo and a round check marker. The marker's background is green or grey
 * depending on each Groupe's selected flag. A tap is logged through UserJourney and then passed to
 * the listener together with the check view, so the caller can restyle the marker or change the
 * selection. None of the code here changes the selected flag; after the caller changes it,
 * notifying the adapter redraws the markers.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GroupeRecyclerAdapter extends RecyclerView.Adapter<GroupeRecyclerAdapter.RecyclerViewHolder> {

    /**
     * The constructor replaces this default with the caller's list object, held by reference.
     */
    private ArrayList<Groupe> arrayList = new ArrayList<>();
    private Context ctx;
    private final GroupeItemClickListener groupeItemClickListener;
    private UserJourney userJourney;

    public GroupeRecyclerAdapter(ArrayList<Groupe> arrayList, Context ctx, GroupeItemClickListener groupeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.groupeItemClickListener = groupeItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groupe, parent, false);

        return new RecyclerViewHolder(itemView, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // For a non-empty list, the position given by RecyclerView is within the list.
        if (!arrayList.isEmpty()) {

            Groupe groupe = arrayList.get(position);

            if (groupe != null) {

                String nom = groupe.getNom();
                // getCreateur must return a non-null object, because getName is called on it
                // during binding.
                String createur = "Créé par " + groupe.getCreateur().getName();
                String animateur = "Animé par " + groupe.getProprio();

                String urlPhoto = groupe.getUrlPhoto();

                // Both branches set a background, because the holder may be recycled from a row
                // whose selection was different.
                if (groupe.isSelected()) {

                    holder.img_check.setBackground(ctx.getResources().getDrawable(R.drawable.shape_round_green));
                }
                else {
                    holder.img_check.setBackground(ctx.getResources().getDrawable(R.drawable.shape_round_gris));
                }

                holder.txt_nom.setText(nom);
                // txt_createur receives the "Animé par" text built from the owner.
                holder.txt_createur.setText(animateur);

                // circleCrop makes Glide draw the photo as a circle; the hospital icon shows until
                // the image has loaded.
                GlideApp.with(ctx).load(urlPhoto)
                        .placeholder(R.drawable.ic_hospital)
                        .circleCrop()
                        .into(holder.img_groupe);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser(
                                "Page choix de groupes pour le Tchat", "Click sur le groupe " + groupe.getNom() + "\n" + groupe.getDescription()
                        );

                        // The check view is passed along so the listener can restyle this row's
                        // marker directly.
                        groupeItemClickListener.onGroupeItemClick(holder.getAdapterPosition(), groupe, holder.img_check);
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
     * Looks up the row's views once, when the holder is created, so later binds reuse them.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context ctx;

        ImageView img_groupe, img_check;

        TextView txt_nom, txt_createur;

        View linear_main;

        public RecyclerViewHolder(@NonNull View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;

            img_groupe = itemView.findViewById(R.id.img_groupe);
            img_check = itemView.findViewById(R.id.img_check);

            txt_createur = itemView.findViewById(R.id.txt_createur);
            txt_nom = itemView.findViewById(R.id.txt_nom);

            linear_main = itemView.findViewById(R.id.linear_main);
        }
    }

    private CharSequence converteTimestamp(String mileuSeconde){
        if (mileuSeconde != null && !mileuSeconde.equals("null")) {
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileuSeconde), System.currentTimeMillis() ,DateUtils.SECOND_IN_MILLIS);
        }
        return "";
    }

    private String formatage(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return dateFormat.format(date);
    }
}
