/*
 * Completes a mode configuration save once the BLE operation reports it is finished. It clears the
 * connector's save-in-progress flag, completes the operation, and requests an uncommissioned scan.
 */
package unnamed;

import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.service.ServiceConnector;

public class ModeConfigSaveListener extends ServiceConnector.SimpleOperationStatusListener{

    public final BleServiceConnector controller;
    public final ModeConfigOperation operation;

    public ModeConfigSaveListener(final BleServiceConnector controller, final ModeConfigOperation operation) {
        this.controller = controller;
        this.operation = operation;
    }

    @Override
    public void onOperationFinished(final boolean success) {
        // The busy flag is cleared before the operation's own completion and the new scan run.
        controller.setConfigSaveInProgress(false);
        operation.onOperationFinished(true, null);
        controller.bleService.requestUncommissionedScan();
    }

}
