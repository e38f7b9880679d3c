/*
 * Handles the end of an unpair request. Both outcomes first restart the uncommissioned scan and
 * reset the unpair flag. On success it also drops the tool locally and from the synced list and
 * sends feedback; on failure it posts a device update.
 */
package unnamed;

import com.telsatix.ble.operation.Operation;
import com.telsatix.toolconnect.android.log.AndroidLog;

public class UnpairCompleteListener extends Operation.SimpleListener
{
    public final BleServiceConnector device;
    public final ToolDevice tool;

    public UnpairCompleteListener(BleServiceConnector device, ToolDevice tool)
    {
        this.device = device;
        this.tool = tool;
    }

    @Override
    public void onComplete(Operation operation, boolean success)
    {
        // These run before success is checked, so both outcomes rescan and clear the flag.
        device.bleService.requestUncommissionedScan();
        BleServiceConnector.getApiManager(device).resetUnpairFlag();
        if (success)
        {
            AndroidLog.d("ServiceConnector", " Request UnPair Success******* ");

            // Pending operations are cleared before the tool is unpaired and removed from the
            // synced list by its MAC address.
            device.operationRunner.clearPendingOperation();
            device.unpairDevice(tool);

            BleServiceConnector.getApiManager(device).removedSyncedToolList(tool.getMacAddress());

            device.sendFeedbackBroadcast();

        } else
        {

            device.postDeviceUpdate(true, tool);
        }
    }
}
