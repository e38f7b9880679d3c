/*
 * Keeps a registry of BLE user devices backed by a database driver and runs shared BLE scans
 * through a device manager, or through a fake scan task fed by deviceSeen in external scanning
 * mode. Each scanned SBDBleDevice is wrapped in a UserDevice. Advertisements and connect,
 * connecting and disconnect events are routed to the driver registered for the device's
 * definition, and each event is broadcast as a ToolboxMessage to every registered Handler. startup
 * must run before scanning or changing devices, and shutdown tears down scans, persistent
 * connections and the database driver. Scan state is shared by all startScan callers and mostly
 * guarded by the instance monitor. Persistent connections restart a background scan whenever their
 * device disconnects or a scan ends without connecting.
 */
package com.quarirex.toolbox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.database.DeviceAttrDeserializationStrategy;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDDeviceCallbackHelper;
import com.quarirex.blelib.tasks.BleScanTask;
import com.quarirex.blelib.tasks.FakeBleScanTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Events are not handled by this instance; notifyHandlers sends them to the handlers in
 * toolboxEventHandlers.
 */
public class BleToolbox<T extends BaseToolboxCustomAttrs> extends Handler {
    /**
     * Custom IDs start above the built-in event codes. The first registerCustomMessageId call
     * returns 31, and sendCustomMessage accepts the range from 30 to maxCustomMessageId.
     */
    public static final int MIN_CUSTOM_MESSAGE_ID = 30;
    /**
     * Static, so the custom ID counter is shared by every toolbox instance in the process.
     */
    public static int maxCustomMessageId = 30;

    public final static int MSG_DFU_MODE_DEVICE_FOUND = 29;

    public final static String TAG = "BleToolbox";


    /**
     * Looked up with the definition resolved by getDeviceDefinitionForUserDevice, or with the
     * scanned device's own definition in onDeviceScanned.
     */
    public HashMap<DeviceDefinition, BleToolboxDriver<? extends T>> drivers;

    /**
     * Guarded by synchronizing on the list itself, not on the toolbox, so handlers can be added or
     * removed while the toolbox lock is held elsewhere.
     */
    public final ArrayList<Handler> toolboxEventHandlers;

    /**
     * Set by startup and cleared by shutdown. Most public operations fail, throw or do nothing
     * while it is false.
     */
    public AtomicBoolean startedUp = new AtomicBoolean(false);
    /**
     * Holds the future returned by databaseDriver.startUp. After shutdown it is replaced with an
     * already failed future.
     */
    public FluentFuture<Map<String, UserDevice<T>>> databaseDriverLoaded;

    /**
     * Per-scan cache of devices not yet in the toolbox, keyed by BLE address. It, scanning,
     * scanCallbacks and scanTask are reset together by _startScan and _cleanUpScan.
     */
    public HashMap<String, UserDevice<T>> scannedDevices = null;
    public AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * One wrapper per startScan caller. The shared scan task stops only when this list becomes
     * empty.
     */
    public ArrayList<ScanCallbackWrapper> scanCallbacks = null;
    public BleScanTask scanTask = null;
    /**
     * Set by startup and set to null by shutdown.
     */
    public SBDDeviceManager deviceManager = null;
    public final BleToolboxDatabaseDriver<T> databaseDriver;
    public WeakReference<Context> context;
    /**
     * When true, _startScan creates a FakeBleScanTask whose results come only from deviceSeen.
     */
    public boolean externalScanningMode=false;
    /**
     * Resolves the device's definition and then its driver, and parses the stored customAttrs
     * string with Util.objectMapper into the driver's attrs class. A null string, an unknown
     * definition or a missing driver leaves the attrs untouched.
     */
    public DeviceAttrDeserializationStrategy deviceAttrDeserializationStrategy =new DeviceAttrDeserializationStrategy() {
        @Override
        public void readCustomAttrs(UserDevice device, String customAttrs) throws IOException {
            DeviceDefinition def=getDeviceDefinitionForUserDevice(device);
            if (customAttrs==null || def==null) return;
            BleToolboxDriver<T> driver=(BleToolboxDriver<T>)drivers.get(def);
            if (driver==null) return;
            device.setCustomAttrs(Util.objectMapper.readValue(customAttrs,driver.getAttrsClass()));
        }
    };

    /**
     * Created by startup and set to null by shutdown.
     */
    public ArrayList<PersistentDeviceConnection> persistentConnections=null;

    /**
     * Starts a scan only when none is running. A live task is reused, and its device cache and
     * callbacks are kept so new callers join the same scan.
     */
    private synchronized void _startScan() {


        if (scanning.get()) {
            /* Return if scan is still in underway. */
            if (!scanTask.getFuture().isDone())
                return;
            // The old task has finished but its completion handler has not yet cleared the flag,
            // so it is reset here and a fresh scan begins.
            scanning.set(false);
        }


        // Clear the devices map.
        scannedDevices = new HashMap<>();

        scanCallbacks = new ArrayList<>();


        // Notify handlers that scanning has started.
        notifyHandlers(4, null, null);

        BleToolbox toolbox=this;
        // The raw callback routes every result through onDeviceScanned, which takes the toolbox
        // lock.
        SBDDeviceManager.RawScanCallback scanCallback=(d,r)->toolbox.onDeviceScanned(d,r);

        // A fake task produces nothing by itself; deviceSeen pushes results into its callback.
        if (externalScanningMode){
            this.scanTask=new FakeBleScanTask(scanCallback);
        }else
        this.scanTask = deviceManager.scan(context,scanCallback, true, true);

        // Set only after scanTask is assigned, so later callers of _startScan find a task whose
        // future they can check.
        scanning.set(true);
        // Both outcomes run on the thread pool and go through _cleanUpScan, so the scan-complete
        // or scan-error event is sent at most once per scan.
        scanTask.getFuture().transform(v->toolbox.onScanSucceeded(v),AsyncTask.THREAD_POOL_EXECUTOR).catching(Exception.class,e->toolbox.onScanFailed(e),AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs after the database add completes and sends the device-added event (14).
     */
    private Void onDeviceAddedToDatabase(UserDevice<T> newDevice,Void v){
        // Device added
        notifyHandlers(14,null,newDevice);
        return null;
    }


    /**
     * Called under the toolbox lock from onDeviceScanned. It stamps lastSeen and sends an updated
     * event without a database write. The driver then decides whether the change must be
     * persisted; a true result goes through updateDevice, which writes and sends the updated event
     * again.
     */
    private void advertisementReceived(ScanResult scanResult, UserDevice device) {
        device.setLastSeen(new Date().getTime());
        updateDeviceNoDB(device);
        DeviceDefinition def = getDeviceDefinitionForUserDevice(device);
        boolean dbUpdateNeeded = false;
        if (drivers.containsKey(def)) {
            BleToolboxDriver deviceDriver = drivers.get(def);
            dbUpdateNeeded = deviceDriver.advertisementReceived(device, scanResult, this);
        }
        if (dbUpdateNeeded) {
            updateDevice(device);
        }


        if (scanCallbacks!=null)
        for (ScanCallbackWrapper cb:new ArrayList<ScanCallbackWrapper>(scanCallbacks)) {
            // A caller that asked to ignore toolbox devices skips addresses already in the toolbox
            // map. The stopper it receives removes only that caller's registration.
            if (!cb.ignoreToolboxDevices || !getDevices().containsKey(scanResult.getDevice().getAddress()))
                cb.callback.onScanResult(device, scanResult, () -> cb.stopScanCallback.stopScan(cb));
        }
    }

    /**
     * Registered as the disconnect listener. It marks the device disconnected, sends updated (15)
     * and disconnected (10) events, and then calls the driver's disconnected hook.
     */
    private void onDeviceDisconnected(UserDevice device, SBDBleDevice d, String uuid) {
        device.setConnected(false);
        updateDeviceNoDB(device);

        Log.d(TAG, "Disconnected from device " + d.deviceDefinition.name + " at " + uuid);
        // Device disconnected
        notifyHandlers(10, null, device);
        DeviceDefinition def = getDeviceDefinitionForUserDevice(device);
        if (drivers.containsKey(def)) {
            BleToolboxDriver deviceDriver = drivers.get(def);
            deviceDriver.disconnected(device, this);
        }
        return;
    }

    /**
     * Defers building the SBDBleDevice until it is first requested and caches it. A null result,
     * when no definition is found, is not cached, so the next call tries again.
     */
    private UserDevice.LazySBDBleDevice createLazySBDBleDevice() {
        return new UserDevice.LazySBDBleDevice() {
            private SBDBleDevice sbdBleDevice = null;

            @Override
            public synchronized SBDBleDevice getSBDBleDevice(UserDevice forDevice) {
                if (sbdBleDevice == null) {
                    sbdBleDevice = createSBDBleDeviceForUserDevice(forDevice);
                }
                return sbdBleDevice;
            }
        };
    }

    /**
     * Builds the SBDBleDevice from the stored address through the default Bluetooth adapter, then
     * installs listeners so its connection events come back into this toolbox.
     */
    private SBDBleDevice createSBDBleDeviceForUserDevice(UserDevice device) {
        DeviceDefinition def = getDeviceDefinitionForUserDevice(device);
        if (def == null) {
            Log.i(TAG, "Device " + device.getBleAddress() + " does not have a definition!");
            return null;
        }
        SBDBleDevice sbdBleDevice = deviceManager.createSBDBleDeviceByAddress(context, def, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getBleAddress()), null);
        installListenersForDevice(sbdBleDevice, device);
        return sbdBleDevice;
    }

    /**
     * Resolves by UUID when the PTI is null or "0". Otherwise it resolves by PTI and falls back to
     * the hex form, so "255" that fails to match is retried as "FF". A non-numeric or negative PTI
     * that fails to match returns null.
     */
    private DeviceDefinition getDeviceDefinitionForUserDevice(UserDevice device) {
        DeviceDefinition def;
        if (device.getPtiCode() == null || device.getPtiCode().equals("0")) {
            // If the device does not have a PTI code, use its UUID instead.
            def = deviceManager.getDeviceDefinitionByUuid(device.getUuidString());
        } else {
            def = deviceManager.getDeviceDefinitionByPTI(device.getPtiCode());

            // If no definition matches, the PTI may be the decimal form of the real
            // hexadecimal PTI, so convert it and query again.
            if (def == null) {
                try {
                    long pti = Long.parseLong(device.getPtiCode());
                    if (pti > 0) {
                        String hexPti = Long.toHexString(pti).toUpperCase();
                        def = deviceManager.getDeviceDefinitionByPTI(hexPti);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return def;
    }

    /**
     * Copies identity and definition metadata from a scanned device. The unique code becomes "0"
     * when the device has none, and request-response devices also carry their provisioned state
     * and tokens.
     */
    public static void initUserDevice(SBDBleDevice dev, UserDevice newDevice) {
        newDevice.setBleAddress(dev.getAddress());
        newDevice.setLastConnectDate(new Date());
        newDevice.setUuidString(dev.deviceDefinition.uuid);
        newDevice.setPtiCode(dev.deviceDefinition.ptiCode);

        if (dev.getUniqueID() != null)
            newDevice.setUniqueCode(dev.getUniqueID());
        else newDevice.setUniqueCode("0");
        newDevice.setAdvName(dev.deviceDefinition.name);
        newDevice.setModelName(dev.deviceDefinition.modelName);
        newDevice.setDeviceLabel(dev.deviceDefinition.alias);
        newDevice.setImageName(dev.deviceDefinition.imageName);
        newDevice.setCategories(dev.deviceDefinition.categoryIds);
        newDevice.setFeatures(dev.deviceDefinition.features);

        newDevice.setLastConnectDate(new Date());

        if (dev instanceof RequestResponseDevice) {
            newDevice.setProvisioned(((RequestResponseDevice) dev).isProvisioned());
            newDevice.setTokens(((RequestResponseDevice) dev).getTokens());
        }
    }

    /**
     * The value named uuid is the BLE address and is only used in log messages. The pre-connect
     * listener returns the driver's connected future.
     */
    private void installListenersForDevice(SBDBleDevice device, UserDevice userDevice) {
        /* Install listeners for different events */
        String uuid = device.getAddress();

        device.addPreOnConnectListener(() -> onDeviceConnected(userDevice, device, uuid));
        device.addOnDisconnectListener(() -> onDeviceDisconnected(userDevice, device, uuid));
        device.addOnConnectingListener(() -> onDeviceConnecting(device, uuid,userDevice));
    }

    /**
     * Copies the handler list under its lock so handlers can be added or removed while sending.
     * Each handler gets its own Message with what set to the event code and obj set to one shared
     * ToolboxMessage.
     */
    private void notifyHandlers(int message, Object object, UserDevice userDevice) {
        ToolboxMessage m = new ToolboxMessage(object, userDevice);
        ArrayList<Handler> handlers;
        synchronized (toolboxEventHandlers) {
            handlers = new ArrayList<>(toolboxEventHandlers);
        }
        for (Handler h : handlers) {
            Message.obtain(h, message, 0, 0, m).sendToTarget();
        }
    }


    /**
     * Uses DefaultBleToolboxDatabaseDriver, with external scanning mode off.
     */
    public BleToolbox(HashMap<DeviceDefinition, BleToolboxDriver<? extends T>> drivers) {
        this.drivers = drivers;
        this.toolboxEventHandlers = new ArrayList<>();
        this.databaseDriver=new DefaultBleToolboxDatabaseDriver<T>();
    }

    /**
     * Uses a caller-supplied database driver and chooses between real and externally fed scanning.
     */
    public BleToolbox(HashMap<DeviceDefinition, BleToolboxDriver<? extends T>> drivers, BleToolboxDatabaseDriver databaseDriver, boolean externalScanningMode){
        this.drivers = drivers;
        this.databaseDriver=databaseDriver;
        this.externalScanningMode=externalScanningMode;
        this.toolboxEventHandlers = new ArrayList<>();
    }

    /**
     * Synchronized on the class, because the counter is static. Each call returns a new ID one
     * higher than the last.
     */
    public static synchronized int registerCustomMessageId() {
        maxCustomMessageId++;
        return maxCustomMessageId;
    }

    /**
     * The message field carries extra data, such as the exception for a scan error or custom data.
     * userDevice is null for scan-level events.
     */
    public static final class ToolboxMessage {
        public final Object message;
        public final UserDevice userDevice;

        public ToolboxMessage(Object message, UserDevice userDevice) {
            this.message = message;
            this.userDevice = userDevice;
        }
    }



    public interface ToolboxScanCallback<T> {
        /**
         * The stopper ends only this caller's participation in the shared scan.
         */
        void onScanResult(UserDevice<T> device, ScanResult result, ScanTaskStopper stopper);
    }

    /**
     * Completes the caller's scan future with null and removes its wrapper, and stops the task
     * once no wrappers remain. If the scan was already cleaned up, only the future is completed.
     */
    private void stopScanWrapper(SettableFuture result, BleScanTask scanTask, ScanCallbackWrapper scanCallback) {
        synchronized (this){
            result.set(null);
            /* Only stop the scan task once the last scan callback is removed. */
            if (scanCallbacks != null) {
                scanCallbacks.remove(scanCallback);
                if (scanCallbacks.size() < 1) {
                    scanTask.stop();
                }
            }
        }
    }

    /**
     * Ignores results when no scan is running or the toolbox is shut down. Toolbox devices are
     * reused unless the definition has the DFU_MODE feature, in which case they get a separate
     * scan entry. Devices already seen in this scan come from the cache. Any other device becomes
     * a new UserDevice whose lazy factory later builds its own SBDBleDevice.
     */
    private void onDeviceScanned(SBDBleDevice dev, ScanResult result){
        synchronized (this){

            if (!scanning.get() || !startedUp.get()) return;


            UserDevice<T> userDevice;
            if (getDevices().containsKey(dev.getAddress()) &&
                    !dev.deviceDefinition.features.contains("DFU_MODE")) {
                // Device already in toolbox.
                userDevice = getDevices().get(dev.getAddress());
            } else if (scannedDevices.containsKey(dev.getAddress())) {
                // Device was already seen in this scan.
                userDevice = scannedDevices.get(dev.getAddress());
            } else {
                // Completely new device.
                userDevice = (UserDevice<T>) UserDevice.createUserDevice(createLazySBDBleDevice());
                initUserDevice(dev, userDevice);
                // Driver attrs and driver are attached only when a driver is registered for this
                // exact definition.
                if (drivers.containsKey(dev.deviceDefinition)) {
                    userDevice.setCustomAttrs(drivers.get(dev.deviceDefinition).createAttrsInstance());
                    userDevice.setDriver((BleToolboxDriver<T>) drivers.get(dev.deviceDefinition));
                }
                scannedDevices.put(dev.getAddress(), userDevice);
            }
            advertisementReceived(result, userDevice);
        }
    }



    /**
     * Runs on the thread pool when the scan task succeeds. The event is sent only if this call is
     * the one that cleared the scan state.
     */
    private Object onScanSucceeded(Void result){
        synchronized (this){
            if (_cleanUpScan())
                // Scan complete
                notifyHandlers(2, null, null);
            return null;
        }
    }
    /**
     * Logs outside the lock. The error event carries the exception as its message object.
     */
    private Object onScanFailed(Exception e){
        synchronized (this){
            if (_cleanUpScan())
                // Scan error
                notifyHandlers(5, e, null);
        }
        Log.e(TAG,"ERROR WHILE SCANNING",e);
        return null;
    }


    /**
     * Compared by identity when removed from scanCallbacks, so each startScan call has its own
     * wrapper even for the same callback.
     */
    private static class ScanCallbackWrapper {
        public final ToolboxScanCallback callback;
        public final boolean ignoreToolboxDevices;
        public final InternalScanTaskStopper stopScanCallback;

        public ScanCallbackWrapper(ToolboxScanCallback callback, boolean ignoreToolboxDevices, InternalScanTaskStopper stopScanCallback) {
            this.callback = callback;
            this.ignoreToolboxDevices = ignoreToolboxDevices;
            this.stopScanCallback = stopScanCallback;
        }
    }

    /**
     * The compareAndSet lets only one caller reset the state and get true, so completion events
     * are not duplicated.
     */
    private boolean _cleanUpScan() {
        if (this.scanning.compareAndSet(true, false)) {
            this.scannedDevices = null;
            this.scanTask = null;
            this.scanCallbacks =null;
            return true;
        }
        return false;
    }



    /**
     * Takes the caller's wrapper so one stopper implementation can remove a given registration.
     */
    private interface InternalScanTaskStopper {
        void stopScan(ScanCallbackWrapper caller);
    }

    /**
     * Public form passed to scan callbacks, with the wrapper already bound.
     */
    public interface ScanTaskStopper{
        void stopScan();
    }

    /**
     * Returned to startScan callers. The future completes with null when the caller stops, and
     * stopScan removes only this caller's callback.
     */
    public static final class ScanTaskMonitor {

            public final FluentFuture<Void> scanFuture;
            public final ScanCallbackWrapper callbackWrapper;
            public InternalScanTaskStopper scanTaskMonitorScanStopper;

            public ScanTaskMonitor(FluentFuture<Void> scanFuture,ScanCallbackWrapper callbackWrapper,
                    InternalScanTaskStopper scanStopper)
            {
                this.scanFuture=scanFuture;
                this.callbackWrapper=callbackWrapper;
                this.scanTaskMonitorScanStopper=scanStopper;
            }

            public FluentFuture<Void> getScanFuture() {
                return scanFuture;
            }


            public void stopScan(){
                scanTaskMonitorScanStopper.stopScan(callbackWrapper);
            }
        }

    /**
     * Per-device bookkeeping for automatic reconnection. stopped halts any further rescans, and
     * scanForDevice holds the running background scan or null.
     */
    public static class PersistentDeviceConnection{
        public UserDevice userDevice;
        public ShouldConnectCallback shouldConnectCallback=null;
        public SBDBleDevice.OnDisconnectCallback disconnectCallback;
        public ScanTaskMonitor scanForDevice=null;

        /**
         * Private, so only the toolbox creates these records.
         */
        private PersistentDeviceConnection() {}

        public interface ShouldConnectCallback<T>{
            /**
             * @return true to connect, false to not connect
             */
            public boolean shouldConnect(UserDevice<T> userDevice);
        }
        public boolean stopped=false;


    }



    /* UTILITY FUNCTIONS */
    private synchronized void updateDeviceNoDB(UserDevice device){
        // Sends only the updated event (15) and never writes to the database. It does nothing
        // before startup or after shutdown.
        if (!startedUp.get()) return;
         // Device updated
         notifyHandlers(15, null, device);
    }

    /**
     * Sends the connecting event (9) and then calls the driver's preConnect. The context comes
     * from a weak reference and may be null if it has been collected.
     */
    private void onDeviceConnecting(SBDBleDevice dev, String uuid,UserDevice userDevice)
    {
        Log.d(TAG, "Connecting to device " + dev.deviceDefinition.name + " at " + uuid);
        // Device connecting
        notifyHandlers(9, null, userDevice);
        DeviceDefinition def = getDeviceDefinitionForUserDevice(userDevice);
        if (drivers.containsKey(def)) {
            BleToolboxDriver deviceDriver = drivers.get(def);
            deviceDriver.preConnect(context.get(), userDevice, dev, this);
        }
    }

    /**
     * Runs as the pre-connect listener. It marks the device connected and sends updated and
     * connected (11) events. It returns the driver's connected future, or an already completed
     * null future when no driver matches.
     */
    private FluentFuture onDeviceConnected(UserDevice device, SBDBleDevice d, String uuid) {
        device.setConnected(true);

        Log.d(TAG, "Connected to device " + d.deviceDefinition.name + " at " + uuid);
        updateDeviceNoDB(device);
        // Device connected
        notifyHandlers(11, null, device);

        DeviceDefinition def = getDeviceDefinitionForUserDevice(device);
        if (drivers.containsKey(def)) {
            BleToolboxDriver deviceDriver = drivers.get(def);
            return deviceDriver.connected(device, d, this);
        } else return (FluentFuture) Futures.immediateFuture(null);
    }

    /**
     * Returns the toolbox device with the given ID, or null if none matches.
     */
    public UserDevice<T> getDeviceById(long deviceId) {
        // A linear search over the toolbox map, matching on database ID.
        for (UserDevice<T> d : getDevices().values()) {
            if (d.getId() == deviceId)
                return d;
        }
        return null;
    }

    /**
     * Returns a map of BLE addresses to the devices in the toolbox.
     */
    public Map<String, UserDevice<T>> getDevices() {
        // Blocks until the database driver's future completes, and wraps any failure in a
        // RuntimeException. A null future gives null.
        try {
            Future<Map<String, UserDevice<T>>> future = databaseDriver.getDevices();
            if (future == null) return null;
            return future.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Add a handler that will receive all messages posted by this toolbox. Messages will
     * be dispatched to all registered handlers.
     *
     * @param handler Handler the handler to add.
     */
    public final void addHandler(Handler handler) {
        Log.d(TAG,"Adding handler");
        synchronized (toolboxEventHandlers) {
            toolboxEventHandlers.add(handler);
        }
    }

    /**
     * Returns a failed future after shutdown or for a device already flagged as in the toolbox.
     * The added event is sent after the database write, on the thread pool.
     */
    public FluentFuture<Void> addDeviceToToolbox(UserDevice<T> device) {
        synchronized (this) {
            if (!startedUp.get())
                return (FluentFuture) Futures.immediateFailedFuture(new RuntimeException("Shut down"));

            if (scanning.get() && this.scannedDevices!=null)
            {
                // Dropped from the per-scan cache so later advertisements for this address resolve
                // to the toolbox entry in onDeviceScanned.
                this.scannedDevices.remove(device.getBleAddress());
            }

            if (device.isInToolbox()) return (FluentFuture) Futures.immediateFailedFuture(new RuntimeException("Device was already in toolbox!!"));
            BleToolbox toolbox=this;
            return this.databaseDriver.addDevice(device).transform((v)->toolbox.onDeviceAddedToDatabase(device,v),AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * After two registrations maxCustomMessageId is 32, so IDs 30 to 32 are accepted, while 29 or
     * 33 throws.
     */
    public synchronized void sendCustomMessage(int msg, Object data, UserDevice device) {
        if (msg < MIN_CUSTOM_MESSAGE_ID || msg > maxCustomMessageId) {
            throw new RuntimeException("Invalid custom message ID");
        }
        notifyHandlers(msg, data, device);
    }


    /**
     * Starts or joins the shared scan and registers the callback. If no scan task exists
     * afterwards, the monitor's future fails with BleError and nothing is registered.
     */
    public synchronized ScanTaskMonitor startScan(ToolboxScanCallback<T> scanCallback, boolean filterAlreadyInToolbox) {
        if (!startedUp.get()) throw new RuntimeException("Shut down");
        _startScan();
        SettableFuture<Void> scanFuture=SettableFuture.create();
        BleScanTask scanTask=this.scanTask;
        if (scanTask!=null) {

            InternalScanTaskStopper callbackStopper= new InternalScanTaskStopper() {
                @Override
                public void stopScan(ScanCallbackWrapper caller) {
                    stopScanWrapper(scanFuture, scanTask, caller);
                }
            };
            ScanCallbackWrapper newCallback=new ScanCallbackWrapper(scanCallback,filterAlreadyInToolbox,callbackStopper);
            scanCallbacks.add(newCallback);
            // Links the shared task's future to this caller's future through
            // Util.setFutureWithoutReplacing.
            Util.setFutureWithoutReplacing(scanTask.getFuture(),scanFuture);
            return new ScanTaskMonitor(scanFuture,newCallback,callbackStopper);
        }else{
            scanFuture.setException(new BleError("Scan not running"));
            return new ScanTaskMonitor(scanFuture,null,null);
        }
    }

    /**
     * Registers a callback that does nothing and filters nothing, which keeps the shared scan
     * alive until the monitor is stopped.
     */
    public synchronized ScanTaskMonitor startBackgroundScan() {
        return startScan((d, r, s) -> {
        }, false);
    }

    public final void removeHandler(Handler handler) {
        synchronized (toolboxEventHandlers) {
            toolboxEventHandlers.remove(handler);
        }
    }

    /**
     * Fails for devices not flagged as in the toolbox. The deleted event (16) is sent after the
     * database delete, on the thread pool.
     */
    public synchronized FluentFuture<Void> deleteDevice(UserDevice device) {
        if (!startedUp.get())
            return (FluentFuture) Futures.immediateFailedFuture(new RuntimeException("Shut down"));


        if (!device.isInToolbox()) return (FluentFuture) Futures.immediateFailedFuture(new RuntimeException("Device was not in toolbox!!"));
        BleToolbox toolbox=this;
        return this.databaseDriver.deleteDevice(device).transform((v)->toolbox.onDeviceDeletedFromDatabase(device,v),AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Object onDeviceDeletedFromDatabase(UserDevice<T> deletedDevice,Object s){
        // Device deleted
        notifyHandlers(16,null,deletedDevice);
        return null;
    }

    /**
     * Passes a scan result from external code to the running fake scan task, as if it had
     * come from a BLE scan. Only allowed in external scanning mode; otherwise the call is
     * logged and ignored.
     * @param record
     */

    public synchronized void deviceSeen(ScanResult record){
        if (!externalScanningMode) {
            Log.wtf(TAG, "Do not call this unless the toolbox is in external scanning mode!!! Ignoring.");
            return;
        }
        // Results are dropped unless a fake scan task is running.
        if (scanTask instanceof FakeBleScanTask) {
            // Toolbox devices reuse their own SBDBleDevice, and other addresses get one built by
            // the device manager from the record.
            UserDevice<T> toolboxDevice=getDevices().get(record.getDevice().getAddress());
            if (toolboxDevice!=null){
                //Fire the scan task callback with the device's SBDBleDevice, if it has one
                SBDBleDevice sbdBleDevice=toolboxDevice.getSbdBleDevice();
                if (sbdBleDevice!=null){
                    ((FakeBleScanTask)scanTask).getScanCallback().onScanResult(sbdBleDevice,record);
                }
            }else {
                //Get an SBDBleDevice and fire the scan task callback
                SBDBleDevice sbdBleDevice=deviceManager.getSBDBleDeviceFromScanResult(record,true,context);
                if (sbdBleDevice!=null){
                    ((FakeBleScanTask)scanTask).getScanCallback().onScanResult(sbdBleDevice,record);
                }
            }
        }
    }

    /**
     * Passed to the database driver in startup. It attaches a lazy factory to each loaded device,
     * flags it as in the toolbox and attaches its driver when one matches.
     */
    public final class UserDeviceInitializer {
        public void initializeDevice(UserDevice forDevice) {
            forDevice.setBleDeviceFactory(createLazySBDBleDevice());
            forDevice.setInToolbox(true);
            DeviceDefinition def = getDeviceDefinitionForUserDevice(forDevice);
            if (drivers.containsKey(def)) {
                BleToolboxDriver deviceDriver = drivers.get(def);
                forDevice.setDriver(deviceDriver);
            }
        }
    }


    /**
     * The context, device manager and connection list are set before databaseDriver.startUp,
     * because the initializer and the deserialization strategy resolve definitions through
     * deviceManager.
     */
    public synchronized void startup(SBDDeviceManager deviceManager, Context context) {
        this.startedUp.set(true);
        this.context=  new WeakReference(context);
        this.deviceManager = deviceManager;
        this.persistentConnections= new ArrayList<>();
        Log.i(TAG, "STARTING UP");
        this.databaseDriverLoaded=this.databaseDriver.startUp(context,deviceAttrDeserializationStrategy,new UserDeviceInitializer());
    }

    /**
     * Stops the fake task and every scan registration, which stops a real task when the last one
     * is removed. It then disables persistent connections, destroys the database driver, clears
     * the started flag, releases the device manager, detaches device factories, replaces the load
     * future with a failed one and drops all handlers.
     */
    public synchronized void shutdown() {
        Context context = this.context.get();

        if (scanTask instanceof FakeBleScanTask) scanTask.stop();

        if (scanCallbacks!=null)
            for (ScanCallbackWrapper wrapper:new ArrayList<ScanCallbackWrapper>(scanCallbacks)) wrapper.stopScanCallback.stopScan(wrapper);

        // Must run while startedUp is still true, because disablePersistentConnection returns
        // early otherwise.
        for (PersistentDeviceConnection connection: new ArrayList<PersistentDeviceConnection>(persistentConnections)) disablePersistentConnection(connection.userDevice);
        persistentConnections.clear();
        persistentConnections =null;

        this.databaseDriver.destroy();

        startedUp.set(false);

        deviceManager = null;


        SBDDeviceManager.destroyInstance(0);
        this.scanTask=null;
        if (this.databaseDriver.getDevices()!=null){
            // Detaches each device's lazy factory before the map is cleared.
            for (UserDevice<T> dev:getDevices().values()) dev.setBleDeviceFactory(null);
            getDevices().clear();
        }
        SettableFuture<Map<String,UserDevice<T>>> fut=SettableFuture.create();
        fut.setException(new RuntimeException("Shut down"));
        databaseDriverLoaded=fut;
        synchronized (toolboxEventHandlers) {
            this.toolboxEventHandlers.clear();
        }
        this.scanCallbacks=null;
    }

    /**
     * Fails for devices not in the toolbox. The updated event is sent right away, before the
     * returned database write completes.
     */
    public synchronized FluentFuture<Void> updateDevice(UserDevice<? extends T> device) {
        if (!startedUp.get())
            return (FluentFuture) Futures.immediateFailedFuture(new RuntimeException("Shut down"));
        if (!device.isInToolbox()) return (FluentFuture) Futures.immediateFailedFuture(new RuntimeException("Device was not in toolbox!!"));
        @SuppressWarnings("unchecked")
        FluentFuture<Void> ret= this.databaseDriver.updateDevice((UserDevice<T>) device);
        // Device updated
        notifyHandlers(15, null, device);
        return ret;
    }

    /**
     * Reconnects without a filter, so every sighting of the device is allowed to connect.
     */
    public synchronized void enablePersistentConnection(UserDevice userDevice){
        enablePersistentConnection(userDevice,null);
    }

    /**
     * Does nothing if a record for an equal device exists. The disconnect listener and the first
     * background scan are attached only when the device has an SBDBleDevice, and a connected
     * device waits for its next disconnect.
     */
    public synchronized void enablePersistentConnection(UserDevice userDevice, PersistentDeviceConnection.ShouldConnectCallback<T> shouldConnectCallback){
        if (!startedUp.get()) throw new RuntimeException("Toolbox stopped");
        for (PersistentDeviceConnection connection:persistentConnections) {
            if (connection.userDevice.equals(userDevice)) return;
        }
        PersistentDeviceConnection persistentDeviceConnection=new PersistentDeviceConnection();
        persistentDeviceConnection.shouldConnectCallback=shouldConnectCallback;
        persistentDeviceConnection.userDevice=userDevice;

        BleToolbox toolbox=this;

        //Kept so the listener can be detached when the persistent connection is disabled
        SBDBleDevice.OnDisconnectCallback callback= persistentDeviceConnection.disconnectCallback=()->toolbox.onPersistentConnectionDisconnected(persistentDeviceConnection);

        persistentConnections.add(persistentDeviceConnection);

        SBDBleDevice device=userDevice.getSbdBleDevice();

        if (device==null){
            Log.e(TAG,"Enabling connection on null device?!",new RuntimeException());
            return;
        }

        device.addOnDisconnectListener(callback);

        if (!device.isConnected()) this.startBackgroundDeviceConnectionScan(persistentDeviceConnection);
    }

    /**
     * Runs as the disconnect listener and restarts the background scan.
     */
    private void onPersistentConnectionDisconnected(PersistentDeviceConnection connection){
        synchronized (this){
            this.startBackgroundDeviceConnectionScan(connection);
        }
    }

    /**
     * Does nothing after shutdown, for a stopped record, or while this record's scan is still
     * running, so only one background scan runs per record.
     */
    private synchronized void startBackgroundDeviceConnectionScan(PersistentDeviceConnection connection){
        if (!startedUp.get()) return;

        if (connection.stopped) return;


        if (connection.scanForDevice!=null && !connection.scanForDevice.getScanFuture().isDone()) return;

        BleToolbox toolbox=this;
        // Errors are turned into normal completion, so onBackgroundScanCompleted always runs and
        // rescans until the device connects or the record is stopped.
        connection.scanForDevice=startScan((d,r,s)->toolbox.onBackgroundScanResult(connection,d,r,s),false);
        connection.scanForDevice.getScanFuture().catchingAsync(Exception.class,(e)->{
           Log.e(TAG,"Scan was stopped due to an error"); return Futures.immediateFuture(null);
        }, Constants.directExecutor).transform((v)->toolbox.onBackgroundScanCompleted(connection,v),AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Acts only on the target device, and only if the shouldConnect filter allows it and no
     * connect is already in progress. Connect failures are logged and leave the scan running.
     */
    private void onBackgroundScanResult(PersistentDeviceConnection connection,UserDevice<T> userDevice, ScanResult result, ScanTaskStopper stopper){
        synchronized (this){
        if (!userDevice.equals(connection.userDevice)) return;
        if (connection.shouldConnectCallback!=null && !connection.shouldConnectCallback.shouldConnect(userDevice)) return;

            if (userDevice.getSbdBleDevice().isConnecting()) return;

            BleToolbox toolbox=this;

        userDevice.getSbdBleDevice().getConnectFuture(false,-1,result.getDevice())
                .transform((v)->toolbox.onBackgroundConnectFinished(stopper,connection,v),AsyncTask.THREAD_POOL_EXECUTOR)
                .catching(Exception.class,(e)->{Log.e(TAG,"Failed to do background connection",e); return null;},AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Stopping completes the monitor's future, so onBackgroundScanCompleted runs next, finds the
     * device connected and does not rescan.
     */
    private Object onBackgroundConnectFinished(ScanTaskStopper stopper, PersistentDeviceConnection connection,SBDDeviceCallbackHelper result){

        synchronized (this){
            stopper.stopScan();
            connection.scanForDevice=null;
        }
        return null;
    }

    /**
     * Not synchronized itself, but startBackgroundDeviceConnectionScan takes the lock.
     */
    private Object onBackgroundScanCompleted(PersistentDeviceConnection connection,Void result){
        if (connection.userDevice.isConnected()) return null;
        startBackgroundDeviceConnectionScan(connection);
        return null;
    }

    /**
     * Does nothing after shutdown or when no record matches.
     */
    public synchronized void disablePersistentConnection(UserDevice userDevice){
        if (!startedUp.get()) return;

        // The list size marks "not found". With three records and no match, foundIndex stays 3 and
        // the method returns.
        int foundIndex=persistentConnections.size();
        for (int i=0;i<persistentConnections.size();i++){
            if (persistentConnections.get(i).userDevice.equals(userDevice)){
                foundIndex=i;
                break;
            }
        }
        if (foundIndex>=persistentConnections.size()) return;

        PersistentDeviceConnection connection=persistentConnections.remove(foundIndex);
        // Marked stopped before the scan is stopped, so the completion handler's rescan attempt
        // returns early.
        connection.stopped=true;

        if (connection.scanForDevice!=null) {
            connection.scanForDevice.stopScan();
        }

        if (connection.disconnectCallback!=null){
            connection.userDevice.getSbdBleDevice().removeOnDisconnectListener(connection.disconnectCallback);
        }

    }
}
