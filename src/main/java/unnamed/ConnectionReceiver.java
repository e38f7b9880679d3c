/*
 * Each constructor binds one screen and leaves the other null, and onReceive branches on which one
 * is set. An event is dropped when its address differs from AppState.selectedMac, ignoring case;
 * an event without an address applies to the selected meter. The photo editor gets its connection
 * flag and a JavaScript call reporting pairing success or failure; the measurement screen gets its
 * flag and the keypad highlight. Both first close their bottom sheet and loading indicator.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * The laser distance meter's link opened or closed (BLE_CONNECTION_OPEN_EVENT and
 * BLE_CONNECTION_CLOSE_EVENT): the editor is told, or the keypad shows the state.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    public final CreatePhotoMarkupActivity photoActivity;
    public final MeasurementDetailActivity measurementActivity;

    public ConnectionReceiver(CreatePhotoMarkupActivity activity) {
        this.photoActivity = activity;
        this.measurementActivity = null;
    }

    public ConnectionReceiver(MeasurementDetailActivity activity) {
        this.photoActivity = null;
        this.measurementActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the open event, the close event included, counts as closed.
        boolean open = "BLE_CONNECTION_OPEN_EVENT".equals(intent.getAction());
        String address = intent.getStringExtra("BLE_ADDRESS");
        // Ignoring case lets the same MAC in upper or lower case match; with selectedMac null,
        // every event that carries an address is dropped.
        if (address != null && !address.equalsIgnoreCase(AppState.selectedMac)) {
            return;
        }
        if (photoActivity != null) {
            photoActivity.connectedToDevice = open;
            photoActivity.hideBottomSheet();
            photoActivity.hideLoading();
            if (open) {
                // The boolean is formatted unquoted, so the script receives a literal false, while
                // the string arguments are single-quoted.
                photoActivity.runJavascript(String.format("javascript:blePairingSuccessful('%s', %s, '%s', '%s')",
                        AppState.selectedMac, false, photoActivity.ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));
            } else {
                photoActivity.runJavascript(String.format("javascript:blePairingFailed('%s', '%s', '%s')",
                        AppState.selectedMac, photoActivity.ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));
            }
        } else {
            // Reached only through the measurement constructor, the one that leaves photoActivity
            // null.
            measurementActivity.bleConnecting = open;
            measurementActivity.collapseBottomSheet();
            measurementActivity.hideLoading();
            // Without a keypad view, only the flag, sheet and loading state change.
            if (measurementActivity.keyboardView != null) {
                if (open) {
                    measurementActivity.keyboardView.highlightActive();
                } else {
                    measurementActivity.keyboardView.highlightNormal();
                }
            }
        }
    }
}
