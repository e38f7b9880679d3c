/*
 * Broadcast receiver bound to a HomeActivity that calls HomeActivity.startTlmScan on that activity
 * when it gets the LDM.CMD.START action. Every other action is only logged as received. Any
 * Exception or Error thrown while handling is caught and logged, so nothing propagates out of
 * onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.home.HomeActivity;

public class BleCommandReceiver extends BroadcastReceiver {
    public final HomeActivity activity;
    public BleCommandReceiver(HomeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidLog.d("BleHomeActivity", "bleReceiver received");
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            try {
                // The action is matched without regard to case, so lower-case or mixed-case
                // spellings of the action also start the scan.
                if ("LDM.CMD.START".equalsIgnoreCase(action)) {
                    AndroidLog.d("BleHomeActivity", "LDM_COMMAND_START received");
                    HomeActivity.startTlmScan(activity);
                }
                return;
            } catch (Exception e) {
                AndroidLog.e("BleHomeActivity", "Exception in bleCommandReceiver");
                return;
            } catch (Error e) {
                AndroidLog.e("BleHomeActivity", "Error in bleCommandReceiver: " + e);
            }
        }
    }
}
