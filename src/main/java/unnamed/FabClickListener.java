/*
 * Forwards a tap on the measurement screen's floating button to the activity's keypad toggle.
 */
package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Opens or closes the keypad for a new measurement.
 */
public class FabClickListener implements View.OnClickListener {
    public final MeasurementDetailActivity activity;

    public FabClickListener(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The null second argument goes straight through; the activity decides what it means.
        MeasurementDetailActivity.accessShowMeasurementKeyboard(activity, null);
    }
}
