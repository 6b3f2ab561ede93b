/*
 * Lists Service records in the item_service_info row layout, showing each structure's name,
 * quarter and telephone. Row taps go to a ServiceItemClickListener with the item and its current
 * position. The adapter holds the list passed in, not a copy, so outside changes show only after
 * the caller notifies the adapter. Two private helpers turn a millisecond string into relative
 * time text and a Date into French long-form text.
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

import app.brinobex.contenu.Entity.Service;
import app.brinobex.contenu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ServiceRecyclerAdapter extends RecyclerView.Adapter<ServiceRecyclerAdapter.RecyclerViewHolder> {

    /**
     * The constructor replaces this empty list, so its argument must not be null or getItemCount
     * would throw.
     */
    private ArrayList<Service> arrayList = new ArrayList<>();

    private final ServiceItemClickListener serviceItemClickListener;

    Context ctx;

    public ServiceRecyclerAdapter(ArrayList<Service> arrayList, Context ctx, ServiceItemClickListener serviceItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.serviceItemClickListener = serviceItemClickListener;
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as the service info list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_info, parent, false);
        return new RecyclerViewHolder(view, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        if (!arrayList.isEmpty()) {
            final Service service = arrayList.get(position);
            if (service != null) {

                final String NOM_STRUCT = service.getNOM_STRUCT();

                holder.txt_nom.setText(NOM_STRUCT);
                holder.txt_adresse.setText(service.getQUARTIER());
                holder.txt_numero_centre.setText(service.getTEL());

                // Set again on every bind, so a recycled holder reports its current item. The
                // position is read at tap time, not taken from the bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        serviceItemClickListener.onServiceItemClick(holder.getAdapterPosition(), service);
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
     * Null or the literal text "null" returns empty text. Any other input must parse as a long, or
     * NumberFormatException is thrown. The result is relative to the current time, with a minimum
     * resolution of one second.
     */
    private CharSequence converteTimestamp(String milliseconde) {
        CharSequence relavite = "";
        if (milliseconde != null && !milliseconde.equals("null")) {
            long timeInMilliseconde = Long.parseLong(milliseconde);
            relavite = DateUtils.getRelativeTimeSpanString(
                    timeInMilliseconde,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
        }
        return relavite;
    }

    private String formatage(Date inputDate) {
        // A new formatter is made per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. The pattern puts the quoted words "le" and "à" around the day,
        // the full French month name, the year and a 24-hour time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);

        return simpleDateFormat.format(inputDate);
    }

    /**
     * Holds the row views found once per holder.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context ctx;
        TextView txt_nom, txt_note, txt_numero_centre, txt_adresse;
        ImageView img_star1, img_star2, img_star3, img_star4, img_star5;

        public RecyclerViewHolder(@NonNull View itemView, Context ctx) {
            super(itemView);

            this.ctx = ctx;

            txt_nom = itemView.findViewById(R.id.txt_nom_centre);
            txt_note = itemView.findViewById(R.id.txt_note);
            txt_numero_centre = itemView.findViewById(R.id.txt_numero_centre);
            txt_adresse = itemView.findViewById(R.id.txt_adresse);
            img_star1 = itemView.findViewById(R.id.star1);
            img_star2 = itemView.findViewById(R.id.star2);
            img_star3 = itemView.findViewById(R.id.star3);
            img_star4 = itemView.findViewById(R.id.star4);
            img_star5 = itemView.findViewById(R.id.star5);
        }
    }
}
