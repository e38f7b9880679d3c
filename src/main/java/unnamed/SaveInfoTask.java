package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementInfo;

/**
 * Code 3. Creates the measurement group; answers its new id, or null when the insert fails.
 */
public class SaveInfoTask extends ProjectTask {
    public final MeasurementInfo info;

    public SaveInfoTask(UnlockedSaveHandler owner, MeasurementInfo info) {
        super(owner, 3);
        this.info = info;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        long id = helper.insertMeasurementInfo(info);
        if (id > 0) {
            return (int) id;
        }
        return null;
    }
}
