/*
 * Displays time-slot strings, one per item_child_creneaux row, and reformats each entry of the
 * form day, colon, space-separated times into the day followed by a comma-separated list. For
 * example, "Lundi: 08h00 10h00" is shown as "Lundi: 08h00, 10h00". An entry without a colon is
 * shown unchanged.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.R;

import java.util.Arrays;
import java.util.List;

public class CreneauxRecyclerAdapter extends RecyclerView.Adapter<CreneauxRecyclerAdapter.RecyclerViewHolder> {

    /**
     * The list is the caller's object, held by reference, and getItemCount reads its current size.
     */
    private List<String> listCreneaux;
    private Context context;

    public CreneauxRecyclerAdapter(Context context, List<String> listCreneaux) {
        this.context = context;
        this.listCreneaux = listCreneaux;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_creneaux, parent, false);

        return new RecyclerViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // For a non-empty list, the position given by RecyclerView is within the list.
        if (!listCreneaux.isEmpty()) {

            String creneau = listCreneaux.get(position);

            if (creneau != null) {

                // The entry is split on every colon; piece 0 is the day label and piece 1 holds
                // the times.
                String [] splitArrayHour = creneau.split(":");

                if (splitArrayHour.length > 1) {

                    // The colon and space are put back after the day, because split removed the
                    // colon.
                    String jour = splitArrayHour[0] + ": ";
                    // The times part is trimmed and then split on single spaces; " 08h00 10h00"
                    // becomes ["08h00", "10h00"].
                    String [] splitArrayTime = splitArrayHour[1].trim().split(" ");

                    if (convertListToString(Arrays.asList(splitArrayTime)) != null) {

                        // The joined times replace piece 1, and then the day and the times are
                        // concatenated into the displayed text.
                        splitArrayHour[1] = convertListToString(Arrays.asList(splitArrayTime));

                        creneau = jour + splitArrayHour[1];

                        holder.tv_child_item.setText(creneau);
                    }

                    else {
                        holder.tv_child_item.setText(creneau);
                    }

                }

                else {
                    holder.tv_child_item.setText(creneau);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return listCreneaux.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        Context context;

        TextView tv_child_item;

        public RecyclerViewHolder(@NonNull View view, Context context) {

            super(view);

            this.context = context;

            tv_child_item = view.findViewById(R.id.tv_child_item);
        }
    }

    /**
     * Joins the elements with ", " between them. It counts down the elements still to come, so no
     * separator follows the last one: ["a", "b", "c"] gives "a, b, c". It returns null for a null
     * or empty list.
     */
    private String convertListToString(List<String> stringList) {

        StringBuilder stringBuilder = new StringBuilder();

        if(stringList != null && stringList.size() > 0) {

            // The counter starts at the size; after the last element is appended it reaches 0, and
            // that stops the separator.
            int indexDerniereElement = stringList.size();

            for (String s : stringList) {
                indexDerniereElement--;

                stringBuilder.append(s);

                if (indexDerniereElement > 0) {
                    stringBuilder.append(", ");
                }
            }

            return stringBuilder.toString();
        }

        return null;
    }
}
