package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.util.Collections;

/**
 * Code 29. Adds the measurement to its group; answers true, or null when the group is missing.
 */
public class SaveMeasurementTask extends ProjectTask {
    public final MeasurementDetail detail;

    public SaveMeasurementTask(UnlockedSaveHandler owner, MeasurementDetail detail) {
        super(owner, 29);
        this.detail = detail;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        if (helper.addDetails(Collections.singletonList(detail))) {
            return Boolean.TRUE;
        }
        return null;
    }
}
