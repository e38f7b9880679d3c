package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.core.content.FileProvider;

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
        String key = ((OptionItem) MeasurementDetailActivity.accessPhotoOptionItems(activity).get(position)).key;
        if ("EXPAND".equals(key)) {
            File image = new File(activity.getFilesDir(), MeasurementDetailActivity.accessProject(activity).imageName);
            Intent view = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(activity, "com.example.provider", image), "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(view);
            } catch (ActivityNotFoundException e) {
                AppLog.e("BleMeasurementDetailActivity", "No viewer for the photo", e);
            }
        } else if ("DELETE_PHOTO".equals(key)) {
            MeasurementDetailActivity.accessShowDeleteFileDialog(activity);
        } else {
            MeasurementDetailActivity.accessShowImageSourceDialog(activity);
        }
    }
}
