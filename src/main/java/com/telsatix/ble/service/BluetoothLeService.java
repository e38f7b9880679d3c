/*
 * Runs a bound Android service that scans for BLE advertisements carrying the filter UUID from
 * TCConstants. It parses each match into an Advertisement subclass and reports it to one
 * DeviceScanListener on the main handler, either as a commissioned tool or, during pairing, as a
 * new uncommissioned one. GATT connections are kept per address in BLEConnections: connect()
 * stamps the address in mConnectingDevicesList and posts connectGatt, and each GATT callback is
 * re-posted to mCallbackHandler before it reaches the characteristic listener and then the
 * OperationRunner. write() adds one pending write per address on top of this; it ends on the
 * matching characteristic write callback or on a 20 s timeout. A 3 s Timer restarts or flushes the
 * platform scan through stopStartScan, gated by isRunning, _isScanning and start_time.
 */
package com.telsatix.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.ToolConnectCustomAttrs;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.BatteryAdvertisement;
import com.telsatix.ble.advertisement.ConnectorAdvertisement;
import com.telsatix.ble.advertisement.DCL074Advertisement;
import com.telsatix.ble.advertisement.DetectorAdvertisement;
import com.telsatix.ble.advertisement.DrillAdvertisement;
import com.telsatix.ble.advertisement.HTLightAdvertisement;
import com.telsatix.ble.advertisement.HammerAdvertisement;
import com.telsatix.ble.advertisement.LDMAdvertisement;
import com.telsatix.ble.advertisement.LightAdvertisement;
import com.telsatix.ble.advertisement.RotaryLaserAdvertisement;
import com.telsatix.ble.advertisement.TagAdvertisement;
import com.telsatix.ble.device.DeviceCharacteristicListener;
import com.telsatix.ble.device.DeviceScanListener;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.operation.OperationRunner;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.quarirex.toolbox.BleToolbox;
import com.quarirex.toolbox.BleToolboxManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BluetoothLeService extends Service {

    public static final String TAG = "BluetoothLeService";
    /**
     * Set from BluetoothManager in initializeBLE and left null when that system service is
     * missing; the scan, connect, read and write paths check it before use.
     */
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Per-address GattDevice entries. Scan handling adds an entry when a commissioned or pairable
     * device is seen, and handleConnect refuses any address for which canConnect fails.
     */
    public BLEConnections mDeviceConnections;
    /**
     * Address to the millisecond time connect() was called. While an address is listed, its
     * advertisements go to handleAdvertisementForConnectingDevice instead of being parsed. Entries
     * are dropped by disconnect, decommission, a normal connection state change, or an
     * advertisement seen after TIMEOUT_CONNECTING_DEVICES.
     */
    public Hashtable<String, Long> mConnectingDevicesList;
    public Timer mScanTimer;
    public TimerTask scanTimerTask;
    /**
     * Created once by getScanCallback21 and reused, so stopScan and flushPendingScanResults are
     * given the same callback object the scan was registered with.
     */
    public ScanCallback mScanCallback21;
    /**
     * Must be true, together with mIsPairing, for an uncommissioned device to be reported; it also
     * decides whether the scan timer restarts scanning. It is cleared once the first pairable
     * device is reported.
     */
    public boolean mScanForUncommissionedDevices = false;
    /**
     * Only one listener is held; addScanListener replaces it and onUnbind clears it. When it is
     * null, every notify method skips posting.
     */
    public DeviceScanListener mScanListener;
    public DeviceCharacteristicListener mCharacteristicListener;
    /**
     * Set by OperationRunner(service, listener): the runner then hears of connections and of
     * characteristic reads and writes itself, after the listeners.
     */
    public OperationRunner mOperationRunner;
    /**
     * Created in onCreate with new Handler(), so it runs on the looper of the thread that created
     * the service. Scan results and every GATT callback are re-posted here, which keeps their
     * handling in sequence on one thread.
     */
    public Handler mCallbackHandler;
    /**
     * Also built in onCreate on the same looper. Listener notifications, connectGatt calls and
     * write timeouts run through it.
     */
    public Handler mMainHandler;
    /**
     * Addresses treated as commissioned. configureCurrentDevices appends without checking for
     * duplicates, while commissionDevice adds an address only when it is absent; each remove call
     * drops one occurrence.
     */
    public List<String> mCommissionedTools;
    /**
     * 30 000 ms after connect(), the next advertisement from that address drops it from the
     * connecting list and drops its GattDevice.
     */
    public static final long TIMEOUT_CONNECTING_DEVICES = TimeUnit.SECONDS.toMillis(30);
    /**
     * 2 000 ms: inside the 30 s window, an advertisement seen more than this long after the last
     * connection attempt starts a fresh connection.
     */
    public static final long TIMEOUT_MID_CONNECTION = TimeUnit.SECONDS.toMillis(2);

    /**
     * onDescriptorWrite stores this array, or the five-byte failure array below, as the
     * characteristic value before forwarding it as a read success. A listener compares the value
     * against these arrays to tell a descriptor write outcome from real data.
     */
    public static final byte[] MAGIC_STRING_DESCRIPTOR_WRITE_CHARACTERISTIC_VALUE_SUCCESS =
            {(byte) 0x80, (byte) 0x7F, (byte) 0x80, (byte) 0x7F,};

    public static final byte[] MAGIC_STRING_DESCRIPTOR_WRITE_CHARACTERISTIC_VALUE_FAILURE =
            {(byte) 0x80, (byte) 0x7F, (byte) 0x80, (byte) 0x7F, (byte) 0x80};

    /**
     * Set through setToolboxManager. Its getInstance() may return null, and startBackgroundScan
     * and processScanResult check for that.
     */
    public BleToolboxManager<ToolConnectCustomAttrs> toolboxManager;

    /**
     * No setter in this class sets it; a caller sets the public field to true.
     * handleAdvertisementForUncommissionedDevice clears it after reporting a device.
     */
    public boolean mIsPairing = false;
    public boolean mForceReset = false;
    /**
     * Milliseconds of the last scan restart or the last scan result. shouldStartScan allows a
     * restart only 3 000 ms after it, so a steady flow of results holds restarts back.
     */
    public long start_time;
    public boolean bleScanInit = false;
    /**
     * True once startScan or stopStartScan has started (or flushed) a scan. onBind, onCreate,
     * stopBleScan, the request methods and the timer task clear it so that the next start call
     * acts again.
     */
    public boolean isRunning = false;
    /**
     * Scratch field for the advertisement being parsed. It is loaded only for tools that pair
     * through HTAS and is reset to null after each parse, so no definition carries over to the
     * next advertisement.
     */
    public AdvertisementDefinition advertisementDefinition;
    public AdvertisementDefinition lcBlemAdvertisementDefinition;

    public final IBinder mBinder = new LocalBinder();

    /**
     * How long write() waits for the tool's acknowledgement, connecting included.
     */
    public static final long TIMEOUT_WRITE = TimeUnit.SECONDS.toMillis(20);
    /**
     * Holds at most one write per address. Removal uses remove(key, value), so a stale timeout or
     * callback cannot remove a newer write that replaced it.
     */
    public final Hashtable<String, PendingWrite> mPendingWrites = new Hashtable<String, PendingWrite>();

    /**
     * Hears whether the tool acknowledged a value sent with write().
     */
    public interface WriteCallback {
        void onWriteDone(boolean success);
    }

    /**
     * A write() waiting for its connection or for the tool's acknowledgement.
     */
    public static class PendingWrite {
        public final UUID uuid;
        public final byte[] value;
        public final WriteCallback callback;
        /**
         * Posted to mMainHandler by write(). It is kept here so the write can cancel it when the
         * write completes or is replaced.
         */
        public Runnable timeout;

        public PendingWrite(UUID uuid, byte[] value, WriteCallback callback) {
            this.uuid = uuid;
            this.value = value;
            this.callback = callback;
        }
    }
    /**
     * Tracks whether the platform scan is believed active. startLeScan21 sets it, and stopLeScan21
     * and onScanFailed clear it; when it is true, stopStartScan only flushes results instead of
     * restarting the scan.
     */
    public boolean _isScanning = false;

    /**
     * Gives clients in the same process the service object itself, so they call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Builds the collections and handlers before initializeBLE and turns on the
     * uncommissioned-scan flag. The log line shows the field's default of false. Neither scanning
     * nor the timer starts here.
     */
    @Override
    public void onCreate() {
        AndroidLog.d(TAG, "onCreate: service created");

        AndroidLog.d(TAG, "onCreate: mScanForUncommissionedDevices   -> " + mScanForUncommissionedDevices);
        mScanForUncommissionedDevices = true;
        mCallbackHandler = new Handler();


        //Create the datastructures needed for handling connections and commissioned tools
        mConnectingDevicesList = new Hashtable<String, Long>();
        mCommissionedTools = new ArrayList<String>();
        mDeviceConnections = new BLEConnections();
        mMainHandler = new Handler();
        initializeBLE();
        isRunning = false;
    }

    /**
     * Quits the callback looper only when it is not the main looper, because quitting the main
     * looper is not allowed and throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCallbackHandler.getLooper() != Looper.getMainLooper()) {
            // call quit() only for non-UI threads
            mCallbackHandler.getLooper().quit();
        }
    }

    /**
     * Clears isRunning so the next startScan or stopStartScan starts a scan afresh; each bind gets
     * the same binder.
     */
    @Override
    public IBinder onBind(Intent intent) {

        isRunning = false;
        return mBinder;
    }

    /**
     * Stops scanning and cancels the timer so no tick restarts it, then drops the listener so
     * later results are not reported. It disconnects every GATT before clearing the map, because
     * once the map is empty those GATT objects can no longer be reached.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        AndroidLog.i(TAG, "Service Unbinded");
        stopScan();
        stopLeScan21();

        if (mScanTimer != null) {
            mScanTimer.cancel();
            mScanTimer = null;
        }
        mScanListener = null;
        close();
        mDeviceConnections.clear();
        stopSelf();
        return super.onUnbind(intent);
    }

    private void close() {
        mDeviceConnections.disconnectAll();
    }

    /**
     * Sends an action-only broadcast with no extras.
     */
    public void sendCustomBroadcast(String parameter) {
        Intent broadCastIntent = new Intent(parameter);
        sendBroadcast(broadCastIntent);
    }

    /**
     * Clearing the flag makes later timer ticks do nothing, and stopLeScan21 stops the platform
     * scan.
     */
    public void stopBleScan() {
        mScanForUncommissionedDevices = false;
        isRunning = false;
        stopLeScan21();
    }

    /**
     * Only sets the flags; scanning resumes at the next timer tick, and only if startScanTimer has
     * been called.
     */
    public void requestUncommissionedScan() {
        mScanForUncommissionedDevices = true;
        isRunning = false;
    }

    /**
     * Same as requestUncommissionedScan, but starts a scan at once instead of waiting for the
     * timer.
     */
    public void requestUncommissionedScan_() {
        AndroidLog.d(TAG, "requestUncommissionedScan_: mScanForUncommissionedDevices   -> " + mScanForUncommissionedDevices);
        mScanForUncommissionedDevices = true;
        isRunning = false;
        startScan();
    }

    public void haltUncommissionedScan() {
    }

    /**
     * Replaces any earlier listener; only one scan listener is held at a time.
     */
    public void addScanListener(DeviceScanListener listener) {
        mScanListener = listener;
    }

    /**
     * Replaces any earlier characteristic listener.
     */
    public void addCharacteristicListener(DeviceCharacteristicListener listener) {
        mCharacteristicListener = listener;
    }

    public boolean isForceReset() {
        return mForceReset;
    }

    public void setForceReset(boolean forceReset) {
        mForceReset = forceReset;
    }

    /**
     * Lets the toolbox follow the commissioned tools; it takes its results from this service's
     * scan (see processScanResult).
     */
    public void startBackgroundScan() {
        // getInstance() may return null, and then nothing starts.
        BleToolbox<ToolConnectCustomAttrs> toolbox = toolboxManager.getInstance();
        if (toolbox != null) {
            toolbox.startBackgroundScan();
        }
    }

    /**
     * Forgets a device whose pairing failed, so its next advertisement is handled as a new
     * uncommissioned device.
     */
    public void clearPairingRequest(String address) {
        // The device is disconnected while its entry is still in the map; removeGatt then drops
        // the entry. The address also leaves the connecting list inside disconnect.
        disconnect(address);
        removeGatt(address);
    }

    /**
     * Sends a text value (UTF-8) to a characteristic of the tool, connecting first when needed.
     * The callback hears whether the tool acknowledged it; onTimeout runs instead when no answer
     * came within TIMEOUT_WRITE. A newer write to the same tool replaces one still waiting.
     */
    public void write(final String address, UUID uuid, String value, WriteCallback callback, final Runnable onTimeout) {
        // The text becomes UTF-8 bytes, so "OK" is sent as two bytes.
        final PendingWrite pending = new PendingWrite(uuid, value.getBytes(StandardCharsets.UTF_8), callback);
        // The timeout fires onTimeout only if this very write is still stored. If the write was
        // completed or replaced first, remove(address, pending) fails and nothing runs.
        pending.timeout = () -> {
            if (mPendingWrites.remove(address, pending)) {
                onTimeout.run();
            }
        };
        // put returns the write it displaced, whose timeout is then cancelled. That earlier
        // write's callback and onTimeout are never called.
        PendingWrite replaced = mPendingWrites.put(address, pending);
        if (replaced != null) {
            mMainHandler.removeCallbacks(replaced.timeout);
        }
        // The clock starts before connecting, so the 20 s covers connection, service discovery and
        // the acknowledgement.
        mMainHandler.postDelayed(pending.timeout, TIMEOUT_WRITE);
        // When not connected, the value is sent later by handleServicesDiscovered. If connect()
        // refuses, for example because the address has no GattDevice or four connections are
        // active, only the timeout ends the write.
        if (isConnected(address)) {
            requestWrite(address, uuid, pending.value);
        } else {
            connect(address);
        }
    }

    /**
     * Matches on both address and UUID. If write A is pending and the tool acknowledges
     * characteristic B, the pending write is left to wait. Removal happens before the callback, so
     * a callback that starts a new write is not affected.
     */
    private void completePendingWrite(String address, UUID uuid, boolean success) {
        PendingWrite pending = mPendingWrites.get(address);
        if (pending != null && pending.uuid.equals(uuid) && mPendingWrites.remove(address, pending)) {
            mMainHandler.removeCallbacks(pending.timeout);
            pending.callback.onWriteDone(success);
        }
    }

    public void setToolboxManager(final BleToolboxManager<ToolConnectCustomAttrs> manager) {
        toolboxManager = manager;
    }

    public BleToolbox<ToolConnectCustomAttrs> getToolbox() {
        // Returns whatever the manager holds, which may be null.
        return toolboxManager.getInstance();
    }

    /**
     * Appends to the existing list without clearing it or skipping duplicates.
     */
    public void configureCurrentDevices(List<String> commissionedToolsList) {
        mCommissionedTools.addAll(commissionedToolsList);
    }

    public void commissionDevice(String device) {
        if (!mCommissionedTools.contains(device)) {
            mCommissionedTools.add(device);
        }
    }

    /**
     * Each address loses one occurrence from the commissioned list; open connections are left as
     * they are.
     */
    public void removeUnpairedTool(List<String> decommissionedDevices) {
        for (String deviceAddress : decommissionedDevices) {
            mCommissionedTools.remove(deviceAddress);
        }
    }

    public void startScanTimer() {
        // one timer at a time: onUnbind cancels only the one it holds
        if (mScanTimer != null) {
            mScanTimer.cancel();
        }
        // Each tick runs on the Timer's own background thread.
        mScanTimer = new Timer();
        scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                // When the flag is off, the tick does nothing, so the timer keeps running but
                // idle.
                if (mScanForUncommissionedDevices) {
                    // isRunning is cleared first so that stopStartScan does not skip its work.
                    bleScanInit = true;
                    isRunning = false;
                    if (shouldStartScan()) {
                        AndroidLog.d("skip**", "Start Scan");
                        // The restart is handed to mMainHandler, so it runs on the service's
                        // looper instead of the Timer thread.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopStartScan();
                            }
                        });
                    } else {
                        AndroidLog.d("skip**", "Skipping Start");
                        return;
                    }
                }
            }
        };
        // The first tick comes after 3 000 ms, then one every 3 000 ms.
        mScanTimer.schedule(scanTimerTask, 3000, 3000);
    }

    /**
     * Returns true and moves start_time to now when at least 3 000 ms have passed. Example: with
     * start_time = 10 000, now 12 500 gives 2 500, which is false, while now 13 000 gives true and
     * sets start_time to 13 000. Because start_time starts at 0, the first call returns true.
     */
    private boolean shouldStartScan() {
        long startScanTime = System.currentTimeMillis();

        double time_since_last_start = (startScanTime - start_time);
        AndroidLog.d("skip**", " -> " + time_since_last_start);
        boolean scanStart = false;
        if (time_since_last_start >= 3000) {
            scanStart = true;
            start_time = startScanTime;
        }
        return scanStart;
    }

    /**
     * A disabled adapter is only logged and kept; startScan and startLeScan21 later try enable()
     * on it.
     */
    private void initializeBLE() {
        isRunning = false;
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            AndroidLog.e(TAG, "Unable to initialize BluetoothManager.");
            return;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            AndroidLog.e(TAG, "Bluetooth is not enabled");
        }
    }

    /**
     * The time is recorded before handleConnect runs, so even a refused connect leaves the address
     * in the connecting list. Its advertisements then go to the connecting-device handler until
     * TIMEOUT_CONNECTING_DEVICES passes.
     */
    public boolean connect(String address) {
        long connectTime = System.currentTimeMillis();
        mConnectingDevicesList.put(address, connectTime);

        return handleConnect(address);
    }

    public boolean isConnected(String address) {
        return mDeviceConnections.isConnected(address);
    }

    /**
     * Returns null for a null address or for an address with no GattDevice entry.
     */
    public BluetoothDevice getBluetoothDevice(String address) {
        BluetoothDevice dev = null;
        if (address != null && mDeviceConnections != null && mDeviceConnections.get(address) != null) {
            dev = mDeviceConnections.get(address).getDevice();
        }
        return dev;
    }

    public BluetoothGatt getBleGatt(String address) {
        BluetoothGatt gatt = null;
        if (address != null && mDeviceConnections != null && mDeviceConnections.get(address) != null) {
            gatt = mDeviceConnections.get(address).getGatt();
        }
        return gatt;
    }

    /**
     * Returns true in every case. The GattDevice entry stays in mDeviceConnections and is
     * disconnected but not removed; the address leaves both lists.
     */
    public boolean decommission(String address) {
        mConnectingDevicesList.remove(address);
        mCommissionedTools.remove(address);
        if (mDeviceConnections.containsKey(address)) {
            mDeviceConnections.disconnect(address);
        }
        return true;
    }

    /**
     * Unlike removeGatt, this keeps the GattDevice entry, so a later connect() can reuse it.
     */
    public void disconnect(String address) {

        AndroidLog.w(TAG, "REACHED DISCONNECT");
        mConnectingDevicesList.remove(address);
        if (mDeviceConnections.containsKey(address)) {
            mDeviceConnections.disconnect(address);
        }
    }

    /**
     * Drops the entry without disconnecting it; clearPairingRequest disconnects first.
     */
    public void removeGatt(String address) {

        if (mDeviceConnections.contains(address)) {
            AndroidLog.d(TAG, "removeGatt(): " + address);
            mDeviceConnections.remove(address);
        }
    }

    public void requestWrite(String address, UUID uuid, byte[] valueToWrite) {
        writeCharacteristicValue(address, uuid, valueToWrite);
    }

    public void requestRead(String address, UUID uuid) {
        readCharacteristic(address, uuid);
    }

    /**
     * Returns silently when there is no adapter, the address is unknown or the device is not
     * connected. A characteristic missing from the discovered services disconnects the device. The
     * result arrives later through onCharacteristicRead.
     */
    private void readCharacteristic(String address, UUID uuid) {
        BluetoothGattCharacteristic characteristic;
        if (mBluetoothAdapter == null) {
            return;
        }

        if (!mDeviceConnections.containsKey(address)) {
            return;
        }
        if (!mDeviceConnections.get(address).isConnected()) {
            return;
        }

        characteristic = mDeviceConnections.get(address).getCharacteristic(uuid);
        if (characteristic == null) {
            mDeviceConnections.disconnect(address);
        } else {
            try {
                mDeviceConnections.get(address).getGatt().readCharacteristic(characteristic);
            } catch (NullPointerException e) {
                AndroidLog.d(TAG, "Gatt object killed before read could occur");
            }

        }
    }

    /**
     * Unlike readCharacteristic, this does not check isConnected. Each early return issues no
     * write, so no write callback follows and a pending write() ends only through its timeout.
     */
    private void writeCharacteristicValue(String address, UUID uuid, byte[] value) {


        BluetoothGattCharacteristic characteristic;

        if (mBluetoothAdapter == null) {
            return;
        }

        if (!mDeviceConnections.containsKey(address)) {
            return;
        }
        AndroidLog.d(TAG, "writeCharacteristicValue() - Characteristic >>> " + uuid);
        characteristic = mDeviceConnections.get(address).getCharacteristic(uuid);
        if (characteristic == null) {
            AndroidLog.d(TAG, "writeCharacteristicValue() - Characteristic " + uuid.toString() + " is null.  Disconnect");
            mDeviceConnections.disconnect(address);
            return;
        }

        // The PROPERTY_WRITE bit (0x08) is required. A characteristic offering only
        // write-without-response (0x04) gives 0x04 & 0x08 = 0 and is skipped.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) !=
                BluetoothGattCharacteristic.PROPERTY_WRITE) {
            AndroidLog.d(TAG, "writeCharacteristicValue() - Characteristic " + uuid.toString() + " is not writable.");
            return;
        }


        // The value is stored on the characteristic object, and writeCharacteristic then sends
        // what that object holds.
        characteristic.setValue(value);
        try {
            AndroidLog.d(TAG, "writeCharacteristicValue() - " + uuid.toString() + ", " + ByteUtils.bytesToHex(value));
            mDeviceConnections.get(address).getGatt().writeCharacteristic(characteristic);
        } catch (NullPointerException e) {
            AndroidLog.d(TAG, "Gatt object killed before write could occur");
        }

    }

    /**
     * Checks run in order: adapter and address, adapter enabled, an entry in mDeviceConnections,
     * not already connected, fewer than four active connections. Only after all of them pass is
     * the attempt time stamped and the reconnect count reset, which later bounds the status-133
     * retries.
     */
    private boolean handleConnect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            AndroidLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }

        if (!mDeviceConnections.canConnect(address)) {
            AndroidLog.w(TAG, "DEVICE NOT FOUND IN DEVICE CONNECTIONS.  EXIT: " + address);
            return false;
        }

        // An existing connection is not reopened. Discovery runs again instead, and its success
        // once more notifies the listener and resends any pending write. The method returns false
        // all the same.
        if (mDeviceConnections.get(address).isConnected()) {
            AndroidLog.w(TAG, "Attempting duplicate connection.  Discovering Services!");
            try {
                mDeviceConnections.get(address).getGatt().discoverServices();
            } catch (Exception e) {
                mDeviceConnections.remove(address);
            }

            return false;
        }

        if (mDeviceConnections.getActiveConnectionsCount() >= 4) {
            AndroidLog.w(TAG, "REACHED MAXIMUM CONNECTION LIMIT.  Exit");
            return false;
        }

        long connectionAttemptTime = System.currentTimeMillis();
        mDeviceConnections.setConnectionAttemptTime(address, connectionAttemptTime);
        mDeviceConnections.resetReconnectAttempts(address);
        AndroidLog.d("NewTimeLeft", "Called Connect:   >>> " + address);
        AndroidLog.w(TAG, "Called Connect: >>>  2 >>>>   " + address);
        BluetoothLeService service = this;
        // The GATT connection starts on the main handler, so true means the attempt is queued, not
        // that a link exists.
        mMainHandler.post(() -> service.connectGatt(address));
        return true;
    }

    /**
     * Skips the address if its entry was removed between the post and this run. autoConnect is
     * false, so the link is a direct one-off attempt, and each connection gets its own
     * BLEGattCallback. The returned GATT replaces the one stored for the device.
     */
    private void connectGatt(String address) {
        if (mDeviceConnections.get(address) != null) {
            AndroidLog.d(TAG, "Connect ...3 ");
            BluetoothGatt newGatt = mDeviceConnections.get(address).getDevice().connectGatt(BluetoothLeService.this, false, new BLEGattCallback());
            mDeviceConnections.get(address).setGatt(newGatt);
        }
    }

    private boolean startLeScan21(List<ScanFilter> scanFilters) {
        try {
            // enable() returns before the adapter is on, so the check below returns false until it
            // actually is. A later timer tick retries.
            if (!mBluetoothAdapter.isEnabled()) {
                try {
                    mBluetoothAdapter.enable();
                } catch (Exception e) {

                    AndroidLog.d(TAG, "Error while enabling ble adapter in startLeScan21");
                }
            }
            if (!mBluetoothAdapter.isEnabled()) {
                return false;
            }
            final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder settings = new ScanSettings.Builder();
            // A report delay of 0 delivers each result as it arrives instead of in batches, and
            // low-latency mode scans continuously.
            settings.setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Force a first scan result to be delivered quickly.
                settings.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                        .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }

            // Any failure here, such as a null scanner while the adapter switches or a platform
            // exception, is caught below and reported as false.
            scanner.startScan(scanFilters, settings.build(), getScanCallback21());
            _isScanning = true;
            return true;
        } catch (Exception e) {
            AndroidLog.e(TAG, "Error while starting LE scan 21", e);
            _isScanning = false;
        }
        return false;
    }

    /**
     * It is synchronized with stopScan and stopStartScan so that the isRunning updates from the
     * timer path and from direct calls do not interleave. When isRunning is already true, nothing
     * happens.
     */
    private synchronized void startScan() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            AndroidLog.d(TAG, "mBluetoothAdapter is null");
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                try {
                    mBluetoothAdapter.enable();
                } catch (Exception e) {
                    AndroidLog.d(TAG, "Error while enabling ble adapter in startscan");
                }
            }
            isRunning = false;
        }

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !isRunning) {
            List<ScanFilter> scanfilter = new ArrayList<ScanFilter>();
            ScanFilter scnFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(TCConstants.TELSATIX_FILTER_UUID)).build();
            scanfilter.add(scnFilter);

            // isRunning records whether the platform scan actually started, so a failed start is
            // retried by the next call.
            isRunning = startLeScan21(scanfilter);
            _isScanning = isRunning;
        }
    }

    /**
     * Only clears isRunning; onUnbind calls stopLeScan21 separately to stop the platform scan.
     */
    private synchronized void stopScan() {
        if (isRunning) {
            AndroidLog.d("***SCANNING***", "@@@@@@@@@@STOP Scan@@@@@@@@@@@@");
            isRunning = false;
        }
    }

    /**
     * Reached from the timer through the main handler. When a scan is believed active, it only
     * flushes pending results. Otherwise it clears any earlier registration of the shared callback
     * before starting, since the same callback cannot be registered twice.
     */
    private synchronized void stopStartScan() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            AndroidLog.d(TAG, "mBluetoothAdapter is null");
            isRunning = false;
        }

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !isRunning) {
            AndroidLog.d("***SCANNING***", "***********Start Scan*******");
            if (!_isScanning) {
                stopLeScan21();
                List<ScanFilter> scanfilter = new ArrayList<ScanFilter>();
                ScanFilter scnFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(TCConstants.TELSATIX_FILTER_UUID)).build();
                scanfilter.add(scnFilter);
                startLeScan21(scanfilter);
            } else {
                final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                scanner.flushPendingScanResults(getScanCallback21());
            }
            // isRunning ends true even if the start failed; the timer task clears it again before
            // its next call.
            isRunning = true;
        }
    }

    /**
     * _isScanning is cleared first, so any exit path leaves it false. Pending results are flushed
     * to the callback before the scan stops, so they are still delivered.
     */
    private void stopLeScan21() {
        _isScanning = false;
        if (mBluetoothAdapter != null &&
                mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().flushPendingScanResults(getScanCallback21());

            try {
                if (!mBluetoothAdapter.isEnabled()) {
                    return;
                }
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(getScanCallback21());
            } catch (Exception e) {
                AndroidLog.e(TAG, "Error while stopping LE scan 21", e);
            }
        }
    }

    /**
     * A single lazily created instance. The platform matches stopScan and flushPendingScanResults
     * by callback object, so every call must pass this same one.
     */
    private ScanCallback getScanCallback21() {
        if (mScanCallback21 == null)
            mScanCallback21 = new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Parsing moves from the platform's callback thread to mCallbackHandler, the
                    // same looper as the GATT handling.
                    mCallbackHandler.post(() -> processScanResult(result));
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // With this flag cleared, the next stopStartScan restarts the scan instead of
                    // only flushing it.
                    _isScanning = false;
                }

                // The service handles the result first and the toolbox sees it second. A result
                // without a scan record, or any exception while handling it, is logged, and the
                // toolbox does not see it.
                private void processScanResult(ScanResult result) {
                    try {
                        handleScanResults(result.getDevice(), result.getRssi(),
                                Objects.requireNonNull(result.getScanRecord()).getBytes());

                        BleToolbox<ToolConnectCustomAttrs> toolbox = toolboxManager.getInstance();
                        if (toolbox != null) {
                            toolbox.deviceSeen(result);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            };
        return mScanCallback21;
    }

    /**
     * Sorts one advertisement. Addresses in the connecting list bypass parsing, and all others run
     * through an if-else chain where the first matching type wins, so the order of the checks
     * decides how a record is parsed. Most branches report uncommissioned only during pairing for
     * an address not yet commissioned, and commissioned only for a listed address whose
     * advertisement also says commissioned.
     */
    private void handleScanResults(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String connectingAddress = device.getAddress();
        // This only logs; the same test further down routes the advertisement.
        if (mConnectingDevicesList.containsKey(connectingAddress)) {
            AndroidLog.d(TAG, "Advertisement from connecting device");
        }
        // start_time is stamped before any filtering, so any result at all holds back the timer's
        // next restart.
        start_time = System.currentTimeMillis();
        if (!Advertisement.isTelsaTixDevice(scanRecord)) {
            return;
        }

        String address = device.getAddress();
        Advertisement advertisement = null;
        if (mConnectingDevicesList.containsKey(address)) {

            AndroidLog.d("SCAN**", " --- A Connecting device..." + address);
            handleAdvertisementForConnectingDevice(address);

        } else {

            if (Advertisement.isTelsatixBattery(scanRecord)) {

                // Build advertisement data from ADT file if the tool supports pairing in HTAS mode
                // OR use the older method to build advertisement data.
                if (advertisementDefinition == null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisementDefinition = SBDDeviceManager.getInstance().getAdvertisementDefinitionByPti(Integer.toHexString(ByteUtils.getPTIFromAdvtBytes(scanRecord)).toUpperCase());
                }
                if (advertisementDefinition == null) {
                    advertisement = BatteryAdvertisement.createFromScanRecord("DCB", rssi, scanRecord);
                } else {
                    advertisement = BatteryAdvertisement.createFromScanRecord(rssi, scanRecord, getApplicationContext(), advertisementDefinition);
                }

                advertisementDefinition = null;
                // Anti-theft batteries also need the SOC pushed flag. A sold tool in pairing mode
                // is offered for pairing; otherwise the listener hears that the tool is unsold,
                // which includes a sold tool that is not in pairing mode.
                if (BLEParameters.isAnAntitheftTool(advertisement.getProductTypeIndex())) {

                    boolean SOCPushed = ((BatteryAdvertisement) advertisement).isSOCPushed();
                    if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address) && ((!advertisement.isDeviceCommissioned(scanRecord)) && SOCPushed)) {
                        if (((BatteryAdvertisement) advertisement).isASoldAntitheftTool(scanRecord)
                                && ((BatteryAdvertisement) advertisement).isToolInPairingMode(scanRecord)) {
                            handleAdvertisementForUncommissionedDevice(address, advertisement, device, "DCB");
                        } else {
                            notifyAntitheftToolIsUnSold(address);
                        }
                    } else if (mCommissionedTools.contains(address)) {
                        if (advertisement.isDeviceCommissioned(scanRecord)) {
                            handleAdvertisementForCommissionedDevice(address, advertisement, device);
                        }
                    }
                } else {
                    if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                        if (!advertisement.isDeviceCommissioned(scanRecord)) {
                            handleAdvertisementForUncommissionedDevice(address, advertisement, device, "DCB");
                        }
                    } else if (mCommissionedTools.contains(address)) {
                        if (advertisement.isDeviceCommissioned(scanRecord)) {
                            handleAdvertisementForCommissionedDevice(address, advertisement, device);
                        }
                    }
                }

            } else if (Advertisement.isHTLight(scanRecord)) {
                advertisement = HTLightAdvertisement.createFromScanRecord(rssi, scanRecord);
                if (mScanForUncommissionedDevices && !mCommissionedTools.contains(address) && mIsPairing) {
                    if (!advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "Light");
                    }

                } else if (mCommissionedTools.contains(address)) {
                    if (advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }

            } else if (Advertisement.isRotaryLaser(scanRecord)) {

                // Rotary lasers skip the advertisement's own commissioned check in both directions
                // and rely only on the list.
                advertisement = RotaryLaserAdvertisement.createFromScanRecord(rssi, scanRecord, getApplicationContext());
                if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                    handleAdvertisementForUncommissionedDevice(address, advertisement, device, "ROT");
                } else if (mCommissionedTools.contains(address)) {
                    handleAdvertisementForCommissionedDevice(address, advertisement, device);
                }

            } else if (Advertisement.isConnector(scanRecord)) {

                // Build advertisement data from ADT file if the tool supports pairing in HTAS mode
                // OR use the older method to build advertisement data.
                if (advertisementDefinition == null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisementDefinition = SBDDeviceManager.getInstance().getAdvertisementDefinitionByPti(Integer.toHexString(ByteUtils.getPTIFromAdvtBytes(scanRecord)).toUpperCase());
                }
                // Connectors always use this factory, with a null definition when none was looked
                // up.
                advertisement = ConnectorAdvertisement.createFromScanRecord(rssi, scanRecord, getApplicationContext(), advertisementDefinition);
                advertisementDefinition = null;

                if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                    if (!advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "CONNECTOR");
                    }
                } else if (mCommissionedTools.contains(address)) {
                    if (advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }

            } else if (Advertisement.isTag(scanRecord)) {
                if (advertisementDefinition == null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisementDefinition = SBDDeviceManager.getInstance().getAdvertisementDefinitionByPti(Integer.toHexString(ByteUtils.getPTIFromAdvtBytes(scanRecord)).toUpperCase());
                }
                // The definition-based parser is used only when a definition was found and the PTI
                // pairs through HTAS; otherwise the record parser is used.
                if (advertisementDefinition != null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisement = TagAdvertisement.createFromAdvDefinition(rssi, scanRecord, getApplicationContext(), advertisementDefinition);
                } else {
                    advertisement = TagAdvertisement.createFromScanRecord(rssi, scanRecord);
                }
                advertisementDefinition = null;

                if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                    if (!advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "DCE");
                    }
                } else if (mCommissionedTools.contains(address)) {
                    if (advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }

            } else if (Advertisement.isLdm99(scanRecord)) {

                // The factory may return null, and then the advertisement is ignored. Like rotary
                // lasers, LDM devices skip the commissioned-bit checks.
                advertisement = LDMAdvertisement.createFromScanRecord(rssi, scanRecord, address, getApplicationContext());
                if (advertisement != null) {
                    if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "LDM");
                    } else if (mCommissionedTools.contains(address)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }
            } else if (Advertisement.isDetector(scanRecord)) {
                // Detectors are reported as commissioned and added to mDeviceConnections on every
                // sighting, without any list or pairing check.
                advertisement = DetectorAdvertisement.createFromScanRecord(rssi, scanRecord, address, getApplicationContext());
                handleAdvertisementForCommissionedDevice(address, advertisement, device);
            } else if (Advertisement.isCompactLight(scanRecord)) {
                // Build advertisement data from ADT file if the tool supports pairing in HTAS mode
                // OR use the older method to build advertisement data.
                if (advertisementDefinition == null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisementDefinition = SBDDeviceManager.getInstance().getAdvertisementDefinitionByPti(Integer.toHexString(ByteUtils.getPTIFromAdvtBytes(scanRecord)).toUpperCase());
                }
                if (advertisementDefinition != null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisement = DCL074Advertisement.createFromAdvDefinition(rssi, scanRecord, getApplicationContext(), advertisementDefinition);
                } else {
                    advertisement = DCL074Advertisement.createFromScanRecord(rssi, scanRecord);
                }
                advertisementDefinition = null;

                if (mScanForUncommissionedDevices && !mCommissionedTools.contains(address) && mIsPairing) {
                    if (!advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "DCL");
                    }

                } else if (mCommissionedTools.contains(address)) {
                    if (advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }

            } else if (Advertisement.isSixKgHammer(scanRecord)) {

                advertisement = HammerAdvertisement.createFromScanRecord(rssi, scanRecord);
                if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                    if (!advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "TBD");
                    }
                } else if (mCommissionedTools.contains(address)) {
                    if (advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }
            } else if (Advertisement.isTools(scanRecord)) {
                // Build advertisement data from ADT file if the tool supports pairing in HTAS mode
                // OR use the older method to build advertisement data.
                if (advertisementDefinition == null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisementDefinition = SBDDeviceManager.getInstance().getAdvertisementDefinitionByPti(Integer.toHexString(ByteUtils.getPTIFromAdvtBytes(scanRecord)).toUpperCase());
                }
                if (advertisementDefinition != null && BLEParameters.isPairingUsingHTAS(ByteUtils.getPTIFromAdvtBytes(scanRecord))) {
                    advertisement = DrillAdvertisement.createFromAdvDefinition(rssi, scanRecord, getApplicationContext(), advertisementDefinition);
                } else {
                    advertisement = DrillAdvertisement.createFromScanRecord(rssi, scanRecord, getApplicationContext());
                }

                advertisementDefinition = null;

                // For anti-theft drills, a tool that is not in pairing mode is ignored. Only a
                // tool in pairing mode that is not sold triggers the unsold notice, which differs
                // from the battery branch.
                if (BLEParameters.isAnAntitheftTool(advertisement.getProductTypeIndex())) {//for Anti-theft
                    if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                        if (!advertisement.isDeviceCommissioned(scanRecord)) {
                            if (((DrillAdvertisement) advertisement).isToolInPairingMode(scanRecord)) {
                                if (((DrillAdvertisement) advertisement).isASoldAntitheftTool(scanRecord)) {
                                    handleAdvertisementForUncommissionedDevice(address, advertisement, device, "TBD");
                                } else {
                                    notifyAntitheftToolIsUnSold(address);
                                }
                            }
                        }
                    } else if (mCommissionedTools.contains(address)) {
                        if (advertisement.isDeviceCommissioned(scanRecord)) {
                            handleAdvertisementForCommissionedDevice(address, advertisement, device);
                        }
                    }

                } else {//For other tools
                    if (mScanForUncommissionedDevices && mIsPairing && !mCommissionedTools.contains(address)) {
                        if (!advertisement.isDeviceCommissioned(scanRecord)) {
                            handleAdvertisementForUncommissionedDevice(address, advertisement, device, "TBD");
                        }
                    } else if (mCommissionedTools.contains(address)) {
                        if (advertisement.isDeviceCommissioned(scanRecord)) {
                            handleAdvertisementForCommissionedDevice(address, advertisement, device);
                        }
                    }
                }// End of For other tools

            } else if (Advertisement.isLight(scanRecord)) {

                advertisement = LightAdvertisement.createFromScanRecord(rssi, scanRecord);
                // Only this factory gets its context assigned after construction.
                advertisement.context = getApplicationContext();
                if (mScanForUncommissionedDevices && !mCommissionedTools.contains(address) && mIsPairing) {
                    if (!advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForUncommissionedDevice(address, advertisement, device, "DCL");
                    }

                } else if (mCommissionedTools.contains(address)) {
                    if (advertisement.isDeviceCommissioned(scanRecord)) {
                        handleAdvertisementForCommissionedDevice(address, advertisement, device);
                    }
                }
            }
        }
    }

    /**
     * The parsed isCommissioned() flag is checked on top of the caller's checks. Both flags are
     * cleared, so only the first pairable device is reported per pairing request until a caller
     * sets them again. Both notifications go through the same handler, so the listener gets the
     * type before the device.
     */
    private void handleAdvertisementForUncommissionedDevice(String address, Advertisement advertisement,
                                                            BluetoothDevice device, String deviceType) {

        AndroidLog.d(TAG, "Scan for uncommissioned devices");
        AndroidLog.d(TAG, "Found Uncommissioned Device");
        if (!advertisement.isCommissioned()) {
            AndroidLog.d("ServiceConnector", device.getAddress() + " " + deviceType);
            notifyUncommissionedDeviceType(deviceType);
            mScanForUncommissionedDevices = false;
            mIsPairing = false;
            AndroidLog.d(TAG, "Device is ready to pair: " + address);
            if (!mDeviceConnections.containsKey(address)) {
                AndroidLog.d(TAG, "Add address to device connections");
                // The entry lets a later connect() for this address pass canConnect.
                mDeviceConnections.put(address, new GattDevice(device));
            }
            AndroidLog.d(TAG, "handleScanResults: Notify that new device has been found");
            notifyUncommissionedDeviceFound(address, advertisement);
        }
    }

    /**
     * An existing entry is kept, so a connected device's state survives repeated sightings. Every
     * sighting is reported.
     */
    private void handleAdvertisementForCommissionedDevice(String address, Advertisement advertisement,
                                                          BluetoothDevice device) {
        if (!mDeviceConnections.containsKey(address)) {
            mDeviceConnections.put(address, new GattDevice(device));
        }

        notifyCommissionedDeviceFound(address, advertisement);
    }

    /**
     * Example with connect() and the attempt at t = 0: an advertisement at 1 500 ms is ignored,
     * and one at 2 500 ms disconnects the old link and calls handleConnect again. Because
     * handleConnect does not re-add the address to the connecting list, later advertisements are
     * parsed normally. An advertisement after 30 000 ms drops both the address and its GattDevice.
     */
    private void handleAdvertisementForConnectingDevice(String address) {
        Long connectingDeviceStartTime = mConnectingDevicesList.get(address);
        long currentTime = System.currentTimeMillis();
        AndroidLog.d(TAG, "Seeing advertisement from device in Connecting List: " + address);
        try {
            if (connectingDeviceStartTime != null
                    && (currentTime - connectingDeviceStartTime) <= TIMEOUT_CONNECTING_DEVICES) {
                long connectionAttemptTime = mDeviceConnections.getConnectionAttemptTime(address);
                if ((currentTime - connectionAttemptTime) > TIMEOUT_MID_CONNECTION) {
                    AndroidLog.d(TAG, "Unexpected ad from device mid-connection. Attempt Connect again: " + address);
                    if (mDeviceConnections.get(address) != null) {
                        mDeviceConnections.get(address).disconnect();
                    }
                    mConnectingDevicesList.remove(address);
                    handleConnect(address);
                }
            } else {
                AndroidLog.d(TAG, "Removing device from Connecting List: " + address);
                mConnectingDevicesList.remove(address);
                if (mDeviceConnections.get(address) != null) {
                    mDeviceConnections.get(address).disconnect();
                    mDeviceConnections.remove(address);
                }
            }
        } catch (NullPointerException ignored) {
            AndroidLog.d(TAG, " Error in Connecting/Disconnecting");
        }
    }

    /**
     * Each notify method checks the listener on the calling thread, then posts the dispatch to
     * mMainHandler, so listener calls run on that looper in the order they were posted.
     */
    private void notifyUncommissionedDeviceFound(final String address, final Advertisement advertisement) {
        if (mScanListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchUncommissionedDeviceFound(address, advertisement);
                }
            });
        }
    }

    private void dispatchUncommissionedDeviceFound(String address, Advertisement advertisement) {
        mScanListener.onUncommissionedDeviceFound(address, advertisement);
    }

    private void notifyUncommissionedDeviceType(final String deviceType) {
        if (mScanListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchUpdateDeviceType(deviceType);
                }
            });
        }
    }

    private void notifyAntitheftToolIsUnSold(final String address) {
        if (mScanListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchAntitheftToolUnsold(address);
                }
            });
        }
    }

    private void dispatchAntitheftToolUnsold(String address) {
        mScanListener.notifyAntitheftToolIsUnSold(address);
    }

    private void dispatchUpdateDeviceType(String deviceType) {
        mScanListener.onUpdateDeviceType(deviceType);
    }

    private void notifyCommissionedDeviceFound(final String address, final Advertisement advertisement) {
        if (mScanListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCommissionedDeviceFound(address, advertisement);
                }
            });
        }
    }

    private void dispatchCommissionedDeviceFound(String address, Advertisement advertisement) {
        mScanListener.onCommissionedDeviceFound(address, advertisement);
    }

    /**
     * When no scan listener is set, nothing is posted, so the OperationRunner does not hear of the
     * connection either.
     */
    private void notifyDeviceConnectedAndDiscovered(final String address) {
        if (mScanListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDeviceConnectedAndDiscovered(address);
                }
            });

        }
    }

    /**
     * As with connections, when no scan listener is set the OperationRunner is not told of the
     * disconnect.
     */
    private void notifyDeviceDisconnected(final String address) {
        if (mScanListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDeviceDisconnected(address);
                }
            });

        }
    }

    private void dispatchDeviceConnectedAndDiscovered(String address) {
        mScanListener.onDeviceConnectedAndDiscovered(address);
        if (mOperationRunner != null) {
            mOperationRunner.onConnectedAndDiscovered(address);
        }
    }

    private void dispatchDeviceDisconnected(String address) {
        mScanListener.onDeviceDisconnected(address);
        if (mOperationRunner != null) {
            mOperationRunner.onDeviceDisconnected(address);
        }
    }

    /**
     * Drops every connection and the whole connecting list, then starts scanning again. The
     * commissioned list and any pending writes are kept. Commissioned devices get new GattDevice
     * entries only when their next advertisement is seen.
     */
    private void initializeBluetoothReset() {
        stopScan();
        mConnectingDevicesList.clear();
        mDeviceConnections.disconnectAll();
        mDeviceConnections.clear();
        startScan();
    }

    /**
     * Every platform callback is re-posted to mCallbackHandler, so handling runs in order on the
     * service looper instead of on the Bluetooth callback thread.
     */
    private class BLEGattCallback extends BluetoothGattCallback {

        /**
         * Notifications have no status and are passed on as read successes.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    runCharacteristicChanged(gatt, characteristic);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, final int status) {
            AndroidLog.d(TAG, " READ to " + characteristic.getUuid().toString() + ", " + status);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    runCharacteristicRead(gatt, characteristic, status);
                }
            });

        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, final int status) {
            // Used only in the log line; the status itself is passed on.
            final boolean writeComplete = (status == BluetoothGatt.GATT_SUCCESS);
            AndroidLog.d(TAG, " Wrote to " + characteristic.getUuid().toString() + ", " + status);
            AndroidLog.d(TAG, "onCharacteristicWrite() - Wrote to " + characteristic.getUuid().toString() + ", " + writeComplete);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    runCharacteristicWrite(gatt, characteristic, status);
                }
            });

        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int
                newState) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    runConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor
                descriptor, final int status) {
            // The marker is written on the callback thread before posting, so the posted handler
            // reads it. It replaces whatever value the characteristic object held.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                descriptor.getCharacteristic().setValue(MAGIC_STRING_DESCRIPTOR_WRITE_CHARACTERISTIC_VALUE_SUCCESS);
            } else {
                descriptor.getCharacteristic().setValue(MAGIC_STRING_DESCRIPTOR_WRITE_CHARACTERISTIC_VALUE_FAILURE);
            }

            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    runDescriptorChanged(gatt, descriptor);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    runServicesDiscovered(gatt, status);
                }
            });
        }

        private void runServicesDiscovered(BluetoothGatt gatt, int status) {
            handleServicesDiscovered(gatt, status);
        }

        private void runCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                           int status) {
            handleCharacteristicRead(gatt, characteristic, status);
        }

        /**
         * A descriptor write reaches the listeners as a read success carrying the marker value set
         * in onDescriptorWrite.
         */
        private void runDescriptorChanged(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            handleCharacteristicChanged(gatt, characteristic);
        }

        private void runCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleCharacteristicChanged(gatt, characteristic);
        }

        private void runConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handleConnectionStateChange(gatt, status, newState);
        }

        private void runCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status) {
            handleCharacteristicWrite(gatt, characteristic, status);
        }

        /**
         * A failed discovery does nothing, so a pending write then waits for its timeout. On
         * success the notification is only posted, so requestWrite issues the write before the
         * listener runs. The pending entry stays until its write callback or timeout.
         */
        private void handleServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifyDeviceConnectedAndDiscovered(gatt.getDevice().getAddress());
                PendingWrite pending = mPendingWrites.get(gatt.getDevice().getAddress());
                if (pending != null) {
                    requestWrite(gatt.getDevice().getAddress(), pending.uuid, pending.value);
                }
            }
        }


        private void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {
            if (mCharacteristicListener != null) {
                // The characteristic listener always hears before the OperationRunner, as in the
                // read and write handlers.
                mCharacteristicListener.onReadSuccess(gatt.getDevice().getAddress(), characteristic);
            }
            if (mOperationRunner != null) {
                mOperationRunner.onReadSuccess(gatt.getDevice().getAddress(), characteristic);
            }
        }


        private void handleCharacteristicRead(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
            AndroidLog.i(TAG, "onCharacteristicRead: " + BLEParameters.getName(characteristic.getUuid()));
            String address = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mCharacteristicListener != null) {
                    mCharacteristicListener.onReadSuccess(address, characteristic);
                }
                if (mOperationRunner != null) {
                    mOperationRunner.onReadSuccess(address, characteristic);
                }
            } else {
                if (mCharacteristicListener != null) {
                    mCharacteristicListener.onReadFailure(address, characteristic);
                }
                if (mOperationRunner != null) {
                    mOperationRunner.onReadFailure(address, characteristic);
                }
            }
        }

        private void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            AndroidLog.i(TAG, "oncharacteristicwrite: " + BLEParameters.getName(characteristic.getUuid()));
            String address = gatt.getDevice().getAddress();
            // The pending write completes before the listeners are told, so its WriteCallback is
            // called first.
            completePendingWrite(address, characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mCharacteristicListener != null) {
                    mCharacteristicListener.onWriteSuccess(address, characteristic);
                }
                if (mOperationRunner != null) {
                    mOperationRunner.onWriteSuccess(address, characteristic);
                }
            } else {
                if (mCharacteristicListener != null) {
                    mCharacteristicListener.onWriteFailure(address, characteristic);
                }
                if (mOperationRunner != null) {
                    mOperationRunner.onWriteFailure(address, characteristic);
                }
            }
        }

        private void handleConnectionStateChange(BluetoothGatt gatt, int status, int connectionState) {
            String address = gatt.getDevice().getAddress();
            AndroidLog.d(TAG, "onConnectionStateChange: " + status + ", " + connectionState + ": " + address);
            AndroidLog.d("NewTimeLeft", "onConnectionStateChange: " + status + ", " + connectionState + ": " + address);
            // A GATT_FAILURE status resets every connection, not only this one, and then reports
            // this address as disconnected.
            if (status == BluetoothGatt.GATT_FAILURE) {
                AndroidLog.d(TAG, "GATT_FAILURE - : " + address + " Initializing BLE Reset");
                gatt.disconnect();
                gatt.close();
                initializeBluetoothReset();
                notifyDeviceDisconnected(gatt.getDevice().getAddress());
                return;
            } else if (status == 133) {
                AndroidLog.d(TAG, "Status 133");
                gatt.disconnect();
                gatt.close();
                if (mDeviceConnections.shouldAttemptReconnect(address)) {
                    AndroidLog.d(TAG, "Attempt reconnect.");
                    mMainHandler.post(() -> connectGatt(address));
                } else {
                    notifyDeviceDisconnected(gatt.getDevice().getAddress());
                    gatt.close();
                }
                return;
            }
            // Any other status clears the connecting entry, whether the new state is connected,
            // disconnected or something else.
            mConnectingDevicesList.remove(address);
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                AndroidLog.d(TAG, "SUCCESS CONNECT >> : " + status + ", " + connectionState + ": " + address);
                // A connection for an address with no entry, for example after a reset cleared the
                // map, is closed at once.
                if (mDeviceConnections.containsKey(address)) {
                    mDeviceConnections.get(address).setConnected(gatt);
                    gatt.discoverServices();

                    AndroidLog.d(TAG, "***** Gatt Discover Called ******");

                } else {
                    AndroidLog.d(TAG, "Device not found in connection list.  EXIT!");
                    gatt.disconnect();
                    gatt.close();

                    return;
                }
            } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                AndroidLog.d(TAG, "Device disconnected! " + address);
                // The stored entry is marked disconnected before the link is closed and the
                // listener is told.
                mDeviceConnections.disconnect(address);
                gatt.disconnect();
                gatt.close();
                notifyDeviceDisconnected(gatt.getDevice().getAddress());
            }
        }
    }
}
