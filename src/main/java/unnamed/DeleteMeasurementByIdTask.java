package unnamed;

/**
 * Code 27. Answers the measurements of the measurement group of the id, null when there is no such
 * group.
 */
public class DeleteMeasurementByIdTask extends ProjectTask {
    public final Integer id;

    public DeleteMeasurementByIdTask(UnlockedSaveHandler owner, Integer id) {
        super(owner, 27);
        this.id = id;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.getDetails(id);
    }
}
