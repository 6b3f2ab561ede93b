/*
 * Callback that receives the tapped row's position and Choix from ChoixRecyclerAdapter.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Choix;

public interface ChoixItemClickListener {

    void onChoixItemClick(int position, Choix choix);
}
