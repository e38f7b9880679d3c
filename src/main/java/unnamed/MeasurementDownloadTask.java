package unnamed;

import android.net.Uri;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

import java.io.IOException;

/**
 * Downloads the file at a URI into the activity's download file. About 2000 ms later it posts
 * DownloadCompleteRunnable on the activity's handler.
 */
public class MeasurementDownloadTask implements Runnable {
    public final MeasurementDetailActivity activity;
    public final Uri uri;

    public MeasurementDownloadTask(MeasurementDetailActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        // An IOException is only logged and is not rethrown.
        try {
            FileDownloader.download(uri, MeasurementDetailActivity.getDownloadFile(activity));
        } catch (IOException io2) {
            Logger.e("BleMeasurementDetailActivity", "Unable to download file");
        }

        // The completion runnable is posted whether or not the download succeeded.
        activity.handler.postDelayed(new DownloadCompleteRunnable(this), 2000L);
    }
}
