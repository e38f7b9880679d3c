package unnamed;

/**
 * Code 10. Answers the photo markup of the id, null when there is none.
 */
public class UpdateMeasurementByIdTask extends ProjectTask {
    public final int id;

    public UpdateMeasurementByIdTask(UnlockedSaveHandler owner, int id) {
        super(owner, 10);
        this.id = id;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.getPictureReference(id);
    }
}
