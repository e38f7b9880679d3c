package unnamed;

/**
 * Holds the tool a screen shows; MacFilteredDeviceListener swaps in the updates of that tool.
 */
public class DeviceHolder {
    private ToolDevice device;

    static ToolDevice getDevice(DeviceHolder holder) {
        return holder.device;
    }

    static void setDevice(DeviceHolder holder, ToolDevice device) {
        holder.device = device;
    }
}
