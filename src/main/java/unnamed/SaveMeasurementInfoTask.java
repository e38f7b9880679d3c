package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementInfo;

/**
 * Code 4. Updates the measurement group of the info's id; answers true, or null when it is missing.
 */
public class SaveMeasurementInfoTask extends ProjectTask {
    public final MeasurementInfo info;

    public SaveMeasurementInfoTask(UnlockedSaveHandler owner, MeasurementInfo info) {
        super(owner, 4);
        this.info = info;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        if (helper.updateMeasurementInfo(info)) {
            return Boolean.TRUE;
        }
        return null;
    }
}
