/*
 * A Runnable that asks the measurement screen to request its measurement details again through the
 * static accessor. It holds a reference to the activity until it runs.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Reloads the measurement group.
 */
public class DelayedRefreshTask implements Runnable {
    public final MeasurementDetailActivity activity;

    public DelayedRefreshTask(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MeasurementDetailActivity.accessRequestMeasureDetails(activity);
    }
}
