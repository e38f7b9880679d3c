/*
 * When run, restarts the measurement screen's scan through that activity's static accessor.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Looks for the laser distance meter again.
 */
public class ReconnectRunnable implements Runnable {
    public final MeasurementDetailActivity activity;

    public ReconnectRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MeasurementDetailActivity.accessStartBleScan(activity);
    }
}
