package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The measurement group's new name.
 */
public class RenameFileCallback implements NameDialog.Listener {
    public final MeasurementDetailActivity activity;

    public RenameFileCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        activity.saveMeasurementUnit(name);
    }
}
