/*
 * Answers whether the device has a connected network, through one shared instance built from the
 * application context. Until startMonitoring runs, each isConnected call asks the
 * ConnectivityManager about the active network. After that, isConnected returns a flag that a
 * callback for internet-capable networks keeps up to date. Both fields are volatile because the
 * callback writes them while readers may be on any thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

/**
 * Whether the phone is online. Once monitoring, the answer follows the network callbacks;
 * before that it is asked of the system each time.
 */
public class ConnectivityChecker {
    public static ConnectivityChecker instance;

    public final ConnectivityManager connectivityManager;
    public volatile boolean monitoring;
    public volatile boolean connected;

    public ConnectivityChecker(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized ConnectivityChecker getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold on to whichever
            // activity called first.
            instance = new ConnectivityChecker(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void startMonitoring() {
        if (monitoring) {
            return;
        }
        // The flag is seeded before the callback is registered, so isConnected has a real answer
        // before the first callback arrives.
        connected = isActiveNetworkConnected();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connected = true;
            }

            @Override
            public void onLost(Network network) {
                // Losing one network does not mean the device is offline, because another network
                // may still be active. So the system is asked again instead of the flag being set
                // to false.
                connected = isActiveNetworkConnected();
            }
        });
        // This is set last, so until registration is done isConnected still queries the system
        // directly.
        monitoring = true;
    }

    public boolean isConnected() {
        return monitoring ? connected : isActiveNetworkConnected();
    }

    private boolean isActiveNetworkConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
