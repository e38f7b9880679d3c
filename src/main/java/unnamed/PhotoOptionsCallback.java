/*
 * Handles a click in the photo menu by looking up the clicked row's key in the activity's photo
 * option list and acting on that key.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.io.File;

/**
 * The menu of the measurement group's photo: view it, replace it, delete it, or add one.
 */
public class PhotoOptionsCallback implements OptionsDialog.Listener {
    public final MeasurementDetailActivity activity;

    public PhotoOptionsCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionClick(int position, AllProjectModel model) {
        // The position is read against the activity's option list, so that list and the dialog's
        // rows share their order; the model argument is not read.
        String key = ((OptionItem) MeasurementDetailActivity.accessPhotoOptionItems(activity).get(position)).key;
        if ("EXPAND".equals(key)) {
            // The picture is the file named by the project's imageName inside the app's private
            // files directory.
            HtasUtils.viewPicture(activity, new File(activity.getFilesDir(), MeasurementDetailActivity.accessProject(activity).imageName));
        } else if ("DELETE_PHOTO".equals(key)) {
            MeasurementDetailActivity.accessShowDeleteFileDialog(activity);
        } else {
            // Any key other than EXPAND or DELETE_PHOTO opens the image source chooser.
            MeasurementDetailActivity.accessShowImageSourceDialog(activity);
        }
    }
}
