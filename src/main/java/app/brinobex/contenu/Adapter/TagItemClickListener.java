/*
 * Callback taking a tapped tag row's adapter position and its Tag item.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Tag;

public interface TagItemClickListener {
    void onTagItemClick(int position, Tag tag);
}
