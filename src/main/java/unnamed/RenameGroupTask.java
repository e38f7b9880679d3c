package unnamed;

/**
 * Code 23. Answers whether a group already has the name, so a rename to it can be refused.
 */
public class RenameGroupTask extends ProjectTask {
    public final String name;

    public RenameGroupTask(UnlockedSaveHandler owner, String name) {
        super(owner, 23);
        this.name = name;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return UnlockedSaveHandler.accessGroupExists(owner, name);
    }
}
