/*
 * Shows a short toast with the export-finished message, using the download task's activity as its
 * context.
 */
package unnamed;

import android.widget.Toast;

/**
 * The export is over.
 */
public class DownloadCompleteRunnable implements Runnable {
    public final MeasurementDownloadTask task;

    public DownloadCompleteRunnable(MeasurementDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, com.telsatix.toolconnect.R.string.export_finished, Toast.LENGTH_SHORT).show();
    }
}
