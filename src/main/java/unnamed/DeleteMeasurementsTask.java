package unnamed;

/**
 * Code 24. Deletes the measurement groups filed in the group; answers how many went.
 */
public class DeleteMeasurementsTask extends ProjectTask {
    public final String groupId;

    public DeleteMeasurementsTask(UnlockedSaveHandler owner, String groupId) {
        super(owner, 24);
        this.groupId = groupId;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.deleteMeasurementInfos(groupId);
    }
}
