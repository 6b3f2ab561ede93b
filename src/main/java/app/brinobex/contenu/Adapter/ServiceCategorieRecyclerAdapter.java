/*
 * Lists service categories, each row showing a name and an image loaded through GlideApp from the
 * category's photo URL, with a hospital icon shown as placeholder. A tap first records a
 * user-journey entry, made of a screen title and an action text, through
 * UserJourney.handleParcoursUser, and then hands the row's current position and category to the
 * listener. The class also has private helpers that turn a millisecond timestamp into relative
 * time and a Date into French text.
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

import app.brinobex.contenu.Entity.ServiceCategorie;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ServiceCategorieRecyclerAdapter extends RecyclerView.Adapter<ServiceCategorieRecyclerAdapter.RecyclerViewHolder> {
    Context ctx ;
    private UserJourney userJourney;
    private final ServiceCategorieItemClickListener serviceCategorieItemClickListener;
    /**
     * The empty default is replaced in the constructor by the caller's list, held by reference.
     */
    private ArrayList<ServiceCategorie> arrayList = new ArrayList<> ();
    public ServiceCategorieRecyclerAdapter(ArrayList<ServiceCategorie> arrayList, Context context, ServiceCategorieItemClickListener serviceCategorieItemClickListener) {
        this.arrayList = arrayList ;
        this.ctx = context ;
        this.serviceCategorieItemClickListener = serviceCategorieItemClickListener;
    }

    @NonNull
    @Override
    public ServiceCategorieRecyclerAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_categorie, parent, false);
        return new RecyclerViewHolder(view,ctx);
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerViewHolder holder, final int position) {
        if(!arrayList.isEmpty()){
            // Final so the click listener can capture this category; a null entry leaves the row
            // as it was.
            final ServiceCategorie serviceCategorie = arrayList.get(position);
            if(serviceCategorie != null){
                String nom = serviceCategorie.getNom ();
                holder.txt_nom.setText (nom);
                String urlphoto = serviceCategorie.getUrlphoto ();
                // Glide ties the load to ctx and cancels any earlier load into the same recycled
                // ImageView.
                GlideApp.with (ctx).load (urlphoto).placeholder (R.drawable.ic_hospital).into (holder.img_service);
                // Every row gets the same two transition names, so a shared-element transition
                // started from the tapped row can match its title and image by name.
                ViewCompat.setTransitionName (holder.txt_nom,"txt_titre");
                ViewCompat.setTransitionName (holder.img_service,"img_service");
                holder.itemView.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        // A new UserJourney is built on each tap and kept in the field.
                        userJourney = new UserJourney (ctx);
                        String action = "Click sur la categorie "+ serviceCategorie.getNom ();
                        String intitule = " Liste categories de services";
                        userJourney.handleParcoursUser (intitule, action);
                        // getAdapterPosition gives the row's position at tap time, which can
                        // differ from the bind-time position after changes, and is NO_POSITION
                        // (-1) while the row is being removed.
                        serviceCategorieItemClickListener.onServiceCategorieItemClick(holder.getAdapterPosition(),serviceCategorie);
                    }
                });

            }
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size ();
    }


    /**
     * Returns an empty string for null or the literal text "null". Otherwise it parses
     * milliseconds since the epoch and returns relative text in the device locale, such as "2
     * minutes ago" for a value 120000 ms before now. Non-numeric text throws
     * NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos){
        if (mileSegundos == null || mileSegundos.equals ("null")){
            return "";
        }else{
            long valeur = Long.parseLong (mileSegundos);
            return DateUtils.getRelativeTimeSpanString (valeur, System.currentTimeMillis (), DateUtils.SECOND_IN_MILLIS);
        }
    }

    private String formatage(Date date){
        // The quoted parts are literal words; the output is "le", a two-digit day, the full French
        // month name, a four-digit year, "à", and 24-hour time.
        String formatdate = "'le' dd MMMM yyyy '\u00e0' HH:mm:ss";
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat (formatdate, Locale.FRENCH);
        return mSimpleDateFormat.format (date);
    }


    /**
     * Static holder; views are found once by id at creation.
     */
    public static  class RecyclerViewHolder extends RecyclerView.ViewHolder {
        Context ctx ;
        TextView txt_nom ;
        ImageView img_service ;

        public RecyclerViewHolder(View itemView, Context context) {
            super(itemView);
            this.ctx = context ;
            txt_nom = itemView.findViewById (R.id.txt_nom);
            img_service = itemView.findViewById (R.id.img_service);
        }
    }
}
