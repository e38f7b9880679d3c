/*
 * Renames a photo markup: reads the stored picture reference by the model's id, sets the new name
 * and sends the reference to the activity's service client as request 12.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

/**
 * The markup's new name: the stored markup is updated (request 12), whose answer reloads it.
 */
public class RenameCallback implements NameDialog.Listener {
    public final PhotomarkupDetailActivity activity;

    public RenameCallback(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        // The database is read on the calling thread. parseInt throws if the id is not a whole
        // number, and a missing reference means nothing is sent.
        PictureReferenceInfo info = new ProjectDatabaseHelper(activity).getPictureReference(Integer.parseInt(model.id));
        if (info != null) {
            info.setName(name);
            activity.serviceClient.request(12, info);
        }
    }
}
