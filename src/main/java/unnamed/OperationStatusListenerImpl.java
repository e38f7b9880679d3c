package unnamed;

import android.content.Intent;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Result of the LDM reading started by HomeActivity.scanTlmDevices, passed on as the
 * "OPERATION_FINISHED" broadcast; each value read as the "DATA_FINISHED" broadcast (VAL2).
 */
public class OperationStatusListenerImpl implements ServiceConnector.OperationStatusListener {
    public final HomeActivity activity;

    public OperationStatusListenerImpl(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOperationFinished(boolean success) {
        activity.sendOperationFinished(success);
    }

    @Override
    public void onOperationFinished(Object result) {
        Intent localIntent = new Intent("DATA_FINISHED");
        localIntent.putExtra("BLE_ADDRESS", AppState.selectedMac);
        localIntent.putExtra("VAL2", (String) result);

        ToolConnectApplication.sharedContext.sendBroadcast(localIntent);
    }
}
