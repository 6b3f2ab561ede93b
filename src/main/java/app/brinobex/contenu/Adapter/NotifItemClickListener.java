/*
 * Callback for a tap on a notification row.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Tchat.NotifDto;

public interface NotifItemClickListener
{
    /**
     * Gets the row position, its notification and the row's main view.
     */
    void onNotifItemClick(int position, NotifDto notif, View view);
}
