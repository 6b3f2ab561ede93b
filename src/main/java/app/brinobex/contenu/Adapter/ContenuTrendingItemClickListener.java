/*
 * Callback for a tapped trending Contenu, carrying its position, the Contenu and four of its row
 * views.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Contenu;

public interface ContenuTrendingItemClickListener {

    void onContenuTrendingItemClick(int position, Contenu contenu, View txtTitre, View txtInfo, View imgType, View imgContenu);

}
