/*
 * Callback that receives the tapped row's position and Categorie from CategorieRecyclerAdapter.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Categorie;

public interface CategorieItemClickListener {

    void onCategorieItemClick(int position, Categorie categorie);

}
