/*
 * Callback taking the tapped row's adapter position and its Service item.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Service;

public interface ServiceItemClickListener {
    void onServiceItemClick(int position, Service service);
}
