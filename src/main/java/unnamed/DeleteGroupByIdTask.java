package unnamed;

/**
 * Code 21. Answers the measurement group of the id, null when there is none.
 */
public class DeleteGroupByIdTask extends ProjectTask {
    public final Integer id;

    public DeleteGroupByIdTask(UnlockedSaveHandler owner, Integer id) {
        super(owner, 21);
        this.id = id;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.getMeasurementInfo(id);
    }
}
