/*
 * Callback through which a tapped service category row reports its position and category.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.ServiceCategorie;

public interface ServiceCategorieItemClickListener {
    void onServiceCategorieItemClick(int position, ServiceCategorie serviceCategorie);
}
