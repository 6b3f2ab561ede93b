/*
 * Shows notifications in a RecyclerView using the item_notif layout, one row per NotifDto.
 * onCreateViewHolder inflates a row whose holder caches its views. onBindViewHolder then fills in
 * the author, text, group line and relative date, and picks an icon from the notification type. A
 * row tap is logged through UserJourney and then passed to NotifItemClickListener with the current
 * position. The optional uid marks the current user's own notifications.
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

import app.brinobex.contenu.Entity.Tchat.NotifDto;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotifRecyclerAdapter extends  RecyclerView.Adapter<NotifRecyclerAdapter.RecyclerViewHolder> {
    private final NotifItemClickListener notifItemClickListener;
    private UserJourney userJourney;

    Context ctx;
    /**
     * Holds the caller's list itself, so the caller must notify the adapter after changing it.
     */
    private ArrayList<NotifDto> arrayList = new ArrayList<>();
    /**
     * Stays empty when the three-argument constructor is used, so equalsIgnoreCase is always
     * called on a non-null string.
     */
    String uid="";

    public NotifRecyclerAdapter(ArrayList<NotifDto> arrayList, Context ctx, NotifItemClickListener notifItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.notifItemClickListener = notifItemClickListener;
    }

    public NotifRecyclerAdapter(ArrayList<NotifDto> arrayList, Context ctx, String uid, NotifItemClickListener notifItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.notifItemClickListener = notifItemClickListener;
        this.uid = uid;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notif, parent, false);
        return new RecyclerViewHolder(v, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position){
        // With an empty list getItemCount is zero, so this check only guards the lookup by
        // position.
        if (!arrayList.isEmpty()) {
            final NotifDto notif = arrayList.get(position);
            if (notif != null) {
                int type = notif.getType();
                String texte= "", auteur= "anonyme",  groupe="";

                texte = notif.getTexte();

                // The name is shown only when both the user id and the name are present; otherwise
                // the row keeps "anonyme".
                if(notif.getUserId()!=null && notif.getUserName()!=null){
                    auteur = notif.getUserName();
                    // Matching is case-insensitive, so a user id differing from uid only in letter
                    // case still gets the " (vous) " suffix.
                    if(uid.equalsIgnoreCase( notif.getUserId())){
                        auteur = auteur+" (vous) ";
                    }
                }
                holder.txt_auteur.setText(""+auteur);
                holder.txt_notif.setText(texte);
                // Wraps the group name in quotes after "Dans", so group "Foot" shows as Dans
                // "Foot".
                groupe = "Dans \""+notif.getGroupeName()+"\"";
                holder.txt_groupe.setText(groupe);
                // converteTimestamp parses this text back into milliseconds and shows it as a span
                // relative to the current time.
                holder.txt_date.setText(converteTimestamp(""+notif.getDateCrea()));

                // Type 0 uses the chat icon, 1 the filled heart and 3 the phone icon; only these
                // three values set a background.
                if(type==0){
                    holder.img_notif.setBackground(ctx.getResources().getDrawable(R.drawable.ic_message_chat));
                } else if(type==1){
                    holder.img_notif.setBackground(ctx.getResources().getDrawable(R.drawable.ic_heart_filled));
                }  else if(type==3){
                    holder.img_notif.setBackground(ctx.getResources().getDrawable(R.drawable.ic_telephone_call));
                }

                // The listener captures this binding's notification, but reads the adapter
                // position only when the tap happens.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des notification dans le Tchat", "Click sur la publication "+notif.getTexte());
                        notifItemClickListener.onNotifItemClick(holder.getAdapterPosition(), notif, holder.linear_main);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        View linear_main;
        ImageView img_notif;
        TextView txt_notif, txt_auteur, txt_groupe, txt_date;
        Context ctx;

        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            linear_main = itemView.findViewById(R.id.linear_main);
            img_notif = itemView.findViewById(R.id.img_notif);

            txt_notif = itemView.findViewById(R.id.txt_notif);
            txt_auteur = itemView.findViewById(R.id.txt_auteur);
            txt_groupe = itemView.findViewById(R.id.txt_groupe);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }

    /**
     * A null date reference becomes the text "null" and maps to an empty string; any other text
     * must parse as a millisecond count.
     */
    private CharSequence converteTimestamp(String mileSegundos){
        return (mileSegundos!=null && !mileSegundos.equals("null")) ? DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS) : "";
    }

    /**
     * Uses a French pattern: literal words around a two-digit day, the full month name, a
     * four-digit year and 24-hour time with seconds.
     */
    private String formatage(Date maDate){
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(maDate);
    }
}
