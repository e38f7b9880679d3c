/*
 * Reads the device information characteristics of a connected device whose model number is LDM, as
 * one step of commissioning. The private constructor, fed by the Builder, fills a Device record
 * from the builder fields and the advertisement and creates an empty read queue. onStart scans the
 * discovered GATT services, queues every characteristic of the information service and requests
 * the first read. Each onRead stores one value and requests the next, so reads run one at a time.
 * When the queue runs dry the device is disconnected; if nothing was queued, onStart disconnects
 * and finishes with failure.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.LDMAdvertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * LDMCommissionOperation extends CommissionOperation and is used to
 * read the device information characteristics of an LDM device.
 */
public class LDMCommissionOperation extends CommissionOperation {

    public static final String TAG = "ServiceLDMOperation";

    /**
     * UUID strings of information characteristics still to be read; filled by onStart and drained
     * one entry per onRead, so whether it is empty decides if the operation ends.
     */
    public Queue<String> mDeviceInfoCharQueue;

    /**
     * Stores the device information contained in the read characteristic and
     * requests the next queued characteristic, or disconnects when none is left.
     *
     * @return <code>true</code> when all queued characteristics have been read.
     */
    @Override
    public boolean onRead(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        UUID charUuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        AndroidLog.d("***", " - " + charUuid);
        // A characteristic with any other UUID stores nothing but still counts as one completed
        // read before the queue is checked.
        if (charUuid.equals(BLEParameters.GATT_MODEL_NUMBER_UUID)) {
            AndroidLog.d(TAG, "Successfully read model number");
            mModel = ByteUtils.convertByteArrayToUTF8String(value);
            // Keeps only the text after the first underscore, and only when the underscore is not
            // the first character: "X_100" becomes "100", while "_100" and "100" stay unchanged; a
            // null conversion result stays null.
            if (mModel != null && mModel.indexOf("_") > 0) {
                mModel = mModel.substring(mModel.indexOf("_") + 1);
            }
        } else if (charUuid.equals(BLEParameters.GATT_SERIAL_NUMBER_UUID)) {
            AndroidLog.d(TAG, "Successfully read Serial number");
            mSerial = ByteUtils.convertByteArrayToUTF8String(value);
        } else if (charUuid.equals(BLEParameters.GATT_FIRMWARE_REVISION_UUID)) {
            AndroidLog.d(TAG, "Successfully read Firmware version");
            mFirmware = ByteUtils.convertByteArrayToUTF8String(value);
        } else if (charUuid.equals(BLEParameters.GATT_HARDWARE_REVISION_UUID)) {
            AndroidLog.d(TAG, "Successfully read Hardware revision");
            mHardware = ByteUtils.convertByteArrayToUTF8String(value);
        }

        // The next request is issued only after this result has arrived, and false tells the
        // caller the operation is not done yet.
        if (!mDeviceInfoCharQueue.isEmpty()) {
            String characteristicUuid = mDeviceInfoCharQueue.remove();
            service.requestRead(deviceAddress, UUID.fromString(characteristicUuid));
            return false;
        } else {
            // Every queued characteristic has been handled, so the link is closed and true marks
            // the operation finished.
            service.disconnect(deviceAddress);
            return true;
        }
    }

    /**
     * Writes are not used by this operation.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    /**
     * Initialize operation attributes for LDM logic
     */
    private LDMCommissionOperation(Builder builder) {
        // The advertisement must be an LDMAdvertisement, because it is cast below to read the
        // primary service UUID and device id; the Device takes its product type index from the
        // advertisement, not from the builder's tool_product_type_index.
        service = builder.service;
        deviceAddress = builder.deviceAddress;
        deviceName = builder.deviceName;
        mPassword = builder.devicePassword;
        mBeaconUuid = builder.beaconUuid;
        listener = builder.listener;
        mModelNumber = builder.modelNumber;
        tool_product_type_index = builder.tool_product_type_index;
        advertisement = builder.advertisement;
        mDevice = new Device ();
        mDevice.setMacAddress(deviceAddress);
        mDevice.setName(deviceName);
        mDevice.setPassword(mPassword);
        mDevice.setBeaconUuid(mBeaconUuid);
        mDevice.setModelNumber(mModelNumber);
        mDevice.setPrimaryServiceUuid(((LDMAdvertisement) advertisement).getPrimaryServiceUUID().toString());
        mDevice.setDeviceId(((LDMAdvertisement) advertisement).getDeviceId());
        mDevice.setPti(advertisement.getProductTypeIndex());
        mDeviceInfoCharQueue = new LinkedList<>();
    }

    /**
     * Start the operation.
     * 1. Check Model number for LDM logic
     * 2. Queue the characteristics of the device information service
     * 3. Request to read the first queued characteristic. Parse the same in callback
     * Disconnects and finishes with failure if nothing can be read.
     */
    @Override
    public void onStart(String deviceAddress) {
        AndroidLog.d(TAG, "onStart 1 " + mModelNumber);
        boolean serviceDiscovered = false;
        // Only a model number equal to LDM, ignoring case, goes on; any other value, including
        // null, falls through to the failure path below.
        if ("LDM".equalsIgnoreCase(mModelNumber)) {
            BluetoothGatt gatt = service.getBleGatt(deviceAddress);
            AndroidLog.d(TAG, "onStart 2");
            // A null GATT leaves serviceDiscovered false, so the device is disconnected and the
            // operation fails.
            if (gatt != null) {
                String deviceInfoService = BLEParameters.INFO_SERVICE_UUID.toString();
                AndroidLog.d(TAG,"--------Info Service----------:" + deviceInfoService);
                List<BluetoothGattService> discoveredServices = gatt.getServices();
                for (BluetoothGattService discoveredService : discoveredServices) {
                    // Inside this loop the local String named service hides the BluetoothLeService
                    // field; the field is used again only after the loop.
                    String service = discoveredService.getUuid().toString();
                    AndroidLog.d(TAG,"--------Scanned Service----------:" + service);
                    // Matching the primary service marks discovery but queues nothing;
                    // characteristics are queued only from the information service, in the order
                    // the GATT lists them.
                    if (service.equalsIgnoreCase(((LDMAdvertisement) advertisement).getPrimaryServiceUUID().toString()) ||
                            (deviceInfoService != null && service.equalsIgnoreCase(deviceInfoService))) {
                        AndroidLog.d(TAG,"--------Characteristics Service----------:" + service);
                        List<BluetoothGattCharacteristic> characteristics = discoveredService.getCharacteristics();
                        serviceDiscovered = true;
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            String characteristicUuid = characteristic.getUuid().toString();

                            if (deviceInfoService != null && service.equalsIgnoreCase(deviceInfoService)) {
                                // Read Firmware, Model and S.No. from device
                                AndroidLog.d(TAG,"--------Adding info Characteristic----------:" + characteristicUuid);
                                mDeviceInfoCharQueue.add(characteristicUuid);
                            }
                        }
                    }
                }

                // Only the first read is requested here and onRead requests the rest; finding the
                // services but queuing no characteristic counts as failure.
                if (!mDeviceInfoCharQueue.isEmpty()) {
                    String characteristicUuid = mDeviceInfoCharQueue.remove();
                    AndroidLog.d(TAG, "--------Read Request Characteristic----------:" + characteristicUuid);
                    service.requestRead(deviceAddress, UUID.fromString(characteristicUuid));
                }
                else
                    serviceDiscovered = false;
            }
        }

        if (!serviceDiscovered) {
            service.disconnect(deviceAddress);
            onFinish(false);
        }
    }

    /**
     * Collects the values the private constructor copies; each setter returns this for chaining,
     * and build creates a new operation from the current values.
     */
    public static class Builder extends CommissionOperation.Builder {
        public BluetoothLeService service;
        public String deviceAddress;
        public String deviceName;
        public String devicePassword;
        public String beaconUuid;
        public Listener listener;
        public String modelNumber;
        public int tool_product_type_index;
        public Advertisement advertisement;

        @Override
        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        @Override
        public Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        @Override
        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        @Override
        public Builder setDevicePassword(String devicePassword) {
            this.devicePassword = devicePassword;
            return this;
        }

        @Override
        public Builder setBeaconUuid(String beaconUuid) {
            this.beaconUuid = beaconUuid;
            return this;
        }

        @Override
        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Builder setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
            return this;
        }

        @Override
        public Builder setTool_product_type_index(int tool_product_type_index) {
            this.tool_product_type_index = tool_product_type_index;
            return this;
        }

        /**
         * Must be set, with an LDMAdvertisement, before build, because the constructor casts it.
         */
        public Builder setAdvertisement(Advertisement advertisement) {
            this.advertisement = advertisement;
            return this;
        }
        @Override
        public CommissionOperation build() {
            return new LDMCommissionOperation(this);
        }
    }
}
