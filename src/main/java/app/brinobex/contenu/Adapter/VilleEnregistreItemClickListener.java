/*
 * Callbacks for saved-city rows: a row tap, and the delete button with its city.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Ville;

public interface VilleEnregistreItemClickListener {
    void onVilleEnregistreItemClick(int position, Ville ville);
    void onDeleteVilleEnregistreItemClickListener(View view, Ville ville);
}
