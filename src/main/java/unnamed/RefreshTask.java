package unnamed;

/**
 * Code 26. Answers the whole list: the groups, then everything filed in no group.
 */
public class RefreshTask extends ProjectTask {
    public RefreshTask(UnlockedSaveHandler owner) {
        super(owner, 26);
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return UnlockedSaveHandler.accessQueryProjects(owner, 0, null, false);
    }
}
