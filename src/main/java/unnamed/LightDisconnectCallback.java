package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * The tapped HT light's connection was closed: the list may connect to a tool again.
 */
public class LightDisconnectCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;

    public LightDisconnectCallback(ToolListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ToolListFragment.setConnecting(fragment, false);
            if (fragment.isAdded()) {
                ToolListFragment.getAdapter(fragment).notifyDataSetChanged();
            }
        });
    }
}
