/*
 * Saves the marked-up picture to the location the user picked and reports the outcome in a short
 * toast. Through the activity, the picture is written to the picked uri. An IOException is logged
 * and shown as a failure toast, so run never passes it on.
 */
package unnamed;

import android.net.Uri;
import android.widget.Toast;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;

import java.io.IOException;

/**
 * Writes the exported picture to the place the user picked.
 */
public class StorageResultRunnable implements Runnable {
    public final PhotomarkupDetailActivity activity;
    public final Uri uri;

    public StorageResultRunnable(PhotomarkupDetailActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            PhotomarkupDetailActivity.saveMarkupToUri(activity, uri);
            // Reached only when the save returned without throwing.
            Toast.makeText(activity, R.string.export_finished, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            AppLog.e("BleFileDetail", "Export failed", e);
            Toast.makeText(activity, R.string.markup_export_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
