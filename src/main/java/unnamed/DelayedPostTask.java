package unnamed;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task that hops from the Timer's background thread to the owner's main handler, where it
 * runs the owner's device updates.
 */
public class DelayedPostTask extends TimerTask {

    public final BleServiceConnector owner;

    public DelayedPostTask(BleServiceConnector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Handler mainHandler = BleServiceConnector.getMainHandler(owner);
        // Posting makes triggerDeviceUpdates run on the handler's thread, not on the timer thread.
        mainHandler.post(() -> BleServiceConnector.triggerDeviceUpdates(owner));
    }
}
