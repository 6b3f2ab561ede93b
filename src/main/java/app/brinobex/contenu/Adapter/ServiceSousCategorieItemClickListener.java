/*
 * Callback taking a tapped subcategory row's adapter position and its ServiceSousCategorie item.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.ServiceSousCategorie;

public interface ServiceSousCategorieItemClickListener {
    void onServiceSousCategorieItemClick(int position, ServiceSousCategorie serviceSousCategorie);
}
