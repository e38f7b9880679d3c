package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The editor asked for the laser distance meter: look for it.
 */
public class DelayedActionRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public DelayedActionRunnable(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startScan();
    }
}
