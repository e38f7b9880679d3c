/*
 * Operation listener that, when a config data read completes, reports each of the read's four
 * bytes to the mode config operation in turn.
 */
package unnamed;

import com.telsatix.ble.operation.ConfigDataReadOperation;
import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.operation.Operation;

public class ModeConfigListener extends Operation.SimpleListener
{
    public final BleServiceConnector device;
    public final ModeConfigOperation operation;

    public ModeConfigListener(BleServiceConnector device, ModeConfigOperation operation)
    {
        this.device = device;
        this.operation = operation;
    }

    @Override
    public void onComplete(Operation op, boolean success)
    {
        // The completed operation must be a ConfigDataReadOperation; any other type throws
        // ClassCastException here.
        ConfigDataReadOperation readOperation = (ConfigDataReadOperation) op;

        // Bytes are reported from byte3 down to byte0, and each call passes true whatever the
        // success argument is.
        operation.onOperationFinished(true, readOperation.getByte3());
        operation.onOperationFinished(true, readOperation.getByte2());
        operation.onOperationFinished(true, readOperation.getByte1());
        operation.onOperationFinished(true, readOperation.getByte0());
    }
}
