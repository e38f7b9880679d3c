package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Bluetooth was switched on (request 10): look for the laser distance meter again.
 */
public class PhotoResultRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public PhotoResultRunnable(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startScan();
    }
}
