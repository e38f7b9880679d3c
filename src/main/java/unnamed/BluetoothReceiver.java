/*
 * Passes Bluetooth adapter state broadcasts on to the home screen: off makes the activity prompt
 * the user, and on restarts scanning through its service connector.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Bluetooth switched off: asks the user to switch it on again; switched on: scanning resumes.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public BluetoothReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, so it matches neither branch; transitional states such
        // as STATE_TURNING_ON are also ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            activity.promptBluetoothEnable();
        } else if (state == BluetoothAdapter.STATE_ON) {
            activity.serviceConnector.requestScanStart_();
        }
    }
}
