package unnamed;

/**
 * Code 2. Deletes the measurement group of the id with its measurements; answers true, or null
 * when it was missing.
 */
public class RemoveMeasurementTask extends ProjectTask {
    public final int id;

    public RemoveMeasurementTask(UnlockedSaveHandler owner, int id) {
        super(owner, 2);
        this.id = id;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        if (helper.deleteMeasurementInfo(id)) {
            return Boolean.TRUE;
        }
        return null;
    }
}
