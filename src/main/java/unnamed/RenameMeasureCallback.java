/*
 * Renames one measurement of the measurement group open on the screen. The group's measurements
 * are searched for a matching id, and the match is renamed and passed to updateMeasurement for
 * storing.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * A measurement's new name (model.groupKey holds its id).
 */
public class RenameMeasureCallback implements NameDialog.Listener {
    public final MeasurementDetailActivity activity;

    public RenameMeasureCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        for (MeasurementDetail detail : MeasurementDetailActivity.accessProject(activity).measurements) {
            // Measurements with a null id are skipped. Only the first match is renamed, and no
            // match leaves everything unchanged.
            if (detail.getId() != null && detail.getId().equals(model.groupKey)) {
                detail.setName(name);
                activity.updateMeasurement(detail);
                return;
            }
        }
    }
}
