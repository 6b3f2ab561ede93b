/*
 * Callback through which a tapped service row reports its position and ServiceInfos.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.ServiceInfos;

public interface ServiceInfoItemClickListener {
    void onServiceInfoItemClick(int position, ServiceInfos service);
}
