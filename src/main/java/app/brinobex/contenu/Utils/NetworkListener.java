/*
 * Reports connectivity in two ways: through a Tovuti listener that writes a shared field, and
 * through a direct ConnectivityManager query.
 */
package app.brinobex.contenu.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.androidstudy.networkmanager.Monitor;
import com.androidstudy.networkmanager.Tovuti;

public class NetworkListener {

    private Context context;
    private boolean status = false;


    public NetworkListener(Context context) {
        this.context = context;
    }


    /**
     * Each call registers another monitor, then returns status at once. The returned value is
     * whatever an earlier listener callback stored, and it is false if no callback has run yet.
     */
    public boolean isConnected() {

        Tovuti.from(context).monitor(new Monitor.ConnectivityListener() {


            @Override
            public void onConnectivityChanged(int type, boolean isConnected, boolean isFast) {
                status = isConnected;
            }


        });
        return status;
    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    public boolean checkNetworkConnectionStatusOk() {

        boolean isNetWorkOkay = false;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            isNetWorkOkay = true;
        }

        return isNetWorkOkay;
    }

}
