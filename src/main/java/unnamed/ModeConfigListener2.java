/*
 * Completion listener for a mode configuration operation. It first clears the connector's
 * config-save-in-progress flag, then passes true or false to the ModeConfigOperation callback with
 * a null second argument. Because of that order, the callback already sees no save in progress.
 */
package unnamed;

import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.operation.Operation;

public class ModeConfigListener2 extends Operation.SimpleListener {
    public final ModeConfigOperation callback;
    public final BleServiceConnector owner;

    public ModeConfigListener2(BleServiceConnector bleServiceConnector, ModeConfigOperation modeConfigOperation) {
        this.owner = bleServiceConnector;
        this.callback = modeConfigOperation;
    }

    @Override
    public void onComplete(Operation operation, boolean success) {
        this.owner.setConfigSaveInProgress(false);
        if (success) {
            this.callback.onOperationFinished(true, null);
        } else {
            this.callback.onOperationFinished(false, null);
        }
    }
}
