/*
 * When run, asks PhotomarkupDetailActivity whether storage permission holds and, only if it does,
 * opens that activity's save dialog; otherwise it does nothing.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;

/**
 * Export once storage may be written.
 */
public class PermissionRetryRunnable implements Runnable {
    public final PhotomarkupDetailActivity activity;

    public PermissionRetryRunnable(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (PhotomarkupDetailActivity.checkStoragePermission(activity)) {
            PhotomarkupDetailActivity.showSaveDialog(activity);
        }
    }
}
