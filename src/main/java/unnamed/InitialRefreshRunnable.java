package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * A new group opens with the keypad for its first measurement.
 */
public class InitialRefreshRunnable implements Runnable {
    public final MeasurementDetailActivity activity;

    public InitialRefreshRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshScreen();
        MeasurementDetailActivity.accessShowMeasurementKeyboard(activity, null);
    }
}
