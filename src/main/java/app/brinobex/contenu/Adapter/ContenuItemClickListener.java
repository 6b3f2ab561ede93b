/*
 * Callback for a tapped Contenu row, receiving its position, the Contenu, and the row's title,
 * info, type-icon and photo views.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Contenu;

public interface ContenuItemClickListener {

    void onContenuItemClick(int position, Contenu contenu, View txtTitre, View txtInfo, View imgType, View imgContenu);

}
