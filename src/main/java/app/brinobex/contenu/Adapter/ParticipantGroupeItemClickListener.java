package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.User;

/**
 * Callback for clicks on participant items of a
 * {@link androidx.recyclerview.widget.RecyclerView}.
 */
public interface ParticipantGroupeItemClickListener {
    /**
     * Receives the adapter position at click time and that row's participant.
     */
    public void onParticipantGroupeItemClick(int position, User participant);
}
