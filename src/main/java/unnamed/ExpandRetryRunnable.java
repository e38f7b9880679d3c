/*
 * Opens the detail screen's project picture in an external viewer, using the full-size copy kept
 * in the app's files dir under the project's file name plus "_original".
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.io.File;

/**
 * Shows the markup's picture full size in a viewer.
 */
public class ExpandRetryRunnable implements Runnable {
    public final PhotomarkupDetailActivity activity;

    public ExpandRetryRunnable(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AllProjectModel project = PhotomarkupDetailActivity.getProject(activity);
        // The path is resolved inside getFilesDir because viewPicture shares the file through the
        // app's FileProvider.
        HtasUtils.viewPicture(activity, new File(activity.getFilesDir(), project.fileName + "_original"));
    }
}
