/*
 * Replaces the editor activity's device with the updated object only for a ToolDevice whose MAC
 * address matches AppState.selectedMac, ignoring case.
 */
package unnamed;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Keeps the editor's laser distance meter up to date.
 */
public class DeviceUpdateHandler implements DeviceUpdateListener<Device> {
    public final CreatePhotoMarkupActivity activity;

    public DeviceUpdateHandler(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceUpdated(Device device) {
        if (device instanceof ToolDevice && device.getMacAddress() != null
                && device.getMacAddress().equalsIgnoreCase(AppState.selectedMac)) {
            // The field is swapped directly; nothing else on the activity is told of the change
            // here.
            activity.device = (ToolDevice) device;
        }
    }
}
