/*
 * Callback that receives the tapped row's position and Avatar from AvatarRecyclerAdapter.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Avatar;

public interface AvatarItemClickListener {

    void onAvatarItemClick(int position, Avatar avatar);
}
