package unnamed;

import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.operation.Operation;

/**
 * Completion listener for saving a mode configuration. It clears the owner's save-in-progress
 * flag, reports the operation as finished with true and null, and then asks the BLE service for an
 * uncommissioned scan.
 */
public class ModeConfigSaveListener2 extends Operation.SimpleListener {
    public final BleServiceConnector owner;
    public final ModeConfigOperation operation;

    public ModeConfigSaveListener2(BleServiceConnector owner, ModeConfigOperation operation) {
        this.owner = owner;
        this.operation = operation;
    }

    @Override
    public void onComplete(Operation op, boolean cancelled) {
        owner.setConfigSaveInProgress(false);
        operation.onOperationFinished(true, null);
        owner.bleService.requestUncommissionedScan();
    }
}
