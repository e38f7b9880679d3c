package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;
import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;

/**
 * The keypad's entry: a measurement already saved (it has an id) is updated, a new one added.
 * Its toggle button drops the laser distance meter while linked, and looks for it otherwise.
 */
public class SubmitCallback implements MeasurementKeyboardView.Listener {
    public final MeasurementDetailActivity activity;

    public SubmitCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetailSubmitted(MeasurementDetail detail) {
        if (detail.getId() != null) {
            activity.updateMeasurement(detail);
        } else {
            activity.addMeasurement(detail);
        }
    }

    @Override
    public void onPanelToggled(boolean open) {
        if (open) {
            activity.retryBleScan();
        } else {
            MeasurementDetailActivity.accessStartBleScan(activity);
        }
    }
}
