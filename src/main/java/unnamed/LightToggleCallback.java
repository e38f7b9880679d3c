package unnamed;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * Answer of one light in the all-lights on/off run: its timeout stops, a success is counted, and
 * the run goes on with the next light on the main thread.
 */
public class LightToggleCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;
    public final ToolDevice device;
    public final CountDownTimer timer;
    public final boolean turnOn;

    public LightToggleCallback(ToolListFragment fragment, ToolDevice device, CountDownTimer timer, boolean turnOn) {
        this.fragment = fragment;
        this.device = device;
        this.timer = timer;
        this.turnOn = turnOn;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            timer.cancel();
            if (ToolListFragment.getOperationTargets(fragment).remove(device.getMacAddress()) != null) {
                if (success) {
                    ToolListFragment.incrementProcessedCount(fragment);
                }
                fragment.toggleLights(turnOn);
            }
        });
    }
}
