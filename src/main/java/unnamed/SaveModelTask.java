package unnamed;

/**
 * Code 20. Answers the list of the given type (0 all, 2 photo markups, 3 measurement groups) in
 * the given group, or the groups and everything filed in none when the group is null or empty.
 */
public class SaveModelTask implements Runnable {
    public final UnlockedSaveHandler owner;
    public final int type;
    public final String groupId;

    public SaveModelTask(UnlockedSaveHandler owner, int type, String groupId) {
        this.owner = owner;
        this.type = type;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        Object result = null;
        try {
            result = UnlockedSaveHandler.accessQueryProjects(owner, type, groupId, false);
        } catch (Exception e) {
            Logger.error("BleDbState", "Exception ", e);
        }
        UnlockedSaveHandler.getListener(owner).deliver(20, result);
    }
}
