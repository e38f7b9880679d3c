package unnamed;

import com.telsatix.toolconnect.htas.models.ProjectInfo;

/**
 * Code 13. Renames the group of the info's id; answers whether it was found.
 */
public class UpdateProjectTask extends ProjectTask {
    public final ProjectInfo info;

    public UpdateProjectTask(UnlockedSaveHandler owner, ProjectInfo info) {
        super(owner, 13);
        this.info = info;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.updateGroup(info);
    }
}
