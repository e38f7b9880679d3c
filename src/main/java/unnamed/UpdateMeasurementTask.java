package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * Code 28. Removes the measurement from its group; answers true, or null when it was not there.
 */
public class UpdateMeasurementTask extends ProjectTask {
    public final MeasurementDetail detail;

    public UpdateMeasurementTask(UnlockedSaveHandler owner, MeasurementDetail detail) {
        super(owner, 28);
        this.detail = detail;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        if (helper.changeDetail(detail, null)) {
            return Boolean.TRUE;
        }
        return null;
    }
}
