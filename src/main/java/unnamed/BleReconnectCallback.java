package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * The laser distance meter was not found: the secondary (first, retry) button looks for it again,
 * through the retry message 201.
 */
public class BleReconnectCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public BleReconnectCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        if (activity.handler != null) {
            activity.handler.sendMessage(activity.handler.obtainMessage(201, 0, 0, Boolean.TRUE));
        }
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
