package unnamed;

/**
 * Code 8. Empties the three tables; answers true.
 */
public class ClearDatabaseTask extends ProjectTask {
    public ClearDatabaseTask(UnlockedSaveHandler owner) {
        super(owner, 8);
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        helper.clear();
        return Boolean.TRUE;
    }
}
