package unnamed;

/**
 * Code 22. Deletes the photo markup of the id; answers whether it was there.
 */
public class DeleteByIdTask extends ProjectTask {
    public final Integer id;

    public DeleteByIdTask(UnlockedSaveHandler owner, Integer id) {
        super(owner, 22);
        this.id = id;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.deletePictureReference(id);
    }
}
