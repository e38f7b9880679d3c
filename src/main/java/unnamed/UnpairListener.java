/*
 * Handles the end of an unpair operation for one tool through the shared connector. A scan request
 * and an unpair-flag reset run on every outcome. Success unpairs the tool and removes it from the
 * synced list, while failure posts a device update instead.
 */
package unnamed;

import com.telsatix.ble.operation.Operation;
import com.telsatix.toolconnect.android.log.AndroidLog;

/**
 * Handles the result of an unpair request.
 */
public class UnpairListener extends Operation.SimpleListener {

    public final BleServiceConnector connector;
    public final ToolDevice tool;

    public UnpairListener(BleServiceConnector connector, ToolDevice tool) {
        this.connector = connector;
        this.tool = tool;
    }

    @Override
    public void onComplete(Operation operation, boolean success) {
        connector.bleService.requestUncommissionedScan();
        BleServiceConnector.getApiManager(connector).resetUnpairFlag();
        if (success) {
            AndroidLog.d("ServiceConnector", " Request UnPair Success******* ");

            // The pending operation is cleared before unpairDevice runs, so no queued operation
            // remains when the tool is unpaired.
            connector.operationRunner.clearPendingOperation();
            connector.unpairDevice(tool);
            BleServiceConnector.getApiManager(connector).removedSyncedToolList(tool.getMacAddress());
            connector.sendFeedbackBroadcast();

        } else {
            connector.postDeviceUpdate(true, tool);
        }
    }
}
