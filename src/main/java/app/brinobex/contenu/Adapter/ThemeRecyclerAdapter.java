/*
 * Shows Theme objects as rows from item_theme, each with a name, a group count, an image loaded
 * through Glide and a background that marks selection. A tap first records a user-journey event
 * through UserJourney. It then calls the ThemeItemClickListener with the current adapter position,
 * the theme and the row's main view. The caller's list is kept by reference and read directly for
 * the count and for binding. Two private helpers format dates and millisecond strings into text.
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
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Theme;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ThemeRecyclerAdapter extends RecyclerView.Adapter<ThemeRecyclerAdapter.RecyclerViewHolder> {

    Context ctx;
    private final ThemeItemClickListener themeItemClickListener;
    private ArrayList<Theme> arrayList=new ArrayList<>();
    /**
     * This is filled anew on each tap, so it holds the tracker from the latest click.
     */
    private UserJourney userJourney ;
    public ThemeRecyclerAdapter(ArrayList<Theme> arrayList, Context ctx, ThemeItemClickListener themeItemClickListener) {
        this.arrayList = arrayList;
        this.ctx=ctx;
        this.themeItemClickListener = themeItemClickListener;
    }
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }
    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        // Null entries are skipped and keep whatever the row last showed.
        if(!arrayList.isEmpty())
        {
            final Theme theme= arrayList.get(position);
            if(theme !=null)
            {
                String nom=theme.getNom();
                String url_photo=theme.getUrlPhoto();
                // The count is turned into text with a French suffix, so a count of 3 reads "3
                // groupes".
                String nbre_groupe=theme.getNbreGroupe() +" groupes";

                // Both branches set a background so that a recycled holder never keeps the
                // selected look of an earlier theme.
                if(theme.isSelected())
                    holder.linear_main.setBackground(ctx.getResources().getDrawable(R.drawable.shape_round_service_selected));
                else
                    holder.linear_main.setBackground(ctx.getResources().getDrawable(R.drawable.shape_round_service));


                holder.txt_nom.setText(nom);
                holder.txt_nbre_groupe.setText(nbre_groupe);

                // While the image loads, or if url_photo is null, the ic_hospital placeholder is
                // shown.
                GlideApp.with(ctx)
                        .load(url_photo)
                        .placeholder(R.drawable.ic_hospital)
                        .into(holder.img_theme);

                // Every row's image gets the same transition name, "img_theme".
                ViewCompat.setTransitionName(holder.img_theme, "img_theme");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event is recorded before the listener runs, with the screen label
                        // and the clicked theme's name.
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des thématiques pour le Tchat", "Click sur le thème "  + theme.getNom());
                        // linear_main is passed as the listener's itemView argument, not the whole
                        // row.
                        themeItemClickListener.onThemeItemClick(holder.getAdapterPosition(),theme,holder.linear_main);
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
        ImageView img_theme;
        TextView txt_nom, txt_nbre_groupe;
        /**
         * Typed as a plain View because it is only given backgrounds and passed to the listener.
         */
        View linear_main;
        Context ctx;
        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx=ctx;
            img_theme = itemView.findViewById(R.id.img_theme);
            txt_nbre_groupe = itemView.findViewById(R.id.txt_nbre_groupe);
            txt_nom = itemView.findViewById(R.id.txt_nom);
            linear_main = itemView.findViewById(R.id.linear_main);
        }
    }

    private String formatage (Date date_naissance) {
        String onLocalTime = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH).format(date_naissance);
        return onLocalTime;
    }

    /**
     * Null or the text "null" gives an empty string. Any other text must parse as a long
     * millisecond value, which is shown as a time relative to now.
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
