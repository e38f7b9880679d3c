package unnamed;

import android.content.Context;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.database.DeviceAttrDeserializationStrategy;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.toolbox.BleToolbox;
import com.quarirex.toolbox.BleToolboxManager;
import com.quarirex.toolbox.DefaultBleToolboxDatabaseDriver;
import com.telsatix.ble.ToolConnectCustomAttrs;
import com.telsatix.ble.operation.RotaryLaserCommissionOperation;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceStore;
import com.telsatix.ble.log.AndroidLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tools the app knows, kept on the phone in the BLE library's device store: each tool is a
 * UserDevice of the toolbox whose custom attrs hold the ToolDevice (written by Jackson). The list
 * handed out is the one last loaded; loadDevices reads fresh objects from the store, so their
 * live state starts afresh.
 */
public class DeviceRepository implements DeviceStore<ToolDevice> {
    public static final String TAG = "DeviceRepository";
    public static final String DEVICE_DEFINITIONS = "ble_devices.json";

    public final BleToolboxManager<ToolConnectCustomAttrs> manager;
    public final List<ToolDevice> devices = new CopyOnWriteArrayList<>();

    public DeviceRepository(Context context) {
        this.manager = new BleToolboxManager<>(DEVICE_DEFINITIONS, context.getApplicationContext(),
                deviceManager -> new HashMap<>(), new ToolDeviceDatabaseDriver(), true);
        loadDevices();
    }

    /**
     * The store's driver, reading every device's custom attrs as ToolConnectCustomAttrs whatever
     * device definition the device has.
     */
    public static class ToolDeviceDatabaseDriver extends DefaultBleToolboxDatabaseDriver<ToolConnectCustomAttrs> {
        @Override
        public synchronized FluentFuture<Map<String, UserDevice<ToolConnectCustomAttrs>>> startUp(Context context,
                DeviceAttrDeserializationStrategy deserializationStrategy, BleToolbox.UserDeviceInitializer initializer) {
            return super.startUp(context, (device, customAttrs) -> {
                if (customAttrs == null) {
                    return;
                }
                try {
                    device.setCustomAttrs(Util.objectMapper.readValue(customAttrs, ToolConnectCustomAttrs.class));
                } catch (IOException e) {
                    AndroidLog.e(TAG, "unreadable device " + device.getBleAddress(), e);
                }
            }, initializer);
        }
    }

    /** The running toolbox, started again if the app's background time stopped it. */
    public synchronized BleToolbox<ToolConnectCustomAttrs> getToolbox() {
        BleToolbox<ToolConnectCustomAttrs> toolbox = manager.getInstance();
        if (toolbox == null) {
            manager.startup();
            toolbox = manager.getInstance();
        }
        return toolbox;
    }

    public BleToolbox<ToolConnectCustomAttrs> getManager() {
        return getToolbox();
    }

    public BleToolbox<ToolConnectCustomAttrs> getUserDeviceManager() {
        return getToolbox();
    }

    @Override
    public List<ToolDevice> getDevices() {
        return devices;
    }

    @Override
    public void loadDevices() {
        List<ToolDevice> loaded = new ArrayList<>();
        for (UserDevice<ToolConnectCustomAttrs> userDevice : getToolbox().getDevices().values()) {
            ToolConnectCustomAttrs attrs = userDevice.getCustomAttrs();
            if (attrs == null || !(attrs.getBatteryDevice() instanceof ToolDevice)) {
                continue;
            }
            try {
                ToolConnectCustomAttrs copy = Util.objectMapper.readValue(
                        Util.objectMapper.writeValueAsString(attrs), ToolConnectCustomAttrs.class);
                loaded.add((ToolDevice) copy.getBatteryDevice());
            } catch (IOException e) {
                AndroidLog.e(TAG, "unreadable device " + userDevice.getBleAddress(), e);
            }
        }
        devices.clear();
        devices.addAll(loaded);
    }

    @Override
    public ToolDevice getDevice(String deviceMacAddress) {
        for (ToolDevice device : devices) {
            if (device.getMacAddress() != null && device.getMacAddress().equalsIgnoreCase(deviceMacAddress)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public List<ToolDevice> getDevicesForUser(String userId) {
        List<ToolDevice> owned = new ArrayList<>();
        for (ToolDevice device : devices) {
            if (userId != null && userId.equals(device.getUserId())) {
                owned.add(device);
            }
        }
        return owned;
    }

    /** Adds a tool; a tool already known by its MAC address is updated instead. */
    @Override
    public void addDevice(ToolDevice device) {
        updateDevice(device);
    }

    @Override
    public void updateDevice(ToolDevice device) {
        ToolDevice known = getDevice(device.getMacAddress());
        if (known == null) {
            devices.add(device);
        } else if (known != device) {
            devices.set(devices.indexOf(known), device);
        }
        store(device);
    }

    public void saveDevices(List<? extends Device> insert, List<? extends Device> update) {
        for (Device device : insert) {
            addDevice((ToolDevice) device);
        }
        for (Device device : update) {
            updateDevice((ToolDevice) device);
        }
    }

    @Override
    public void removeDevice(String deviceMacAddress) {
        ToolDevice known = getDevice(deviceMacAddress);
        if (known != null) {
            devices.remove(known);
        }
        UserDevice<ToolConnectCustomAttrs> userDevice = findUserDevice(deviceMacAddress);
        if (userDevice != null) {
            getToolbox().deleteDevice(userDevice);
        }
    }

    @Override
    public void removeAllDevice() {
        devices.clear();
        BleToolbox<ToolConnectCustomAttrs> toolbox = getToolbox();
        for (UserDevice<ToolConnectCustomAttrs> userDevice : new ArrayList<>(toolbox.getDevices().values())) {
            toolbox.deleteDevice(userDevice);
        }
    }

    /** Sign-out: the tools of the user leave the phone. */
    public void clear() {
        removeAllDevice();
    }

    public UserDevice<ToolConnectCustomAttrs> findUserDevice(String macAddress) {
        for (UserDevice<ToolConnectCustomAttrs> userDevice : getToolbox().getDevices().values()) {
            if (userDevice.getBleAddress() != null && userDevice.getBleAddress().equalsIgnoreCase(macAddress)) {
                return userDevice;
            }
        }
        return null;
    }

    /**
     * Writes the tool into its UserDevice, adding one to the toolbox for a new tool (the one of
     * the running scan when the tool was just seen).
     */
    public void store(ToolDevice device) {
        BleToolbox<ToolConnectCustomAttrs> toolbox = getToolbox();
        UserDevice<ToolConnectCustomAttrs> userDevice = findUserDevice(device.getMacAddress());
        if (userDevice != null) {
            userDevice.setCustomAttrs(new ToolConnectCustomAttrs(device));
            toolbox.updateDevice(userDevice);
            return;
        }
        HashMap<String, UserDevice<ToolConnectCustomAttrs>> scanned = toolbox.scannedDevices;
        userDevice = scanned == null ? null : scanned.get(device.getMacAddress());
        boolean unseen = userDevice == null;
        if (unseen) {
            // the store needs a model name and a service uuid: those of the tool's definition
            String ptiCode = device.getPti() == 0 ? "0" : UserDevice.completePTI(Integer.toHexString(device.getPti()));
            DeviceDefinition definition = SBDDeviceManager.getInstance().getDeviceDefinitionByPTI(ptiCode);
            userDevice = UserDevice.createUserDevice(device.getMacAddress());
            userDevice.setPtiCode(ptiCode);
            userDevice.setUuidString(definition != null ? definition.uuid : device.getPrimaryServiceUuid());
            userDevice.setModelName(definition != null ? definition.modelName
                    : device.getModelNumber() != null ? device.getModelNumber() : "");
        }
        userDevice.setCustomAttrs(new ToolConnectCustomAttrs(device));
        if (device instanceof RotaryDevice && device.getPassword() != null) {
            // a laser's password is its provisioning tokens, as its commissioning stored them
            userDevice.setTokens(RotaryLaserCommissionOperation.tokensFromString(device.getPassword()));
        }
        toolbox.addDeviceToToolbox(userDevice);
        if (unseen) {
            // a tool not seen in this scan reaches its BLE device as one loaded from the store does
            toolbox.new UserDeviceInitializer().initializeDevice(userDevice);
        }
    }
}
