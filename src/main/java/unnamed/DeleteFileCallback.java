/*
 * A confirmation callback whose primary button hands the screen's message sender and its current
 * project to HtasUtils.deletePhoto. The other events are ignored.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Confirmed, the measurement group's photo is deleted.
 */
public class DeleteFileCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public DeleteFileCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        // The project is read at tap time, so it is the group the screen shows at that moment.
        HtasUtils.deletePhoto(activity.messageSender, MeasurementDetailActivity.accessProject(activity));
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
