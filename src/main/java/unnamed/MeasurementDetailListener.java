/*
 * Only the primary view event acts: it finishes the MeasurementDetailActivity captured at
 * construction, not the currentActivity argument. Activity events and secondary view events are
 * ignored.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

public class MeasurementDetailListener implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public MeasurementDetailListener(final MeasurementDetailActivity activityToCallBack) {
        this.activity = activityToCallBack;
    }

    @Override
    public void onPrimaryViewEvent(final View view, final Activity currentActivity) {
        activity.finish();
    }

    @Override
    public void onActivityEvent(final Activity currentActivity) {
    }

    @Override
    public void onSecondaryViewEvent(final View view, final Activity currentActivity) {
    }
}
