package unnamed;

/**
 * Code 16. Deletes the group with the measurement groups and markups filed in it; answers whether
 * it was there.
 */
public class DeleteProjectTask extends ProjectTask {
    public final String groupId;

    public DeleteProjectTask(UnlockedSaveHandler owner, String groupId) {
        super(owner, 16);
        this.groupId = groupId;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.deleteGroup(groupId, true);
    }
}
