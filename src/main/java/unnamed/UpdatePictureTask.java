package unnamed;

import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

/**
 * Code 12. Writes the photo markup over the row of its id; answers whether it was found.
 */
public class UpdatePictureTask extends ProjectTask {
    public final PictureReferenceInfo info;

    public UpdatePictureTask(UnlockedSaveHandler owner, PictureReferenceInfo info) {
        super(owner, 12);
        this.info = info;
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.updatePictureReference(info);
    }
}
