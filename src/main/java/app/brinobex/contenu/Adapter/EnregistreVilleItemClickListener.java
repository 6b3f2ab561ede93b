/*
 * A callback that receives the tapped city and its adapter position.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Ville;

public interface EnregistreVilleItemClickListener {
    void onEngistreVilleItemClick(int position, Ville ville);
}
