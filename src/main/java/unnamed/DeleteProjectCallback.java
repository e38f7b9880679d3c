/*
 * The confirmation callback for deleting a measurement group. The primary button deletes the image
 * file named in the model, then sends code 2 with the group's id.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Confirmed, the measurement group is deleted with its photo (request 2).
 */
public class DeleteProjectCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;
    public final AllProjectModel model;

    public DeleteProjectCallback(MeasurementDetailActivity activity, AllProjectModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        // The file is deleted first, so it is already gone if the send that follows throws.
        activity.deleteImageFile(model.imageName);
        // Integer.valueOf parses the string id; for example, "7" becomes 7, and non-numeric text
        // throws before anything is sent.
        activity.messageSender.send(2, Integer.valueOf(model.id));
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
