package unnamed;

import com.telsatix.toolconnect.htas.models.ProjectInfo;

/**
 * Code 11. Creates a group of the given name; answers its id, or null when a group of that name
 * exists.
 */
public class SaveProjectTask extends ProjectTask {
    public final ProjectInfo info;

    public SaveProjectTask(UnlockedSaveHandler owner, ProjectInfo info) {
        super(owner, 11);
        this.info = info;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        if (!UnlockedSaveHandler.accessGroupExists(owner, info.getName())) {
            return String.valueOf(helper.insertGroup(info.getName()));
        }
        return null;
    }
}
