/*
 * Operation listener that reports an operation's start and completion to a BleServiceConnector's
 * status notifications and can pass completion on to another listener.
 */
package unnamed;

import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.service.ServiceConnector;

public class OperationCompletionListener implements Operation.Listener {
    public final Operation.Listener nextListener;
    public final ServiceConnector.OperationStatusListener statusListener;
    public final BleServiceConnector owner;

    public OperationCompletionListener(BleServiceConnector bleServiceConnector, ServiceConnector.OperationStatusListener operationStatusListener, Operation.Listener listener) {
        this.owner = bleServiceConnector;
        this.statusListener = operationStatusListener;
        this.nextListener = listener;
    }

    @Override
    public void onStart(Operation operation) {
        this.owner.notifyOperationStarted(this.statusListener);
    }

    @Override
    public void onComplete(Operation operation, boolean success) {
        // A non-null chained listener runs first. Only afterwards is the runner's mIsExecuting
        // flag cleared and the status listener and the connector's operation listener told the
        // outcome.
        if (this.nextListener != null) {
            this.nextListener.onComplete(operation, success);
        }
        this.owner.operationRunner.mIsExecuting = false;
        this.owner.notifyOperationFinished(this.statusListener, success);
        this.owner.operationListener.onFinish(success);
    }
}
