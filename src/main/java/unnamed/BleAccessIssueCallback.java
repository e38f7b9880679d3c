package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The laser distance meter cannot be used: the secondary (first) button leaves an unsaved group,
 * the primary one goes on with measurements typed in.
 */
public class BleAccessIssueCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public BleAccessIssueCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        AllProjectModel project = MeasurementDetailActivity.accessProject(activity);
        if (project.id == null || project.id.isEmpty()) {
            activity.finish();
        }
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
