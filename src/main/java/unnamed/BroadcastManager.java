/*
 * Wraps androidx LocalBroadcastManager; registering, unregistering and sending pass straight
 * through to it. The underlying manager is one per process, so a receiver registered through one
 * wrapper also hears broadcasts sent through another.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts (never leave the app), delivered on the main thread.
 */
public class BroadcastManager {
    public final LocalBroadcastManager delegate;

    private BroadcastManager(LocalBroadcastManager delegate) {
        this.delegate = delegate;
    }

    public static BroadcastManager getInstance(Context context) {
        // Returns a new wrapper on each call, but every wrapper sits over the same process-wide
        // manager.
        return new BroadcastManager(LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        delegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        delegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        // Returns true only when at least one registered receiver matched the intent.
        return delegate.sendBroadcast(intent);
    }
}
