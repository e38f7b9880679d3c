package unnamed;

/**
 * Code 14. Answers the groups (ProjectInfo), by name.
 */
public class ReloadTask extends ProjectTask {
    public ReloadTask(UnlockedSaveHandler owner) {
        super(owner, 14);
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.getGroups();
    }
}
