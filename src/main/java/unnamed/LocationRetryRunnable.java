package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Looks for the laser distance meter again once location is on.
 */
public class LocationRetryRunnable implements Runnable {
    public final MeasurementDetailActivity activity;

    public LocationRetryRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MeasurementDetailActivity.accessStartBleScan(activity);
    }
}
