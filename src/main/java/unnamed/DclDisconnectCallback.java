/*
 * Listens for the operation that closes a tool's other connections. When that operation ends, the
 * tool list leaves its connecting state and asks its listener to open the tool's screen.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * The tapped work light's other connections were closed: its screen opens now.
 */
public class DclDisconnectCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;
    public final ToolDevice device;

    public DclDisconnectCallback(ToolListFragment fragment, ToolDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onOperationFinished(boolean success) {
        // The fragment and listener calls are moved to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The flag is cleared whatever the outcome, even when the fragment is detached.
            // success is not checked, so the screen opens either way.
            ToolListFragment.setConnecting(fragment, false);
            // A detached fragment has no activity in which to open the screen.
            if (fragment.isAdded()) {
                ToolListFragment.getListener(fragment).onDeviceConnect(fragment, device);
            }
        });
    }
}
