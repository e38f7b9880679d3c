/*
 * Reads a connected device's battery level, then subscribes one by one to notifications of the
 * characteristics listed in serviceMap, turning each received value into a JSON string in
 * dataValue. onStart requests the battery read; in onRead the battery result, the serial number or
 * a special confirmation value each call subscribeToCharacteristic, which enables notifications
 * for the head of serviceMap and removes it. Each non-empty value is reported through
 * listener.onComplete with status false, after which getDataValue returns the formatted text;
 * onFinish reports the final status. Measurement text is parsed by getDataMMConversion.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.htas.BleServiceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * LDMReadOperation implements Operation and is used to
 * read the battery level of an LDM device and subscribe to
 * notifications of its measurement characteristics.
 */
public class LDMReadOperation implements Operation {

    public static final String TAG = "BleLDMReadOperation";

    public BluetoothLeService service;
    public ArrayList<BleServiceModel> serviceMap;
    public Listener listener;
    public Device device;
    /**
     * Matches a whole string made of an opening angle bracket, any text, a number of at least two
     * digits with an optional decimal point, and a closing angle bracket; group 1 is that number.
     */
    public static Pattern mmRegexNew = Pattern.compile("<.*?(\\d+\\.?\\d+?)>");
    /**
     * Standard client characteristic configuration descriptor; writing the enable value to it
     * turns notifications on at the device.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Last value handled by onRead: a JSON object string, or empty when the value was missing or
     * unusable.
     */
    public String dataValue;


    /**
     * Returns null for null input and "0" when the text does not match. An integer is read as
     * thousandths: "<12345>" gives "12.345"; a decimal is normalized by Double: "<12.50>" gives
     * "12.5". "<5>" gives "0", since the pattern needs two digits.
     */
    public static String getDataMMConversion(String data) {
        if (data == null)
            return null;
        try {
            Matcher m = mmRegexNew.matcher(data);
            if (!m.matches())
                return "0";
            data = m.group(1);
            try {
                int x = Integer.parseInt(data);
                data = Double.toString(x / 1000.0);
            } catch (NumberFormatException e) {
                data = String.valueOf(Double.valueOf(data));
            }
            return data;
        } catch (Exception e) {
            // If anything else throws, the text held at that moment is returned as is.
            AndroidLog.e(TAG, "Exception while reading LDM measurement data", e);
        }
        return data;
    }

    /**
     * Consumes one serviceMap entry per call: enables notification for its characteristic, writes
     * the enable value to the configuration descriptor, calls listener.onStart and removes the
     * entry. Returns false without finishing when the list is null or empty; a null GATT or
     * characteristic, or any exception such as one from a service absent on the GATT, finishes
     * with failure.
     */
    private boolean subscribeToCharacteristic(String deviceAddress) {
        BluetoothGatt gatt;
        try {
            boolean ret = true;
            if (serviceMap != null && !serviceMap.isEmpty()) {
                gatt = service.getBleGatt(deviceAddress);
                if (gatt == null) {
                    onFinish(false);
                    return false;
                }
                BluetoothGattCharacteristic characteristic = gatt.getService(serviceMap.get(0).serviceUuid).getCharacteristic(serviceMap.get(0).characteristicUuid);
                if(characteristic == null){
                    onFinish(false);
                    return false;
                }
                // Enabling notification locally only routes incoming notifications; the descriptor
                // write below asks the device to send them.
                gatt.setCharacteristicNotification(characteristic, true);
                AndroidLog.d(TAG, "****NOTIFIACTION set for " + serviceMap.get(0).characteristicUuid.toString());
                List<BluetoothGattDescriptor> listDescriptor = characteristic.getDescriptors();

                // Only the client characteristic configuration descriptor gets the
                // enable-notification value.
                for(BluetoothGattDescriptor descriptor : listDescriptor)
                {
                    if (!CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid()))
                        continue;
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    AndroidLog.d(TAG, "****NOTIFIACTION description set for " + descriptor.getUuid().toString());
                    break;
                }
                listener.onStart(this);
                // Removed only after success, so the next call takes the following entry; this is
                // the builder's own list, so its owner sees the removal too.
                serviceMap.remove(0);
            } else {
                ret = false;
            }
            return ret;
        } catch (Exception e) {
            AndroidLog.e(TAG, "Error while reading LDM ", e);
            onFinish(false);
            return false;
        }
    }

    /**
     * Handles a read or notified characteristic value. The serial number and the
     * descriptor write confirmation trigger the next subscription; other values are
     * formatted as JSON in dataValue and reported to the listener.
     * @return true if the next subscription was triggered, false otherwise.
     */
    @Override
    public boolean onRead(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        UUID charUuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        if (charUuid.equals(BLEParameters.GATT_SERIAL_NUMBER_UUID)) {
            AndroidLog.d(TAG, "Successfully read Serial number");
            AndroidLog.d(TAG, "Subscribing to services");
            subscribeToCharacteristic(deviceAddress);
            return true;
        }
        // A characteristic whose value equals this constant moves on to the next entry in
        // serviceMap.
        if (Arrays.equals(BluetoothLeService.MAGIC_STRING_DESCRIPTOR_WRITE_CHARACTERISTIC_VALUE_SUCCESS, characteristic.getValue())) {
            subscribeToCharacteristic(deviceAddress);
            return true;
        }
        //Handle characteristic value
        if (value != null && value.length > 0) {
            if(charUuid.equals(BLEParameters.BATTERY_SERVICE_CHAR_UUID)){
                // The battery result starts the subscription chain before its own value is
                // formatted.
                subscribeToCharacteristic(deviceAddress);
                // value[0] is a signed byte printed in decimal, so 0x64 gives "100" and bytes
                // above 0x7F print negative.
                dataValue = value[0] + "";
                if (dataValue != null && !dataValue.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_addr", deviceAddress);
                        jsonObject.put("service_uuid", characteristic.getService().getUuid().toString());
                        jsonObject.put("characteristic_uuid", characteristic.getUuid().toString());
                        jsonObject.put("characteristic_value", value[0] + "");
                        dataValue = jsonObject.toString();
                    } catch (Exception e) {
                        AndroidLog.e(TAG, "Error while formatting characteristic data", e);
                        dataValue = "";
                    }
                }
                listener.onComplete(this, false);
            }else{
                // Decoded with the platform default charset; text containing '{' is discarded as
                // an empty value.
                dataValue = new String(value);
                AndroidLog.e(TAG, "RAW DATA " + dataValue);
                if (dataValue != null && !dataValue.isEmpty()) {
                    if(dataValue.indexOf('{') < 0) {
                        dataValue = getDataMMConversion(dataValue);
                        try {
                            // Only rejects a conversion result that is not a number; the exception
                            // path then sets an empty value.
                            Double.parseDouble(dataValue);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("device_addr", deviceAddress);
                            jsonObject.put("service_uuid", characteristic.getService().getUuid().toString());
                            jsonObject.put("characteristic_uuid", characteristic.getUuid().toString());
                            jsonObject.put("characteristic_value", dataValue);
                            dataValue = jsonObject.toString();
                        } catch (Exception e) {
                            AndroidLog.e(TAG, "Error while formatting characteristic data", e);
                            dataValue = "";
                        }
                    }else{
                        dataValue = "";
                    }
                }
                listener.onComplete(this, false);
            }
        }
        else
        {
            // A null or empty value makes no listener call; it only clears dataValue.
            dataValue = "";
            AndroidLog.e(TAG, "NO DATA");
        }
        AndroidLog.d(TAG, "????READ VALUE****"+dataValue);
        // Every data value returns false; only the subscription triggers above return true.
        return false;
    }

    /**
     * Starts the operation by requesting a read of the battery level characteristic.
     * If the request fails, it will complete with a false status.
     */
    @Override
    public void onStart(String deviceAddress) {

        AndroidLog.d(TAG, "Read Start **" + deviceAddress);
        try
        {
            // Only the battery read is requested here; its result arrives in onRead, which
            // continues the chain.
            service.requestRead(deviceAddress, BLEParameters.BATTERY_SERVICE_CHAR_UUID);
        } catch (Exception e) {
            AndroidLog.e(TAG, "Error while reading LDM ", e);
            onFinish(false);
        }
    }

    @Override
    public void onFinish(boolean status) {
        if (listener != null) {
            listener.onComplete(this, status);
        }
    }

    private LDMReadOperation(Builder builder) {
        service = builder.service;
        serviceMap = builder.serviceMap;
        listener = builder.listener;
        device = builder.device;
    }

    public static class Builder {
        public BluetoothLeService service;
        public ArrayList<BleServiceModel> serviceMap;
        public Listener listener;
        public String devicePassword;
        public Device device;

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        /**
         * The list order sets the subscription order, as each subscription takes the first
         * remaining entry.
         */
        public Builder setCharacteristic(ArrayList<BleServiceModel> serviceMap) {
            this.serviceMap = serviceMap;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public LDMReadOperation build() {
            return new LDMReadOperation(this);
        }

        public Builder setDevice(Device device) {
            this.device = device;
            return this;
        }

    }

    @Override
    public Device getDevice() {
        return device;
    }

    public String getDataValue() {
        return dataValue;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }
}
