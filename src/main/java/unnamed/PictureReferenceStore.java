package unnamed;

import android.content.Context;

import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

/**
 * Saves photo markups straight into the project database, on the caller's thread.
 */
public class PictureReferenceStore {
    public final ProjectDatabaseHelper helper;

    public PictureReferenceStore(Context context) {
        this.helper = new ProjectDatabaseHelper(context);
    }

    /**
     * The new row's id, -1 when the insert fails.
     */
    public long insert(PictureReferenceInfo info) {
        return helper.insertPictureReference(info);
    }

    public boolean update(PictureReferenceInfo info) {
        return helper.updatePictureReference(info);
    }
}
