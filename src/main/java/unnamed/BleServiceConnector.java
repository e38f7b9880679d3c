/*
 * Connects the app's list of paired tools to a bound Bluetooth LE service and turns scan results,
 * characteristic changes and user actions into tool operations, stored updates and cloud calls.
 * The constructor binds BluetoothLeService; only when onServiceConnected runs do bleService and
 * operationRunner exist and the scan and characteristic listeners get registered. Scan results go
 * to pairing or commissioning, and characteristic changes update the matching ToolDevice, which is
 * saved through deviceRepository and apiManager. Device actions look the tool up in deviceList,
 * then hand tools accepted by BLEParameters.isPairingUsingHTAS to DeviceOperations.instance, or
 * build an Operation and run it on the shared operationRunner through one of the run... helpers.
 * Changes fan out through notifyDeviceUpdated to every DeviceUpdateListener, while a 15-second
 * timer refreshes device states as long as tools exist.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.AdvertisementUpdate;
import com.telsatix.ble.advertisement.BatteryAdvertisement;
import com.telsatix.ble.advertisement.ConnectorAdvertisement;
import com.telsatix.ble.advertisement.DCL074Advertisement;
import com.telsatix.ble.advertisement.DrillAdvertisement;
import com.telsatix.ble.advertisement.HTLightAdvertisement;
import com.telsatix.ble.advertisement.HammerAdvertisement;
import com.telsatix.ble.advertisement.LDMAdvertisement;
import com.telsatix.ble.advertisement.LightAdvertisement;
import com.telsatix.ble.advertisement.RotaryLaserAdvertisement;
import com.telsatix.ble.advertisement.TagAdvertisement;
import com.telsatix.ble.device.AdvertisementListener;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceCharacteristicListener;
import com.telsatix.ble.device.DeviceScanListener;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.device.NewDeviceScanListener;
import com.telsatix.ble.operation.AuthOperation;
import com.telsatix.ble.operation.CommissionConnectorOperation;
import com.telsatix.ble.operation.CommissionOperation;
import com.telsatix.ble.operation.CommissionOperationLcBlem;
import com.telsatix.ble.operation.CommissionOperationNew;
import com.telsatix.ble.operation.ConfigDataReadOperation;
import com.telsatix.ble.operation.ConfigModeOperation;
import com.telsatix.ble.operation.DecommissionOperation;
import com.telsatix.ble.operation.DecommissionOperationLcBlem;
import com.telsatix.ble.operation.DecommissionOperationNew;
import com.telsatix.ble.operation.DrillReadOperation;
import com.telsatix.ble.operation.EnableConfigModeOperation;
import com.telsatix.ble.operation.GetLoanDataOperation;
import com.telsatix.ble.operation.HtLightWriteOperation;
import com.telsatix.ble.operation.LDMReadOperation;
import com.telsatix.ble.operation.LightScheduleOperation;
import com.telsatix.ble.operation.LightReadScheduleOperationNew;
import com.telsatix.ble.operation.LoanOperation;
import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.operation.OperationRunner;
import com.telsatix.ble.operation.ReclaimOperation;
import com.telsatix.ble.operation.TetherOperation;
import com.telsatix.ble.operation.TetherOperationNew;
import com.telsatix.ble.operation.TetherTimeoutOperation;
import com.telsatix.ble.operation.ThingResponse;
import com.telsatix.ble.operation.WriteOperation;
import com.telsatix.ble.operation.WriteOperationNew;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.ble.util.ByteUtils;
import com.telsatix.ble.util.htas.BleServiceModel;
import com.telsatix.toolconnect.LendAlertReceiver;
import com.telsatix.toolconnect.LendAlertService;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.android.log.AndroidLog;
import com.telsatix.toolconnect.ble.model.bluetooth.BluetoothSettingReceiver;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ServiceConnector for the rest of the app and
 * BluetoothSettingReceiver.BluetoothStateListener, so the receiver registered in the constructor
 * can report adapter changes to onBluetoothEnabled and onBluetoothDisabled.
 */
public class BleServiceConnector implements ServiceConnector, BluetoothSettingReceiver.BluetoothStateListener {

    /**
     * Set by the scan listener's onUpdateDeviceType before a new device arrives and reset to ""
     * when a named scan starts. It is passed as the model number to the commission builders and
     * stored on each newly registered device.
     */
    private String deviceType;
    /**
     * True while a scan for a new tool waits for its first matching result. onDeviceScanned clears
     * it before commissioning, so one scan commissions at most one tool, and scanForNewDevice
     * refuses to start a second scan while it is set.
     */
    private boolean newDeviceScanning;
    /**
     * Set only at the end of onServiceConnected, after the listeners and the operation runner are
     * in place; scanForNewDevice(listener) does nothing until then.
     */
    private boolean serviceBound;
    /**
     * Receives found, wrong-device and failure callbacks for the current new-device scan; the
     * notify helpers copy it into a local before the null check, and stopNewDeviceScan clears it.
     */
    private NewDeviceScanListener newDeviceListener;
    /**
     * Counts down 5000 ms after startScanTimer had to bind the service, then starts the service's
     * scan timer.
     */
    private CountDownTimer scanTimer;
    /**
     * Counts down 5000 ms after requestScanStart had to bind the service, then asks for the
     * uncommissioned scan.
     */
    private CountDownTimer requestScanTimer;
    /**
     * Shared by the short (20 s) and long (60 s) progress timers; starting either cancels the one
     * before, and notifyOperationFinished cancels it when it hides the dialog.
     */
    private CountDownTimer progressTimer;
    /**
     * Clears tetheringTimeoutInProgress 20 s after tetheringTimeout starts, whether or not the
     * write reported back.
     */
    private CountDownTimer tetherTimeoutTimer;
    /**
     * Supplied through setProgress and may be null; every use checks it first.
     */
    private ProgressDialog progressDialog;
    /**
     * Only ever set to true, through setConfigSaveInProgress(true).
     */
    private boolean configSaveInProgress;
    /**
     * Created in onServiceConnected around the bound service, so it is null until binding
     * completes; every operation this class queues passes through it.
     */
    public OperationRunner operationRunner;

    /**
     * Action of the broadcast sent by broadcastAddTool each time a tool is registered after
     * pairing.
     */
    public static final String ADD_TOOL_BROADCAST_ACTION = "toolconnect.ble.action_app_add_tool";

    /**
     * Name to give the tool being paired. getDeviceDisplayName uses it when non-empty, and
     * stopNewDeviceScan sets it back to null.
     */
    private String pendingDeviceName;
    /**
     * When true, the next scan result whose advertisement passes isAdvertisementWrongType goes to
     * startPairing instead of commissionNewDevice; onDeviceScanned clears it before pairing so
     * only one result is used.
     */
    private boolean pairingActive = false;
    /**
     * Keeps tetheringTimeout from starting a second write while one is pending. The legacy
     * branch's callbacks clear it, and tetherTimeoutTimer clears it after 20 s in any case.
     */
    private boolean tetheringTimeoutInProgress = false;
    /**
     * Non-null only while the periodic refresh is scheduled; start and stop test and reset it,
     * which lets the refresh be restarted.
     */
    private Timer deviceRefreshTimer;

    /**
     * Stored by setPairingWhitelistedDeviceTypes.
     */
    private HashSet<Class<? extends Advertisement>> pairingWhitelist;
    /**
     * Stored by setPairingBlacklistedDeviceTypes.
     */
    private HashSet<Class<? extends Advertisement>> pairingBlacklist;
    /**
     * Lets only one DCL074 name write run at a time: updateDeviceCommand claims it with
     * compareAndSet, and the write's result and timeout callbacks release it.
     */
    private AtomicBoolean sendingNameUpdate = new AtomicBoolean(false);

    /**
     * List of pending loan alarms and their linked tools. This is used to cancel pending alarms
     * when a tool is reclaimed early.
     */
    private Map<String, Object> pendingLoanAlerts = new ConcurrentHashMap<>();

    /**
     * Used by dispatchBroadcast to send intents.
     */
    private BroadcastManager intentDispatcher;
    /**
     * Holds the set of tools whose display name still has to reach the cloud; every new tool also
     * gets it through setAppSettings.
     */
    private AppSettings pendingStore;
    /**
     * Persistent store of paired tools; deviceList mirrors it in memory, and the scan and
     * characteristic listeners look tools up here rather than in deviceList.
     */
    private DeviceRepository deviceRepository;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; isServiceRunning and
     * isDeviceConnected read this null to report the service as gone.
     */
    public BluetoothLeService bleService;
    private OneConnectApiManager apiManager;
    /**
     * Alert store; recordDeviceAlert writes each alert here and the batching update listener
     * receives it in the constructor.
     */
    private Repository alertStore;
    /**
     * Left null, so getBluetoothAdapter falls back to BluetoothAdapter.getDefaultAdapter().
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Receivers of notifyDeviceUpdated and of raw characteristic reads; the constructor adds
     * deviceUpdateSource and a BatchingDeviceUpdateListener.
     */
    private Set<DeviceUpdateListener> deviceUpdateListeners;
    /**
     * Receivers of every advertisement, from uncommissioned and from commissioned devices alike.
     */
    private Set<AdvertisementListener> advertisementListeners;
    /**
     * Listeners told to finish when the service reports a forced reset at operation start.
     */
    private Set<ServiceConnector.OperationStatusListener> operationStatusListeners;
    /**
     * Turns RSSI readings pushed by onCommissionedDeviceFound and refreshDeviceStates into
     * per-address signal values delivered to the listener set in the constructor.
     */
    private SignalMonitor signalMonitor;

    /**
     * Always the application context, taken in the constructor.
     */
    private Context context;
    /**
     * Owner id stamped on every new tool and compared in broadcastDeviceAlert; starts as the
     * session token and changes through updateUserName.
     */
    private String userId;
    /**
     * In-memory list of paired tools that device actions search with get(macAddress). The
     * constructor, updateCurrentDeviceList, the register methods and unpairDevice keep it in step
     * with deviceRepository.
     */
    private DeviceList deviceList;
    /**
     * Handler on the main looper; refreshDeviceStates posts its notifications through it because
     * the refresh timer runs on its own thread.
     */
    private Handler mainHandler;
    private AnalyticsLogger analyticsLogger;

    /**
     * Five minutes: 5 * 60 * 1000 = 300,000 ms.
     */
    private final long DEFAULT_TIMEOUT = 5 * 60 * 1000;

    /**
     * Fetched at the end of the constructor; sets exact loan alarms when useAlarm is false and
     * cancels them in cancelLoanAlert.
     */
    private AlarmManager alarmManager;

    // The connector's listener classes reach its private parts through these.
    static DeviceRepository getDeviceRepository(BleServiceConnector connector) {
        return connector.deviceRepository;
    }

    /**
     * Gives the listener classes the cloud API manager.
     */
    static OneConnectApiManager getApiManager(BleServiceConnector connector) {
        return connector.apiManager;
    }

    /**
     * Gives the listener classes the generic tool listener, whose onDeviceChanged only forwards to
     * notifyDeviceUpdated.
     */
    static ToolDevice.DeviceListener getDeviceListener(BleServiceConnector connector) {
        return connector.deviceListener;
    }

    /**
     * Gives the listener classes the main-thread handler made in the constructor.
     */
    static Handler getMainHandler(BleServiceConnector connector) {
        return connector.mainHandler;
    }

    /**
     * Runs refreshDeviceStates on the caller's thread; the notifications themselves are still
     * posted to the main looper.
     */
    static void triggerDeviceUpdates(BleServiceConnector connector) {
        connector.refreshDeviceStates();
    }


    /**
     * Binding callbacks: onServiceConnected wires the service into this connector, and nothing
     * that needs bleService or operationRunner can work before it has run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AndroidLog.d("ServiceConnector", "onBleServiceConnected: " + name + ", " + service);

            // The cast to LocalBinder only succeeds because the service runs in the same process
            // and returns its local binder.
            BluetoothLeService.LocalBinder binder = (BluetoothLeService.LocalBinder) service;
            bleService = binder.getService();
            // The service gets the repository's manager before the runner is built, then the
            // runner is built with the shared operationListener so it can report its own start.
            bleService.setToolboxManager(deviceRepository.manager);
            operationRunner = new OperationRunner(bleService, operationListener);
            bleService.addScanListener(deviceScanListener);
            bleService.addCharacteristicListener(characteristicListener);
            // Starts the scan timer before the stored tools are commissioned and the background
            // scan begins.
            bleService.startScanTimer();

            // Re-commissions every stored tool on the fresh service, so a tool added while unbound
            // (see addDeviceIfAbsent) is watched once binding completes.
            for (ToolDevice device : deviceRepository.getDevices()) {
                bleService.commissionDevice(device.getMacAddress());
            }

            bleService.startBackgroundScan();
            // Set last, so scanForNewDevice(listener) cannot use the service before its listeners
            // and runner are in place.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AndroidLog.e("ServiceConnector", "onBleServiceDisconnected: " + name);
            // Only the service reference is dropped; operationRunner and serviceBound keep their
            // values.
            bleService = null;
        }
    };

    /**
     * Listener of the runner itself, also called directly by runOperationWithStartCallback. On
     * start, if the service flags a forced reset, it tells the status listeners the operation
     * finished, finishes the runner and clears the reset and pairing flags.
     */
    OperationRunner.Listener operationListener = new OperationRunner.Listener() {
        @Override
        public void onStart() {
            AndroidLog.d("ServiceConnector", "onStart");
            if (bleService.isForceReset()) {
                for (ServiceConnector.OperationStatusListener listener : operationStatusListeners) {
                    listener.onOperationFinished(true);
                    operationRunner.finish(true);
                    bleService.setForceReset(false);
                    bleService.mIsPairing = false;
                }
            }
        }

        @Override
        public void onComplete(boolean success) {
            AndroidLog.d("ServiceConnector", "onComplete: " + success);
        }

        @Override
        public void onFailure(int failureCode) {
            AndroidLog.e("ServiceConnector", "onFailure: " + failureCode);
        }
    };

    /**
     * Receives scan results from the service: uncommissioned devices go to onDeviceScanned, known
     * tools to onCommissionedDeviceFound.
     */
    private DeviceScanListener deviceScanListener = new DeviceScanListener() {
        /** The family of the new device found ("LDM", "DCE", ...), handed on before the device itself. */
        @Override
        public void onUpdateDeviceType(String type) {
            setDeviceType(type);
        }

        // Every result is first passed to the advertisement listeners with its BluetoothDevice,
        // then at most one of three branches runs: wrong type, pending pairing, or new-device
        // scan.
        @Override
        public void onDeviceScanned(ScanResult scanResult) {
        AndroidLog.d("ServiceConnector", "onDeviceScanned: " + scanResult.getDevice().getAddress());
        notifyDeviceAdvertisement(scanResult.getDevice().getAddress(), scanResult.getAdvertisement(), scanResult.getDevice());

        // The product-type check comes first, so an advertisement whose class and product index
        // disagree is reported as a wrong device and is never paired or commissioned.
        if (isAdvertisementWrongType(scanResult.getAdvertisement())) {
            notifyWrongDeviceFound();
        } else if (pairingActive) {
            // Cleared before pairing starts, so further results arriving during the pairing do not
            // start a second one.
            pairingActive = false;
            startPairing(scanResult.getDevice().getAddress(), scanResult.getAdvertisement());
        } else if (newDeviceScanning) {
            // Cleared, and the uncommissioned scan halted, before commissioning, so only the first
            // matching result is commissioned.
            newDeviceScanning = false;
            bleService.haltUncommissionedScan();
            commissionNewDevice(scanResult.getDevice().getAddress(), scanResult.getAdvertisement());
        }
        }

        /** A known tool advertising: it is in range and seen now, its signal is followed, and a lost one is reported found. */
        @Override
        public void onCommissionedDeviceFound(String macAddress, Advertisement advertisement) {
            ToolDevice device = deviceRepository.getDevice(macAddress);
            // An unknown address counts as already in range, so the notifyDeviceUpdated call below
            // never receives null.
            boolean wasInRange = device == null || device.inRange;
            if (device != null) {
                device.setInRange(true);
            }
            // a device that follows its advertisements (the lights) takes its state from this one
            if (device instanceof AdvertisementUpdate) {
                ((AdvertisementUpdate<Advertisement>) device).updateWithAdvertisementData(advertisement);
            }
            // a tool object without a reading (the list's reload builds new ones) takes this one
            if (device != null && device.getRssi() == -1) {
                signalMonitor.reported.remove(macAddress);
            }
            // Each advertisement feeds the monitor its RSSI with the current time.
            signalMonitor.update(macAddress, advertisement.getRssi(), System.currentTimeMillis());
            // Listeners hear only the out-of-range to in-range change, not every advertisement
            // from a tool already in range.
            if (!wasInRange) {
                notifyDeviceUpdated(device);
            }
            // While a tool is marked lost, every advertisement from it sends the lost-tool
            // broadcast with its address and name.
            if (device != null && device.isLost()) {
                Intent intent = new Intent("toolconnect.ble.lost_tool");
                intent.putExtra("toolconnect.ble.device_mac_address", macAddress);
                intent.putExtra("toolconnect.ble.device_name", device.getName());
                context.sendBroadcast(intent);
            }
            // detectors come this way only (BluetoothLeService routes them as commissioned): the pair screen hears them
            notifyDeviceAdvertisement(macAddress, advertisement, null);
        }
    };

    /**
     * Applies characteristic values the service reads or receives to the stored tools.
     */
    private DeviceCharacteristicListener characteristicListener = new DeviceCharacteristicListener() {
        @Override
        public void onCharacteristicChanged(String macAddress, BleGattCharacteristic characteristic) {
            // Values from addresses not in the repository are dropped.
            ToolDevice device = deviceRepository.getDevice(macAddress);
            if (device != null) {
                // Listeners get the raw characteristic before it is applied, whether or not it
                // changes the tool.
                for (DeviceUpdateListener listener : deviceUpdateListeners) {
                    listener.onDeviceCharacteristicRead(device, characteristic);
                }

                // setCharacteristic returns true only when the tool changed; only then is it saved
                // locally, sent to the cloud and announced.
                if (device.setCharacteristic(characteristic)) {
                    AndroidLog.d("ServiceConnector", "update device: " + device.getMacAddress() + ", char: " + characteristic.getUuid());
                    updateDeviceShadow(device);
                    notifyDeviceUpdated(device);
                }
            }
        }

        // The whole map is applied in one call, and the tool is saved, sent and announced without
        // a change check.
        @Override
        public void onMultipleCharacteristic(String macAddress, Map<UUID, BleGattCharacteristic> characteristics, boolean isLDMCommissionOTA) {
            AndroidLog.d("ServiceConnector", "onMultipleCharacteristicChanged:");
            ToolDevice device = deviceRepository.getDevice(macAddress);
            if (device != null) {
                device.setCharacteristic(characteristics);
                updateDeviceShadow(device);
                notifyDeviceUpdated(device);
            }
        }
    };

    /**
     * Saves the tool locally, then sends it to the IoT backend; the empty callback means a failed
     * send is not retried here. Any device that is not a ToolDevice fails at the cast.
     */
    @Override
    public void updateDeviceShadow(final Device device) {
        final ToolDevice toolDevice = (ToolDevice) device;
        deviceRepository.updateDevice(toolDevice);
        apiManager.sendThingToIOT(toolDevice, (success, responseCode) -> {
        });
    }

    /**
     * Generic listener attached to battery tools, meters and every tool reloaded from the
     * repository; it only forwards changes to notifyDeviceUpdated.
     */
    private final ToolDevice.DeviceListener deviceListener = new ToolDevice.DeviceListener() {
        @Override
        public void onDeviceChanged(ToolDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    /**
     * The listeners from here to tagDeviceListener forward each type's change to
     * notifyDeviceUpdated; the register methods choose which one a new tool gets.
     */
    private final ConfigurableDevice.ConfigurableDeviceListener configurableDeviceListener = new ConfigurableDevice.ConfigurableDeviceListener() {
        @Override
        public void onDeviceChanged(ConfigurableDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    private final ConnectedToolDevice.Dcl074DeviceListener dcl074DeviceListener = new ConnectedToolDevice.Dcl074DeviceListener() {

        @Override
        public void updateDeviceCommand(ConnectedToolDevice device) {
            // compareAndSet claims the flag only when no name write is pending; a call that finds
            // it taken is dropped, not queued, and the next call after release sends the name.
            if (sendingNameUpdate.compareAndSet(false, true)) {
                AndroidLog.d("ServiceConnector", device.getMacAddress() + " send name to tool > " + device.isNameSendToToolRequired());
                final ConnectedToolDevice finalDevice = device;
                // Payload is the name-received command text with the tool's name appended, written
                // to the DCL074 characteristic.
                bleService.write(device.getMacAddress(),
                        TCConstants.DCL074_UUID, TCConstants.DCL074_NAME_RECEIVED_COMMAND + device.getDeviceName(),
                        success -> {
                            if (success) {
                                // Marks the name as sent only on a reported success.
                                finalDevice.sentNameToTool(true);
                            } else {
                                AndroidLog.d("ServiceConnector", "Write operation failed DCL 074"
                                        + ":" + device.getMacAddress());
                            }
                            // Released on both success and failure, and in the timeout callback
                            // below, so one lost write cannot block later ones.
                            sendingNameUpdate.compareAndSet(true, false);
                        }, () -> {
                            AndroidLog.d("ServiceConnector", "Write operation Timeout DCL 074"
                                    + ":" + device.getMacAddress());
                            sendingNameUpdate.compareAndSet(true, false);
                        }
                );
            }
        }

        @Override
        public void onDeviceChanged(ConnectedToolDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    private final HtLightDevice.HtLightDeviceListener htLightDeviceListener = new HtLightDevice.HtLightDeviceListener() {
        @Override
        public void onDeviceChanged(HtLightDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    private final FeatureDevice.FeatureDeviceListener featureDeviceListener = new FeatureDevice.FeatureDeviceListener() {
        @Override
        public void onDeviceChanged(FeatureDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    private final DrillDevice.DrillDeviceListener drillDeviceListener = new DrillDevice.DrillDeviceListener() {
        @Override
        public void onDeviceChanged(DrillDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    private final ConnectorDevice.ConnectorDeviceListener connectorDeviceListener = new ConnectorDevice.ConnectorDeviceListener() {

        @Override
        public void onDeviceChanged(ConnectorDevice device) {
            notifyDeviceUpdated(device);
        }
    };
    private final TagDevice.TagDeviceListener tagDeviceListener = new TagDevice.TagDeviceListener() {

        @Override
        public void onDeviceChanged(TagDevice device) {
            notifyDeviceUpdated(device);
        }
    };

    /**
     * Wires the stores, listener sets and signal monitor, loads stored tools into deviceList,
     * registers for Bluetooth broadcasts, then binds the service and starts the refresh timer.
     */
    public BleServiceConnector(Context context,
                               AppSettings pendingStore,
                               DeviceRepository deviceRepository,
                               Repository alertStore,
                               OneConnectApiManager apiManager,
                               BluetoothSettingReceiver bluetoothSettingReceiver,
                               DeviceUpdateSource deviceUpdateSource,
                               AnalyticsLogger analyticsLogger) {
        // The long-lived connector keeps the application context rather than whatever context the
        // caller passed.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.intentDispatcher = BroadcastManager.getInstance(this.context);
        this.pendingStore = pendingStore;
        this.deviceRepository = deviceRepository;
        this.apiManager = apiManager;
        this.alertStore = alertStore;
        // The three listener sets come from ConcurrentSetFactory; the notify methods iterate them
        // directly.
        this.deviceUpdateListeners = ConcurrentSetFactory.create();
        this.advertisementListeners = ConcurrentSetFactory.create();
        this.operationStatusListeners = ConcurrentSetFactory.create();
        this.deviceList = new DeviceList();
        // Requires the application object to be a ToolConnectApplication; its session token is the
        // first userId.
        this.userId = ((ToolConnectApplication) this.context).getSessionToken();

        signalMonitor = new SignalMonitor(-120, 5, 30000L);
        // Applies each value the monitor reports to the stored tool; addresses not in the
        // repository are ignored.
        SignalMonitor.SignalListener signalListener = (macAddress, signal) -> {
            ToolDevice device = this.deviceRepository.getDevice(macAddress);
            if (device != null) {
                // Connected tools also keep the raw value through setSignalStrength.
                if (device instanceof ConnectedToolDevice) {
                    ((ConnectedToolDevice) device).setSignalStrength(signal);
                }
                device.updateSignalLevel(signal, 5);
            }
        };
        signalMonitor.setListener(signalListener);

        // Stored tools get the generic listener and join deviceList before the service is bound;
        // onServiceConnected commissions them later.
        for (ToolDevice device : this.deviceRepository.getDevices()) {
            device.setDeviceListener(deviceListener);
            deviceList.add(device);
        }

        // This object becomes the receiver's state listener, and the receiver is registered for
        // adapter-state changes and ACL connect and disconnect broadcasts.
        bluetoothSettingReceiver.setBluetoothStateListener(this);
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(bluetoothSettingReceiver, intentFilter);

        // deviceUpdateSource both listens to updates and can push its own back in through
        // notifyDeviceUpdated.
        addDeviceUpdateListener(deviceUpdateSource);
        deviceUpdateSource.setUpdateCallback(this::notifyDeviceUpdated);
        addDeviceUpdateListener(new BatchingDeviceUpdateListener(context, this.alertStore));

        // Binding completes asynchronously, so bleService and operationRunner are still null when
        // the constructor returns.
        bindBleService();

        // The refresh starts even with an empty deviceList; onBluetoothEnabled restarts it only
        // when tools exist.
        startDeviceRefresh();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        this.analyticsLogger = analyticsLogger;
    }

    /**
     * Requires a bound service.
     */
    @Override
    public void stopScanOnLogout() {
        bleService.stopBleScan();
    }

    /**
     * Rebuilds deviceList from the repository; each tool, whatever its type, gets the generic
     * deviceListener here and is commissioned on the service, which must be bound.
     */
    @Override
    public void updateCurrentDeviceList() {
        List<ToolDevice> deviceList = deviceRepository.getDevices();
        this.deviceList.clear();
        for (ToolDevice device : deviceList) {
            device.setDeviceListener(deviceListener);
            this.deviceList.add(device);
            bleService.commissionDevice(device.getMacAddress());
        }
    }

    @Override
    public void updateUserName(String userId) {
        this.userId = userId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Device> FluentFuture<?> updateDeviceObject(String macAddress, DeviceUpdater<T> deviceUpdater) {
        ToolDevice device = deviceRepository.getDevice(macAddress);
        if (device == null) {
            return (FluentFuture<?>) Futures.immediateFailedFuture(new RuntimeException("Device was null"));
        }

        try {
            deviceUpdater.updateDevice((T) device);
            updateDeviceShadow(device);
            notifyDeviceUpdated(device);
        } catch (Exception ex) {
            return (FluentFuture<?>) Futures.immediateFailedFuture(ex);
        }

        // Success is an already-completed future holding null; the cloud send started in
        // updateDeviceShadow is not awaited.
        return (FluentFuture<?>) Futures.immediateFuture(null);
    }

    @Override
    public void notifyDeviceUpdated(Device device) {
        for (DeviceUpdateListener listener : deviceUpdateListeners) {
            listener.onDeviceUpdated(device);
        }
    }

    /**
     * Raises an alert only for tools owned by the current user: it logs an analytics event, stores
     * the alert, and sends an ordered broadcast carrying the tool, its address, the title, the
     * message built from the tool's name, and the stored alert's id.
     */
    private void broadcastDeviceAlert(ToolDevice device, int titleRes, int messageRes, String alertType) {
        if (device.getUserId().equals(userId)) {
            AndroidLog.d("ServiceConnector", "broadcastDeviceAlert: " + getStringRes(titleRes) + " " + getFormattedString(messageRes, device.getName()));

            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("alert_type", alertType);
            analyticsBundle.putString("device_type", DeviceTypeNames.forProductType(device.getProductTypeIndex()));
            analyticsLogger.logEvent("triggered_alerts", analyticsBundle);

            Intent intent;
            intent = new Intent("toolconnect.ble.actioncom.telsatix.toolconnect");
            intent.putExtra("toolconnect.ble.extra_device", device);
            intent.putExtra("toolconnect.ble.device_mac_address", device.getMacAddress());
            intent.putExtra("toolconnect.ble.extra_device_alert_name", getStringRes(titleRes));
            intent.putExtra("toolconnect.ble.extra_device_alert_message", getFormattedString(messageRes, device.getName()));
            intent.putExtra("toolconnect.ble.extra_device_alert_id", recordDeviceAlert(device, getStringRes(titleRes), getFormattedString(messageRes, device.getName())));
            // recordDeviceAlert in the extras above runs first, so the alert is stored and counted
            // before this broadcast goes out.
            context.sendOrderedBroadcast(intent, null);
        }
    }

    @Override
    public void sendPendingThingDisplayNameUpdate(ThingResponse response) {
        AtomicBoolean sendingThingDispNameUpdate = new AtomicBoolean(false);
        HashSet<String> deviceToUpdate = pendingStore.getPendingNameUpdates();

        if (isConnectedToInternet() && !sendingThingDispNameUpdate.get()
                && deviceToUpdate != null && deviceToUpdate.size() > 0) {
            sendingThingDispNameUpdate.set(true);
            for (String macAddress : deviceToUpdate) {
                ToolDevice device = deviceRepository.getDevice(macAddress);
                apiManager.updateThingDisplayName(device, (success, responseCode) -> {
                    sendingThingDispNameUpdate.set(false);
                    if (success) {
                        pendingStore.removePendingNameUpdate(device.getMacAddress());
                    }
                });
            }
            // Reported as finished right after the requests are sent, before their callbacks
            // arrive.
            response.onOperationFinished(true);
        }
    }

    /**
     * Sends the tool's display name to the cloud without acting on the result.
     */
    @Override
    public void sendThingDisplayNameUpdate(Device device) {
        ToolDevice dev = (ToolDevice) device;

        apiManager.updateThingDisplayName(dev, (success, responseCode) -> {
        });
    }

    /**
     * Writes the tether warning and disable timeouts to a tool. The in-progress flag and its 20 s
     * timer are set before either branch; HTAS tools get a tether_configuration write started
     * directly, other tools a TetherTimeoutOperation queued on the runner.
     */
    @Override
    public void tetheringTimeout(String macAddress, final OperationStatusListener listener) {

        // Returns without calling the listener when Bluetooth is off, and also while an earlier
        // timeout write is pending.
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        if (tetheringTimeoutInProgress) {
            AndroidLog.d("**Tether**", "Writing Timeout tetheringTimeoutInProgress RETURN " + tetheringTimeoutInProgress + " For > " + macAddress);
            return;
        }
        final ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            tetheringTimeoutInProgress = true;
            startTetherTimeoutTimer();
            AndroidLog.d("**Tether**", "Writing Timeout tetheringTimeoutInProgress  " + tetheringTimeoutInProgress + " For > " + macAddress);
            Operation tetherTimeoutOperation;
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getPti())) {

                tetherTimeoutOperation = new WriteOperationNew.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setServiceIdName("power_tool")
                        .setCharacteristicName("tether_configuration")
                        .setPayloadData(TetherTimeoutOperation.createTetherConfigBytes(getTetherWarningTimeout(), getTetherDisableTimeout())).build();

                // In this branch only tetherTimeoutTimer clears the in-progress flag.
                runOperationWithStartCallback(macAddress, tetherTimeoutOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                        AndroidLog.d("**Tether**", "Writing Timeout completed, RETURN for this operation 2");
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (!success)
                            AndroidLog.d("**Tether**", "Writing Timeout other than complete");
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.e("**Tether**", "Writing Timeout: " + failureReason);
                    }
                });
            } else {
                tetherTimeoutOperation = new TetherTimeoutOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setWarningTimeout(getTetherWarningTimeout())
                        .setDisableTimeout(getTetherDisableTimeout())
                        .setModelNumber(device.getModelNumber())
                        .build();

                // This overload takes only an Operation.Listener, so the caller's status listener
                // hears nothing from the legacy branch.
                runOperation(macAddress, tetherTimeoutOperation, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            AndroidLog.d("ServiceConnector", "Writing Timeout ok");
                        } else {
                            AndroidLog.d("ServiceConnector", "Writing Timeout Fail");
                        }
                        // Cleared on either result so the next call can write again.
                        tetheringTimeoutInProgress = false;
                        AndroidLog.d("**Tether**", "Writing Timeout tetheringTimeoutInProgress  " + tetheringTimeoutInProgress + " For > " + macAddress);
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.d("ServiceConnector", "Writing Timeout Failed");
                        tetheringTimeoutInProgress = false;

                    }
                });

            }
        }
    }


    /**
     * Returns 120 s plus 30 s per active tool, plus a random offset, in ms. With 2 active tools
     * randomRange is 30 and the offset is floor(random * 60 + 1) - 30, from -29 to 30, giving
     * 151,000 to 210,000 ms; with none the offset is always 1, giving 121,000 ms.
     */
    public int getTetherWarningTimeout() {
        int activeDeviceCount = countActiveDevices();
        int randomRange = Math.max(0, activeDeviceCount) * 15;

        int randomValue = (int) Math.floor(Math.random() * (randomRange * 2) + 1.0) - randomRange;

        // Value in seconds, converted to ms
        return (Math.max(0, activeDeviceCount) * 30 + 120 + randomValue) * 1000;
    }

    /**
     * Same scheme from a 7200 s base, with an offset from -randomRange to randomRange. With 2
     * active tools it is floor(random * 61) - 30, from -30 to 30, giving 7,230,000 to 7,290,000
     * ms; with none the result is exactly 7,200,000 ms.
     */
    public int getTetherDisableTimeout() {
        int activeDeviceCount = countActiveDevices();
        int randomRange = Math.max(0, activeDeviceCount) * 15;

        int randomValue = (int) Math.floor(Math.random() * (randomRange * 2 + 1)) - randomRange;

        // Value in seconds, converted to ms
        return (Math.max(0, activeDeviceCount) * 30 + 7200 + randomValue) * 1000;
    }

    /**
     * Counts tools in deviceList whose isActive is true; it feeds both tether timeout formulas.
     */
    private int countActiveDevices() {
        int activeDevices = 0;
        for (ToolDevice device : deviceList) {
            if (device.isActive()) {
                activeDevices++;
            }
        }
        return activeDevices;
    }

    /**
     * Used to decide whether the refresh timer should run.
     */
    private boolean hasDevices() {
        return deviceList.size() > 0;
    }

    /**
     * Reports a connected active network; a missing ConnectivityManager throws from requireNonNull
     * rather than returning false.
     */
    public boolean hasNetworkConnection() {
        ConnectivityManager manager;
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = Objects.requireNonNull(manager).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Tells listeners a tool was added; each register method sends it after saving the tool.
     */
    private void broadcastAddTool() {
        Intent intent = new Intent();
        intent.setAction(ADD_TOOL_BROADCAST_ACTION);
        context.sendBroadcast(intent);
        AndroidLog.d("Add*Tool", "Sending Broadcast >>>");

    }


    /*====================
    // Progress methods
    =====================*/

    @Override
    public void setProgress(ProgressDialog dialog) {
        // Only stored; the progress timers and notifyOperationFinished hide it later.
        progressDialog = dialog;
    }

    /**
     * One-shot 20 s timer; with the interval equal to the total, onTick does nothing useful and
     * only onFinish matters. It hides the dialog if it is still set, and starting it cancels the
     * earlier timer.
     */
    private void startShortProgressTimer() {
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new CountDownTimer(20000, 20000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.hide();
                }
            }
        };
        progressTimer.start();
    }

    /**
     * One-shot 60 s timer that, when a dialog is set, hides it and also ends the new-device scan
     * and reports failure to the scan listener.
     */
    private void startLongProgressTimer() {
        if (progressTimer != null) progressTimer.cancel();

        progressTimer = new CountDownTimer(60000, 60000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.hide();
                    // Ends the scan before the failure callback, so the listener is already
                    // cleared and the onFailure call that follows finds no listener to notify.
                    stopNewDeviceScan();
                    notifyScanFailure();

                }
            }
        };
        progressTimer.start();

    }

    /**
     * Safety net for tetheringTimeout: after 20 s the in-progress flag is cleared even if the
     * write never reported back.
     */
    private void startTetherTimeoutTimer() {
        if (tetherTimeoutTimer != null) tetherTimeoutTimer.cancel();

        tetherTimeoutTimer = new CountDownTimer(20000, 20000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                tetheringTimeoutInProgress = false;
            }
        };
        tetherTimeoutTimer.start();
    }

    @Override
    public void bindService() {
        bindBleService();
    }

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if needed; the result arrives later
     * through serviceConnection. It is called from the constructor, from bindService, and when
     * requestScanStart or startScanTimer find no service.
     */
    private void bindBleService() {
        AndroidLog.d("ServiceConnector", "startService");
        Intent intent = new Intent(context, BluetoothLeService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing when the timer already exists, so repeated calls after each pairing keep a
     * single schedule.
     */
    private void startDeviceRefresh() {
        if (deviceRefreshTimer == null) {
            deviceRefreshTimer = new Timer();
            // java.util.Timer runs this task on its own background thread, so refreshDeviceStates
            // posts its notifications to the main handler.
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    refreshDeviceStates();
                }
            };

            // Runs every 15s, starting immediately.
            deviceRefreshTimer.schedule(tt, 0, 15000);
        }
    }

    /**
     * Cancels and purges the timer and drops the reference, so startDeviceRefresh can build a new
     * one later.
     */
    private void stopDeviceRefresh() {
        if (deviceRefreshTimer != null) {
            deviceRefreshTimer.cancel();
            deviceRefreshTimer.purge();
            deviceRefreshTimer = null;
        }
    }

    /**
     * Safe to call before binding; does nothing while the service is absent.
     */
    public void haltScan() {
        if (bleService != null) {
            bleService.haltUncommissionedScan();
        }
    }

    /**
     * Posts an update for each tool to the main thread and pushes a reading of -120, the same
     * value given as the monitor's first constructor argument, stamped with one shared current
     * time.
     */
    private void refreshDeviceStates() {
        long currentTime = System.currentTimeMillis();

        for (ToolDevice device : deviceList) {
            mainHandler.post(() -> notifyDeviceUpdated(device));
            signalMonitor.update(device.getMacAddress(), -120, currentTime);
        }
    }

    /**
     * Restarts the refresh only when tools are paired; with none it stays off.
     */
    @Override
    public void onBluetoothEnabled() {
        if (hasDevices()) {
            startDeviceRefresh();
        }
    }

    /**
     * Stops the refresh first, then for each tool marks it out of range and notifies before
     * resetting its connection state, so listeners see the tool out of range.
     */
    @Override
    public void onBluetoothDisabled() {
        stopDeviceRefresh();
        for (ToolDevice device : deviceList) {
            device.markOutOfRange();
            notifyDeviceUpdated(device);
            device.resetConnectionState();
        }
    }

    /**
     * True only between onServiceConnected and onServiceDisconnected.
     */
    @Override
    public boolean isServiceRunning() {
        return bleService != null;
    }

    @Override
    public void addAdvertisementListener(AdvertisementListener advertisementListener) {
        advertisementListeners.add(advertisementListener);
    }

    @Override
    public void removeAdvertisementListener(AdvertisementListener advertisementListener) {
        advertisementListeners.remove(advertisementListener);
    }

    /**
     * The BluetoothDevice is null for commissioned tools, which onCommissionedDeviceFound reports
     * without one.
     */
    @Override
    public void notifyDeviceAdvertisement(String macAddress, Advertisement advertisement, BluetoothDevice bluetoothDevice) {
        for (AdvertisementListener listener : advertisementListeners) {
            listener.onAdvertisement(macAddress, advertisement, bluetoothDevice);
        }
    }

    /**
     * Also clears the service's pairing flag, which requires a bound service.
     */
    @Override
    public void clearAllOperationStatusListener() {
        operationStatusListeners.clear();
        bleService.mIsPairing = false;
    }

    @Override
    public void addOperationStatusListener(OperationStatusListener operationStatusListener) {
        operationStatusListeners.add(operationStatusListener);
    }

    @Override
    public void removeOperationStatusListener(OperationStatusListener operationStatusListener) {
        operationStatusListeners.remove(operationStatusListener);
    }


    @Override
    public void addDeviceUpdateListener(DeviceUpdateListener deviceUpdateListener) {
        deviceUpdateListeners.add(deviceUpdateListener);
    }

    @Override
    public void removeDeviceUpdateListener(DeviceUpdateListener deviceUpdateListener) {
        deviceUpdateListeners.remove(deviceUpdateListener);
    }

    /**
     * Writes the runner's flag directly; the runner must exist, so the service must be bound.
     */
    @Override
    public void setMultiOperation(boolean status) {
        operationRunner.multiDeviceOperation = status;
    }

    @Override
    public void removeUnpairedTool(List<String> macAddresses) {
        bleService.removeUnpairedTool(macAddresses);
    }

    /**
     * The service is read into a local once. When unbound it binds and asks for the scan 5000 ms
     * later, reading the field again then, which assumes binding has finished within that time;
     * the 1000 ms ticks are ignored.
     */
    @Override
    public void requestScanStart() {
        BluetoothLeService bleService = this.bleService;
        if (bleService == null) {
            bindBleService();
            requestScanTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    BleServiceConnector.this.bleService.requestUncommissionedScan();
                }
            };
            requestScanTimer.start();
        } else {
            bleService.requestUncommissionedScan();
        }
    }

    /**
     * Reads the service's scan-init flag; the catch turns the NullPointerException of an unbound
     * service into false.
     */
    @Override
    public boolean isBLEInitialize() {
        boolean status = false;
        try {
            status = bleService.bleScanInit;
        } catch (Exception e) {
            status = false;
        }

        return status;
    }

    /**
     * Requires a bound service.
     */
    @Override
    public void requestScanStart_() {
        bleService.requestUncommissionedScan_();
    }

    @Override
    public void setPairingWhitelistedDeviceTypes(HashSet<Class<? extends Advertisement>> whitelist) {
        this.pairingWhitelist = whitelist;
    }

    @Override
    public void setPairingBlacklistedDeviceTypes(HashSet<Class<? extends Advertisement>> blacklist) {
        this.pairingBlacklist = blacklist;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Ignored while unbound. Otherwise it marks the service as pairing, keeps the requested name,
     * leaves pairingActive false so the result goes through commissionNewDevice, resets
     * deviceType, and starts the scan through the one-argument overload.
     */
    @Override
    public void scanForNewDevice(String deviceName, NewDeviceScanListener scanListener) {
        if (bleService != null) {
            final NewDeviceScanListener secondScanListener = scanListener;

            bleService.mIsPairing = true;
            pendingDeviceName = deviceName;
            pairingActive = false;
            deviceType = "";
            scanForNewDevice(secondScanListener);
        }
    }

    @Override
    public void clearSyncToolList() {
        apiManager.clearSyncedTool();
    }


    /**
     * Uses the pending name when non-empty; otherwise formats R.string.new_tool_name with the
     * count plus one, so with 3 paired tools the new one gets the string formatted with 4.
     */
    private String getDeviceDisplayName() {
        if (!StringUtils.isEmpty(pendingDeviceName)) {
            return pendingDeviceName;
        } else {
            int currentDeviceCount = deviceList.size();
            return context.getString(R.string.new_tool_name, currentDeviceCount + 1);
        }
    }

    /**
     * Reads the field once into a local so a concurrent change cannot slip between the null check
     * and the call.
     */
    @Override
    public boolean isOperationExecuting() {
        OperationRunner operationRunner = this.operationRunner;
        return operationRunner != null && operationRunner.isExecuting();
    }

    /**
     * Returns true when an advertisement's class and its product type index disagree; for example,
     * a BatteryAdvertisement whose index fails isBattery is wrong. Light and DCL074 advertisements
     * share the isLight test, and classes not listed, such as LDMAdvertisement, are never wrong.
     */
    private boolean isAdvertisementWrongType(Advertisement advertisement) {
        boolean isWrong = false;

        int advType = advertisement.getProductTypeIndex();
        if (advertisement instanceof BatteryAdvertisement) {
            if (!BLEParameters.isBattery(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof DrillAdvertisement) {
            if (!BLEParameters.isDrillImpact2(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof ConnectorAdvertisement) {
            if (!BLEParameters.isConnectorPTI(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof TagAdvertisement) {
            if (!BLEParameters.isTag(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof LightAdvertisement || advertisement instanceof DCL074Advertisement) {
            if (!BLEParameters.isLight(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof RotaryLaserAdvertisement) {
            if (!BLEParameters.isRotaryLaser(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof HTLightAdvertisement) {
            if (!BLEParameters.isHTLight(advType)) {
                isWrong = true;
            }
        } else if (advertisement instanceof HammerAdvertisement) {
            if (!BLEParameters.isHammerSixKg(advType)) {
                isWrong = true;
            }
        }
        return isWrong;
    }

    /**
     * The notify helpers from here to notifyScanFailure read the listener field once into a local,
     * so a concurrent stopNewDeviceScan that nulls it cannot cause a NullPointerException between
     * the check and the call.
     */
    private void notifyWrongDeviceFound() {
        NewDeviceScanListener listener = newDeviceListener;
        if (listener != null) {
            listener.onWrongDeviceFound();
        }
    }

    private void notifyDeviceNotSupported() {
        NewDeviceScanListener listener = newDeviceListener;
        if (listener != null) {
            listener.onDeviceNotSupported();
        }
    }

    private void notifyDeviceFound(Advertisement advertisement) {
        NewDeviceScanListener listener = newDeviceListener;
        if (listener != null) {
            listener.onDeviceFound(advertisement);
        }
    }

    private void notifyScanFailure() {
        NewDeviceScanListener listener = newDeviceListener;
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Pairs a scanned device with a CommissionOperation chosen by the advertisement, using a
     * random password and beacon UUID; on success the tool is registered according to its
     * advertisement class, and on failure the service's pairing request is cleared. Meters arrive
     * here from commissionNewDevice.
     */
    private void startPairing(String deviceAddress, Advertisement advertisement) {
        notifyDeviceFound(advertisement);

        int toolProductTypeIndex = advertisement.getProductTypeIndex();

        // Each pairing generates its own password and beacon UUID and hands them to the builder.
        String devicePassword = ByteUtils.randomToolPassword();

        String beaconUuid = UUID.randomUUID().toString();

        // getBuilder picks the commission variant from the advertisement; the display name and
        // deviceType are read now, at build time.
        CommissionOperation commissionOperation = CommissionOperation.getBuilder(advertisement)
                .setService(bleService)
                .setDeviceAddress(deviceAddress)
                .setDeviceName(getDeviceDisplayName())
                .setDevicePassword(devicePassword)
                .setModelNumber(deviceType)
                .setTool_product_type_index(toolProductTypeIndex)
                .setBeaconUuid(beaconUuid)
                .build();

        commissionOperation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success) {
                AndroidLog.e("ServiceConnector", "startPairing complete: success=" + success);
                if (success) {
                    // The type tests run in this order, so a DCL074 advertisement registers as a
                    // connected tool before the other classes are checked.
                    if (advertisement instanceof DCL074Advertisement) {
                        registerDcl074Device(commissionOperation.getDevice(), (DCL074Advertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof ConnectorAdvertisement) {
                        registerConnectorDevice(commissionOperation.getDevice(), (ConnectorAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof TagAdvertisement) {
                        registerTagDevice(commissionOperation.getDevice(), (TagAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof BatteryAdvertisement) {
                        registerBatteryDevice(commissionOperation.getDevice(), (BatteryAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof LDMAdvertisement) {
                        registerLdmDevice(commissionOperation.getDevice(), (LDMAdvertisement) advertisement);
                    } else {
                        // Any other advertisement is only commissioned on the service by address;
                        // no tool is added to the repository or deviceList here.
                        bleService.commissionDevice(deviceAddress);
                    }
                } else {
                    AndroidLog.e("ServiceConnector", "startPairing unknown failure");
                }

            }

            @Override
            public void onFailure(int failureReason) {
                AndroidLog.d("ServiceConnector", "startPairing failure: " + failureReason);
                // Only a failure callback clears the pairing request; a false completion is logged
                // only.
                bleService.clearPairingRequest(deviceAddress);
            }
        });
        // The runner holds the operation in both paths, so its responses can be routed even when
        // the operation is started directly.
        operationRunner.setOperation(commissionOperation);
        // Rotary lasers are started by calling the operation's onStart directly instead of the
        // runner's startPairing.
        if (advertisement instanceof RotaryLaserAdvertisement) {
            commissionOperation.onStart(deviceAddress);
            return;
        }
        operationRunner.startPairing(deviceAddress);
    }

    /**
     * Pairs through a CommissionConnectorOperation run by the runner. The advertisement must be a
     * ConnectorAdvertisement, since the success callback casts it.
     */
    private void commissionConnector(String deviceAddress, Advertisement advertisement) {
        notifyDeviceFound(advertisement);

        int toolProductTypeIndex = advertisement.getProductTypeIndex();
        String devicePassword = ByteUtils.randomToolPassword();
        String beaconUuid = UUID.randomUUID().toString();

        CommissionConnectorOperation connectorOperation = new CommissionConnectorOperation.Builder()
                .setService(bleService)
                .setDeviceAddress(deviceAddress)
                .setDeviceName(getDeviceDisplayName())
                .setDevicePassword(devicePassword)
                .setModelNumber(deviceType)
                .setTool_product_type_index(toolProductTypeIndex)
                .setBeaconUuid(beaconUuid)
                .build();

        connectorOperation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success) {
                if (success) {
                    registerConnectorDevice(connectorOperation.getDevice(), (ConnectorAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                } else {
                    AndroidLog.e("ServiceConnector", "startPairing unknown failure");
                }
            }

            @Override
            public void onFailure(int failureReason) {
                AndroidLog.d("ServiceConnector", "startPairing failure: " + failureReason);
                bleService.clearPairingRequest(deviceAddress);
            }
        });
        operationRunner.setOperation(connectorOperation);
        operationRunner.startPairing(deviceAddress);
    }

    /**
     * Starts a new-device scan only if none is running and the service is bound; a second call
     * while one runs keeps the first listener.
     */
    @Override
    public void scanForNewDevice(NewDeviceScanListener scanListener) {
        if (!newDeviceScanning && serviceBound) {
            newDeviceScanning = true;
            newDeviceListener = scanListener;
            bleService.requestUncommissionedScan();
        }
    }

    /**
     * Resets all new-device scan state; it requires a bound service.
     */
    @Override
    public void stopNewDeviceScan() {
        bleService.haltUncommissionedScan();
        newDeviceScanning = false;
        newDeviceListener = null;
        pendingDeviceName = null;
    }

    /**
     * Commissions a newly found tool. Meters go through startPairing; every other tool is notified
     * as found and commissioned with a bonding or non-bonding operation chosen by product type,
     * started directly rather than through the runner.
     */
    private void commissionNewDevice(String deviceAddress, Advertisement advertisement) {
        // A meter has no pairing service: its commission (LDMCommissionOperation) reads its device information.
        if (advertisement instanceof LDMAdvertisement) {
            startPairing(deviceAddress, advertisement);
            return;
        }
        notifyDeviceFound(advertisement);

        int toolProductTypeIndex = advertisement.getProductTypeIndex();
        String devicePassword = ByteUtils.randomToolPassword();
        String beaconUuid = UUID.randomUUID().toString();

        Operation operation;

        // Tools that BLEParameters.requireBonding accepts use the LcBlem commission operation; all
        // others use CommissionOperationNew built from the advertisement.
        if (BLEParameters.requireBonding(toolProductTypeIndex)) {
            operation = CommissionOperationLcBlem.Companion.getBuilder()
                    .setAdvertisement(advertisement)
                    .setDeviceAddress(deviceAddress)
                    .setDeviceName(getDeviceDisplayName())
                    .setDevicePassword(devicePassword)
                    .setModelNumber(deviceType)
                    .setToolProductTypeIndex(toolProductTypeIndex)
                    .setBeaconUuid(beaconUuid)
                    .build();
        } else {
            operation = CommissionOperationNew.getBuilder(advertisement)
                    .setAdvertisement(advertisement)
                    .setService(bleService)
                    .setDeviceAddress(deviceAddress)
                    .setDeviceName(getDeviceDisplayName())
                    .setDevicePassword(devicePassword)
                    .setModelNumber(deviceType)
                    .setToolProductTypeIndex(toolProductTypeIndex)
                    .setBeaconUuid(beaconUuid)
                    .build();
        }

        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(boolean success) {
                AndroidLog.e("ServiceConnector", "startPairing complete: success=" + success);
                if (success) {
                    // Here plain light advertisements are also registered as connected (DCL074)
                    // tools, unlike in startPairing.
                    if (advertisement instanceof DCL074Advertisement || advertisement instanceof LightAdvertisement) {
                        registerDcl074Device(operation.getDevice(), advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof ConnectorAdvertisement) {
                        registerConnectorDevice(operation.getDevice(), (ConnectorAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof TagAdvertisement) {
                        registerTagDevice(operation.getDevice(), (TagAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else if (advertisement instanceof BatteryAdvertisement) {
                        registerBatteryDevice(operation.getDevice(), (BatteryAdvertisement) advertisement, toolProductTypeIndex, deviceAddress);
                    } else {
                        // Other advertisements are only commissioned on the service by address.
                        bleService.commissionDevice(deviceAddress);
                    }
                } else {
                    AndroidLog.e("ServiceConnector", "startPairing unknown failure");
                    // A false completion and a failure both report scan failure, so the pairing
                    // screen hears either outcome.
                    notifyScanFailure();
                }
            }

            @Override
            public void onFailure(int failureReason) {
                AndroidLog.d("ServiceConnector", "startPairing failure: " + failureReason);
                bleService.clearPairingRequest(deviceAddress);
                notifyScanFailure();
            }
        });
        // The operation is started directly; the runner does not hold it.
        operation.onStart(deviceAddress);
    }

    /**
     * Turns a tool's enabling off: HTAS tools through DeviceOperations, others by writing false to
     * the enable characteristic for the tool's product type. It returns silently when Bluetooth is
     * off or the tool is unknown.
     */
    @Override
    public void disable(String deviceAddress, ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.disablePowerTool(this, device, listener);
            } else {
                final Operation disableOperation = new WriteOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setCharacteristicUuid(BLEParameters.getEnableUUID(device.getProductTypeIndex()))
                        .setPayload(false)
                        .build();

                // Goes through runOperationWithoutConnection, which hides the progress dialog and
                // reports the result to the listener.
                runOperation(deviceAddress, disableOperation, listener);
            }
        }
    }

    /**
     * Mirror of disable, writing true to the same characteristic.
     */
    @Override
    public void enable(String deviceAddress, ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.enablePowerTool(this, device, listener);
            } else {
                final Operation enableOperation = new WriteOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setCharacteristicUuid(BLEParameters.getEnableUUID(device.getProductTypeIndex()))
                        .setPayload(true)
                        .build();

                runOperation(deviceAddress, enableOperation, listener);
            }
        }
    }

    /**
     * Writes an eco-mode payload. With a known tool and a listener it uses the library or a
     * connected legacy write, then reads eco mode back on success; with no listener it queues both
     * raw writes without looking the tool up; with a listener but an unknown tool nothing happens.
     */
    @Override
    public void ecoMode(String deviceAddress, byte[] payload, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final ToolDevice device = deviceList.get(deviceAddress);
        if (device != null && listener != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.sendLightPayload(this, device, payload, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            // Reads back eco mode after the write so the tool's stored state is
                            // refreshed by the characteristic listener.
                            bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_ECO_MODE);
                        } else {
                            // In the HTAS branch a false result is reported here; a failure goes
                            // to onOperationFailure below.
                            listener.onOperationFinished(false);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.e("Connect Fail >>>", "DeviceOperations.instance.disablePowerTool()" + failureReason);
                        listener.onOperationFailure(failureReason);
                    }
                });
            } else {
                final Operation ecoOperation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.AREA_LIGHT_ECO_MODE)
                        .setPayloadValue(payload).build();
                // The connected run keeps the link alive after the write so the read that follows
                // can reuse it.
                runConnectedOperation(deviceAddress, ecoOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_ECO_MODE);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.e("Connect Fail >>>", "ecoMode " + failureReason);
                    }
                });
            }
        } else if (listener == null) {
            AndroidLog.d("ServiceConnector", "NO CONNECT progress.. ");
            // Without a listener, the connection-timeout write follows the eco write.
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_ECO_MODE, payload);
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
        }
    }

    /**
     * Locates a light: HT lights and non-HTAS lights get a raw empty write on the locate
     * characteristic, HTAS lights use identifyLight. The listener, which must be non-null, is then
     * told whether the tool is connected at that moment, not whether the locate succeeded.
     */
    @Override
    public void locateAreaLight(String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isHTLight(device.getPti())) {
                bleService.requestWrite(deviceAddress, BLEParameters.getLocateUUID(device.getPti()), new byte[]{});
            } else if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.identifyLight(this, device, listener);
            } else {
                bleService.requestWrite(deviceAddress, BLEParameters.getLocateUUID(device.getPti()), new byte[]{});
            }
            listener.onOperationFinished(bleService.isConnected(deviceAddress));
        }
    }

    /**
     * Locates a tool without calling the listener directly: HT lights and legacy tools through a
     * queued empty write on the locate characteristic, HTAS tools through identifyDevice.
     */
    @Override
    public void locateDevice(String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);

        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isHTLight(device.getPti())) {
                Operation locateHTLightOperation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.getLocateUUID(device.getPti()))
                        .setPayloadValue(new byte[]{}).build();
                runOperation(deviceAddress, locateHTLightOperation, listener);

            } else if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.identifyDevice(this, device, listener);
            } else {
                Operation locateSbsOperation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.getLocateUUID(device.getPti()))
                        .setPayloadValue(new byte[]{}).build();
                runOperation(deviceAddress, locateSbsOperation, listener);
            }
        }
    }

    /**
     * Sends an empty write to a connection-timeout characteristic, the HTAS light one for rotary
     * lasers and the area light one for every other tool, through a connected run. Unlike the
     * other actions it does not halt the uncommissioned scan.
     */
    @Override
    public void connectionTimeOut(String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }

        Operation operation;
        Device device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isRotaryLaser(device.getPti())) {
                AndroidLog.d("ServiceConnector", "HT Light timeout ");
                operation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT)
                        .setPayloadValue(new byte[]{}).build();
            } else {
                operation = new WriteOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setCharacteristicUuid(BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT)
                        .setPayloadValue(new byte[]{}).build();
            }
            runConnectedOperation(deviceAddress, operation, listener, new Operation.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(boolean success) {

                }

                @Override
                public void onFailure(int failureReason) {
                    AndroidLog.d("ServiceConnector", "connectionTimeOut Failure: " + failureReason);
                }
            });
        }
    }

    /**
     * Opens a connection by an empty write to the area light connection-timeout characteristic,
     * run with the link kept alive.
     */
    @Override
    public void requestConnection(String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null) {
            AndroidLog.d("ServiceConnector", "WITH CONNECT progress.. ");
            bleService.haltUncommissionedScan();
            Operation connectRequest = new WriteOperation.Builder().
                    setService(bleService).setDevice(device)
                    .setCharacteristicUuid(BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT)
                    .setPayloadValue(new byte[]{}).build();
            runOperationWithStatus(deviceAddress, connectRequest, listener, new Operation.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(boolean success) {

                }

                @Override
                public void onFailure(int failureReason) {
                    AndroidLog.d("ServiceConnector", "requestConnection Failure: " + failureReason);
                }
            });

        }
    }

    /**
     * Presses the light's first virtual button. HTAS tools report success as finished(true) and a
     * false result as failure code 100; legacy lights read the light state back on success; with
     * no listener the two raw writes are queued without a tool lookup.
     */
    @Override
    public void toggleLeftLED(String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final ToolDevice device = deviceList.get(deviceAddress);
        if (device != null && listener != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.sendVirtualButtonOne(this, device, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            listener.onOperationFinished(true);
                        } else {
                            listener.onOperationFailure(100);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        listener.onOperationFailure(failureReason);
                    }
                });
            } else {
                bleService.haltUncommissionedScan();
                final Operation toggleLightOperation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.AREA_LIGHT_VIRTUAL_BUTTON)
                        .setPayloadValue(new byte[]{}).build();
                runConnectedOperation(deviceAddress, toggleLightOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.d("ServiceConnector", "toggleLeftLED Failure: " + failureReason);
                    }
                });
            }
        } else if (listener == null) {
            AndroidLog.d("ServiceConnector", "NO CONNECT progress.. ");
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_VIRTUAL_BUTTON, new byte[]{});
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
        }

    }

    /**
     * Presses the second virtual button; unlike toggleLeftLED, the HTAS path passes the boolean
     * result straight to the listener.
     */
    @Override
    public void toggleRightLED(String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null && listener != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.sendVirtualButtonTwo(this, device, listener,
                        new Operation.Listener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(boolean success) {
                                // A false result arrives as onOperationFinished(false), not as a
                                // failure code.
                                listener.onOperationFinished(success);
                            }

                            @Override
                            public void onFailure(int failureReason) {
                                listener.onOperationFailure(failureReason);
                            }
                        });
            } else {
                final Operation toggleLightOperation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.AREA_LIGHT_VIRTUAL_BUTTON)
                        .setPayloadValue(new byte[]{}).build();
                runConnectedOperation(deviceAddress, toggleLightOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.d("ServiceConnector", "toggleRightLED Failure: " + failureReason);
                    }
                });
            }
        } else if (listener == null) {
            AndroidLog.d("ServiceConnector", "NO CONNECT progress.. ");
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_VIRTUAL_BUTTON, new byte[]{});
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
        }
    }

    /**
     * Writes both-side intensities. With a listener and a known tool it uses the library or a
     * connected write and then reads the light state; with no listener it writes raw only when
     * isWriteToBLE is true, so false changes nothing on the tool.
     */
    @Override
    public void setLightIntensity(String deviceAddress, byte[] intensities, final ServiceConnector.OperationStatusListener listener, boolean isWriteToBLE) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final ToolDevice device = deviceList.get(deviceAddress);
        if (device != null && listener != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.setIntensityBothSides(this, device, intensities, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                    }
                });
            } else {
                AndroidLog.d("ServiceConnector", "WITH CONNECT progress.. ");
                bleService.haltUncommissionedScan();
                final Operation lightIntensityOperation = new WriteOperation.Builder().
                        setService(bleService).setDevice(device)
                        .setCharacteristicUuid(BLEParameters.AREA_LIGHT_INTENSITY_BOTH)
                        .setPayloadValue(intensities).build();

                runConnectedOperation(deviceAddress, lightIntensityOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                    }
                });
            }
        } else if (listener == null) {
            AndroidLog.d("ServiceConnector", "WRITING INTENSITY progress.. ");
            if (isWriteToBLE) {
                bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_INTENSITY_BOTH, intensities);
                bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
            }
        }
    }

    /**
     * Same intensity write as setLightIntensity, with the HTAS case folded into the first
     * condition, and without a scan halt on the legacy path.
     */
    @Override
    public void togglePowerLED(String deviceAddress, byte[] payloadToSend, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final ToolDevice device = deviceList.get(deviceAddress);

        if (device != null && listener != null && BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
            // as setLightIntensity: the light's library connection takes the levels
            DeviceOperations.instance.setIntensityBothSides(this, device, payloadToSend, listener, new Operation.Listener() {
                // Only onComplete is overridden, so the other Operation.Listener methods fall back
                // to the interface's defaults.
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                    }
                }
            });
        } else if (device != null && listener != null) {
            // Logs the payload bytes decoded as a platform-charset string.
            AndroidLog.d("ALight", "WITH CONNECT progress.. " + new String(payloadToSend));
            final Operation lightIntensityOperation = new WriteOperation.Builder().
                    setService(bleService).setDevice(device)
                    .setCharacteristicUuid(BLEParameters.AREA_LIGHT_INTENSITY_BOTH)
                    .setPayloadValue(payloadToSend).build();

            runConnectedOperation(deviceAddress, lightIntensityOperation, listener, new Operation.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        AndroidLog.d("ALight", "request read operation runner intensity");
                        bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                    }
                }

                @Override
                public void onFailure(int failureReason) {
                }
            });
        } else if (listener == null) {
            AndroidLog.d("ALight", "NO CONNECT progress.. " + new String(payloadToSend));
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_INTENSITY_BOTH, payloadToSend);
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
        }
    }


    /**
     * Writes a keyboard lock payload: HTAS tools through the named keyboard_lock payload, legacy
     * tools to the keyboard characteristic, each followed by a light-state read; with no listener
     * both raw writes are queued.
     */
    @Override
    public void keyboardLockUnlock(String deviceAddress, byte[] intensities, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null && listener != null && BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
            // as the eco mode: the light's library connection takes the write
            DeviceOperations.instance.sendLightPayload(this, device, "keyboard_lock", intensities, listener, new Operation.Listener() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                    }
                }
            });
        } else if (device != null && listener != null) {
            bleService.haltUncommissionedScan();
            final Operation lightIntensityOperation = new WriteOperation.Builder().
                    setService(bleService).setDevice(device)
                    .setCharacteristicUuid(BLEParameters.AREA_LIGHT_KEYBOARD_UUID)
                    .setPayloadValue(intensities).build();

            runConnectedOperation(deviceAddress, lightIntensityOperation, listener, new Operation.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        bleService.requestRead(deviceAddress, BLEParameters.AREA_LIGHT_STATE);
                    }
                }

                @Override
                public void onFailure(int failureReason) {
                }
            });
        } else if (listener == null) {
            AndroidLog.d("ServiceConnector", "NO CONNECT progress.. ");
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_KEYBOARD_UUID, intensities);
            bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
        }
    }

    /**
     * Writes a light schedule. operationType 1 activates it; any other value splits the bytes into
     * 6-byte chunks and uploads them as a saved schedule with the repetition count. HTAS tools go
     * through DeviceOperations, others through a LightScheduleOperation.
     */
    @Override
    public void executeLightOperation(String macAddress, byte[] bytes, int noOfRepetition, final int operationType, OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(macAddress);

        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                // For HTAS activation the raw bytes are passed as they are, without chunking.
                if (operationType == 1) {
                    DeviceOperations.instance.setAreaLightSchedule(this, device, bytes, listener, new Operation.Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(boolean success) {
                        }

                        @Override
                        public void onFailure(int failureReason) {

                        }
                    });

                } else {
                    // Arrays.copyOfRange pads past the end with zeros, so 14 bytes give three
                    // chunks, [0,6), [6,12) and [12,18), with the last holding 2 real bytes and 4
                    // zeros.
                    ArrayList<byte[]> chunkedValue = new ArrayList<>();
                    for (int i = 0; i < bytes.length; i += 6) {
                        byte[] part = Arrays.copyOfRange(bytes, i, i + 6);
                        chunkedValue.add(part);
                    }
                    DeviceOperations.instance.uploadLightSchedule(this, device, chunkedValue, noOfRepetition, listener, new Operation.Listener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(boolean success) {

                        }

                        @Override
                        public void onFailure(int failureReason) {

                        }
                    });
                }
            } else {
                LightScheduleOperation lightScheduleOperation;

                // Legacy activation passes only the repetition count; the bytes are not sent.
                if (operationType == 1) {

                    lightScheduleOperation = new LightScheduleOperation.Builder()
                            .setService(bleService)
                            .setDevice(device)
                            .setRepetitionAdder(noOfRepetition)
                            .setScheduleOperationType("activation")
                            .build();

                } else {
                    ArrayList<byte[]> chunkedValue = new ArrayList<>();
                    for (int i = 0; i < bytes.length; i += 6) {
                        byte[] part = Arrays.copyOfRange(bytes, i, i + 6);
                        chunkedValue.add(part);
                    }

                    lightScheduleOperation = new LightScheduleOperation.Builder()
                            .setService(bleService)
                            .setDevice(device)
                            .setChunkedByte(chunkedValue)
                            .setRepetitionAdder(noOfRepetition)
                            .setScheduleOperationType("save")
                            .build();

                }
                // The runner reports finished and failed to the listener; the inner callbacks add
                // nothing.
                runOperationWithoutConnection(macAddress, lightScheduleOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }

                });
            }
        }
    }

    /**
     * Reads a light's schedule. On success the listener receives the schedule data as an object;
     * failures are not passed on beyond what the run helper reports.
     */
    @Override
    public void readScheduleLight(String deviceAddress, OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.readLightSchedule(this, device, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    // HTAS reads use the two-argument onComplete, which hands over the operation
                    // so its data can be taken after the cast.
                    @Override
                    public void onComplete(Operation operation, boolean success) {
                        if (success) {
                            listener.onOperationFinished(((LightReadScheduleOperationNew) operation).getScheduleData());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            } else {
                LightScheduleOperation lightScheduleOperation = new LightScheduleOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setScheduleOperationType("read")
                        .build();

                // runOperationWithoutConnection first reports onOperationFinished(success) as a
                // boolean, then this callback sends the schedule data, so on success the listener
                // gets two finished calls in that order.
                runOperationWithoutConnection(deviceAddress, lightScheduleOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            listener.onOperationFinished(lightScheduleOperation.getScheduleData());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            }
        }
    }

    /**
     * Same as sendHtLightCommandWithSubscribe with requestToReadOnly false.
     */
    public boolean sendHtLightCommand(String deviceAddress, byte[] bytes, int command, OperationStatusListener listener, boolean requestToConnect, boolean isSubscribe) {
        return sendHtLightCommandWithSubscribe(deviceAddress, bytes, command, listener, requestToConnect, false, isSubscribe);
    }

    /**
     * Sends one command to an HT light. A connected light gets a raw write for the command type;
     * an unconnected known light with a listener gets an HtLightWriteOperation. The return value
     * is false only when Bluetooth is off, the remaining connection time is too short, or the
     * command is unknown.
     */
    public boolean sendHtLightCommandWithSubscribe(String deviceAddress, byte[] bytes, int command, OperationStatusListener listener, boolean requestToConnect, boolean requestToReadOnly, boolean isSubscribe) {
        if (!deviceHasBluetoothEnabled()) {
            return false;
        }
        AndroidLog.d("HTLightServiceConnector", "HT Light Operation " + deviceAddress);
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null && bleService.isConnected(deviceAddress)) {
            // The tool must be an HtLightDevice, or the cast throws.
            int timeOffset = ((HtLightDevice) device).getConnectionTimeLeft();
            int severTimeOut = 5;
            AndroidLog.d("HTLightServiceConnector", "HT Light time left " + timeOffset);
            // With 1 to 4 seconds of connection left, the command is not sent; the
            // connection-timeout write goes out instead and the listener is told false.
            if (timeOffset > 0 && timeOffset < severTimeOut) {
                AndroidLog.d("HTLightServiceConnector", "DISCONNECT WAIT HT Light time left " + timeOffset);
                bleService.requestWrite(deviceAddress, BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT, HtLightWriteOperation.HTAS_LIGHT_TIMEOUT);
                listener.onOperationFinished(false);
                return false;
            }
            // Commands: 3 intensity, 1 virtual button, 4 identify, 5 connection timeout. Any other
            // value returns false without calling the listener.
            switch (command) {
                case 3:
                    bleService.requestWrite(deviceAddress, BLEParameters.HTAS_LIGHT_INTENSITY, bytes);
                    break;
                case 1:
                    bleService.requestWrite(deviceAddress, BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON, bytes);
                    break;
                case 4:
                    bleService.requestWrite(deviceAddress, BLEParameters.HTAS_LIGHT_IDENTIFY_UUID, bytes);
                    break;
                case 5:
                    bleService.requestWrite(deviceAddress, BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT, HtLightWriteOperation.HTAS_LIGHT_TIMEOUT);
                    break;
                default:
                    AndroidLog.d("HTLightServiceConnector", "WRONG CMD " + command);
                    return false;
            }
            // Intensity commands report success right after the write and skip the
            // connection-timeout write that follows other commands.
            if ((timeOffset > 0 && timeOffset < severTimeOut) || command == 3) {
                listener.onOperationFinished(true);
                return true;
            }
            // Blocks the calling thread for 1000 ms between the command write and the
            // connection-timeout write.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                AndroidLog.d("HTLightServiceConnector", "Thread sleep error");
            }

            bleService.requestWrite(deviceAddress, BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT, HtLightWriteOperation.HTAS_LIGHT_TIMEOUT);
            listener.onOperationFinished(true);

            return true;
        } else if (device != null && listener != null) {
            AndroidLog.d("HTLightServiceConnector", "WITH CONNECT progress.. " + bleService.isConnected(deviceAddress));
            final HtLightWriteOperation.Builder builder = new HtLightWriteOperation.Builder();
            BluetoothLeService service = bleService;
            // The service is read into a local so a concurrent disconnect cannot null it between
            // the check and isConnected.
            boolean bleConnectStatus = service != null && service.isConnected(deviceAddress);

            // intensity commands only keep the connection while the light reports a level
            if (command == 3 && ((HtLightDevice) device).getIntensityLevel() <= 0) {
                // An intensity command on a light that reports no level is built as not connected.
                bleConnectStatus = false;
            }

            final HtLightWriteOperation toggleLightOperation = builder.
                    setService(bleService)
                    .setDevice(device)
                    .setCommandType(command)
                    .setPayloadValue(bytes)
                    .setConnected(bleConnectStatus)
                    .shouldSubscribe(isSubscribe)
                    .build();
            // Read-only requests do not keep the link open and pass the result to the listener;
            // the others run authenticated with the link kept alive.
            if (requestToReadOnly) {
                runOperationWithoutConnection(deviceAddress, toggleLightOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        AndroidLog.d("ServiceConnector", "sendHtLightCommand : " + success);
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.d("ServiceConnector", "sendHtLightCommand Failure: " + failureReason);
                        listener.onOperationFailure(failureReason);
                    }
                });
            } else {
                runAuthenticatedOperation(deviceAddress, toggleLightOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        AndroidLog.d("ServiceConnector", "sendHtLightCommand : " + success);
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.d("ServiceConnector", "sendHtLightCommand Failure: " + failureReason);
                    }
                });
            }
        }
        // Also reached when the tool is unknown, or unconnected with no listener, in which case
        // nothing was sent.
        return true;
    }

    /**
     * Broadcast sent after loan, reclaim, lost-tool and diagnostic changes.
     */
    public void sendFeedbackBroadcast() {
        AndroidLog.d("Feedback>>>", "Sending Broadcast>>>");
        Intent intent = new Intent("toolconnect.feedback.receiver.filter");
        context.sendBroadcast(intent);
    }

    /**
     * Turns a commissioned battery into a stored tool: it sets owner, product index, loan defaults
     * ("0" status, "Unknown" borrower), description and type, initializes it, applies the
     * advertisement, then saves it, adds it to deviceList, commissions it, ensures the refresh
     * runs, broadcasts and creates its cloud thing.
     */
    private void registerBatteryDevice(Device device, BatteryAdvertisement advertisement, int PTI, String deviceAddress) {
        ToolDevice newDevice = ToolDevice.fromDevice(device);
        newDevice.setUserId(userId);
        newDevice.setProductTypeIndex(PTI);
        newDevice.setLost(false);
        newDevice.setLoanedOnText("");
        newDevice.setLoanStatus("0");
        newDevice.setLoanedTo("Unknown");
        newDevice.setDescription(TCConstants.getDescriptionFromIndex(PTI));
        newDevice.setDeviceType(deviceType);
        // initialize runs before the settings and advertisement data are applied.
        newDevice.initialize();
        newDevice.setAppSettings(pendingStore);
        newDevice.updateWithAdvertisementData(advertisement);
        newDevice.setDeviceListener(deviceListener);
        newDevice.setInRange(true);
        newDevice.setSignalLevel(4);
        newDevice.setRssi(advertisement.getRssi());
        newDevice.setLastRssi(advertisement.getRssi());
        newDevice.setUpdatePending(false);
        newDevice.setNewlyPaired(true);
        // The repository, then deviceList, then the service commission, so each later step finds
        // the tool saved.
        deviceRepository.addDevice(newDevice);
        deviceList.add(newDevice);
        bleService.commissionDevice(deviceAddress);

        // Restarts the refresh in case it stopped when the last tool was removed.
        startDeviceRefresh();
        broadcastAddTool();

        // The cloud thing is created without waiting for or checking the result.
        createThingFor(newDevice);
    }

////////////////////////////////////
//    Tags
////////////////////////////////////

    private void registerTagDevice(Device device, TagAdvertisement advertisement, int pti, String deviceAddress) {
        // Same steps as the battery, with the tag description, tag mode on and the tag listener;
        // the advertisement is applied with applyAdvertisement.
        AndroidLog.d("**TAG**", "Setting Tags");
        TagDevice newDevice = TagDevice.fromDevice(device);
        newDevice.setProductTypeIndex(pti);
        newDevice.setUserId(userId);
        newDevice.setLost(false);
        newDevice.setLoanedOnText("");
        newDevice.setLoanStatus("0");
        newDevice.setLoanedTo("Unknown");
        newDevice.initialize();
        newDevice.setAppSettings(pendingStore);
        newDevice.applyAdvertisement(advertisement);
        newDevice.setDeviceType(deviceType);
        newDevice.setDescription(context.getResources().getString(R.string.tag_desc));
        newDevice.setInRange(true);
        newDevice.setSignalLevel(4);
        newDevice.setRssi(advertisement.getRssi());
        newDevice.setLastRssi(advertisement.getRssi());
        newDevice.setUpdatePending(false);
        newDevice.setNewlyPaired(true);
        // Tag mode is set after the common fields, before the listener and the save.
        newDevice.setTagMode(true);
        AndroidLog.d("**TAG-Drill**", "Setting Tags" + context.getResources().getString(R.string.tag_desc));
        newDevice.setDeviceListener(tagDeviceListener);
        deviceRepository.addDevice(newDevice);
        deviceList.add(newDevice);
        bleService.commissionDevice(deviceAddress);
        startDeviceRefresh();
        broadcastAddTool();
        createThingFor(newDevice);
    }

    ////////////////////////////////////
//    Connector
////////////////////////////////////
    private void registerConnectorDevice(Device device, ConnectorAdvertisement advertisement, int PTI, String deviceAddress) {
        // Same steps as the tag, with the connector description, connector mode and the connector
        // listener.
        AndroidLog.d("**CONNECTOR**", "Setting Connector");
        ConnectorDevice newDevice = ConnectorDevice.fromDevice(device);
        newDevice.setProductTypeIndex(PTI);
        newDevice.setLost(false);
        newDevice.setUserId(userId);
        newDevice.setLoanedOnText("");
        newDevice.setLoanStatus("0");
        newDevice.setLoanedTo("Unknown");
        newDevice.initialize();
        newDevice.setAppSettings(pendingStore);
        newDevice.applyAdvertisement(advertisement);
        newDevice.setDeviceType(deviceType);
        newDevice.setDescription(context.getResources().getString(R.string.connector_desc));
        newDevice.setInRange(true);
        newDevice.setSignalLevel(4);
        newDevice.setRssi(advertisement.getRssi());
        newDevice.setLastRssi(advertisement.getRssi());
        newDevice.setUpdatePending(false);
        newDevice.setNewlyPaired(true);
        newDevice.setConnectorMode(true);
        AndroidLog.d("**TAG-Connector**", "Setting Tags" + context.getResources().getString(R.string.connector_desc));
        // The connector listener is attached before the tool is saved, so changes during
        // commissioning reach notifyDeviceUpdated.
        newDevice.setDeviceListener(connectorDeviceListener);
        deviceRepository.addDevice(newDevice);
        deviceList.add(newDevice);
        bleService.commissionDevice(deviceAddress);
        startDeviceRefresh();
        broadcastAddTool();
        createThingFor(newDevice);
    }

    ////////////////////////////////////
//        LDM
////////////////////////////////////
    /** A meter is kept on the phone only: no thing is made for it on the cloud. */
    private void registerLdmDevice(Device device, LDMAdvertisement advertisement) {
        // Only owner, type, settings, listener, range and RSSI are set; there are no loan defaults
        // or description as for the other tools.
        ToolDevice newDevice = ToolDevice.fromDevice(device);
        newDevice.setUserId(userId);
        newDevice.setDeviceType(deviceType);
        newDevice.initialize();
        newDevice.setAppSettings(pendingStore);
        newDevice.setDeviceListener(deviceListener);
        newDevice.setInRange(true);
        newDevice.setRssi(advertisement.getRssi());
        newDevice.setNewlyPaired(true);
        // Skips the save when the address is already listed, so pairing the same meter twice keeps
        // a single entry.
        addDeviceIfAbsent(newDevice);
        broadcastAddTool();
    }

    ////////////////////////////////////
//        DCL074
////////////////////////////////////
    private void registerDcl074Device(Device device, Advertisement advertisement, int PTI, String deviceAddress) {
        // Registers both DCL074 and plain light advertisements; the generic Advertisement
        // parameter lets commissionNewDevice pass either.
        ConnectedToolDevice newDevice = ConnectedToolDevice.fromDevice(device);
        newDevice.setProductTypeIndex(PTI);
        newDevice.setUserId(userId);
        newDevice.setLost(false);
        newDevice.setLoanedOnText("");
        newDevice.setLoanStatus("0");
        newDevice.setLoanedTo("Unknown");
        newDevice.initialize();
        newDevice.setAppSettings(pendingStore);
        newDevice.updateWithAdvertisementData(advertisement);
        newDevice.setDeviceType(deviceType);
        newDevice.setDescription(context.getResources().getString(R.string.connected_tool_desc));
        // The DCL074 listener is what sends the tool's name to it through updateDeviceCommand.
        newDevice.setDeviceListener(dcl074DeviceListener);
        newDevice.setInRange(true);
        newDevice.setSignalLevel(4);
        newDevice.setRssi(advertisement.getRssi());
        newDevice.setLastRssi(advertisement.getRssi());
        newDevice.setUpdatePending(false);
        newDevice.setNewlyPaired(true);
        deviceRepository.addDevice(newDevice);
        deviceList.add(newDevice);
        bleService.commissionDevice(deviceAddress);
        startDeviceRefresh();
        broadcastAddTool();
        createThingFor(newDevice);
    }

    /**
     * Finishes the current operation as failed before disconnecting, so the runner is free for the
     * next one.
     */
    public void disconnectDevice(String deviceAddress) {
        if (bleService != null) {
            operationRunner.finish(false);
            bleService.disconnect(deviceAddress);
        }
    }

    /**
     * Unpairs a tool, but only online: offline it shows a centred long toast and stops. When
     * apiManager reports the thing should be created first, it is created, and only a successful
     * creation leads to unpairing; a failed one reports byte[]{0}.
     */
    @Override
    public void decommission(final String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        } else if (!hasNetworkConnection()) {
            Toast noInternetMessage = Toast.makeText(context, getStringRes(R.string.no_internet_message), Toast.LENGTH_LONG);
            noInternetMessage.setGravity(Gravity.CENTER, 0, 0);
            noInternetMessage.show();
        } else {
            final ToolDevice dev = deviceList.get(deviceAddress);
            if (apiManager.createIfNotFound(deviceAddress)) {
                apiManager.createThing(dev, (success, responseCode) -> {
                    if (success) {
                        unpairTool(deviceAddress, dev, listener);
                    } else {
                        listener.onOperationFinished(new byte[]{0});
                    }
                });
            } else {
                unpairTool(deviceAddress, dev, listener);
            }
        }
    }

    /**
     * False when there is no adapter or it is off; most actions return silently on false.
     */
    @Override
    public boolean deviceHasBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter;
        bluetoothAdapter = getBluetoothAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public boolean isConnectedToInternet() {
        return hasNetworkConnection();
    }

    /**
     * Uses the stored adapter if set, otherwise the default adapter, which is null on a device
     * without Bluetooth.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter != null ? bluetoothAdapter : BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Tools needing bonding skip authentication and go straight to the cloud delete; others must
     * authenticate first.
     */
    private void unpairTool(final String deviceAddress, final ToolDevice device, final OperationStatusListener listener) {
        if (BLEParameters.requireBonding(device.getProductTypeIndex())) {
            deleteThingAndUnpair(device, deviceAddress, listener);
        } else {
            authenticateDevice(deviceAddress, new OperationStatusListener() {
                @Override
                public void onOperationFinished(boolean success) {
                    // The boolean callback forwards to the Object one, which casts back to
                    // boolean, so both paths go through the same check.
                    onOperationFinished((Object) success);
                }

                @Override
                public void onOperationStarted() {

                }

                @Override
                public void onOperationFinished(Object o) {
                    boolean authenticated = (boolean) o;

                    if (authenticated) {
                        deleteThingAndUnpair(device, deviceAddress, listener);
                    } else {
                        // A failed authentication reports byte[]{0}, the same code decommission
                        // uses for a failed thing creation.
                        listener.onOperationFinished(new byte[]{0});
                    }
                }

                @Override
                public void onOperationFailure(int errorCode) {
                    // An operation failure reports false, not a byte code.
                    listener.onOperationFinished(false);
                }
            });

        }
    }

    /**
     * Runs an AuthOperation for the tool with the link kept alive. With Bluetooth off or an
     * unknown tool it returns without calling the listener, so the unpair flow waits without an
     * answer.
     */
    private void authenticateDevice(String deviceAddress, final OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(deviceAddress);
        if (device != null) {
            AndroidLog.d("ServiceConnector", "WITH CONNECT progress.. ");
            bleService.haltUncommissionedScan();
            Operation authOperation = new AuthOperation.Builder()
                    .setService(bleService)
                    .setDevice(device)
                    .build();
            runAuthenticatedOperation(deviceAddress, authOperation, listener, new Operation.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(boolean success) {
                }

                @Override
                public void onFailure(int failureReason) {
                    AndroidLog.d("ServiceConnector", "authenticateDevice Failure: " + failureReason);
                }
            });
        }
    }

    /**
     * Reads the service once into a local; false while the service is unbound.
     */
    public boolean isDeviceConnected(String macAddress) {
        BluetoothLeService bleService = this.bleService;
        return bleService != null && bleService.isConnected(macAddress);
    }


    /**
     * Deletes the tool's cloud thing, showing the progress dialog with a 20 s timer while it runs.
     * On success it drops the tool from the synced list and decommissions it, through the HTAS or
     * legacy path; on failure it maps the response to a one-byte result.
     */
    private void deleteThingAndUnpair(final ToolDevice device, final String macAddress, final OperationStatusListener listener) {
        if (device != null) {
            if (progressDialog != null) {
                startShortProgressTimer();
                Objects.requireNonNull(progressDialog).show();
            }
            // The dialog is read again in the callback because it may have been replaced or
            // cleared while the request ran.
            apiManager.deleteThing(device, (success, responseCode) -> {
                ProgressDialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.hide();
                    progressTimer.cancel();
                }
                if (success) {
                    apiManager.removedSyncedToolList(device.getMacAddress());
                    AndroidLog.d("ServiceConnector", " Delete Success: Real unpair proceed");
                    AndroidLog.d("DEL**", " Request Unpair  3");
                    // HTAS tools go through decommissionDevice, all others through
                    // decommissionLegacy.
                    if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                        decommissionDevice(device, macAddress, listener);
                    } else {
                        decommissionLegacy(device, macAddress, listener);
                    }
                } else {
                    AndroidLog.d("DEL**", " Request Unpair  4 " + responseCode);
                    byte[] resultCode = null;
                    // Response 0 or 1 maps to {0}, -1 to {1}, -3 to {3} and -4 to {4}; any other
                    // code leaves the result null.
                    if (responseCode == 0 || responseCode == 1) {
                        resultCode = new byte[]{0};
                    } else if (responseCode == -1) resultCode = new byte[]{1};
                    else if (responseCode == -3) resultCode = new byte[]{3};
                    else if (responseCode == -4) resultCode = new byte[]{4};

                    listener.onOperationFinished(resultCode);
                }

            });
        }
    }

    /**
     * Deletes the cloud thing only: the listener gets true on success, null for response 1, and
     * false otherwise, when Bluetooth is off, or when the tool is unknown.
     */
    public void deleteThing(String macAddress, final OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            listener.onOperationFinished(false);
            return;
        }
        ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            apiManager.deleteThing(device, (success, responseCode) -> {
                if (success) {
                    listener.onOperationFinished(true);
                } else if (responseCode == 1) {
                    AndroidLog.d("**THING**", "Fail Unpair-1");
                    listener.onOperationFinished(null);
                } else {
                    listener.onOperationFinished(false);
                }
            });
        } else {
            listener.onOperationFinished(false);
        }
    }

    /**
     * Runs the tool-side decommission, bonding or new variant, and removes the tool locally on
     * success and on failure alike, so a tool that cannot be reached is still unpaired on the
     * phone.
     */
    private void decommissionDevice(ToolDevice device, final String macAddress, final OperationStatusListener listener) {
        Operation decommissionOperation;
        if (BLEParameters.requireBonding(device.getProductTypeIndex())) {
            decommissionOperation = new DecommissionOperationLcBlem(bleService, device);
        } else {
            decommissionOperation = new DecommissionOperationNew(bleService, device);
        }
        runOperationWithoutConnection(macAddress, decommissionOperation, listener, new Operation.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success) {
                AndroidLog.d("Unpair*Success*-", "Device Unpair---------->" + device.getName());
                unpairDevice(device);
            }

            @Override
            public void onFailure(int failureReason) {
                AndroidLog.d("Unpair*Fail*-", "Device Unpair---------->" + device.getName());
                unpairDevice(device);
            }
        });
    }

    /**
     * Legacy counterpart of decommissionDevice, with the same local removal on either outcome.
     */
    private void decommissionLegacy(final ToolDevice device, final String macAddress, final OperationStatusListener listener) {
        Operation decommissionOperation = new DecommissionOperation(bleService, device);
        runOperationWithoutConnection(macAddress, decommissionOperation, listener, new Operation.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success) {
                AndroidLog.d("ServiceConnector", "Decommission Legacy Success");
                unpairDevice(device);
            }

            @Override
            public void onFailure(int failureReason) {
                AndroidLog.d("ServiceConnector", "Decommission Legacy Failure");
                unpairDevice(device);
            }
        });
    }

    /**
     * Removes the tool from the repository and deviceList, detaches its listener so later changes
     * are not announced, and decommissions its address on the service.
     */
    public void unpairDevice(ToolDevice device) {
        AndroidLog.d("**UNPAIR**", "Unpair-1");
        deviceRepository.removeDevice(device.getMacAddress());
        deviceList.remove(device);
        device.setDeviceListener(null);
        bleService.decommission(device.getMacAddress());
        // The refresh timer stops once the last tool is gone.
        if (!hasDevices()) {
            stopDeviceRefresh();
        }
        // Listeners get a null device on the main thread as the removal signal.
        postDeviceUpdate(false, null);
    }

    /**
     * Writes false to the tether characteristic for the tool's product type through a queued run.
     */
    @Override
    public void unTether(String macAddress, OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final Device device = deviceList.get(macAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            final Operation unTetherOperation = new WriteOperation.Builder()
                    .setService(bleService)
                    .setDevice(device)
                    .setCharacteristicUuid(BLEParameters.getTetherUUID(device.getPti()))
                    .setPayload(false)
                    .build();


            runOperationWithoutConnection(macAddress, unTetherOperation, listener, new Operation.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(boolean success) {
                    AndroidLog.d("ServiceConnector", "UnTethered Operation Status: " + success);
                }

                @Override
                public void onFailure(int failureReason) {
                    AndroidLog.e("ServiceConnector", "UnTether failed with code " + failureReason);
                }
            });
        }
    }

    /**
     * Enables tethering with freshly computed warning and disable timeouts: HTAS tools through
     * TetherOperationNew started directly, others through TetherOperation queued on the runner.
     */
    @Override
    public void tether(String macAddress, OperationStatusListener listener) {
        // A one-element array lets the anonymous listeners below set the value.
        boolean isEnableUpdated[] = new boolean[1];
        isEnableUpdated[0] = false;

        if (isEnableUpdated[0]) {
            return;
        }

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        Device device = deviceList.get(macAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            Operation tetherConfigOperation;
            if (BLEParameters.isPairingUsingHTAS(device.getPti())) {
                tetherConfigOperation = new TetherOperationNew.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setPayloadData(TetherTimeoutOperation.createTetherConfigBytes(getTetherWarningTimeout(), getTetherDisableTimeout()))
                        .build();
                runOperationWithStartCallback(macAddress, tetherConfigOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                        isEnableUpdated[0] = true;
                        AndroidLog.d("**Tether**", "Writing Timeout completed, RETURN for this operation 1");

                    }

                    @Override
                    public void onComplete(boolean success) {

                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }
                });
            } else {
                tetherConfigOperation = new TetherOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setWarningTimeout(getTetherWarningTimeout())
                        .setDisableTimeout(getTetherDisableTimeout())
                        .setModelNumber(device.getModelNumber())
                        .build();


                runOperationWithoutConnection(macAddress, tetherConfigOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                        isEnableUpdated[0] = true;
                    }

                    @Override
                    public void onComplete(boolean success) {
                        AndroidLog.d("ServiceConnector", "Tethered Operation Status: " + success);
                    }

                    @Override
                    public void onFailure(int failureReason) {
                        AndroidLog.e("ServiceConnector", "Tether failed with code " + failureReason);
                    }
                });
            }
        }
    }



    /**
     * Cancels any loan alert, clears the loan fields and return time, saves, and announces the
     * tool. deviceListener forwards to notifyDeviceUpdated as well, so listeners hear the tool
     * twice.
     */
    private void onReclaimSuccess(ToolDevice device) {
        AndroidLog.d("*RESP--> ", " >> Reclaim Success!!! ");
        cancelLoanAlert(device.getMacAddress());
        device.setLoaned(false);
        device.setLoanedTo("");
        device.setLoanStatus("");
        device.setLoanReturnTime(0L);

        deviceRepository.updateDevice(device);
        notifyDeviceUpdated(device);
        deviceListener.onDeviceChanged(device);
        sendFeedbackBroadcast();
    }

    /**
     * A false argument is ignored, so the flag is only ever set, under the connector's lock.
     */
    @Override
    public void setConfigSaveInProgress(boolean status) {
        if (!status)
            return;
        synchronized (this) {
            configSaveInProgress = true;
        }
    }

    /**
     * Writes configuration test data. The save flag is set before the Bluetooth check. HTAS tools
     * go through updateConfigData with a second payload of {0}; others through a
     * ConfigModeOperation whose result reaches the collector only via onComplete, the inner status
     * listener doing nothing.
     */
    @Override
    public void postConfigTestData(String deviceAddress, UUID uuid, final ModeConfigOperation listener, byte[] bytes, String operationType) {
        setConfigSaveInProgress(true);
        final ToolDevice device;
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.updateConfigData(this, device, bytes, new byte[]{0}, "toolconnect.ble.action_characteristic_written_payload_1", null, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }
                });
            } else {
                final Operation operation = new ConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setOperationType(operationType)
                        .setModelNumber(device.getModelNumber())
                        .setTargetedUUID(uuid)
                        .setPayload(bytes)
                        .setDevicePassword(device.getPassword())
                        .build();

                // Connected run: the link stays open for the configuration steps that follow.
                runConnectedOperation(deviceAddress, operation, new OperationStatusListener() {
                    @Override
                    public void onOperationFinished(boolean success) {
                        onOperationFinished((Object) success);
                    }

                    @Override
                    public void onOperationStarted() {

                    }

                    @Override
                    public void onOperationFinished(Object result) {

                    }

                    @Override
                    public void onOperationFailure(int errorCode) {

                    }
                }, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }
        }
    }

    /**
     * As postConfigTestData with a second payload; only HTAS tools that are also HoneyBadger use
     * the library, and other HTAS tools take the ConfigModeOperation path.
     */
    @Override
    public void postConfigTestData_2(String deviceAddress, UUID uuid, final ModeConfigOperation listener, byte[] bytes, byte[] bytes_two, String operationType) {
        setConfigSaveInProgress(true);
        final ToolDevice device;
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex()) && BLEParameters.isHoneyBadger(device.getProductTypeIndex())) {
                DeviceOperations.instance.updateConfigData(this, device, bytes, bytes_two, "toolconnect.ble.action_characteristic_written", null, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }
                });
            } else {
                final Operation operation = new ConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setOperationType(operationType)
                        .setModelNumber(device.getModelNumber())
                        .setTargetedUUID(uuid)
                        .setPayload(bytes)
                        .setExtraPayload(bytes_two)
                        .setDevicePassword(device.getPassword())
                        .build();
                runConnectedOperation(deviceAddress, operation, new OperationStatusListener() {
                    @Override
                    public void onOperationFinished(boolean success) {
                        onOperationFinished((Object) success);
                    }

                    @Override
                    public void onOperationStarted() {

                    }

                    @Override
                    public void onOperationFinished(Object result) {

                    }

                    @Override
                    public void onOperationFailure(int errorCode) {

                    }
                }, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }
        }
    }

    /**
     * Saves the configuration: HTAS through updateConfigData, others by writing the payload to
     * DRILL_CONFIG_SET_NV_TABLE; the listener gets the boolean result.
     */
    @Override
    public void saveConfigMode(String deviceAddress, byte[] payLoad, OperationStatusListener listener, String operationType) {
        final ToolDevice device;

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {

                DeviceOperations.instance.updateConfigData(this, device, payLoad, new byte[]{0}, "toolconnect.ble.action_characteristic_save_tool_config", null, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }
                });
            } else {
                // The target characteristic is fixed here; the operation type still comes from the
                // caller.
                final Operation operation = new ConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setOperationType(operationType)
                        .setModelNumber(device.getModelNumber())
                        .setTargetedUUID(BLEParameters.DRILL_CONFIG_SET_NV_TABLE)
                        .setPayload(payLoad)
                        .setDevicePassword(device.getPassword())
                        .build();

                runConnectedOperation(deviceAddress, operation, new OperationStatusListener() {
                    @Override
                    public void onOperationFinished(boolean success) {
                        onOperationFinished((Object) success);
                    }

                    @Override
                    public void onOperationStarted() {

                    }

                    @Override
                    public void onOperationFinished(Object result) {
                        AndroidLog.d("SaveConfig", "===Write Save===> " + result);
                    }

                    @Override
                    public void onOperationFailure(int errorCode) {
                    }
                }, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }

        }
    }

    /**
     * Reads the save status; HTAS tools pass {0} for both payloads with the read action, others
     * read the given UUID through a connected ConfigModeOperation.
     */
    @Override
    public void readSaveStatus(String deviceAddress, UUID uuid, final OperationStatusListener listener, String operationType) {
        final ToolDevice device;
        AndroidLog.d("Config**", " ** SAVE READING ** ");
        setConfigSaveInProgress(true);

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.updateConfigData(this, device, new byte[]{0}, new byte[]{0}, "toolconnect.ble.action_characteristic_read", null, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }
                });
            } else {
                final Operation readOperation = new ConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setOperationType(operationType)
                        .setModelNumber(device.getModelNumber())
                        .setTargetedUUID(uuid)
                        .setDevicePassword(device.getPassword())
                        .build();

                runConnectedOperation(deviceAddress, readOperation, new OperationStatusListener() {
                    @Override
                    public void onOperationFinished(boolean success) {
                        onOperationFinished((Object) success);
                    }

                    @Override
                    public void onOperationStarted() {
                    }

                    @Override
                    public void onOperationFinished(Object result) {

                    }

                    @Override
                    public void onOperationFailure(int errorCode) {
                    }
                }, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }
        }
    }

    /**
     * Enters config mode. For HTAS tools, HoneyBadgers and drills use different library calls, and
     * on success the four config tables go to modeConfigOperation; legacy tools run an
     * EnableConfigModeOperation with a 35 s timeout and only the status listener hears the result.
     */
    @Override
    public void enterConfigMode(String deviceAddress, ServiceConnector.OperationStatusListener listener, final ModeConfigOperation modeConfigOperation) {
        final ToolDevice device;

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                if (BLEParameters.isHoneyBadger(device.getProductTypeIndex())) {
                    DeviceOperations.instance.enableConfigMode(this, device, listener, new Operation.Listener() {
                        @Override
                        public void onStart() {
                        }

                        // The two-argument onComplete hands over the operation so its tables can
                        // be read after the cast.
                        @Override
                        public void onComplete(Operation operation, boolean success) {
                            if (success) {
                                finishEnableConfigMode((EnableConfigModeOperation) operation, modeConfigOperation);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                        }
                    });
                } else {
                    DeviceOperations.instance.enableConfigModeForDrills(this, device, listener, new Operation.Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(Operation operation, boolean success) {
                            if (success) {
                                finishEnableConfigMode((EnableConfigModeOperation) operation, modeConfigOperation);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                        }
                    });
                }

            } else {
                final Operation enableConfigOperation = new EnableConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setModelNumber(device.getModelNumber())
                        .setDevicePassword(device.getPassword())
                        .setPti(device.getPti())
                        .build();

                runOperationWithTimeout(deviceAddress, enableConfigOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }

                });
            }
        }

    }

    /**
     * Sends the four tables to the collector in a fixed order, byte3, byte2, byte1, then byte0,
     * each marked successful.
     */
    private void finishEnableConfigMode(EnableConfigModeOperation enableConfigModeOperation, ModeConfigOperation modeConfigOperation) {
        modeConfigOperation.onOperationFinished(true, enableConfigModeOperation.getByte3());
        modeConfigOperation.onOperationFinished(true, enableConfigModeOperation.getByte2());
        modeConfigOperation.onOperationFinished(true, enableConfigModeOperation.getByte1());
        modeConfigOperation.onOperationFinished(true, enableConfigModeOperation.getByte0());

    }

    /** The tables a read of config mode got reach the screen's collector, as those of entering it do. */
    private void finishReadConfigModeData(ConfigDataReadOperation read, boolean success, ModeConfigOperation modeConfigOperation) {
        // A failed read sends one false and no tables.
        if (!success) {
            modeConfigOperation.onOperationFinished(false);
            return;
        }
        modeConfigOperation.onOperationFinished(true, read.getByte3());
        modeConfigOperation.onOperationFinished(true, read.getByte2());
        modeConfigOperation.onOperationFinished(true, read.getByte1());
        modeConfigOperation.onOperationFinished(true, read.getByte0());
    }

    /**
     * Runs a config-mode step on the given UUID; HTAS tools use the timeout action with {0}
     * payloads, and the collector gets the boolean result.
     */
    @Override
    public void configOperation(String deviceAddress, UUID uuid, final ModeConfigOperation listener, String operationType) {
        final ToolDevice device;

        if (!deviceHasBluetoothEnabled()) {
            return;
        }

        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.updateConfigData(this, device, new byte[]{0}, new byte[]{0}, "toolconnect.ble.action_characteristic_written_timeout", null, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }

                });
            } else {
                final Operation enableConfigOperation = new ConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setOperationType(operationType)
                        .setModelNumber(device.getModelNumber())
                        .setTargetedUUID(uuid)
                        .setDevicePassword(device.getPassword())
                        .build();

                runConnectedOperation(deviceAddress, enableConfigOperation, new OperationStatusListener() {
                    @Override
                    public void onOperationFinished(boolean success) {
                        onOperationFinished((Object) success);
                    }

                    @Override
                    public void onOperationStarted() {
                    }

                    @Override
                    public void onOperationFinished(Object result) {
                    }

                    @Override
                    public void onOperationFailure(int errorCode) {
                    }
                }, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }

                });
            }

        }
    }

    /**
     * Reads config-mode data. HTAS reads, for HoneyBadgers and drills, send the four tables or a
     * single false; legacy reads send only the boolean result to modeConfigOperation.
     */
    @Override
    public void readConfigModeData(String deviceAddress, ServiceConnector.OperationStatusListener listener, final ModeConfigOperation modeConfigOperation) {
        final ToolDevice device;

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);

        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                if (BLEParameters.isHoneyBadger(device.getProductTypeIndex())) {
                    DeviceOperations.instance.readConfigData(this, device, listener, new Operation.Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(Operation operation, boolean success) {
                            finishReadConfigModeData((ConfigDataReadOperation) operation, success, modeConfigOperation);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                        }
                    });
                } else {
                    DeviceOperations.instance.readConfigDataDrills(this, device, listener, new Operation.Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(Operation operation, boolean success) {
                            finishReadConfigModeData((ConfigDataReadOperation) operation, success, modeConfigOperation);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                        }
                    });

                }

            } else {
                final Operation readConfigModeOperation = new ConfigDataReadOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setModelNumber(device.getModelNumber())
                        .setDevicePassword(device.getPassword())
                        .setPti(device.getPti())
                        .build();

                runConnectedOperation(deviceAddress, readConfigModeOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        modeConfigOperation.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }

                });
            }
        }
    }

    /**
     * Starts an LDM read or subscription on a meter, taking over the runner: any executing
     * operation is finished first, and the link is kept alive in multi-device mode. Returns false
     * only when the address is in neither deviceList nor the repository.
     */
    public boolean startLdmSubscription(final String deviceAddress, ArrayList<BleServiceModel> serviceModels, final OperationStatusListener listener) {
        AndroidLog.d("ServiceConnector", "Start and subscribe Service, Characteristic ");
        ToolDevice device = deviceList.get(deviceAddress);
        if (device == null) {
            AndroidLog.e("ServiceConnector", "startLdmPairAndSubscribe device is null");
            // Falls back to the repository because a meter added while the service was unbound may
            // not be in deviceList.
            device = deviceRepository.getDevice(deviceAddress);
            if (device == null) {
                return false;
            }
        }
        if (isOperationExecuting()) {
            AndroidLog.d("ServiceConnector", "startLdmPairAndSubscribe isOperationExecuting.");
            // Finishing the running operation as successful frees the runner for the read.
            operationRunner.finish(true);
        }
        LDMReadOperation operation = new LDMReadOperation.Builder()
                .setCharacteristic(serviceModels)
                .setDevice(device)
                .setService(bleService)
                .setListener(new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Operation operation, boolean success) {
                        // a value read comes with false and its text in getDataValue
                        String value = ((LDMReadOperation) operation).getDataValue();
                        // A false result carrying non-empty text is passed on as the text;
                        // otherwise the boolean goes through.
                        if (!success && value != null && !value.isEmpty()) {
                            listener.onOperationFinished((Object) value);
                        } else {
                            listener.onOperationFinished(success);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        listener.onOperationFailure(errorCode);
                    }
                }).build();
        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(true);
        operationRunner.multiDeviceOperation = true;
        // Started through the idle-timeout pairing path rather than start(...).
        operationRunner.startIdleTimeOutPairing(deviceAddress);
        return true;
    }

    /**
     * Leaves config mode: HTAS tools use the exit action, legacy tools write {0} to
     * DRILL_CONFIG_ENABLE without keeping the link; the listener gets the boolean result.
     */
    @Override
    public void exitConfigMode(final String deviceAddress, final ServiceConnector.OperationStatusListener listener) {
        final ToolDevice device;

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        device = deviceList.get(deviceAddress);
        if (device != null) {
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {

                DeviceOperations.instance.updateConfigData(this, device, new byte[]{0}, new byte[]{0}, "toolconnect.ble.action_characteristic_exit_tool_config", null, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            } else {
                final Operation operation = new ConfigModeOperation.Builder()
                        .setService(bleService)
                        .setDeviceAddress(deviceAddress)
                        .setOperationType("toolconnect.ble.action_characteristic_written")
                        .setModelNumber(device.getModelNumber())
                        .setTargetedUUID(BLEParameters.DRILL_CONFIG_ENABLE)
                        .setPayload(new byte[]{0})
                        .setDevicePassword(device.getPassword())
                        .build();

                runOperationWithoutConnection(deviceAddress, operation, new OperationStatusListener() {
                    @Override
                    public void onOperationFinished(boolean success) {
                        onOperationFinished((Object) success);
                    }

                    @Override
                    public void onOperationStarted() {
                    }

                    @Override
                    public void onOperationFinished(Object result) {
                    }

                    @Override
                    public void onOperationFailure(int errorCode) {
                    }
                }, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        listener.onOperationFinished(success);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            }
        }
    }

    /**
     * Queues the connection-timeout write, then disconnects, and always reports true.
     */
    @Override
    public void disconnectGatt(String deviceAddress, SimpleOperationStatusListener listener) {
        bleService.requestWrite(deviceAddress, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{});
        bleService.disconnect(deviceAddress);
        listener.onOperationFinished(true);
    }

    /**
     * Starts the service's scan timer, binding first and waiting 5000 ms when unbound; like
     * requestScanStart, it assumes binding has finished by then.
     */
    @Override
    public void startScanTimer() {
        BluetoothLeService bleService = this.bleService;
        if (bleService == null) {
            bindBleService();
            scanTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    BleServiceConnector.this.bleService.startScanTimer();
                }
            };
            scanTimer.start();
        } else {
            bleService.startScanTimer();
        }
    }

    /**
     * Weak means a level of 0 or 1 on the 0 to 4 scale from getWifiSignalStrength.
     */
    @Override
    public boolean isWifiSignalStrengthWeak() {
        return getWifiSignalStrength() <= 1;
    }

    @Override
    public int getWifiSignalStrength() {
        // calculateSignalLevel with 5 levels maps the current Wi-Fi RSSI to 0 to 4.
        return WifiManager.calculateSignalLevel(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi(), 5);
    }

    /**
     * Lets outside code use the connection: the runner gets an empty operation that claims no
     * responses, with the link kept alive. The returned notifier finishes it.
     */
    @Override
    public ExternalOperationCompleteNotifier executeExternalOperation() {
        operationRunner.setConnectionAlive(true);
        operationRunner.setOperation(new Operation() {
            @Override
            public boolean processResponse(String macAddress, UUID characteristicUuid, byte[] value) {
                return false;
            }

            @Override
            public void onStart(String deviceAddress) {

            }

            @Override
            public Device getDevice() {
                return null;
            }
        });
        return new ExternalOperationCompleteNotifier() {
            @Override
            public void externalOperationComplete() {
                // Keep-alive is set before finish and cleared after, so finishing the empty
                // operation leaves the link as it was at that point.
                operationRunner.setConnectionAlive(true);
                operationRunner.finish(true);
                operationRunner.setConnectionAlive(false);
            }
        };
    }

    /**
     * Reads a tool's loan data. On success the tool is marked loaned; HTAS reads keep the tool's
     * own loan fields, legacy reads copy name, date and duration from the operation. Nothing is
     * saved or announced here.
     */
    @Override
    public void readLoanData(String macAddress, OperationStatusListener listener) {

        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.requestLentInfo(this, device, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            device.setLoanedTo(device.getLoanedTo());
                            device.setLoanedOn(device.getLoanedOn());
                            device.setLoanReturnTime(device.getLoanDuration());
                            device.setLoaned(true);
                        }
                        AndroidLog.d("**LoanInfo**", " ---LoanToName: " + device.getLoanedTo());
                        AndroidLog.d("**LoanInfo**", " ---AssetName" + device.getName());
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            } else {
                GetLoanDataOperation operation = new GetLoanDataOperation.Builder()
                        .setDevice(device)
                        .setService(bleService)
                        .setPti(device.getProductTypeIndex())
                        .build();

                runOperationWithoutConnection(macAddress, operation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Only success copies the loan fields; the log lines run either way.
                        if (success) {
                            device.setLoanedTo(operation.getLoanToName());
                            device.setLoanedOn(operation.getLoanToDate());
                            device.setLoanReturnTime(operation.getLoanToDuration());
                            device.setLoaned(true);
                        }
                        AndroidLog.d("**LoanInfo**", " ---LoanToName: " + device.getLoanedTo());
                        AndroidLog.d("**LoanInfo**", " ---AssetName" + device.getName());
                        AndroidLog.d("**LoanInfo**", " ---AssetDate: " + device.getLoanedOn());
                    }

                    @Override
                    public void onFailure(int failureReason) {

                    }
                });
            }
        }
    }

    /**
     * Marks a tool lost with no Bluetooth check. The flag is set before the cloud call and
     * reverted on failure; only success saves, announces and broadcasts. The listener must be
     * non-null.
     */
    @Override
    public void markToolAsLost(String macAddress, long lostTime, OperationStatusListener listener) {


        ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            listener.onOperationStarted();
            device.setLost(true);
            device.setLostTime(lostTime);
            apiManager.sendLostTool(device, (success, responseCode) -> {
                if (success) {
                    deviceRepository.updateDevice(device);
                    notifyDeviceUpdated(device);
                    sendFeedbackBroadcast();
                } else {
                    // A failed send restores the not-lost state with lost time 0.
                    device.setLost(false);
                    device.setLostTime(0L);
                }
                listener.onOperationFinished(success);
            });
        }
    }

    /**
     * Clears the lost flag before the cloud call, keeping the given time even on failure.
     */
    @Override
    public void recoverLostTool(String macAddress, long lostTime, OperationStatusListener listener) {

        ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            listener.onOperationStarted();
            device.setLost(false);
            device.setLostTime(lostTime);
            apiManager.recoverLostTool(device, (success, responseCode) -> {
                if (success) {
                    deviceRepository.updateDevice(device);
                    notifyDeviceUpdated(device);
                    listener.onOperationFinished(true);
                } else {
                    // 403 or 404 removes the tool from the repository, though not from deviceList,
                    // and reports the bytes of the text "false"; any other failure sets the tool
                    // lost again and reports false.
                    if (responseCode == 403 || responseCode == 404) {
                        deviceRepository.removeDevice(device.getMacAddress());
                        listener.onOperationFinished("false".getBytes());
                    } else {
                        device.setLost(true);
                        listener.onOperationFinished(false);
                    }
                }
            });
        }
    }


    /**
     * Reclaims a lent tool through the library or a ReclaimOperation; either success goes to
     * onReclaimSuccess, while failures reach only the listener through the run helper.
     */
    @Override
    public void reclaim(String macAddress, final OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.reclaimLentTool(this, device, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            onReclaimSuccess(device);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            } else {
                final ReclaimOperation reclaimOperation = new ReclaimOperation.Builder()
                        .setDevice(device)
                        .setService(bleService)
                        .build();

                runOperationWithoutConnection(macAddress, reclaimOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            onReclaimSuccess(device);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                    }

                });
            }
        }
    }

    /**
     * Lends a tool with the trimmed borrower name. Success stores the loan on the tool and, when
     * tethered, schedules the return reminder; loanDate is in seconds, as applyLoanWithAlert
     * multiplies it by 1000.
     */
    @Override
    public void loan(String macAddress, String userName, long loanDate, boolean tether, boolean useAlarm, OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                // The HTAS success path builds a fresh LoanOperation from the same inputs only to
                // supply the loan fields to applyLoanWithAlert.
                DeviceOperations.instance.lendTool(this, device, userName.trim(), loanDate, tether, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            // the loan is kept on the app's tool, with its reminder, as the legacy branch does
                            applyLoanWithAlert(device, new LoanOperation(bleService, device, userName.trim(), device.getModelNumber(), loanDate, tether),
                                    tether, loanDate, useAlarm);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }

                });
            } else {
                LoanOperation loanOperation = new LoanOperation.Builder()
                        .setDevice(device)
                        .setLoanName(userName.trim())
                        .setLoanToTime(loanDate)
                        .setTether(tether)
                        .setService(bleService)
                        .build();

                runOperationWithoutConnection(macAddress, loanOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            // The legacy path stores what the operation read back from the tool.
                            applyLoanWithAlert(device, loanOperation, tether, loanDate, useAlarm);
                        }
                    }

                    @Override
                    public void onFailure(int failureReason) {
                    }

                });
            }
        }
    }

    /**
     * Cancels a tool's loan reminder by its stored kind: a job by its id, an alarm by its
     * PendingIntent. The entry stays in the map, and an unknown address does nothing.
     */
    private void cancelLoanAlert(String macAddress) {
        Object alert = pendingLoanAlerts.get(macAddress);
        if (alert instanceof JobInfo) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(((JobInfo) alert).getId());
        } else if (alert instanceof PendingIntent) {
            alarmManager.cancel((PendingIntent) alert);
        }
    }

    /**
     * Cancels each stored reminder through cancelLoanAlert.
     */
    @Override
    public void cancelLendPendingAlerts() {
        for (String deviceMacAddress : pendingLoanAlerts.keySet()) {
            cancelLoanAlert(deviceMacAddress);
        }

    }

    /**
     * Stores a loan read back from the tool: the return time is duration plus loan date, so a loan
     * on date 1000 for 500 gives 1500.
     */
    private void applyLoanResult(ToolDevice device, LoanOperation operation) {
        AndroidLog.d("*RESP--> ", " >> " + operation.getLoanedTo() + " >>>>>> " + operation.getLoanedOn()
                + operation.getLoanDuration() + operation.getLoanedOn());
        device.setLoanedTo(operation.getLoanedTo());
        device.setLoanedOn(operation.getLoanedOn());
        device.setLoanReturnTime(operation.getLoanDuration() + operation.getLoanedOn());
        device.setLoaned(true);
        deviceRepository.updateDevice(device);
        notifyDeviceUpdated(device);
        deviceListener.onDeviceChanged(device);
    }

    /**
     * Stores the loan on the tool and saves it; only a tethered loan gets a reminder at the return
     * time, through JobScheduler when useAlarm is true, otherwise through an exact alarm.
     */
    private void applyLoanWithAlert(ToolDevice device, LoanOperation operation, boolean tether, long returnTime, boolean useAlarm) {
        // Converts the return time from seconds to milliseconds, for example 3600 to 3,600,000.
        returnTime = returnTime * DateUtils.SECOND_IN_MILLIS;

        device.setLoanedTo(operation.getLoanedTo());
        device.setLoanedOn(operation.getLoanedOn());
        device.setLoanReturnTime(operation.getLoanDuration() + operation.getLoanedOn());
        device.setLoaned(true);
        device.setTethered(tether);

        deviceRepository.updateDevice(device);

        if (tether) {
            if (useAlarm) {
                // JobScheduler needs API 21; below that, useAlarm true schedules nothing.
                if (Build.VERSION.SDK_INT >= 21) {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("toolconnect.ble.loan_tool_name", device.getName());
                    bundle.putString("toolconnect.ble.loan_user_name", userId);
                    bundle.putLong("toolconnect.ble.loan_date", new Date(returnTime).getTime());
                    bundle.putString("toolconnect.ble.loan_mac_address", device.getMacAddress());

                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // The job id is the address's hash, so scheduling a later loan of the same
                    // tool replaces the earlier job. It may start once the return time has passed
                    // and must run within 5 more minutes.
                    JobInfo jobInfo = new JobInfo.Builder(device.getMacAddress().hashCode(), new ComponentName(context, LendAlertService.class))
                            .setExtras(bundle)
                            .setMinimumLatency(returnTime - System.currentTimeMillis())
                            .setOverrideDeadline(returnTime - System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 5)
                            .build();
                    jobScheduler.schedule(jobInfo);
                    // Stored so reclaim can cancel the job.
                    pendingLoanAlerts.put(device.getMacAddress(), jobInfo);
                }
            } else {
                // The user name extra carries userId, the app's user, not the borrower.
                Intent intent = new Intent(context, LendAlertReceiver.class).setAction("toolconnect.ble.loan_alert");
                intent.putExtra("toolconnect.ble.loan_tool_name", device.getName());
                intent.putExtra("toolconnect.ble.loan_user_name", userId);
                intent.putExtra("toolconnect.ble.loan_date", new Date(returnTime).getTime());
                intent.putExtra("toolconnect.ble.loan_mac_address", device.getMacAddress());

                // The address hash is the request code, and FLAG_UPDATE_CURRENT updates the extras
                // of an existing PendingIntent for the same tool rather than adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, device.getMacAddress().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingLoanAlerts.put(device.getMacAddress(), pendingIntent);

                // RTC_WAKEUP fires at the wall-clock return time and wakes the device.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, returnTime, pendingIntent);
            }
        }

        notifyDeviceUpdated(device);
        deviceListener.onDeviceChanged(device);
        sendFeedbackBroadcast();
    }

    /**
     * Reads drill diagnostics: HTAS tools through runToolDiagnostic, others through a
     * DrillReadOperation starting at DRILL_TOTAL_RUNTIME; both announce the tool afterwards.
     */
    @Override
    public void getDrillDiagnostics(String macAddress, final OperationStatusListener listener) {
        if (!deviceHasBluetoothEnabled()) {
            return;
        }
        final ToolDevice device = deviceList.get(macAddress);
        if (device != null) {
            bleService.haltUncommissionedScan();
            if (BLEParameters.isPairingUsingHTAS(device.getProductTypeIndex())) {
                DeviceOperations.instance.runToolDiagnostic(this, device, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // The HTAS path passes the boolean result and then announces the tool.
                        listener.onOperationFinished(success);
                        deviceListener.onDeviceChanged(device);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            } else {
                final DrillReadOperation drillReadOperation = new DrillReadOperation.Builder()
                        .setService(bleService)
                        .setDevice(device)
                        .setCharacteristicUuid(BLEParameters.DRILL_TOTAL_RUNTIME)
                        .setDevicePassword(device.getPassword())
                        .build();

                runOperationWithoutConnection(macAddress, drillReadOperation, listener, new Operation.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Applies the results whatever the success value, so a failed read still
                        // reports true.
                        applyDrillReadResult(device, drillReadOperation, listener);
                    }

                    @Override
                    public void onFailure(int failureReason) {
                    }

                });
            }
        }
    }

    /**
     * Copies trigger pulls, runtime, last shutdown and the firmware and hardware versions into the
     * drill, reports true, announces it, and sends the firmware info to the cloud. The tool must
     * be a DrillDevice.
     */
    private void applyDrillReadResult(ToolDevice device, DrillReadOperation operation, ServiceConnector.OperationStatusListener listener) {
        DrillDevice drillDevice = (DrillDevice) device;

        drillDevice.setTotalTriggerPulls(operation.getTotalTriggerPulls());
        drillDevice.setTotalRuntime(operation.getTotalRuntime());
        drillDevice.setLastShutDown(operation.getLastShutDown());
        drillDevice.setSbsFirmware(operation.getSbsFirmware());
        drillDevice.setSbsHardware(operation.getSbsHardware());
        AndroidLog.d("", "" + drillDevice.getSbsFirmware() + "  SBS Hardware >>>> " + drillDevice.getSbsHardware());

        listener.onOperationFinished(true);
        deviceListener.onDeviceChanged(drillDevice);
        apiManager.sendSbs_firmwareInfo(drillDevice);
    }

    /**
     * Creates the cloud thing without checking the result.
     */
    private void createThingFor(ToolDevice device) {
        apiManager.createThing(device, (success, responseCode) -> {
        });
    }

    /**
     * Status-listener form: routes through runOperationWithoutConnection with no inner listener.
     */
    private void runOperation(String macAddress, Operation operation, final OperationStatusListener listener) {
        runOperationWithoutConnection(macAddress, operation, listener, null);
    }

    /**
     * Operation-listener form: wraps the listener with null checks, so null is allowed, and runs
     * without keeping the link; no status listener or progress dialog is involved.
     */
    private void runOperation(String macAddress, Operation operation, final Operation.Listener operationListener) {
        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                if (operationListener != null) {
                    operationListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                if (operationListener != null) {
                    operationListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (operationListener != null) {
                    operationListener.onFailure(failureReason);
                }
            }
        });
        // setOperation, then keep-alive, then start; the runner needs the operation and the link
        // mode set before start.
        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(false);
        operationRunner.start(macAddress);
    }

    /**
     * Queues an operation without keeping the link. On start and finish the status listener is
     * told first, and notifyOperationFinished also hides the progress dialog; failures reach the
     * status listener, then the inner listener.
     */
    private void runOperationWithoutConnection(String macAddress, Operation operation, final OperationStatusListener listener, Operation.Listener operationListener) {

        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                notifyOperationStarted(listener);
                if (operationListener != null) {
                    operationListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                notifyOperationFinished(listener, success);
                if (operationListener != null) {
                    operationListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (listener != null) {
                    listener.onOperationFailure(failureReason);
                }
                if (operationListener != null) {
                    operationListener.onFailure(failureReason);
                }
            }
        });
        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(false);
        operationRunner.start(macAddress);
    }

    /**
     * Like runConnectedOperation: the link is kept alive, and start gets false as its second
     * argument.
     */
    private void runOperationWithStatus(String macAddress, Operation operation, final OperationStatusListener parentListener, Operation.Listener childListener) {
        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                notifyOperationStarted(parentListener);

                if (childListener != null) {
                    childListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                notifyOperationFinished(parentListener, success);

                if (childListener != null) {
                    childListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (parentListener != null) {
                    parentListener.onOperationFailure(failureReason);
                }

                if (childListener != null) {
                    childListener.onFailure(failureReason);
                }
            }
        });

        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(true);
        operationRunner.start(macAddress, false);
    }

    /**
     * Queues an operation that keeps the link alive for the steps that follow; the wrapper calls
     * the parent listener first, then the child.
     */
    private void runConnectedOperation(String macAddress, Operation operation, final OperationStatusListener parentListener, Operation.Listener childListener) {
        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                notifyOperationStarted(parentListener);

                if (childListener != null) {
                    childListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                notifyOperationFinished(parentListener, success);

                if (childListener != null) {
                    childListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (parentListener != null) {
                    parentListener.onOperationFailure(failureReason);
                }

                if (childListener != null) {
                    childListener.onFailure(failureReason);
                }
            }
        });

        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(true);
        operationRunner.start(macAddress, false);
    }

    /**
     * Same wrapping and link mode as runConnectedOperation; used for authentication and HT light
     * writes.
     */
    private void runAuthenticatedOperation(String macAddress, Operation operation, final OperationStatusListener parentListener, Operation.Listener childListener) {
        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                notifyOperationStarted(parentListener);
                if (childListener != null) {
                    childListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                notifyOperationFinished(parentListener, success);

                if (childListener != null) {
                    childListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (parentListener != null) {
                    parentListener.onOperationFailure(failureReason);
                }

                if (childListener != null) {
                    childListener.onFailure(failureReason);
                }
            }
        });

        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(true);
        operationRunner.start(macAddress, false);
    }

    // Starts the operation directly instead of queueing it on the operation runner.
    private void runOperationWithStartCallback(String macAddress, Operation operation, final OperationStatusListener parentListener, Operation.Listener childListener) {
        // The wrapper calls the parent listener before the child, as the queued variants do.
        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                notifyOperationStarted(parentListener);

                if (childListener != null) {
                    childListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                notifyOperationFinished(parentListener, success);

                if (childListener != null) {
                    childListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (parentListener != null) {
                    parentListener.onOperationFailure(failureReason);
                }

                if (childListener != null) {
                    childListener.onFailure(failureReason);
                }
            }
        });

        // Marks the runner as executing by hand so isOperationExecuting reports true, and calls
        // the connector's own operationListener field, since this method's child is named
        // childListener, so the forced-reset check still runs.
        operationRunner.mIsExecuting = true;
        operationListener.onStart();
        operation.onStart(macAddress);
    }


    /**
     * Queues an operation with the link kept alive and a 35,000 ms timeout passed to start. Its
     * parameter named operationListener hides the connector's field of that name inside this
     * method.
     */
    private void runOperationWithTimeout(String macAddress, Operation operation, final OperationStatusListener listener, Operation.Listener operationListener) {
        operation.setListener(new Operation.Listener() {
            @Override
            public void onStart() {
                notifyOperationStarted(listener);
                if (operationListener != null) {
                    operationListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean success) {
                notifyOperationFinished(listener, success);
                if (operationListener != null) {
                    operationListener.onComplete(success);
                }
            }

            @Override
            public void onFailure(int failureReason) {
                if (listener != null) {
                    listener.onOperationFailure(failureReason);
                }
                if (operationListener != null) {
                    operationListener.onFailure(failureReason);
                }
            }
        });
        operationRunner.setOperation(operation);
        operationRunner.setConnectionAlive(true);
        operationRunner.start(macAddress, 35000);
    }


    /**
     * Null-safe forward of the start callback.
     */
    public void notifyOperationStarted(OperationStatusListener listener) {
        if (listener != null) {
            listener.onOperationStarted();
        }
    }

    /**
     * Hides the progress dialog and cancels its timer only if the dialog is showing, then reports
     * the boolean result; a null listener only gets the dialog handling.
     */
    public void notifyOperationFinished(OperationStatusListener listener, boolean success) {
        ProgressDialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.hide();
            CountDownTimer timer = progressTimer;
            if (timer != null) {
                timer.cancel();
            }
        }

        if (listener != null) {
            listener.onOperationFinished(success);
        }
    }


    /**
     * Sends through the BroadcastManager instance taken from the application context.
     */
    private void dispatchBroadcast(Intent intent) {
        intentDispatcher.sendBroadcast(intent);
    }

    /**
     * Stores an alert for the tool under the current user with an id of 0 and the current time,
     * sends the ordered alert-counter broadcast, and returns getId() as read after
     * alertStore.update.
     */
    private int recordDeviceAlert(ToolDevice device, String type, String message) {
        AlertItem item = new AlertItem(0, userId, type, message, new Date(), device.getMacAddress(), device.getName(), false);
        alertStore.update(item);

        Intent intent = new Intent("toolconnect.ble.action_device_alert_counter");
        context.sendOrderedBroadcast(intent, null);

        AndroidLog.d("ServiceConnector", "alert_id " + item.getId());

        return item.getId();
    }

    /**
     * Resolves a string resource through the application context.
     */
    private String getStringRes(int resId) {
        return context.getString(resId);
    }

    /**
     * Formats a string resource with the given arguments.
     */
    private String getFormattedString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /*
     * Notifies listeners about the device on the main thread.
     */
    public void postDeviceUpdate(final boolean updated, final ToolDevice device) {
        // A new main-looper handler is made on each call; the update runs later on the main
        // thread, whatever thread calls this.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceUpdated(device);
            }
        });
    }

    /**
     * Adds a tool only when deviceList has no entry for its address; it is saved, listed, and
     * commissioned if the service is bound, otherwise onServiceConnected commissions it from the
     * repository.
     */
    public void addDeviceIfAbsent(ToolDevice device) {
        if (!deviceList.contains(device.getMacAddress())) {
            deviceRepository.addDevice(device);
            deviceList.add(device);
            BluetoothLeService bleService = this.bleService;
            if (bleService != null) {
                bleService.commissionDevice(device.getMacAddress());
            }
        }
    }

}
