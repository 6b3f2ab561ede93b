/*
 * Callback the post adapters invoke on a like tap, passing the heart icon and like-count view.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;
import android.widget.TextView;

import app.brinobex.contenu.Entity.Tchat.PostDto;

public interface PostLikeItemClickListener {
    public void onPostLikeItemClick(int position, PostDto post, View view, TextView like);
}
