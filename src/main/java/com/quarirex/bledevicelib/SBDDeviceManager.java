package com.quarirex.bledevicelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.database.DatabaseHelper;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.SBDBleManager;
import com.quarirex.blelib.tasks.BleScanTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for interfacing with different kinds of devices. Device manager is a singleton (get the instance with getInstance),
 * and should probably be started up during app startup with startUp. If useDatabase argument is true, then the
 * library will maintain a persistant record of the device (which can then be retrieved for later use with user nicknames, etc). If false,
 * then a more ephemeral record is maintaiend.
 *
 * For any devices we are currently connected to, the object can be retrieved with
 * either getConnectedDevices or getSBDBleDeviceByAddress.
 */
public class SBDDeviceManager {

    public static final String TAG = "BLEDeviceManager";

    public HashMap<String, SBDBleDevice> connectedDevices = new HashMap<>();
    public HashMap<String, SBDBleDevice> connectingDevices = new HashMap<>();
    public Util.DeviceMaps deviceDefinitions = null;
    public List<ShutDownListener> shutdownListeners = new ArrayList<>();
    public List<DisconnectListener> disconnectListeners = new ArrayList<>();
    public List<ConnectListener> connectListeners = new ArrayList<>();
    public SBDBleManager bleManager;
    public String deviceJSONAssetName;
    public boolean shouldPersistData;

    /**
     * throwaway timer for scheduling destruction events
     */
    public volatile static Timer shutdownTimer = new Timer();

    /**
     * sync object to keep shutdown/create from interfering with each other
     */
    public final static Object shutdownTimerLock = new Object();

    /**
     * the future for when we will actually shutdown. if null, no shutdown scheduled
     */
    public static SettableFuture<Void> shutDownFuture = null;


    /**
     * Destroys an instance of the SBDDeviceManager
     *
     * @param time Amount of time in milliseconds to allow before we actually close down
     * @return Future that resolves once the shutdown has happened
     */
    public static synchronized FluentFuture<Void> destroyInstance(int time) {
        final SettableFuture<Void> future = SettableFuture.create();

        synchronized(shutdownTimerLock) {

            // if there is already a shutdown future in effect, chain it to the new one
            if(shutDownFuture != null) {
                // The earlier caller's future now completes together with the newer one, so every
                // pending caller learns about the single shutdown that actually runs.
                shutDownFuture.setFuture(future);
                shutDownFuture = null;
            }

            // so we dont overlap these shutdowns / restarts, set the new shutdown future
            shutDownFuture = future;


            // Drops any delayed attempt still pending, so only the newest delay is honoured. A
            // cancelled Timer cannot schedule again, which is why a fresh Timer is created below
            // before scheduling.
            shutdownTimer.cancel();
             // startCount counts outstanding startUp calls; each destroyInstance releases one. The
             // manager is only shut down once the count reaches zero or below, so two startUp
             // calls need two destroyInstance calls.
             --startCount;

            // shut down right away when no delay is requested, otherwise schedule a delayed attempt
            if (time == 0 && _deviceManager != null) {

                // If other startUp calls are still outstanding, the future stays unresolved and
                // remains the current shutDownFuture, so a later destroyInstance chains it in or
                // startUp cancels it.
                if(startCount <= 0) {
                    _deviceManager.shutDown();
                    _deviceManager = null;
                    future.set(null);
                    shutDownFuture = null;
                }

            } else if(time != 0) {
                shutdownTimer = new Timer();
                shutdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Re-takes the count released above, because destroyInstance(0) releases
                        // it again. Example: startCount 1, destroyInstance(5000) drops it to 0;
                        // after 5 seconds this raises it to 1 and the nested call drops it back to
                        // 0 and shuts down.
                        synchronized (SBDDeviceManager.class) {
                            synchronized (shutdownTimerLock) {
                                ++startCount;
                                future.setFuture(destroyInstance(0));
                            }
                        }
                    }
                }, time);
            }
        }

        return future;
    }

    /**
     * Destroy the BLE manager instance. (will delay 5 seconds)
     */
    public static void destroyInstance() {
        destroyInstance(5000);
    }


    /**
     * Adds a listener that is notified whenever a device connects
     * @param listener Listener to use when devices are connected
     */
    public void addGlobalConnectListener(ConnectListener listener) {
        connectListeners.add(listener);
    }

    /**
     * Adds a listener that is notified whenever a device disconnects
     * @param listener Listener to use when devices are disconnected
     */
    public void addGlobalDisonnectListener(DisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    /**
     * Adds a listener to listen for when the platform is shutDown
     * @param listener Listener
     */
    public void addShutDownListener(ShutDownListener listener){
        shutdownListeners.add(listener);
    }

    /**
     * Construct a device for a bluetooth device and its definition
     * @param context Context reference
     * @param definition Definition of the device
     * @param bleDevice Bluetooth device
     * @param scanRecord Manufacturer data as hex string (may be null)
     * @return The constructed device
     */
    public SBDBleDevice createSBDBleDeviceByAddress(WeakReference<Context> context, DeviceDefinition definition, BluetoothDevice bleDevice, String scanRecord)
    {

        SBDBleDevice sbdBleDevice;

        String customClass = definition.customClass;

        if(customClass == null || customClass.isEmpty())
            sbdBleDevice = new SBDBleDevice(context, definition, bleDevice, scanRecord);
        else {

            try {
                // A custom class must be registered in customDeviceClasses and expose a public
                // constructor taking (WeakReference, DeviceDefinition, BluetoothDevice, String).
                // Otherwise construction fails with a RuntimeException.
                if (customDeviceClasses.containsKey(definition.customClass)) {
                    Class clz = customDeviceClasses.get(definition.customClass);
                    Constructor constructor = clz.getConstructor(WeakReference.class, DeviceDefinition.class, BluetoothDevice.class, String.class);
                    sbdBleDevice = (SBDBleDevice)constructor.newInstance(context, definition, bleDevice, scanRecord);
                } else {
                    throw new RuntimeException("Crash - could not construct custom sbd device?!");
                }

            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                throw new RuntimeException("Crash - could not construct custom sbd device?!", e);
            }

        }

        Context c = context.get();
        // If the context has already been collected, no listeners are installed, so the device
        // never enters connectedDevices or connectingDevices and is never persisted.
        if(c != null)
            installListenersForDevice(c, sbdBleDevice);

        return sbdBleDevice;
    }


    /**
     * Gets the advertisement definition for a unique code (PTI)
     * @param pti The PTI to look up
     * @return The AdvertisementDefinition
     */
    public AdvertisementDefinition getAdvertisementDefinitionByPti(String pti){
        // The PTI is normalised before lookup, unlike getDeviceDefinitionByPTI, which uses the key
        // as given.
        pti = UserDevice.completePTI(pti);
        AdvertisementDefinition advertisementDefinition = null;
        if(this.deviceDefinitions == null)
            return null;

        DeviceDefinition definition = this.deviceDefinitions.devicesByPTICode.get(pti);

        if(definition != null)
        {
            advertisementDefinition = definition.advertisement;
         }
        return advertisementDefinition;
    }




    /**
     * Get the BLE manager being used by the SBDBleDevice platform
     * @return The BLE manager
     */
    public SBDBleManager getBleManager() {
        return bleManager;
    }

    /**
     * Retrieve list of currently connected devices, keyed by device address
     * @return List of connected devices
     */
    public HashMap<String, SBDBleDevice> getConnectedDevices() {
        return connectedDevices;
    }

    /**
     * Case-insensitive match on the definition name; the first match in the map's iteration order
     * wins. A null name throws NullPointerException.
     */
    public DeviceDefinition getDeviceDefinitionByName( String name) {

        DeviceDefinition definition = null;
        if(this.deviceDefinitions == null)
            return null;
        for( DeviceDefinition d : this.deviceDefinitions.devicesByPTICode.values() )
        {
            if(name.equalsIgnoreCase(d.name))
            {
                definition = d;
                break;
            }
        }
        return definition;
    }

    /**
     * Gets the device definition for a unique code (PTI)
     * @param ptiCode The PTI to look up
     * @return The DeviceDefinition
     */
    public DeviceDefinition getDeviceDefinitionByPTI(String ptiCode){
        if(this.deviceDefinitions == null)
            return null;

        DeviceDefinition definition = this.deviceDefinitions.devicesByPTICode.get(ptiCode);
        return definition;
    }

    /**
     * Gets the device definition for a uuid
     * @param uuid The unique service UUID
     * @return The DeviceDefinition
     */
    public DeviceDefinition getDeviceDefinitionByUuid(String uuid){
        if(this.deviceDefinitions == null) return null;
        // The scan path looks up lower-case UUID strings, so callers should pass the same form.
        DeviceDefinition definition = this.deviceDefinitions.devicesByUUID.get(uuid);
        return definition;
    }


    /**
     * For a given address, return the SBDBleDevice connection (or null if not connected, or connecting)
     * @param address Device address
     * @return SBDBleDevice wrapper (or null)
     */
    public SBDBleDevice getSBDBleDeviceByAddress(String address) {
        // Connecting devices are not returned, only fully connected ones.
        return connectedDevices.get(address);
    }

    /**
     * Given a scan result, create appropriate SBDBleDevice instance for the device. Checks the advertised
     * PTI code and service UUIDs for an appropriate device definition
     * @param result ScanResult from a bluetooth scan
     * @param filterUnknownDevices Whether only devices with a known device definition are returned
     * @param context Context reference
     * @return Initialized SBDBleDevice object (or null if no known device, or already connected / connecting)
     */
    public SBDBleDevice getSBDBleDeviceFromScanResult(ScanResult result, boolean filterUnknownDevices, WeakReference<Context> context) {

        SBDBleDevice sbdBleDevice = null;
        List<ParcelUuid> serviceList = result.getScanRecord().getServiceUuids();

        // no service UUIDs advertised, nothing to match against
        if (serviceList == null)
            return sbdBleDevice;


        // Filtering dereferences deviceDefinitions, so it requires a completed startUp with
        // definitions loaded.
        if (filterUnknownDevices) {
            // Only manufacturer data stored under ID 0xFE is read for a PTI. The string "0" below
            // means no PTI was found.
            byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData().get(0xFE);
            DeviceDefinition dd = null;
            String resultPTI = "0";

            if (manufacturerData != null) {
                resultPTI = Util.getPTICodeString(result.getScanRecord().getBytes());
                dd = this.deviceDefinitions.devicesByPTICode.get(resultPTI);


                // The second parser is tried only when the first yields a PTI with no definition.
                // Its result is kept even if that lookup also fails.
                if (dd == null) {
                    resultPTI = Util.getPTICodeStringNew(result.getScanRecord().getBytes());
                    dd = this.deviceDefinitions.devicesByPTICode.get(resultPTI);
                }

            }
            if( !"0".equals(resultPTI))
                Log.v(TAG,"Device " + "resultPTI " + " " + resultPTI);
            for (ParcelUuid pid : serviceList) {

                String manufacturerDataString = null;
                // With a PTI present but no definition for it, every service UUID is skipped and
                // the method returns null; the UUID lookup is never tried.
                if (!resultPTI.equals("0")) {
                    dd = this.deviceDefinitions.devicesByPTICode.get(resultPTI); // try to get a defnition if we can
                    if (dd == null)//didn't find one. Keep looking
                        continue;
                    // Manufacturer data reaches the device as hex only when a PTI was found;
                    // otherwise null is passed.
                    manufacturerDataString = Util.bytesToHex(manufacturerData);
                }

                // The UUID lookup uses the lower-case string, but the check below compares the
                // definition's uuid exactly against the advertised form.
                if (dd == null)
                    dd =  this.deviceDefinitions.devicesByUUID.get(pid.toString().toLowerCase());

                // Stops at the first matching service UUID. If the address is already connected or
                // connecting, null is returned rather than a second wrapper for the same device.
                if (dd != null && dd.uuid.equals(pid.toString())) {
                    // we have the device definition. Lets see if we can match device instance

                    if (!this.connectedDevices.containsKey(result.getDevice().getAddress())
                            && !this.connectingDevices.containsKey(result.getDevice().getAddress())) {

                        sbdBleDevice = createSBDBleDeviceByAddress(context, dd, result.getDevice(), manufacturerDataString);
                        Log.v(TAG,"Found device " + sbdBleDevice.deviceDefinition.name + " at " + sbdBleDevice.getAddress() + ",pti" + dd.ptiCode);
                        break;
                    }
                    break;
                }
            }
        } else {
            // Unfiltered results get a placeholder definition with PTI "0" and the advertised
            // name. No check is made against already connected or connecting devices.
            DeviceDefinition dd = new DeviceDefinition("0","",result.getDevice().getName(),null,null,null,null, null,null,0);
            sbdBleDevice = new SBDBleDevice(context,dd,result.getDevice(), null);
            Context c = context.get();
            if(c != null)
                installListenersForDevice(c, sbdBleDevice);

        }
        return sbdBleDevice;
    }

    /**
     * Tells whether the DeviceManager is shut down (or not started up)
     * @return True if shut down, false if not
     */
    public boolean isShutDown(){
        // Also true before the first startUp.
        return this.bleManager == null;
    }

    /**
     * Removes a listener for device connects
     * @param listener Listener to remove
     */
    public void removeGlobalConnectListener(ConnectListener listener) {
        connectListeners.remove(listener);
    }

    /**
     * Removes a listener for device disconnects
     * @param listener Listener to remove
     */
    public void removeGlobalDisconnectListener(DisconnectListener listener) {
        disconnectListeners.remove(listener);
    }

    /**
     * Remove a shutdown listener from the collection of listeners
     * @param listener The listener to remove
     */
    public void removeShutDownListener(ShutDownListener listener){
        shutdownListeners.remove(listener);
    }

    /**
     * Callback to implement when we're searching for devices, and details about them have been resolved
     */
    public interface ScanCallback {
        void onScanResult(SBDBleDevice bleDevice);
    }




    public interface RawScanCallback {
        void onScanResult(SBDBleDevice bleDevice, ScanResult result);
    }


    /**
     * Adapts the simple callback by discarding the raw ScanResult.
     */
    public BleScanTask scan( WeakReference<Context> context, final ScanCallback scanCallback, boolean filterUnknownDevices) {
        return scan(context, new RawScanCallback() {
            @Override
            public void onScanResult(SBDBleDevice bleDevice, ScanResult scanResult) {
                scanCallback.onScanResult(bleDevice);
            }
        }, filterUnknownDevices);
    }


    /**
     * Scan for devices
     * @param context Context reference
     * @param scanCallback Callback to use when devices are discovered
     * @param filterUnknownDevices Whether devices without a device definition should be skipped. If true, do not pass them to the scanCallback
     * @return The scan task, or null if the device manager is not started up
     */
    public BleScanTask scan( WeakReference<Context> context, final RawScanCallback scanCallback, boolean filterUnknownDevices)
    {
        BleScanTask task = scan(context, scanCallback, filterUnknownDevices, false);
        return task;
    }

    public BleScanTask scan( WeakReference<Context> context, final RawScanCallback scanCallback, boolean filterUnknownDevices, boolean isRestart)
    {

        final boolean finalFilterUnknown = filterUnknownDevices;
        final WeakReference<Context> finalContext = context;
        final android.bluetooth.le.ScanCallback callback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);



                // Reads the manager-wide weakScanTask, which always refers to the most recently
                // created scan task, not necessarily the one this callback was built for.
                BleScanTask task = weakScanTask.get();
                if (task != null && !task.getFuture().isDone() && !task.getFuture().isCancelled()) {
                    task.setFailed(new BleError("BLE Scan failed - " + errorCode));
                }
            }

            @Override
            public void onScanResult(int callbackType, ScanResult scanResult) {
                super.onScanResult(callbackType, scanResult);
                // Results that arrive after shutDown has cleared bleManager are dropped.
                if (bleManager == null) {
                    return; //if we are currently shutting down, or shut down, dont do anything
                }
                BleScanTask task = weakScanTask.get();
                // Results are also dropped once the task has finished, been cancelled or been
                // garbage collected, since only a weak reference is held here.
                if (task == null || task.getFuture().isDone() || task.getFuture().isCancelled()) {
                    return;
                }
                if (scanResult == null) {
                    return;
                }
                SBDBleDevice sbdBleDevice = getSBDBleDeviceFromScanResult(scanResult, finalFilterUnknown, finalContext);
                if(sbdBleDevice != null)
                {
                    scanCallback.onScanResult(sbdBleDevice, scanResult);
                }
            }
        };

        List<ScanFilter> filters = new ArrayList<>();
        // Hardware filters are only used above Lollipop (API 22 and later). There is one filter
        // per known service UUID, and a result passes if it matches any of them. Without
        // filtering, every advertiser is reported.
        if( filterUnknownDevices && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ) {

            ScanFilter.Builder builder = new ScanFilter.Builder();
            // The builder is reused; each build() captures the UUID set just before it.
            for( String uuid : this.deviceDefinitions.devicesByUUID.keySet() ) {
                builder.setServiceUuid(ParcelUuid.fromString(uuid));
                filters.add(builder.build());
            }
        }

        BleScanTask task = null;
        // Returns null when the manager has not been started or has been shut down.
        if( bleManager != null ) {
            task = new BleScanTask(bleManager.getBluetoothAdapter(), callback, filters);
            weakScanTask = new WeakReference<BleScanTask>(task);

            // A normal scan waits its turn in the BLE task queue; a restart starts immediately and
            // bypasses the queue.
            if(!isRestart) {
                bleManager.enqueueTask(task);
            } else {
                if(!task.start())
                {
                    task.setFailed(new BleError("Couldn't start scan"));
                }
            }
        }
        return task;
    }

    public WeakReference<BleScanTask> weakScanTask = new WeakReference<BleScanTask>(null);


    /**
     * This must be called and completed prior to using the device manager. Starts the BLE task queue and
     * loads the device definitions from the named asset
     * @param ctx Application context
     * @param useDatabase Whether connected devices should be persisted in the database
     * @param deviceJSONAssetName Name of device definition JSON file
     */
    public void startUp(Context ctx, boolean useDatabase, String deviceJSONAssetName) throws IOException, JSONException {

        synchronized (shutdownTimerLock) {

            // so we dont overlap these shutdowns
            if(shutDownFuture != null) {
                // A startUp that arrives during a pending delayed shutdown cancels that shutdown's
                // future; the timer is then cancelled so the delayed destroyInstance(0) never
                // runs.
                shutDownFuture.cancel(false);
                shutDownFuture = null;
            }


            // so the timer can be unscheduled
            shutdownTimer.cancel();
            // Counted before the already-started check, so every startUp call, including a
            // redundant one, must be paired with a destroyInstance.
            ++startCount;

            if (bleManager != null) {
                Log.d(TAG, "Device manager had already started up");
                return;
            }

            this.deviceJSONAssetName = deviceJSONAssetName;
            this.shouldPersistData = useDatabase;
            BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);

            bleManager = new SBDBleManager();
            bleManager.startTaskQueue(bluetoothManager.getAdapter());

            // Fresh maps on every real start, so devices tracked before a shutdown are not carried
            // over.
            connectedDevices = new HashMap<>();
            connectingDevices = new HashMap<>();


            // The File overload passes an empty name, so here nothing is read from assets and the
            // definitions come from the file instead.
            if (!deviceJSONAssetName.equals("") && !deviceJSONAssetName.isEmpty()) {
                initializeDeviceDefinitions(ctx);
            }
        }
    }

    public static int startCount = 0;

    public void startUp(Context ctx, boolean useDatabase, File file) throws IOException, JSONException {
        startUp(ctx, useDatabase, "");
        // Runs even if startUp returned early because the manager was already started, but only
        // loads when no definitions are present yet.
        initializeDeviceDefinitions(ctx, file);
    }

    private void initializeDeviceDefinitions(Context ctx) throws IOException, JSONException {
        // Definitions are loaded once per start; shutDown sets them to null so the next startUp
        // reads them again. The content is decoded as UTF-8 before JSON parsing.
        if(this.deviceDefinitions == null) {
            AssetManager assetManager = ctx.getAssets();
            try (InputStream is = assetManager.open(this.deviceJSONAssetName)) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String json = new String(buffer, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                this.deviceDefinitions = Util.getDevices(jsonObject);
            }
        }
    }


    private void initializeDeviceDefinitions(Context ctx, File file) throws IOException, JSONException {
        if(this.deviceDefinitions == null) {
            try (InputStream is = new FileInputStream(file)) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String json = new String(buffer, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                this.deviceDefinitions = Util.getDevices(jsonObject);
            }
        }
    }


    private void insertDevice(Context ctx , SBDBleDevice device){
        UserDevice userDevice = UserDevice.createUserDevice(device.getAddress());
        userDevice.setLastConnectDate(new Date());
        userDevice.setUuidString(device.deviceDefinition.uuid);
        userDevice.setPtiCode(device.deviceDefinition.ptiCode);
        // A null unique ID is stored as "0", so all such devices at one address share a single
        // row.
        if(device.getUniqueID() != null)
            userDevice.setUniqueCode(device.getUniqueID());
        else
            userDevice.setUniqueCode("0");
        userDevice.setAdvName(device.deviceDefinition.name);
        userDevice.setModelName(device.deviceDefinition.modelName);
        userDevice.setDeviceLabel(device.deviceDefinition.alias);
        userDevice.setImageName(device.deviceDefinition.imageName);
        userDevice.setCategories(device.deviceDefinition.categoryIds);
        userDevice.setFeatures(device.deviceDefinition.features);
        userDevice.setLastConnectDate(new Date());

        if(device instanceof RequestResponseDevice)
        {
            RequestResponseDevice requestResponseDevice = (RequestResponseDevice)device;
            userDevice.setProvisioned(requestResponseDevice.isProvisioned());
            userDevice.setTokens(requestResponseDevice.getTokens());

        }

        Log.d(TAG,"inserting Model name " + userDevice.getModelName() + "," + userDevice.getUniqueCode()
                + "," + userDevice.getBleAddress()
                + "," + userDevice.getPtiCode() );
        DatabaseHelper database = null;
        SQLiteDatabase writableDatabase = null;
        try {

            // Devices without an address are never stored.
            if(userDevice.getBleAddress() == null || userDevice.getBleAddress().isEmpty())
                return;

            try {
                database = new DatabaseHelper(ctx);
                writableDatabase = database.getWritableDatabase();
                // Check if the Record already exists
                String checkQuery = "select _id"
                        + " FROM ble_device"
                        + " where ble_address"
                        + "=?"
                        + " AND unique_id"
                        + "=?";

                // If the Record is found, return without updating anything!
                Cursor cursor = writableDatabase.rawQuery(checkQuery,
                        new String[]{userDevice.getBleAddress(), userDevice.getUniqueCode()});
                // Existing rows for this (ble_address, unique_id) pair are left untouched, so
                // last_connect_date and provisioning data are not refreshed.
                if(cursor.getCount() > 0){
                    cursor.close();
                    return;
                }
                cursor.close();

                ContentValues insertValues = new ContentValues();
                insertValues.put("ble_address",userDevice.getBleAddress());
                insertValues.put("last_connect_date",userDevice.getLastConnectDate().getTime());
                insertValues.put("adv_name",userDevice.getAdvName());
                insertValues.put("model_name",userDevice.getModelName());
                insertValues.put("user_label",userDevice.getDeviceLabel());
                insertValues.put("image_name",userDevice.getImageName());
                insertValues.put("categories",userDevice.getCategories());
                insertValues.put("features",userDevice.getFeatures());
                insertValues.put("pti_code",userDevice.getPtiCode());
                insertValues.put("unique_id",userDevice.getUniqueCode());
                insertValues.put("uuid_string",userDevice.getUuidString());

                insertValues.put("provisioned",userDevice.isProvisioned());
                if(userDevice.getTokens() != null) {
                    insertValues.put("provisioning_uid", userDevice.getTokens().uid);
                    insertValues.put("provisioning_user_token", userDevice.getTokens().userToken);
                }

                // New rows are marked dirty.
                insertValues.put("dirty_ind",1);

                long createDate = new Date().getTime();
                insertValues.put("create_date", createDate);
                insertValues.put("upd_date",new Date().getTime());
                writableDatabase.insert("ble_device",null,insertValues);
            } finally {
                writableDatabase.close();
                database.close();
            }

        } catch (Exception e) {
            Log.e(TAG,"Exception ",e);
        }

    }

    /**
     * Install listeners for the sbd device
     * @param ctx Context used for persisting the device
     * @param device Device
     */
    private void installListenersForDevice(Context ctx, final SBDBleDevice device)
    {
        final String address = device.getAddress();
        device.addOnConnectListener(new SBDBleDevice.OnConnectCallback(){

            @Override
            public void onConnect() {

                // A repeated connect is only logged; the entry is overwritten and the listeners
                // are notified again.
                if(connectedDevices.containsKey(address))
                {
                    Log.wtf(TAG,"ERROR!!! WAS ALREADY CONNECTED TO THIS DEVICE!!! " + (device.deviceDefinition != null ? device.deviceDefinition.name : "") + " " + device.getAddress());

                }

                // Moves the device from connecting to connected, so an address is only ever in one
                // of the two maps after this callback.
                connectedDevices.put(address,device);
                connectingDevices.remove(address);
                Log.i(TAG, "Connected to device " + device.deviceDefinition.name + " at " + address);
                notifyConnectListeners(device);
                // Persists on every connect, but insertDevice skips rows that already exist.
                if(shouldPersistData)
                    insertDevice(ctx,device);
            }
        });

        device.addOnDisconnectListener(new SBDBleDevice.OnDisconnectCallback() {
            @Override
            public void onDisconnect() {
                connectedDevices.remove(address);
                connectingDevices.remove(address);
                notifyDisconnectListeners(device);
                Log.i(TAG, "Disconnected from device " + device.deviceDefinition.name + " at " + address);
            }
        });

        device.addOnConnectingListener( new SBDBleDevice.OnConnectingCallback() {
            @Override
            public void onConnecting() {
                if(connectedDevices.containsKey(address))
                {
                    Log.wtf(TAG,"ERROR!!! WAS ALREADY CONNECTED TO THIS DEVICE!!! "
                            + (device.deviceDefinition != null ? device.deviceDefinition.name : "") + " " + device.getAddress());
                }
                // A reconnect attempt takes the device out of connectedDevices, so
                // getSBDBleDeviceByAddress returns null until it connects again.
                connectedDevices.remove(address);
                connectingDevices.put(address,device);

                Log.i(TAG, "Connecting to device " + device.deviceDefinition.name + " at " + address);
            }
        });

    }

    /**
     * Notify the global connect listeners about device connect
     * @param device Device being connected
     */
    private void notifyConnectListeners(SBDBleDevice device)
    {
        // The listener list is iterated directly, so a listener must not add or remove global
        // connect listeners from inside its callback.
        for(ConnectListener cl : this.connectListeners)
        {
            cl.deviceConnected(device);
        }
    }

    /**
     * Notify global disconnect listeners about being disconnected
     * @param device Device being disconnected
     */
    private void notifyDisconnectListeners(SBDBleDevice device)
    {
        // The same rule applies here: disconnect listeners must not change the listener list while
        // being notified.
        for(DisconnectListener dl : disconnectListeners)
        {
            dl.deviceDisconnected(device);
        }
    }

    /**
     * Interface to use if we want to receive a notification on each connect to a device
     */
    public interface ConnectListener {
        void deviceConnected(SBDBleDevice device);
    }

    /**
     * Interface to use if we want to receive a notification on each disconnect
     */
    public interface DisconnectListener {
        void deviceDisconnected(SBDBleDevice device);
    }

    /**
     * Interface to use if we want to receive a notification when we are shutting down (used by library,
     * but could also be of use by other users)
     */
    public interface ShutDownListener {
        void onShutDown(SBDDeviceManager manager);
    }

    /**
     * shutdown the bluetooth context and close device connections
     */
    private void shutDown() {

        // Iterates over copies, because destroy() may fire disconnect callbacks that remove
        // entries from these maps mid-loop.
        for(Map.Entry<String, SBDBleDevice> entry : new HashMap<>(this.connectedDevices).entrySet()){
            SBDBleDevice sbdBleDevice = entry.getValue();
            sbdBleDevice.destroy();
        }
        for(Map.Entry<String, SBDBleDevice> entry : new HashMap<>(this.connectingDevices).entrySet()){
            SBDBleDevice sbdBleDevice = entry.getValue();
            sbdBleDevice.destroy();
        }

        this.deviceDefinitions = null;
        // bleManager is cleared before the listeners run, so isShutDown() already returns true
        // inside onShutDown.
        this.bleManager.stopTaskQueue();
        this.bleManager = null;


        // Copied so a shutdown listener can remove itself while being notified.
        List<ShutDownListener> listeners = new ArrayList<>(this.shutdownListeners);

        for(ShutDownListener sdl : listeners)
        {
            sdl.onShutDown(this);
        }

    }

    public static SBDDeviceManager _deviceManager = null;

    // custom device classes, keyed by the class name used in the device definitions
    public static final Map<String, Class<? extends SBDBleDevice>> customDeviceClasses = new HashMap<>();

    static {
        // Keys are the fully qualified class names that definitions give in customClass.
        customDeviceClasses.put( "com.quarirex.bledevicelib.requestresponse.RequestResponseDevice", RequestResponseDevice.class);
    }

    /**
     * After destroyInstance has cleared _deviceManager, the next call builds a new, not yet
     * started instance.
     */
    public static synchronized SBDDeviceManager getInstance() {
        if (_deviceManager == null) {
            _deviceManager = new SBDDeviceManager();
        }
        return _deviceManager;
    }

}
