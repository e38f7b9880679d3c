package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Drops the link to the laser distance meter, which the keypad then shows as gone.
 */
public class ScanRetryRunnable implements Runnable {
    public final MeasurementDetailActivity activity;

    public ScanRetryRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((BleServiceConnector) activity.serviceConnector).disconnectDevice(AppState.selectedMac);
        activity.hideLoading();
        activity.bleConnecting = false;
        if (MeasurementDetailActivity.accessKeyboardView(activity) != null) {
            MeasurementDetailActivity.accessKeyboardView(activity).highlightNormal();
        }
    }
}
