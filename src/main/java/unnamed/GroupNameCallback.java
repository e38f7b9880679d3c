/*
 * Takes the name typed into a NameDialog and hands it to the measurement screen, which saves the
 * group under it.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The name of the measurement group, which saves it.
 */
public class GroupNameCallback implements NameDialog.Listener {
    public final MeasurementDetailActivity activity;

    public GroupNameCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        // The model argument is ignored; only the entered name reaches saveMeasurementUnit.
        activity.saveMeasurementUnit(name);
    }
}
