/*
 * A callback that receives a tapped group, its position and the check view from its row.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Groupe;

public interface GroupeItemClickListener {
    void onGroupeItemClick(int position, Groupe groupe, View view);
}
