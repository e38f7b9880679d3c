/*
 * Relays BLE operation lifecycle events first to an optional caller listener and then to the
 * connector's status tracking. On start, the connector learns an operation began. On completion,
 * the success flag is passed on, the finish is reported, and the BLE service is asked for a new
 * uncommissioned scan.
 */
package unnamed;

import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.service.ServiceConnector;

public class ForwardingOperationListener implements Operation.Listener {

    public final Operation.Listener listener;
    public final ServiceConnector.OperationStatusListener statusListener;
    public final BleServiceConnector controller;

    public ForwardingOperationListener(final BleServiceConnector controller,
                                       final Operation.Listener listener,
                                       final ServiceConnector.OperationStatusListener statusListener) {
        this.controller = controller;
        this.listener = listener;
        this.statusListener = statusListener;
    }

    @Override
    public void onStart(final Operation operation) {
        // The caller listener may be null. The connector is notified either way.
        if (listener != null) {
            listener.onStart(operation);
        }
        controller.notifyOperationStarted(statusListener);
    }

    @Override
    public void onComplete(final Operation operation, final boolean success) {
        if(listener != null) {
            listener.onComplete(operation, success);
        }
        controller.notifyOperationFinished(statusListener, success);
        // Runs after every completed operation, whether it succeeded or not.
        controller.bleService.requestUncommissionedScan();
    }
}
