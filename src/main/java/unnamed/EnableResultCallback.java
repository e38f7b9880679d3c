package unnamed;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * Answer of one tool in the enable-all run: its timeout stops, a success is counted and the tool
 * recorded enabled, and the run goes on with the next tool on the main thread.
 */
public class EnableResultCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;
    public final CountDownTimer timer;
    public final ToolDevice device;

    public EnableResultCallback(ToolListFragment fragment, CountDownTimer timer, ToolDevice device) {
        this.fragment = fragment;
        this.timer = timer;
        this.device = device;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            timer.cancel();
            // An answer after the timeout already moved the run on is dropped.
            if (ToolListFragment.getOperationTargets(fragment).remove(device.getMacAddress()) != null) {
                if (success) {
                    ToolListFragment.incrementSuccessCount(fragment);
                    device.setEnabled(enables());
                    fragment.serviceConnector.updateDeviceShadow(device);
                }
                next();
            }
        });
    }

    public void next() {
        ToolListFragment.callEnableNextDevice(fragment);
    }

    /** The state a success leaves the tool in, kept and sent to the cloud. */
    public boolean enables() {
        return true;
    }
}
