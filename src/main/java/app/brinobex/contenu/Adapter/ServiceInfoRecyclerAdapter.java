/*
 * Shows a searchable list of service records, each row with a centre name, a town and up to two
 * phone numbers, and turns taps into callbacks or dialer launches. Two list fields drive it:
 * serviceInfoArrayList is what the rows read, and serviceInfoArrayListFilter is the source the
 * filter searches. The filter from getFilter swaps the displayed list and asks for a full rebind.
 * A row tap logs a journey step and forwards the item to the click listener. The call button picks
 * a number, asking with a dialog when there are two, and hands it to handleCall.
 */
package app.brinobex.contenu.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.util.ArrayList;

public class ServiceInfoRecyclerAdapter extends RecyclerView.Adapter<ServiceInfoRecyclerAdapter.RecyclerViewHolder> implements Filterable {
    /**
     * Rows currently shown. getItemCount and onBindViewHolder read it, and publishResults replaces
     * it with each filter result.
     */
    private ArrayList<ServiceInfos> serviceInfoArrayList;
    private ServiceInfoItemClickListener serviceInfoItemClickListener;
    private static final int REQUEST_CALL = 1;
    public Context context;
    /**
     * Replaced by a fresh UserJourney on each tap, in the row listener and the call-button
     * listener alike.
     */
    private UserJourney userJourney;

    /**
     * Source list for filtering. It is never reassigned, so clearing the query always brings back
     * this same list object.
     */
    private ArrayList<ServiceInfos> serviceInfoArrayListFilter;

    public ServiceInfoRecyclerAdapter(ArrayList<ServiceInfos> serviceInfoArrayList, Context context, ServiceInfoItemClickListener serviceInfoItemClickListener) {
        this.context = context;
        this.serviceInfoArrayList = serviceInfoArrayList;
        // Both fields point to the same list object, not a copy, until the first filter result
        // arrives.
        this.serviceInfoArrayListFilter = serviceInfoArrayList;
        this.serviceInfoItemClickListener = serviceInfoItemClickListener;
    }

    @NonNull
    @Override
    public ServiceInfoRecyclerAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_info, parent, false);
        return new RecyclerViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceInfoRecyclerAdapter.RecyclerViewHolder holder, int position) {

        // With an empty list nothing is bound. getItemCount is then zero, so no row asks for
        // binding.
        if (!serviceInfoArrayList.isEmpty()) {
            final ServiceInfos serviceInfos = serviceInfoArrayList.get(position);
            if (serviceInfos != null) {
                holder.txt_nom.setText(serviceInfos.getCentre());
                // Below, a number equal to "00000000" after trimming counts as absent, and so does
                // a null alpha number. The four branches cover every mix of the two numbers.
                holder.txt_adresse.setText(serviceInfos.getVille());
                // Effectively final, so the click listeners below can capture it. A null alpha
                // number becomes the absent marker, so it can be trimmed and compared safely.
                String numeroAlpha = serviceInfos.getNumeroAlpha() != null ? serviceInfos.getNumeroAlpha() : "00000000";
                // ca depend des numeros et leur disponibilités
                if (!serviceInfos.getNumero().trim().equals("00000000") && !numeroAlpha.trim().equals("00000000")) {
                    // Visibility is set in every branch because holders are recycled. Without
                    // that, a row bound earlier with two numbers would keep its alpha line
                    // visible.
                    holder.linear_numero_alpha.setVisibility(View.VISIBLE);
                    holder.txt_numero_centre.setText(serviceInfos.getNumero());
                    holder.txt_numero_centre_alpha.setText(serviceInfos.getNumeroAlpha());
                } else if (!serviceInfos.getNumero().trim().equals("00000000") && numeroAlpha.trim().equals("00000000")) {
                    // Example: a real number with a null alpha number lands here. The alpha row is
                    // hidden and only the number shows.
                    holder.linear_numero_alpha.setVisibility(View.GONE);
                    holder.txt_numero_centre.setText(serviceInfos.getNumero());
                } else if (!numeroAlpha.trim().equals("00000000") && serviceInfos.getNumero().trim().equals("00000000")) {
                    holder.linear_numero_alpha.setVisibility(View.GONE);
                    // Only the alpha number exists, so it is shown in the main number field, not
                    // in the hidden alpha line.
                    holder.txt_numero_centre.setText(serviceInfos.getNumeroAlpha());
                } else {
                    holder.linear_numero_alpha.setVisibility(View.GONE);
                    // Neither number exists, so a string resource replaces the number text.
                    holder.txt_numero_centre.setText(R.string.numero_manquant);
                }

                // Setting the listener on each bind replaces the one left by the holder's previous
                // item, so a tap always reports the item bound last.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ajout du parcours
                        userJourney = new UserJourney(context);
                        userJourney.handleParcoursUser(
                                "Page liste des services",
                                "Click sur le service " + serviceInfos.getNom() + " pour voir les détails"
                        );

                        // getAdapterPosition is read at tap time, so it reflects moves since
                        // binding. The library returns NO_POSITION when the holder no longer has
                        // one.
                        serviceInfoItemClickListener.onServiceInfoItemClick(holder.getAdapterPosition(), serviceInfos);
                    }
                });

                holder.call_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Ajout du parcours
                        userJourney = new UserJourney(context);
                        userJourney.handleParcoursUser(
                                "Page liste des services",
                                "Click sur le bouton appeler le service"
                        );

                        // getNumero() must not return null here, because trim() is called on it.
                        String numero = serviceInfos.getNumero();

                        // Both numbers are present, so the user picks one in a dialog whose two
                        // buttons carry the numbers as labels.
                        if (!numero.trim().equals("00000000") && !numeroAlpha.trim().equals("00000000")) {
                            final Dialog mDialog = new Dialog(context);

                            mDialog.setContentView(R.layout.custom_popup_choice_phone_number);
                            Button btn_num_standard = mDialog.findViewById(R.id.btn_call_phone_1);
                            Button btn_num_alpha = mDialog.findViewById(R.id.btn_call_phone_2);

                            btn_num_standard.setText(numero);
                            btn_num_alpha.setText(numeroAlpha);

                            btn_num_standard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup is dismissed before dialing so it is not left open
                                    // behind the dialer.
                                    mDialog.dismiss();
                                    handleCall(numero);
                                }
                            });

                            btn_num_alpha.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                    handleCall(numeroAlpha);
                                }
                            });

                            // The context must be an Activity here, since it is cast. Showing a
                            // dialog on a finishing Activity is skipped.
                            if (!((Activity) context).isFinishing()) {
                                //show dialog
                                mDialog.show();
                            }
                        } else {
                            // At most one number is present here. Example: an absent number with a
                            // present alpha number dials the alpha number; with both absent, a
                            // toast reports it.
                            if (!numero.trim().equals("00000000")) {
                                handleCall(numero);
                            } else if (!numeroAlpha.trim().equals("00000000")) {
                                handleCall(numeroAlpha);
                            } else {
                                Toast.makeText(context, "Numéro no valide!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return serviceInfoArrayList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // constraint is dereferenced directly, so callers of the filter must pass a
                // non-null query.
                String charString = constraint.toString();

                // The result is built here, off the UI thread, and shown in publishResults.
                ArrayList<ServiceInfos> shownList;
                if (charString.isEmpty()) {
                    // An empty query shows the source list object itself again, not a copy.
                    shownList = serviceInfoArrayListFilter;
                } else {
                    ArrayList<ServiceInfos> filteredList = new ArrayList<>();
                    for (ServiceInfos serviceInfos : serviceInfoArrayListFilter) {
                        // Case-insensitive substring match on the centre name only. Example: the
                        // query "nor" keeps a centre named "Centre Nord".
                        if (serviceInfos.getCentre().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(serviceInfos);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is always the ArrayList set in performFiltering, so this cast holds.
                // notifyDataSetChanged then rebinds every visible row.
                serviceInfoArrayList = (ArrayList<ServiceInfos>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Opens the dialer prefilled with the number rather than placing the call. A null number or
     * the absent marker only shows a toast.
     */
    private void handleCall(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.trim().equals("00000000")) {
            // Uri.fromParts encodes the number as the scheme-specific part, so symbols in it do
            // not break the tel URI.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Numéro manquant", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up each row view once per holder, so recycled rows reuse the lookups and binding only
     * sets values.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context context;
        TextView txt_nom, txt_note, txt_numero_centre, txt_adresse, txt_numero_centre_alpha;
        ImageView img_star1, img_star2, img_star3, img_star4, img_star5;
        Button call_btn;
        View linear_numero_alpha;

        public RecyclerViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            this.context = context;

            txt_nom = itemView.findViewById(R.id.txt_nom_centre);
            txt_note = itemView.findViewById(R.id.txt_note);
            txt_numero_centre = itemView.findViewById(R.id.txt_numero_centre);
            txt_adresse = itemView.findViewById(R.id.txt_adresse);
            img_star1 = itemView.findViewById(R.id.star1);
            img_star2 = itemView.findViewById(R.id.star2);
            // The call button is the view with id btn_suivant in this layout.
            call_btn = itemView.findViewById(R.id.btn_suivant);
            img_star3 = itemView.findViewById(R.id.star3);
            img_star4 = itemView.findViewById(R.id.star4);
            img_star5 = itemView.findViewById(R.id.star5);
            // Wraps the alpha number line. onBindViewHolder toggles its visibility per item.
            linear_numero_alpha = itemView.findViewById(R.id.linear_numero_alpha);
            txt_numero_centre_alpha = itemView.findViewById(R.id.txt_numero_centre_alpha);
        }
    }

}
