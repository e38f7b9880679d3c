package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * Code 30. Writes the measurement over the one of the same id in its group; answers whether it was
 * there.
 */
public class UpdateDetailTask extends ProjectTask {
    public final MeasurementDetail detail;

    public UpdateDetailTask(UnlockedSaveHandler owner, MeasurementDetail detail) {
        super(owner, 30);
        this.detail = detail;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.changeDetail(detail, detail);
    }
}
