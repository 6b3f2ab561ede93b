// Stand-in for the Tovuti network monitor's Monitor, for running the app under Robolectric.
package com.androidstudy.networkmanager;

public interface Monitor {

    interface ConnectivityListener {

        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }
}
