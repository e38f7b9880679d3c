/*
 * Saves measurement info when the primary view event fires on MeasurementDetailActivity. It saves
 * only once the activity has a service connector and a project with an id; the activity event and
 * the secondary view event do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

public class MeasurementDetailListener2 implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public MeasurementDetailListener2(MeasurementDetailActivity measurementDetailActivity) {
        this.activity = measurementDetailActivity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity activity) {
        // The view and activity arguments are ignored in favour of the stored activity, and
        // accessProject is called twice: once for the null check and once for the id.
        if (this.activity.serviceConnector != null && MeasurementDetailActivity.accessProject(this.activity) != null && MeasurementDetailActivity.accessProject(this.activity).id != null) {
            MeasurementDetailActivity.accessSaveMeasurementInfo(this.activity);
        }
    }

    @Override
    public void onActivityEvent(Activity activity) {
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity activity) {
    }
}
