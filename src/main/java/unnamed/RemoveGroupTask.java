package unnamed;

/**
 * Code 25. Deletes the group and leaves what was filed in it ungrouped; answers whether it was
 * there.
 */
public class RemoveGroupTask extends ProjectTask {
    public final String groupId;

    public RemoveGroupTask(UnlockedSaveHandler owner, String groupId) {
        super(owner, 25);
        this.groupId = groupId;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.deleteGroup(groupId, false);
    }
}
