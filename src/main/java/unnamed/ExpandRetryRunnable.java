package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.core.content.FileProvider;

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
        File image = new File(activity.getFilesDir(), project.fileName + "_original");
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(activity, "com.example.provider", image), "image/jpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            AppLog.e("BleFileDetail", "No viewer for the picture", e);
        }
    }
}
