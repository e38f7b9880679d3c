/*
 * Keeps the fragment's current BLE device in step with connection broadcasts. For an open event
 * whose BLE_ADDRESS extra matches the device's MAC address, it marks the device connected with
 * state 1 and saves it through deviceStore. For a matching close event it logs, and it marks the
 * device disconnected with state -1, saves it, clears the fragment's connected flag and unchecks
 * the connection switch. It makes those close-event changes only when the fragment is not
 * reconnecting.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.ble.log.AndroidLog;

public class BleConnectionReceiver extends BroadcastReceiver {
    public final BleLdmFragment fragment;

    public BleConnectionReceiver(BleLdmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or action is ignored, so the case-insensitive action comparisons below
        // never see null.
        if (null != intent && null != intent.getAction()) {
            String action = intent.getAction();

            AndroidLog.d("BleLDMFragment", "Bluetooth Action received.." + action);

            if ("BLE_CONNECTION_OPEN_EVENT".equalsIgnoreCase(action)) {
                String uuid = intent.getStringExtra("BLE_ADDRESS");
                // A missing or empty address extra is ignored, and so is an event for a device
                // other than the fragment's own.
                if (uuid != null && !uuid.isEmpty()) {
                    if (null != BleLdmFragment.getDevice(fragment) && uuid.equalsIgnoreCase(BleLdmFragment.getDevice(fragment).getMacAddress())) {
                        BleLdmFragment.getDevice(fragment).setConnectionState(1);
                        BleLdmFragment.getDevice(fragment).setConnected(true);
                        fragment.deviceStore.updateDevice(BleLdmFragment.getDevice(fragment));
                        AndroidLog.d("BleLDMFragment", "Bluetooth ON..." + uuid);
                    }
                }
            } else if ("BLE_CONNECTION_CLOSE_EVENT".equalsIgnoreCase(action)) {

                String uuid = intent.getStringExtra("BLE_ADDRESS");
                if (uuid != null && !uuid.isEmpty()) {
                    if (null != BleLdmFragment.getDevice(fragment) && uuid.equalsIgnoreCase(BleLdmFragment.getDevice(fragment).getMacAddress())) {

                        // During a reconnect the close event is only logged, so the device is not
                        // shown or stored as disconnected in the middle of the retry.
                        if (!fragment.isReconnecting()) {
                            BleLdmFragment.getDevice(fragment).setConnectionState(-1);
                            BleLdmFragment.getDevice(fragment).setConnected(false);
                            fragment.deviceStore.updateDevice(BleLdmFragment.getDevice(fragment));
                            BleLdmFragment.setConnectedState(fragment, false);
                            // The switch may not exist yet, so it is unchecked only when present.
                            if (null != BleLdmFragment.getConnectionSwitch(fragment)) {
                                BleLdmFragment.getConnectionSwitch(fragment).setChecked(false);
                            }
                        }
                        AndroidLog.d("BleLDMFragment", "Bluetooth OFF..." + uuid);
                    }
                }

            }
        }
    }

}
