/*
 * Callbacks the post adapters invoke for a tap on a post or on its options area.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Tchat.PostDto;

public interface PostItemClickListener {
    public void onPostItemClick(int position, PostDto post, View view);
    public void onPostSignalerItemClick(int position, PostDto post, View view);
}
