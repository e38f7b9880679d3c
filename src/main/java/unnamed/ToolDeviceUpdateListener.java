/*
 * Receives tool state changes and redraws the tool list on the main thread, but only while the
 * list fragment is still attached.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.device.DeviceUpdateListener;

/**
 * A tool's state changed: the tool list redraws on the main thread.
 */
public class ToolDeviceUpdateListener implements DeviceUpdateListener<ToolDevice> {
    public final ToolListFragment fragment;

    public ToolDeviceUpdateListener(ToolListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceUpdated(ToolDevice device) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This check runs inside the posted task because the fragment can be detached between
            // the update and the time the task runs.
            if (fragment.isAdded()) {
                ToolListFragment.getAdapter(fragment).notifyDataSetChanged();
                ToolListFragment.callRefreshSortVisibility(fragment);
            }
        });
    }
}
