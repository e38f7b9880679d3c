/*
 * When an operation completes, asks the connector's BLE service for an uncommissioned scan, then
 * passes the success flag to the status listener.
 */
package unnamed;

import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.service.ServiceConnector;

public class ScanOnCompleteListener extends Operation.SimpleListener {
    public final BleServiceConnector connector;
    public final ServiceConnector.OperationStatusListener statusListener;

    public ScanOnCompleteListener(
            BleServiceConnector connector,
            ServiceConnector.OperationStatusListener statusListener
    ) {
        this.connector = connector;
        this.statusListener = statusListener;
    }

    @Override
    public void onComplete(Operation operation, boolean success) {
        // The scan is requested whether or not the operation succeeded, and before the status
        // listener hears the result.
        connector.bleService.requestUncommissionedScan();
        statusListener.onOperationFinished(success);
    }
}
