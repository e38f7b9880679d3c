/*
 * Starts the photo pick for the tapped option: the key GALLERY opens the gallery, any other key
 * opens the camera through the activity's static accessor, and the model argument is not used.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.util.List;

/**
 * Where the measurement group's photo comes from: the gallery or the camera.
 */
public class ImageSourceCallback implements OptionsDialog.Listener {
    public final MeasurementDetailActivity activity;
    public final List<OptionItem> items;

    public ImageSourceCallback(MeasurementDetailActivity activity, List<OptionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onOptionClick(int position, AllProjectModel model) {
        // Position indexes this list, so the list must be in the dialog's order.
        if ("GALLERY".equals(items.get(position).key)) {
            activity.openGallery();
        } else {
            MeasurementDetailActivity.accessOpenCamera(activity);
        }
    }
}
