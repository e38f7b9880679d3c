package unnamed;

/**
 * Code 15. Answers the group of the id, null when there is none.
 */
public class DeleteGroupTask extends ProjectTask {
    public final String groupId;

    public DeleteGroupTask(UnlockedSaveHandler owner, String groupId) {
        super(owner, 15);
        this.groupId = groupId;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.getGroup(groupId);
    }
}
