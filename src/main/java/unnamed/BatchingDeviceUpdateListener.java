package unnamed;

import android.content.Context;
import android.os.Handler;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;

/**
 * Device updates come in bursts, one for every value read from a tool. The alerts recorded for
 * the devices meanwhile go to the alert store, which may hold writes back: once a burst has been
 * quiet for BATCH_DELAY_MS the store is flushed, once for the whole burst.
 */
public class BatchingDeviceUpdateListener implements DeviceUpdateListener<Device> {
    public static final long BATCH_DELAY_MS = 1000;

    public final Handler handler;
    public final Repository alertStore;
    public final Runnable flushTask;

    public BatchingDeviceUpdateListener(Context context, Repository alertStore) {
        this.handler = new Handler(context.getMainLooper());
        this.alertStore = alertStore;
        this.flushTask = alertStore::flush;
    }

    @Override
    public void onDeviceUpdated(Device device) {
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, BATCH_DELAY_MS);
    }
}
