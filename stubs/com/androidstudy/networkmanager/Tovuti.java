// Stand-in for the Tovuti network monitor (com.androidstudy.networkmanager), for running the app
// under Robolectric. A listener is told the current state (posted on the main looper) and the state
// again on every CONNECTIVITY_ACTION broadcast, as ConnectivityManager reports it, until stop()
// ends every monitor of the application.
package com.androidstudy.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Tovuti {

    private static final Map<Context, List<BroadcastReceiver>> receivers = new WeakHashMap<>();
    private final Context context;

    private Tovuti(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tovuti from(Context context) {
        return new Tovuti(context);
    }

    public void monitor(final Monitor.ConnectivityListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report(listener);
            }
        });
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                report(listener);
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.computeIfAbsent(context, c -> new ArrayList<>()).add(receiver);
    }

    public void stop() {
        List<BroadcastReceiver> started = receivers.remove(context);
        if (started != null) {
            for (BroadcastReceiver receiver : started) {
                context.unregisterReceiver(receiver);
            }
        }
    }

    private void report(Monitor.ConnectivityListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info == null ? -1 : info.getType();
        boolean fast = connected && (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET);
        listener.onConnectivityChanged(type, connected, fast);
    }
}
