package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Bluetooth is off: the primary (second) button asks to switch it on; the meter is looked for
 * again when the screen is back.
 */
public class BlePermissionCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public BlePermissionCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        activity.needsBleAccessDialog = true;
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
