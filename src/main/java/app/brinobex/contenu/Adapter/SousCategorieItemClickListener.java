/*
 * Callback taking a tapped subcategory's adapter position and its SousCategorie item.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.SousCategorie;

public interface SousCategorieItemClickListener {
    void onSousCategorieItemClick(int position, SousCategorie sousCategorie);
}
