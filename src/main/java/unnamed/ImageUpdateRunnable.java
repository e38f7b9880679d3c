/*
 * Stores the new file name as the project's image name, then passes it to saveMeasurementName; as
 * a Runnable, it runs on whatever thread or handler the caller posts it to.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Files the new photo with the measurement group (request 4).
 */
public class ImageUpdateRunnable implements Runnable {
    public final MeasurementDetailActivity activity;
    public final String fileName;

    public ImageUpdateRunnable(MeasurementDetailActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        MeasurementDetailActivity.accessProject(activity).imageName = fileName;
        activity.saveMeasurementName(fileName);
    }
}
