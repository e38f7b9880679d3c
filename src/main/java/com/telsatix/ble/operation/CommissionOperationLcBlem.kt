/*
 * Commissions one BLE device by running a single chain of futures in onStart. The chain connects
 * and checks the bond state, then bonds. It writes the password, sets or reads the first pairing
 * date, and writes the beacon UUID and beacon control value. It then reads model, serial, firmware
 * and hardware, writes the commission flag and disconnects. The m-prefixed fields are filled step
 * by step as the chain runs. onFinish copies them into the Device record only on success and then
 * notifies the listener on the main thread. The companion's isBondingInProcess flag is shared by
 * every instance, so that only one bonding chain is started at a time.
 */
package com.telsatix.ble.operation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import com.telsatix.ble.BLEParameters
import com.telsatix.ble.advertisement.Advertisement
import com.telsatix.ble.device.Device
import com.telsatix.ble.service.BluetoothLeService
import com.telsatix.ble.util.ByteUtils
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.quarirex.bledevicelib.SBDBleDevice
import com.quarirex.bledevicelib.SBDDeviceManager
import com.quarirex.bledevicelib.Util
import com.quarirex.blelib.Constants
import com.quarirex.blelib.BleError.BleError
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

class CommissionOperationLcBlem : Operation {

    /**
     * Filled in by the future chain in onStart and copied into device by onFinish only when the
     * chain succeeds; empty until then.
     */
    private var mModel = ""
    private var mSerial = ""
    private var mFirmware = ""
    private var mHardware = ""
    private var mFirstPairingDate = ""

    private val tag = "CommissionOperationLcBlem"

    /**
     * Device record returned by getDevice; seeded in the constructor and updated in onFinish.
     */
    private val device: Device

    override fun getDevice(): Device = device

    private var deviceAddress: String
    var deviceName: String

    /**
     * onStart applies !! to mPassword and mBeaconUuid in its write steps, so a null value fails
     * the chain at that step and ends in the catching handler.
     */
    private var mPassword: String? = null
    private var mBeaconUuid: String? = null
    private var mModelNumber: String? = null

    private var listener: Operation.Listener? = null

    /**
     * Supplies the product type index and the context used by onStart and onFinish; both
     * dereference it with !!, so an operation built without one throws there.
     */
    private var advertisement: Advertisement? = null

    constructor(
        pDeviceAddress: String?,
        pDeviceName: String?,
        pPassword: String?,
        pBeaconUuid: String?,
        pModelNumber: String?,
        pPt: Int,
        pListener: Operation.Listener?,
        ad: Advertisement?
    ) {
        device = Device()
        // Address and name must be non-null: !! throws NullPointerException before any other field
        // is set.
        this.deviceAddress = pDeviceAddress!!
        this.deviceName = pDeviceName!!
        this.mPassword = pPassword
        this.mBeaconUuid = pBeaconUuid
        this.mModelNumber = pModelNumber
        this.listener = pListener
        this.advertisement = ad

        device.setMacAddress(pDeviceAddress)
        device.setName(pDeviceName)
        device.setPassword(pPassword)
        device.setBeaconUuid(pBeaconUuid)
        device.setModelNumber(pModelNumber)
        // pPt is stored only on the Device record; onStart takes the product type index from the
        // advertisement instead.
        device.setPti(pPt)
    }

    override fun onFinish(success: Boolean) {
        // On failure the fields are not copied and only the listener is told.
        if (success) {
            device.setSerialNumber(mSerial)
            device.setModelNumber(mModel)
            device.setFirmwareVersion(mFirmware)
            device.setFirstPairDate(mFirstPairingDate)
            device.setHardwareRevision(mHardware)

        }

        // onFinish is called from a pool thread at the end of the chain, so the listener call is
        // posted to the main looper.
        val mainThreadHandler = Handler(advertisement!!.context.mainLooper)
        mainThreadHandler.post { listener!!.onComplete(this@CommissionOperationLcBlem, success) }
    }

    override fun onStart(address: String) {
        // Example: a product type index of 26 becomes "1a" from toHexString and "1A" after
        // uppercase, which is the key passed to getDeviceDefinitionByPTI.
        val toolPTIInt = advertisement!!.productTypeIndex
        val productTypeIndex = Integer.toHexString(toolPTIInt).uppercase()
        val sbdDeviceDefinition =
            SBDDeviceManager.getInstance().getDeviceDefinitionByPTI(productTypeIndex)
        // This local device shadows the device field, so every step below works on the library
        // device object, not on the Device record.
        val device = SBDDeviceManager.getInstance().createSBDBleDeviceByAddress(
            WeakReference(advertisement!!.context),
            sbdDeviceDefinition, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), null
        )
        // The listener hears onStart before connecting. The chain then returns at once, each step
        // runs when the previous future completes, and any exception skips straight to the
        // catching handler at the end.
        listener?.onStart(this)
        device.getConnectFuture(false)
            .transformAsync({
                Log.d(tag, "is device connected" + device.isConnected())
                device.isBonded
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({ isBonded: Boolean? ->
                val isDeviceBonded: ListenableFuture<Any>
                // A bonded device goes through createNewBond, which calls bond(true). Otherwise
                // isDeviceBonded bonds once, unless another operation already holds
                // isBondingInProcess.
                if (isBonded != null && isBonded) {
                    Log.d(tag, "device already bonded")
                    isDeviceBonded= createNewBond(device!!)
                } else {
                    Log.d(tag, "try to bond")
                    isDeviceBonded= isDeviceBonded(isBonded, device)
                }
                isDeviceBonded
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({
                Log.d(tag, "sleeping")
                // Blocks a pool thread for 25 ms between the bonding steps and the password write.
                Thread.sleep(25)
                Futures.immediateFuture(null)
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_AUTH_UUID")

                // The password string is converted by hexToAsciiBytes, and the write is wrapped by
                // retryingFutureTask with the count 2 and BleError as the error type.
                Util.retryingFutureTask({
                    device.writeCharacteristic(
                        "pair",
                        "auth_password",
                        ByteUtils.hexToAsciiBytes(mPassword!!)
                    )
                },
                    2,
                    BleError::class.java
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_FIRST_PAIRING_DATE")
                device.readCharacteristic(
                    "pair",
                    "first_pairing_date"
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({ bytes: ByteArray? ->
                val mDateFormatter = SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                // bytes must be non-null here; the value is compared as a hex string.
                val fpd = ByteUtils.bytesToHex(Objects.requireNonNull(bytes!!))
                Log.d(tag, "trying to write BLE_LIB_FIRST_PAIRING_DATE")
                // Each branch sets future, so the next step waits on a device write only when a
                // new date is written.
                var future: ListenableFuture<Void?>?
                if ("00000000" == fpd) {
                    // When the stored value is all zeros, today's date in MM/dd/yy form is
                    // recorded and the current time bytes are written back to the device.
                    mFirstPairingDate = mDateFormatter.format(Date())
                    Log.d(
                        tag,
                        "First pairing date is Null, setting new date as Current Date.  $mFirstPairingDate,  Skipping Writing FPD"
                    )

                    future = device.writeCharacteristic(
                        "pair",
                        "first_pairing_date", ByteUtils.getCurrentTimeBytes()
                    )
                } else {
                    // process read data from BLE
                    Log.d(tag, "Successfully read first pairing date $fpd")
                    // Convert to Big Endian, Seconds, Date and Simple String Format
                    Log.d(tag, "First pairing date Raw Value = $fpd")

                    // Otherwise the hex string is passed through getReversedHexString and
                    // hexStringToSeconds and used as seconds since the epoch. For example, 86400
                    // seconds gives 86,400,000 ms, which formats as 01/02/70 in a UTC zone.
                    val reversedHexString = ByteUtils.getReversedHexString(fpd)
                    Log.d(tag, "Reversed Hex String = $reversedHexString")
                    val seconds = ByteUtils.hexStringToSeconds(reversedHexString)
                    Log.d(tag, "Seconds = $seconds")
                    val date = Date(seconds.toLong() * 1000L)
                    Log.d(tag, "Date = $date")
                    val format = mDateFormatter.format(Date(seconds.toLong() * 1000L))
                    mFirstPairingDate = format
                    Log.d(tag, "First pairing Date = $mFirstPairingDate")
                    try {
                        // Parses the formatted date back only to log its millisecond value; a
                        // parse failure is caught here and leaves mFirstPairingDate unchanged.
                        val sdf = SimpleDateFormat("MM/dd/yy")
                        val dateFirstPair = sdf.parse(mFirstPairingDate!!)
                        val secondsFirstPairingDate = dateFirstPair.time
                        Log.d(
                            tag,
                            "First pairing Date Seconds  = $secondsFirstPairingDate"
                        )
                    } catch (ex: Exception) {
                    }
                    // No write is made when a date was already stored.
                    future = Futures.immediateFuture(null)
                }
                future
            }, Constants.directExecutor)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_BEACON_UUID")

                // Runs only after the first pairing date step has completed, including its write
                // when one was needed.
                device.writeCharacteristic(
                    "pair",
                    "beacon_uuid",
                    ByteUtils.uuidStringToBytes(mBeaconUuid!!)
                )

            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_BEACON_CONTROL_UUID")

                device.writeCharacteristic(
                    "pair",
                    "beacon_control_uuid_def",
                    byteArrayOf(0x01, 0xFF.toByte(), 0x01)
                )

            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_LCBLEM_MODEL_UUID")
                device.readCharacteristic(
                    "device_info",
                    "model_number_uuid"
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transform({ bytes: ByteArray? ->
                Log.d(tag, "read Model Number")
                // The UTF-8 text read from the device is replaced at once by the model name from
                // the device definition, so the reported model comes from the product type index
                // lookup.
                mModel = ByteUtils.convertByteArrayToUTF8String(bytes)
                mModel = device.deviceDefinition.modelName
                null
            }, Constants.directExecutor)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_LCBLEM_SERIAL_UUID")
                device.readCharacteristic(
                    "device_info",
                    "serial_number_uuid"
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transform({ bytes: ByteArray? ->
                if (BLEParameters.isTagVI(toolPTIInt)) {
                    mSerial = ByteUtils.convertByteArrayToUTF8String(bytes)
                }
                Log.d(tag, "read Serial Number $mSerial")
                null
            }, Constants.directExecutor)
            .transformAsync({
                device.readCharacteristic(
                    "device_info",
                    "firmware_revision_uuid"
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transform({ bytes: ByteArray? ->
                mFirmware = ByteUtils.convertByteArrayToUTF8String(bytes)
                Log.d(tag, "BLE Firmware $mFirmware")
                null
            }, Constants.directExecutor)
            .transformAsync({
                device.readCharacteristic(
                    "device_info",
                    "hardware_revision_uuid"
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transform({ bytes: ByteArray? ->
                mHardware = ByteUtils.convertByteArrayToUTF8String(bytes)
                Log.d(tag, "BLE Hardware $mHardware")
                null
            }, Constants.directExecutor)
            .transformAsync({
                Log.d(tag, "trying to write BLE_LIB_COMMISSION_UUID")
                // The last device write, wrapped by retryingFutureTask in the same way as the
                // password write.
                Util.retryingFutureTask({
                    device.writeCharacteristic(
                        "pair",
                        "commission_uuid",
                        byteArrayOf(0x01)
                    )
                },
                    2,
                    BleError::class.java
                )
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .transform({
                Log.d(tag, "trying to disconnect")
                // Clears the shared bonding flag before disconnecting, so that a later
                // isDeviceBonded call can start bonding again.
                isBondingInProcess = false
                device.disconnect()
                onFinish(true)
                null
            }, AsyncTask.THREAD_POOL_EXECUTOR)
            .catching(Exception::class.java, { throwable: Throwable? ->
                Log.e(tag, "Failed to provision  device", throwable)
                // Any exception from an earlier step lands here; the flag is cleared, the device
                // is disconnected and the listener is told of failure.
                isBondingInProcess = false
                device.disconnect()
                onFinish(false)
                null
            }, AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Replaces the listener; onFinish uses whichever listener is set when it runs.
     */
    override fun setListener(listener: Operation.Listener?) {
        this.listener = listener
    }

    /**
     * Always returns false; this operation does its reads and writes through the library device
     * futures in onStart.
     */
    override fun onRead(address: String, characteristic: BluetoothGattCharacteristic?): Boolean {
        return false
    }

    override fun onWrite(address: String, characteristic: BluetoothGattCharacteristic?): Boolean {
        return false
    }

    /**
     * build passes address, name, password, beacon UUID, model number, product type index,
     * listener and advertisement to the constructor; address and name must be set, or the
     * constructor throws.
     */
    data class Builder(
        private var deviceAddress: (String)? = null,
        private var deviceName: (String)? = null,
        private var devicePassword: (String)? = null,
        private var beaconUuid: (String)? = null,
        private var modelNumber: (String)? = null,
        private var toolType: (String)? = null,
        private var tool_product_type_index: Int = 0,
        private var modelDescription: (String)? = null,
        private var shortName: (String)? = null,
        private var listener: Operation.Listener? = null,
        private var advertisement: Advertisement? = null,
        private var service: BluetoothLeService? = null
    ) {
        fun setDeviceAddress(deviceAddress: (String)) =
            apply { this.deviceAddress = deviceAddress }

        fun setDeviceName(deviceName: (String)) =
            apply { this.deviceName = deviceName }

        fun setDevicePassword(devicePassword: (String)) =
            apply { this.devicePassword = devicePassword }

        fun setBeaconUuid(beaconUuid: (String)) =
            apply { this.beaconUuid = beaconUuid }

        fun setModelNumber(modelNumber: (String)) =
            apply { this.modelNumber = modelNumber }

        fun setToolProductTypeIndex(toolProductTypeIndex: Int) =
            apply { this.tool_product_type_index = toolProductTypeIndex }


        fun setListener(listener: Operation.Listener) =
            apply { this.listener = listener }

        fun setAdvertisement(advertisement: Advertisement) =
            apply { this.advertisement = advertisement }

        fun setService(service: BluetoothLeService?) =
            apply { this.service = service }

        fun build(): CommissionOperationLcBlem = CommissionOperationLcBlem(
            deviceAddress,
            deviceName,
            devicePassword,
            beaconUuid,
            modelNumber,
            tool_product_type_index,
            listener,
            advertisement
        )

    }


    companion object {
        @JvmField
        var TAG = "LcBlemCommissionOp"

        /**
         * Each read of builder returns a new Builder, so settings are not shared between calls.
         */
        val builder: Builder
            get() = Builder()

        /**
         * Lets callers set the shared bonding flag directly.
         */
        @Synchronized
        fun isBondingInProgress(bondingStatus: Boolean) {
            isBondingInProcess = bondingStatus
        }

        /**
         * Synchronized on the companion, so the check-and-set of isBondingInProcess below cannot
         * interleave between threads; the returned future then completes outside the lock.
         */
        @Synchronized
        fun isDeviceBonded(isBonded: Boolean?, device: SBDBleDevice): ListenableFuture<Any> {
            var isBondingNeeded: ListenableFuture<Any>
            // Already bonded: claim the flag and complete with null.
            if (isBonded != null && isBonded) {
                isBondingInProcess = true
                Log.d(TAG, "isBonded")
                isBondingNeeded= Futures.immediateFuture(null)
            } else if (!isBondingInProcess) {
                // Not bonded and no bonding running: claim the flag, bond, reconnect, read the
                // bond state and recurse with it. If the device is now bonded, the recursion ends
                // in the first branch; if not, the flag is already set, so it falls to the last
                // branch and completes with null.
                isBondingInProcess = true
                Log.d(TAG, "notBonded")
                isBondingNeeded= device.bond(false)
                    .transformAsync({
                        Log.d(TAG, "trying to connect")
                        device.getConnectFuture(false)
                    }, AsyncTask.THREAD_POOL_EXECUTOR)
                    .transformAsync({
                        Log.d(TAG, "Bonding")
                        device.isBonded
                    }, AsyncTask.THREAD_POOL_EXECUTOR)
                    .transformAsync({ isBonded: Boolean? ->
                        Log.d(TAG, "returning from bonding, is Bonding: $isBonded")
                        isDeviceBonded(isBonded, device)
                    }, AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                // Another bonding is in progress: complete with null without waiting for it.
                isBondingNeeded= Futures.immediateFuture(null)
            }

            return isBondingNeeded
        }

        @JvmField
        @Volatile
        var isBondingInProcess = false

        /**
         * Calls bond(true), reconnects, reads the bond state and hands it to isDeviceBonded, which
         * sets the flag when the device reports bonded.
         */
        fun createNewBond(device: SBDBleDevice): ListenableFuture<Any> {
            Log.d(TAG, "trying to creaet new bond")
            var createNewBond : ListenableFuture<Any> = device.bond(true)
                .transformAsync({
                    Log.d(TAG, "trying to connect")
                    device.getConnectFuture(false)
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync({
                    Log.d(TAG, "is bonded " + device.isBonded)
                    device.isBonded
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync({ isBonded: Boolean? ->
                    Log.d(TAG, "returning from bonding")
                    isDeviceBonded(isBonded, device)
                }, AsyncTask.THREAD_POOL_EXECUTOR)
            return createNewBond
        }
    }
}
