package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Location was allowed (request 123): look for the laser distance meter again.
 */
public class LocationResultRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public LocationResultRunnable(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startScan();
    }
}
