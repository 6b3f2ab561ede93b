/*
 * Callback through which a tapped city row reports its position and city.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Ville;

public interface ServiceInVilleItemClickListener {
    void onVilleItemClick(int position, Ville ville);
}
