/*
 * Commissions a rotary laser over BLE through the device library: it connects, reads five
 * device_info characteristics one after another into string fields, provisions the device, and
 * saves the returned tokens as a string in mPassword. Each transformAsync issues one read, and the
 * transform after it stores that result, so the fields fill in order: model, firmware, hardware,
 * serial, software. On success finishProvisioning stamps a pairing date, disconnects and calls
 * onFinish(true), which copies the gathered fields onto mDevice. An exception at any stage goes to
 * handleProvisionFailure, which disconnects and calls onFinish(false). Both paths notify the
 * listener on the main looper of the advertisement's context.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.RotaryLaserAdvertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.bledevicelib.requestresponse.ProvisionUtil;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.bledevicelib.requestresponse.RotaryLaser;
import com.quarirex.blelib.Constants;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RotaryLaserCommissionOperation extends CommissionOperation {
    public static final String TAG = "ServiceCommOperation";

    public String                   mBeaconUuid;
    public String                   deviceName;
    public String                   deviceAddress;
    public String                   mPassword;
    public String                   mModel = "";
    public String                   mModelNumber = "";
    public Operation.Listener       listener;
    public BluetoothLeService       service;
    public String                   mSerial = "";
    public String                   mFirmware           = "";
    public String                   mBleFirmware        = "";
    public String                   mHardware           = "";
    public String                   mDateCode;
    public Device                   mDevice;
    public String                   mFirstPairingDate;
    public RotaryLaser.RotaryEvents mRotaryEvents;
    public RotaryLaserAdvertisement advertisement;

    /**
     * mPassword has no initializer and is not assigned here, so mDevice starts with a null
     * password; onFinish replaces it with the provisioned tokens. The cast of the builder's
     * advertisement throws ClassCastException unless it is a RotaryLaserAdvertisement.
     */
    private RotaryLaserCommissionOperation(Builder builder) {
        this.deviceAddress = builder.deviceAddress;
        this.deviceName = builder.deviceName;
        this.mBeaconUuid = builder.beaconUuid;
        this.listener = builder.listener;
        this.mModelNumber = builder.modelNumber;
        this.tool_product_type_index = builder.tool_product_type_index;
        this.advertisement = (RotaryLaserAdvertisement) builder.advertisement;
        mDevice = new Device();
        mDevice.setMacAddress(deviceAddress);
        mDevice.setName(deviceName);
        mDevice.setPassword(mPassword);
        mDevice.setBeaconUuid(mBeaconUuid);
        mDevice.setModelNumber(mModelNumber);
        mDevice.setPti(builder.tool_product_type_index);

    }

    @Override
    public void setListener(Operation.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(final String deviceAddress) {
        // The product type index is looked up as uppercase hex, for example 26 gives "1a", then
        // "1A".
        DeviceDefinition deviceDefinition = SBDDeviceManager.getInstance().getDeviceDefinitionByPTI(
            Integer.toHexString(advertisement.getProductTypeIndex()).toUpperCase());
        // The remote device is resolved from the deviceAddress argument, not the field, through
        // the default adapter, and the library's result is cast to RequestResponseDevice.
        final RequestResponseDevice device = (RequestResponseDevice) SBDDeviceManager.getInstance()
            .createSBDBleDeviceByAddress(new WeakReference<>(advertisement.getContext()), deviceDefinition, BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(deviceAddress), null);


        // Each read lambda ignores its input and only waits for the previous stage to finish. The
        // storing transforms use directExecutor, so they run on whichever thread completed the
        // read. The final catching stage also receives connect and provisioning failures. The
        // resulting future is not kept, so the only outcome this class reports is the call to
        // onFinish.
        device.getConnectFuture(false).transformAsync(s -> device.readCharacteristic("device_info", "model"), AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(this::readModel, Constants.directExecutor)
            .transformAsync(s -> device.readCharacteristic("device_info", "firmware"), AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(this::readFirmware, Constants.directExecutor)
            .transformAsync(s -> device.readCharacteristic("device_info", "hardware"), AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(this::readHardware, Constants.directExecutor)
            .transformAsync(s -> device.readCharacteristic("device_info", "serial"), AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(this::readSerial, Constants.directExecutor)
            .transformAsync(s -> device.readCharacteristic("device_info", "software"), AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(this::readBleFirmware, Constants.directExecutor)
            .transformAsync(n -> ProvisionUtil.provision(device), AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(this::storeProvisioningTokens, AsyncTask.THREAD_POOL_EXECUTOR)
            .transform(aVoid -> finishProvisioning(device, aVoid), AsyncTask.THREAD_POOL_EXECUTOR)
            .catching(Exception.class, e -> this.handleProvisionFailure(device, e), AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The date is formatted as month/day/two-digit year in the default locale. The device is
     * disconnected before onFinish reports success.
     */
    @SuppressWarnings("UnusedParameters")
    private Object finishProvisioning(RequestResponseDevice device, Object aVoid) {
        mFirstPairingDate = new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).format(new Date());
        device.disconnect();
        onFinish(true);
        return null;
    }

    @Override
    public boolean onRead(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @SuppressWarnings("ArraysAsListWithZeroOrOneArgument")
    public static RequestResponseDevice.ProvisioningTokens tokensFromString(String serialized) {
        List<String> pieces = Arrays.asList(serialized.split(","));
        RequestResponseDevice.ProvisioningTokens tokens = new RequestResponseDevice.ProvisioningTokens();
        tokens.uid = Base64.decode(pieces.get(0), Base64.DEFAULT);
        tokens.userToken = Base64.decode(pieces.get(1), Base64.DEFAULT);
        return tokens;
    }

    /**
     * Base64.DEFAULT wraps its output with line breaks, so the stored string can contain newlines
     * around the comma.
     */
    public static String tokensToString(RequestResponseDevice.ProvisioningTokens tokens) {
        return Base64.encodeToString(tokens.uid, Base64.DEFAULT) + ',' + Base64.encodeToString(tokens.userToken, Base64.DEFAULT);
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(final boolean success) {
        if (success) {
            mDevice.setSerialNumber(mSerial);
            mDevice.setDateCode(mDateCode);
            mDevice.setModelNumber(mModel);
            mDevice.setPassword(mPassword);
            mDevice.setFirmwareVersion(mFirmware);
            mDevice.setBleFirmwareVersion(mBleFirmware);
            mDevice.setFirstPairDate(mFirstPairingDate);
            mDevice.setHardwareRevision(mHardware);
            mDevice.setDeviceId(advertisement.getUniqueId());
            mDevice.setBeaconUuid(mBeaconUuid);
        }
        new Handler(advertisement.getContext().getMainLooper()).post(() -> notifyListener(success));


    }

    /**
     * Each read helper returns null because the next stage ignores its input and only needs
     * completion.
     */
    private Object readModel(byte[] input) {
        mModel = ByteUtils.convertByteArrayToUTF8String(input);
        return null;
    }

    private Object readFirmware(byte[] input) {
        mFirmware = ByteUtils.convertByteArrayToUTF8String(input);
        return null;
    }

    private Object readHardware(byte[] input) {
        mHardware = ByteUtils.convertByteArrayToUTF8String(input);
        return null;
    }

    private Object readSerial(byte[] input) {
        mSerial = ByteUtils.convertByteArrayToUTF8String(input);
        return null;
    }

    /**
     * Stores the "software" characteristic from device_info.
     */
    private Object readBleFirmware(byte[] input) {
        mBleFirmware = ByteUtils.convertByteArrayToUTF8String(input);
        AndroidLog.d(TAG, "BLE Firmware " + mBleFirmware);
        return null;
    }

    /**
     * The serialized tokens become the device password in onFinish and can be turned back into
     * tokens with tokensFromString.
     */
    private Object storeProvisioningTokens(RequestResponseDevice.ProvisioningTokens provisioningTokens) {
        mPassword = tokensToString(provisioningTokens);
        Log.i(TAG, "Provisioned");
        return null;
    }

    /**
     * Returning null makes the catching stage complete normally after the failure has been
     * reported.
     */
    private Object handleProvisionFailure(RequestResponseDevice device, Exception e) {
        Log.e(TAG, "Failed to provision rotary laser device", e);
        device.disconnect();
        onFinish(false);
        return null;
    }

    private void notifyListener(boolean success) {
        // The listener comes from the builder or setListener; if it is null this call throws on
        // the main thread.
        listener.onComplete(this, success);
    }

    /**
     * Collects the construction values. The advertisement must be a RotaryLaserAdvertisement
     * because the constructor casts it.
     */
    public static class Builder extends CommissionOperation.Builder {
        public String                   deviceAddress;
        public String                   deviceName;
        public String                   devicePassword;
        public Operation.Listener       listener;
        public String                   beaconUuid;
        public Advertisement            advertisement;
        public int                      tool_product_type_index;
        public String                   modelNumber;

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
        public Builder setListener(Operation.Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Builder setTool_product_type_index(int tool_product_type_index) {
            this.tool_product_type_index = tool_product_type_index;
            return this;
        }

        @Override
        public Builder setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
            return this;
        }

        @Override
        public Builder setService(BluetoothLeService service) {

            return this;
        }

        @Override
        public CommissionOperation build() {
            return new RotaryLaserCommissionOperation(this);
        }

    }
}
