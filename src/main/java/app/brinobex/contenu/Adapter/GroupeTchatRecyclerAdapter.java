/*
 * Lists chat groups in item_groupe_tchat rows. Each row shows the group name, an "Animé par" line
 * from the owner, and a photo made round by CircleTransform, with a placeholder shown until it
 * loads. Tapping a row records the tap, with the group's name and description, through
 * UserJourney. It then forwards the current position, the Groupe and the row's check view to the
 * GroupeItemClickListener shared with the group-selection list.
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
import app.brinobex.contenu.Utils.CircleTransform;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GroupeTchatRecyclerAdapter extends RecyclerView.Adapter<GroupeTchatRecyclerAdapter.RecyclerViewHolder> {

    /**
     * The constructor replaces this default with the caller's list object, so later changes made
     * by the caller need a notify call.
     */
    private ArrayList<Groupe> arrayList = new ArrayList<>();
    Context ctx;
    private final GroupeItemClickListener groupeItemClickListener;
    private UserJourney userJourney;

    public GroupeTchatRecyclerAdapter(ArrayList<Groupe> arrayList, Context ctx, GroupeItemClickListener groupeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.groupeItemClickListener = groupeItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groupe_tchat, parent, false);

        return new RecyclerViewHolder(itemView, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // For a non-empty list, the position given by RecyclerView is within the list.
        if (!arrayList.isEmpty()) {

            Groupe groupe = arrayList.get(position);

            if (groupe != null) {

                String nom = groupe.getNom();
                String animateur = "Animé par " + groupe.getProprio();

                String urlPhoto = groupe.getUrlPhoto();

                boolean isSelected = groupe.isSelected();

                holder.txt_nom.setText(nom);
                holder.txt_createur.setText(animateur);

                // A new CircleTransform is built with the Context on every bind and applied after
                // loading.
                GlideApp.with(ctx).load(urlPhoto)
                    .placeholder(R.drawable.ic_search_illustration)
                    .transform(new CircleTransform(ctx))
                    .into(holder.img_groupe);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser(
                            "Liste des groupes dans le Tchat", "Click sur la publication " + groupe.getNom() + " " + groupe.getDescription()
                        );

                        // The listener gets the adapter position as it is at tap time, together
                        // with the Groupe captured at bind time.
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
