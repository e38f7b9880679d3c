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
    public void onViewReady(View view, Activity activity) {
        if (this.activity.deviceConnection != null && MeasurementDetailActivity.getProject(this.activity) != null && MeasurementDetailActivity.getProject(this.activity).info != null) {
            MeasurementDetailActivity.callSaveMeasurementInfo(this.activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onViewDetached(View view, Activity activity) {
    }
}
