/*
 * Shows each Avatar of a list supplied by the caller as an image row, loading its URL through
 * GlideApp. On a tap, a row passes a step to UserJourney and then hands its current position and
 * Avatar to the AvatarItemClickListener given at construction. The adapter keeps the list
 * reference it is given, so getItemCount and binding read that list directly, and the caller must
 * notify the adapter after changing it. Two private helpers turn timestamps into relative text or
 * absolute French text.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Avatar;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AvatarRecyclerAdapter extends RecyclerView.Adapter<AvatarRecyclerAdapter.RecyclerViewHolder> {
    private ArrayList<Avatar>arrayList = new ArrayList<>();
    private Context ctx;

    private final AvatarItemClickListener avatarItemClickListener;

    /**
     * Replaced by a new UserJourney on every click rather than reused.
     */
    private UserJourney userJourney;
    public AvatarRecyclerAdapter(ArrayList<Avatar> arrayList, Context ctx, AvatarItemClickListener avatarItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.avatarItemClickListener = avatarItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view, ctx);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        if (!arrayList.isEmpty()) {
            // A null entry skips all binding, so a recycled holder keeps the image and click
            // listener of the row it showed before.
            final Avatar avatar = arrayList.get(position);
            if (null != avatar) {
                final String urlAvatar = avatar.getUrlAvatar();
                GlideApp.with(ctx)
                        .load(urlAvatar)
                        .placeholder(R.drawable.ic_user_profil)
                        .into(holder.img_avatar);
                // Every row gets this same fixed transition name.
                ViewCompat.setTransitionName(holder.img_avatar, "img_avatar");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Choisir un avatar", "Choix de l'avatar " + avatar.getNom());
                        // getAdapterPosition is read at click time because the position bound
                        // earlier can be stale after inserts or removals. It is
                        // RecyclerView.NO_POSITION (-1) while the row is being removed.
                        avatarItemClickListener.onAvatarItemClick(holder.getAdapterPosition(), avatar);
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
     * Treats null or the literal text "null" as no time and returns an empty string. Otherwise it
     * parses the text as epoch milliseconds, so non-numeric text throws NumberFormatException. The
     * value is rendered relative to now at second granularity, so a value 90000 ms in the past
     * reads as about one minute ago.
     */
    private CharSequence converteTimestamp(String time) {
        if (null != time && !time.equals("null")){

            long timeInMilliseconds = Long.parseLong(time);
            return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        }
        return "";
    }

    private String formatage(Date messageTime){
        // A new SimpleDateFormat is built per call because instances are not thread-safe. The
        // output is the literal "le", the two-digit day, the full French month name, the
        // four-digit year, the literal "à", then 24-hour time with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("'le' dd MMMM yyyy 'à' HH:mm:ss", Locale.FRENCH);
        return sdf.format(messageTime);
    }
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView img_avatar;
        Context ctx;

        public RecyclerViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            img_avatar= itemView.findViewById(R.id.img_avatar);
        }
    }
}
