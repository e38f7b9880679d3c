package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Leaving a group not saved yet: the secondary (first) button saves it, asking for its name, the
 * primary one drops it.
 */
public class UnsavedChangesCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public UnsavedChangesCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        activity.finish();
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        activity.showAddGroupDialog();
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
