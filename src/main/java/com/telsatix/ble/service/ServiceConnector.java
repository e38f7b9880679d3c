/*
 * Declares everything the app asks of the BLE service layer: listener registration, service
 * binding, scanning and pairing filters, and per-device operations addressed by a device address
 * string. Most operations report progress through an OperationStatusListener passed with the call.
 * The nested types supply callback shapes: a device update step, a completion signal for external
 * operations, a do-nothing listener and the listener contract itself.
 */
package com.telsatix.ble.service;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;

import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.AdvertisementListener;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.device.NewDeviceScanListener;
import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.operation.ThingResponse;
import com.google.common.util.concurrent.FluentFuture;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public interface ServiceConnector {

    void addAdvertisementListener(AdvertisementListener listener);

    void addDeviceUpdateListener(DeviceUpdateListener listener);

    void addOperationStatusListener(final OperationStatusListener listener);

    void bindService();

    void cancelLendPendingAlerts();

    void clearAllOperationStatusListener();

    void clearSyncToolList();

    /**
     * Takes the characteristic UUID, the ModeConfigOperation and a device type string alongside
     * the address, unlike the listener-based operations.
     */
    void configOperation(String address, UUID characteristic, ModeConfigOperation operation, String deviceType);

    void connectionTimeOut(String address, OperationStatusListener listener);

    void decommission(String address, OperationStatusListener listener);

    boolean deviceHasBluetoothEnabled();

    void disable(String address, OperationStatusListener listener);

    /**
     * Accepts only the SimpleOperationStatusListener class or its subclasses, not any
     * OperationStatusListener.
     */
    void disconnectGatt(String address, SimpleOperationStatusListener listener);

    void ecoMode(String address, byte[] value, OperationStatusListener listener);

    void enable(String address, OperationStatusListener listener);

    void enterConfigMode(String address, OperationStatusListener listener, ModeConfigOperation mode);

    /**
     * The caller uses the returned notifier's externalOperationComplete to signal that an operation run
     * outside this connector has finished.
     */
    ExternalOperationCompleteNotifier executeExternalOperation();

    void executeLightOperation(String address, byte[] value, int brightness, int red, OperationStatusListener listener);

    void exitConfigMode(String address, OperationStatusListener listener);

    void getDrillDiagnostics(String address, OperationStatusListener listener);

    int getWifiSignalStrength();

    boolean isBLEInitialize();

    boolean isConnectedToInternet();

    boolean isOperationExecuting();

    boolean isServiceRunning();

    boolean isWifiSignalStrengthWeak();

    void keyboardLockUnlock(String address, byte[] value, OperationStatusListener listener);

    /**
     * Besides the address, takes the borrower name, a long due-date value and two boolean flags
     * before the listener.
     */
    void loan(String address, String borrowerName, long toolDueDate, boolean setCheckOutTime, boolean forceAckTriState, OperationStatusListener listener);

    void locateAreaLight(final String address, final OperationStatusListener operationStatusListener);

    void locateDevice(final String address, final OperationStatusListener operationStatusListener);

    void markToolAsLost(final String address, final long lostTime, OperationStatusListener listener);

    /**
     * Takes an error string together with the parsed Advertisement and the BluetoothDevice it came
     * from.
     */
    void notifyDeviceAdvertisement(String error, Advertisement advertisement, BluetoothDevice device);

    void notifyDeviceUpdated(Device device);

    void postConfigTestData(String address, UUID characteristic, ModeConfigOperation operation, byte[] value, String deviceType);

    /**
     * Same shape as postConfigTestData but carries a second byte array.
     */
    void postConfigTestData_2(String address, UUID characteristic, ModeConfigOperation operation, byte[] value, byte[] value2, String deviceType);

    void readConfigModeData(String address, OperationStatusListener listener, ModeConfigOperation mode);

    void readLoanData(String address, OperationStatusListener listener);

    void readSaveStatus(String address, UUID characteristic, OperationStatusListener listener, String deviceType);

    void readScheduleLight(String address, OperationStatusListener listener);

    void reclaim(String address, OperationStatusListener listener);

    void recoverLostTool(final String address, final long recoveryDate, OperationStatusListener listener);

    void removeAdvertisementListener(AdvertisementListener listener);

    void removeDeviceUpdateListener(DeviceUpdateListener listener);

    void removeOperationStatusListener(final OperationStatusListener listener);

    void removeUnpairedTool(List<String> unpairedToolAddresses);

    void requestConnection(String address, OperationStatusListener listener);

    void requestScanStart();

    void requestScanStart_();

    void saveConfigMode(String address, byte[] value, OperationStatusListener listener, String deviceType);

    void scanForNewDevice(NewDeviceScanListener listener);

    void scanForNewDevice(String pairingType, NewDeviceScanListener listener);

    void sendPendingThingDisplayNameUpdate(ThingResponse response);

    void sendThingDisplayNameUpdate(Device device);

    void setConfigSaveInProgress(boolean configSaveInProgress);

    void setDeviceType(String toolType);

    void setLightIntensity(String address, byte[] value, OperationStatusListener listener, boolean isHighLightLevel);

    void setMultiOperation(boolean status);

    /**
     * The filter is a set of Advertisement subclasses, so matching is by class rather than by
     * instance or address.
     */
    void setPairingBlacklistedDeviceTypes(HashSet<Class<? extends Advertisement>> blacklistedDeviceTypes);

    void setPairingWhitelistedDeviceTypes(HashSet<Class<? extends Advertisement>> whitelistedDeviceTypes);

    /**
     * Marked deprecated, so callers compile with a deprecation warning.
     */
    @Deprecated
    void setProgress(ProgressDialog progress);

    void startScanTimer();

    void stopNewDeviceScan();

    void stopScanOnLogout();

    void tether(String address, OperationStatusListener listener);

    void tetheringTimeout(String address, OperationStatusListener listener);

    void toggleLeftLED(String address, OperationStatusListener listener);

    void togglePowerLED(String address, byte[] value, OperationStatusListener listener);

    void toggleRightLED(String address, OperationStatusListener listener);

    void unTether(String address, OperationStatusListener listener);

    void updateCurrentDeviceList();

    <T extends Device> FluentFuture<?> updateDeviceObject(String address, DeviceUpdater<T> updater);

    void updateDeviceShadow(Device device);

    void updateUserName(String userName);

    /**
     * The type parameter lets updateDeviceObject hand the callback a specific Device subclass, so
     * updateDevice receives that subclass directly.
     */
    interface DeviceUpdater<T extends Device> {
        void updateDevice(T device);
    }

    interface ExternalOperationCompleteNotifier {
        void externalOperationComplete();
    }

    /**
     * Every callback is a no-op: the three overrides are empty and the Object overload and
     * onOperationFailure keep their empty defaults, so callers can subclass it and override only
     * what they need.
     */
    class SimpleOperationStatusListener implements OperationStatusListener {

        @Override
        public void onOperationFinished(boolean success) {

        }

        @Override
        public void onOperationFinished(byte[] result) {

        }

        @Override
        public void onOperationStarted() {

        }
    }


    /**
     * onOperationFinished(boolean) is the only abstract method, so a lambda can implement this
     * interface; all other callbacks default to doing nothing.
     */
    interface OperationStatusListener {
        void onOperationFinished(boolean success);

        /**
         * A call passing a byte[] binds to this overload at compile time, since it is more
         * specific than the Object version.
         */
        default void onOperationFinished(byte[] result) { }

        /**
         * A listener may take its result in this form; it receives what its other finish
         * callbacks pass on.
         */
        default void onOperationFinished(Object result) { }

        default void onOperationStarted() { }

        /**
         * The failure reason is a plain int; no meaning for its values is declared in this
         * interface.
         */
        default void onOperationFailure(int failureReason) { }
    }

}
