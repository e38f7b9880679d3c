/*
 * The confirmation callback for removing a measurement from the screen's group.
 * DeleteMeasureAltCallback reuses it unchanged.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * Confirmed, the group's last measurement is removed (and with it the saved group).
 */
public class DeleteMeasureCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;
    public final MeasurementDetail detail;

    public DeleteMeasureCallback(MeasurementDetailActivity activity, MeasurementDetail detail) {
        this.activity = activity;
        this.detail = detail;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        // The screen is redrawn only when the removal returns false; when it returns true, nothing
        // more is done here.
        if (!MeasurementDetailActivity.accessRemoveMeasurement(activity, detail)) {
            activity.refreshScreen();
        }
    }

    /**
     * Dismissing the dialog keeps the measurement.
     */
    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
