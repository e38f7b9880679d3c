/*
 * Reads four configuration tables from a tool through the service's GATT callbacks, one request at
 * a time. onStart writes the current table index to DRILL_CONFIG_GET_NV_TABLE, and onWrite answers
 * that write by requesting a read of DRILL_CONFIG_DATA. onRead stores the data for the current
 * index; for tools whose pti marks them as HoneyBadger, it first reads DRILL_CONFIG_DATA_2 and
 * appends it. currentTableRead counts down from 3 and each finished table writes the next index,
 * so the callbacks loop until it drops below 0. Instances come from the Builder, which makes a new
 * Device, or from the public constructor, which uses a given one.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.CountDownTimer;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.Arrays;
import java.util.UUID;

public class ConfigDataReadOperation implements Operation {
    public static final String TAG = "ConfigREAD**";

    /**
     * Config data per table index, filled as currentTableRead counts down, so byte3 is set first
     * and byte0 last.
     */
    public byte[] byte0;
    public byte[] byte1;
    public byte[] byte2;
    public byte[] byte3;

    /**
     * Second data parts read from DRILL_CONFIG_DATA_2 on HoneyBadger tools; each is also appended
     * to the matching byteN field.
     */
    public byte[] byte_hb0;
    public byte[] byte_hb1;
    public byte[] byte_hb2;
    public byte[] byte_hb3;


    public final BluetoothLeService service;

    public final String deviceAddress;
    public final String deviceName;
    public String mPassword;
    public String mModelNumber = "";
    public int pti;

    /**
     * Index of the table being read. onStart, onRead and each table-select write share it, and it
     * is decremented once per finished table, so it is -1 after table 0.
     */
    public int currentTableRead = 3;
    public boolean pollingFinished = false;
    /**
     * Set true only when the last table has been stored.
     */
    public boolean commandSuccess = false;

    public Operation.Listener listener;
    public CountDownTimer pollingTimer;
    public Device mDevice;
    public String mBeaconUuid;

    public byte[] getByte0() {
        return byte0;
    }

    public byte[] getByte1() {
        return byte1;
    }

    public byte[] getByte2() {
        return byte2;
    }

    public byte[] getByte3() {
        return byte3;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public boolean onRead(String mac, BluetoothGattCharacteristic characteristic) {
        UUID characteristicUUID = characteristic.getUuid();
        byte[] data = characteristic.getValue();
        // A null UUID ends handling with false and stores nothing.
        if (characteristicUUID == null) {
            return false;
        }

        // Only one of the four checks below matches, since currentTableRead does not change until
        // the table is done.
        if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_DATA)) {
            if (currentTableRead == 3) {
                byte3 = data;
            }
            if (currentTableRead == 2) {
                byte2 = data;
            }
            if (currentTableRead == 1) {
                byte1 = data;
            }
            if (currentTableRead == 0) {
                byte0 = data;
            }

            // Needs mDevice, which both constructors assign.
            int ctpnUuid = mDevice.getPti();

            if (BLEParameters.isHoneyBadger(ctpnUuid)) {
                // HoneyBadger tools have a second data part per table
                AndroidLog.d("Config", " HoneyBadger******  data READ START  >>  table  >> " + currentTableRead);
                service.requestRead(mac, BLEParameters.DRILL_CONFIG_DATA_2);
            } else {
                // Without a second part the table is done here. For example, after table 1 the
                // index becomes 0 and a write of 0 selects the last table; after table 0 it
                // becomes -1 and the method returns true without another request.
                currentTableRead--;
                if (currentTableRead < 0) {
                    commandSuccess = true;
                    return true;
                }
                service.requestWrite(mac, BLEParameters.DRILL_CONFIG_GET_NV_TABLE, new byte[]{(byte) currentTableRead});
            }

        } else if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_DATA_2)) {
            AndroidLog.d("Config", " -Read Data NV Table >> HoneyBadger******" + characteristicUUID + " data >> " + ByteUtils.convertBytesToUint8S(data));
            byte[] tempArr;

            // Append the second data part to the table read before
            if (currentTableRead == 3) {
                byte_hb3 = data;
                // Joins the two parts in order. If byte3 has 20 bytes and the second part 16, the
                // result has 36, with the second part starting at index 20.
                tempArr = new byte[byte3.length + byte_hb3.length];
                System.arraycopy(byte3, 0, tempArr, 0, byte3.length);
                System.arraycopy(byte_hb3, 0, tempArr, byte3.length, byte_hb3.length);
                AndroidLog.d("Config", " ConfigNNN****** >>>>>> " + currentTableRead + "  data >> " + Arrays.toString(tempArr));
                byte3 = new byte[tempArr.length];
                // byte3 ends up as a fresh copy of the joined array, and the same steps repeat
                // below for tables 2, 1 and 0.
                byte3 = Arrays.copyOf(tempArr, tempArr.length);
            }
            if (currentTableRead == 2) {
                byte_hb2 = data;
                tempArr = new byte[byte2.length + byte_hb2.length];
                System.arraycopy(byte2, 0, tempArr, 0, byte2.length);
                System.arraycopy(byte_hb2, 0, tempArr, byte2.length, byte_hb2.length);
                AndroidLog.d("Config", " ConfigNNN****** >>>>>> " + currentTableRead + "  data >> " + Arrays.toString(tempArr));
                byte2 = new byte[tempArr.length];
                byte2 = Arrays.copyOf(tempArr, tempArr.length);
            }
            if (currentTableRead == 1) {
                byte_hb1 = data;
                tempArr = new byte[byte1.length + byte_hb1.length];
                System.arraycopy(byte1, 0, tempArr, 0, byte1.length);
                System.arraycopy(byte_hb1, 0, tempArr, byte1.length, byte_hb1.length);
                AndroidLog.d("Config", " ConfigNNN****** >>>>>> " + currentTableRead + "  data >> " + Arrays.toString(tempArr));
                byte1 = new byte[tempArr.length];
                byte1 = Arrays.copyOf(tempArr, tempArr.length);
            }
            if (currentTableRead == 0) {
                byte_hb0 = data;
                tempArr = new byte[byte0.length + byte_hb0.length];
                System.arraycopy(byte0, 0, tempArr, 0, byte0.length);
                System.arraycopy(byte_hb0, 0, tempArr, byte0.length, byte_hb0.length);
                AndroidLog.d("Config", " ConfigNNN****** >>>>>> " + currentTableRead + "  data >> " + Arrays.toString(tempArr));
                byte0 = new byte[tempArr.length];
                byte0 = Arrays.copyOf(tempArr, tempArr.length);
            }


            // This is the same end-of-table step as the single-part path: move to the next index,
            // return true once past 0, or else select that table.
            currentTableRead--;
            if (currentTableRead < 0) {
                commandSuccess = true;
                return true;
            }
            service.requestWrite(mac, BLEParameters.DRILL_CONFIG_GET_NV_TABLE, new byte[]{(byte) currentTableRead});
        }
        return false;
    }

    @Override
    public void onStart(String mac) {
        // Starts the loop by selecting table 3, the initial currentTableRead; the write callback
        // then triggers the first data read.
        service.requestWrite(mac, BLEParameters.DRILL_CONFIG_GET_NV_TABLE, new byte[]{(byte) currentTableRead});
    }

    @Override
    public boolean onWrite(String mac, BluetoothGattCharacteristic characteristic) {
        UUID characteristicUUID = characteristic.getUuid();
        characteristic.getValue();
        // Writes to other characteristics are ignored. This always returns false, leaving
        // completion to onRead.
        if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_GET_NV_TABLE)) {
            service.requestRead(mac, BLEParameters.DRILL_CONFIG_DATA);
        }
        return false;
    }

    @Override
    public void onFinish(boolean success) {
        // listener comes from the Builder or setListener, and onFinish dereferences it without a
        // check.
        listener.onComplete(this, success);
    }

    @Override
    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Private, so only Builder.build uses it. The new Device gets every builder value, including
     * pti, which onRead reads back through mDevice.getPti().
     */
    private ConfigDataReadOperation(Builder b) {
        service = b.service;
        deviceAddress = b.deviceAddress;
        deviceName = b.deviceName;
        mPassword = b.devicePassword;
        mBeaconUuid = b.beaconUuid;
        listener = b.listener;
        mModelNumber = b.modelNumber;
        pti = b.pti;
        mDevice = new Device();
        mDevice.setMacAddress(deviceAddress);
        mDevice.setName(deviceName);
        mDevice.setPassword(mPassword);
        mDevice.setBeaconUuid(mBeaconUuid);
        mDevice.setModelNumber(mModelNumber);
        mDevice.setPti(pti);
    }

    /**
     * Keeps the given Device itself. mBeaconUuid, mModelNumber and pti are not set here and keep
     * their defaults, so onRead takes pti from d.
     */
    public ConfigDataReadOperation(BluetoothLeService service, Device d) {
        this.service = service;
        this.deviceAddress = d.getMacAddress();
        this.deviceName = d.getName();
        this.mPassword = d.getPassword();
        this.mDevice = d;
    }

    /**
     * Fields are public and every setter returns this for chaining. build requires none of them,
     * so unset ones reach the constructor as null or 0.
     */
    public static class Builder {
        public BluetoothLeService service;
        public String deviceAddress;
        public String beaconUuid;
        public String devicePassword;
        public String deviceName;
        public String modelNumber;
        public Listener listener;
        public int pti;

        public ConfigDataReadOperation build() {
            return new ConfigDataReadOperation(this);
        }

        public Builder setBeaconUuid(String beaconUuid) {
            this.beaconUuid = beaconUuid;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setDevicePassword(String devicePassword) {
            this.devicePassword = devicePassword;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
            return this;
        }

        public Builder setPti(int pti) {
            this.pti = pti;
            return this;
        }

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

    }
}
