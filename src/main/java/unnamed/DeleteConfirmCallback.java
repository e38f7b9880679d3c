package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * A measurement was added: the secondary (first) button measures another, the primary one is
 * done, which asks for the name of a group not saved yet.
 */
public class DeleteConfirmCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public DeleteConfirmCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        AllProjectModel project = MeasurementDetailActivity.accessProject(activity);
        if (project.id == null || project.id.isEmpty()) {
            activity.showAddGroupDialog();
        } else {
            MeasurementDetailActivity.accessCollapseKeyPad(activity);
        }
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        // "Add": the keypad, still open after the last one, takes the next measurement (showing it again would close it)
        activity.expandKeyPad(null);
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
