package com.telsatix.ble;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.database.DataBaseController;
import com.quarirex.toolbox.BleToolboxManager;
import com.quarirex.toolbox.DefaultBleToolboxDatabaseDriver;
import com.quarirex.toolbox.Foreground;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceCharacteristicListener;
import com.telsatix.ble.device.DeviceScanListener;
import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.operation.OperationRunner;
import com.telsatix.ble.service.BluetoothLeService;

import android.bluetooth.BluetoothGattCharacteristic;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedTool;

/**
 * The app's BLE side as its jobs use it: BluetoothLeService with its toolbox (devices loaded from
 * the device store) and an OperationRunner fed by the service's callbacks, against the simulated
 * tools of SimulatedAir.
 */
public final class BleHarness implements DeviceScanListener, DeviceCharacteristicListener {
    public final Application app = RuntimeEnvironment.getApplication();
    public BluetoothLeService service;
    public OperationRunner runner;
    public BleToolboxManager<ToolConnectCustomAttrs> toolbox;
    public final Map<String, Advertisement> found = new HashMap<>();

    /** Starts the service and toolbox; the given tools are in the device store as commissioned tools of the app. */
    public static BleHarness start(SimulatedTool... commissioned) throws Exception {
        BleHarness h = new BleHarness();
        DataBaseController store = new DataBaseController(h.app);
        for (SimulatedTool tool : commissioned) {
            UserDevice<ToolConnectCustomAttrs> d = UserDevice.createUserDevice(tool.address);
            d.setBleAddress(tool.address);
            d.setPtiCode(Integer.toHexString(tool.pti));
            d.setModelName("tool");
            d.setUuidString("0000face-0000-1000-8000-00805f9b34fb");
            SimulatedAir.await(store.getMessageState().saveBleDevice(d));
        }
        store.getMessageState().dispose();
        Foreground.init(h.app);
        h.toolbox = new BleToolboxManager<>("ble_devices.json", h.app, manager -> new HashMap<>(),
                new DefaultBleToolboxDatabaseDriver<>(), true);
        h.toolbox.startup();
        h.service = Robolectric.setupService(BluetoothLeService.class);
        h.service.setToolboxManager(h.toolbox);
        h.service.addScanListener(h);
        h.service.addCharacteristicListener(h);
        h.runner = new OperationRunner(h.service);
        SimulatedAir.runUntil(() -> h.toolbox.getInstance().getDevices().size() == commissioned.length);
        return h;
    }

    public void stop() {
        toolbox.shutdown();
        SBDDeviceManager.destroyInstance(0);
    }

    /** A device of the app for a tool: its address, PTI and password. */
    public static Device device(SimulatedTool tool, String password) {
        Device d = new Device();
        d.setMacAddress(tool.address);
        d.setPti(tool.pti);
        d.setPassword(password);
        d.setModelNumber("tool");
        return d;
    }

    /** Starts an operation that drives the tool itself (library operations) and waits for its result. */
    public boolean run(Operation operation, String address) throws Exception {
        AtomicReference<Boolean> result = listen(operation);
        operation.onStart(address);
        SimulatedAir.runUntil(() -> result.get() != null);
        SimulatedAir.settle();
        return result.get();
    }

    /** Runs an operation of the legacy path: OperationRunner connects and feeds it the tool's answers. */
    public boolean runLegacy(Operation operation, String address) throws Exception {
        AtomicReference<Boolean> result = listen(operation);
        runner.setOperation(operation);
        runner.start(address);
        SimulatedAir.runUntil(() -> result.get() != null);
        SimulatedAir.settle();
        return result.get();
    }

    /** Runs a legacy operation while the main thread's clock goes on, for timers that poll or time out. */
    public boolean runLegacyOverTime(Operation operation, String address, Runnable eachSecond) throws Exception {
        AtomicReference<Boolean> result = listen(operation);
        runner.setOperation(operation);
        runner.start(address);
        for (int second = 0; second < 60 && result.get() == null; second++) {
            SimulatedAir.settle();
            eachSecond.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        SimulatedAir.runUntil(() -> result.get() != null);
        SimulatedAir.settle();
        return result.get();
    }

    private static AtomicReference<Boolean> listen(Operation operation) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        operation.setListener(new Operation.SimpleListener() {
            @Override
            public void onComplete(Operation o, boolean success) {
                result.set(success);
            }
        });
        return result;
    }

    /** Lets the service see the tools' advertisements until one of the address is found. */
    public Advertisement scanFor(String address) throws Exception {
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return found.containsKey(address);
        });
        return found.get(address);
    }

    @Override public void onCommissionedDeviceFound(String mac, Advertisement advertisement) { found.put(mac, advertisement); }
    @Override public void onUncommissionedDeviceFound(String mac, Advertisement advertisement) { found.put(mac, advertisement); }
    @Override public void onDeviceScanned(ScanResult scanResult) { }
    @Override public void notifyAntitheftToolIsUnSold(String mac) { }
    @Override public void onDeviceDisconnected(String mac) { runner.onDeviceDisconnected(mac); }
    @Override public void onDeviceConnectedAndDiscovered(String mac) { runner.onConnectedAndDiscovered(mac); }
    @Override public void onUpdateDeviceType(String type) { }
    @Override public void onWriteSuccess(String mac, BluetoothGattCharacteristic c) { runner.onWriteSuccess(mac, c); }
    @Override public void onWriteFailure(String mac, BluetoothGattCharacteristic c) { runner.onWriteFailure(mac, c); }
    @Override public void onReadSuccess(String mac, BluetoothGattCharacteristic c) { runner.onReadSuccess(mac, c); }
    @Override public void onReadFailure(String mac, BluetoothGattCharacteristic c) { runner.onReadFailure(mac, c); }
}
