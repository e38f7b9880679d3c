package unnamed;

import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

/**
 * Code 9. Inserts the photo markup; answers its new id, -1 when the insert fails.
 */
public class SavePictureTask extends ProjectTask {
    public final PictureReferenceInfo info;

    public SavePictureTask(UnlockedSaveHandler owner, PictureReferenceInfo info) {
        super(owner, 9);
        this.info = info;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        int id = (int) helper.insertPictureReference(info);
        if (id > 0) {
            info.setId(id);
        }
        return id;
    }
}
