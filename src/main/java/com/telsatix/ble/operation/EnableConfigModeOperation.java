/*
 * Drives a tool into configuration mode over BLE, then reads four NV tables from it. It works as a
 * chain of GATT requests in which each onWrite or onRead callback issues the next request. The
 * chain writes pairing control, the password, the connection timeout and config enable. Once the
 * enable write holds 1, a CountDownTimer polls the enable characteristic until it reads 2. Tables
 * are then fetched from index 3 down to 0, each by writing the index and reading the data
 * characteristic, and HoneyBadger devices get a second data read that is appended.
 * currentTableRead, the byte fields and the polling flags are state shared by the callbacks and
 * the timer.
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

public class EnableConfigModeOperation implements Operation {

    public static final String TAG = "Config**";
    public final BluetoothLeService service;
    public final String deviceAddress;
    public final String deviceName;
    public Listener listener;
    public String mPassword;
    public String mBeaconUuid;
    /**
     * Set only by the Builder, which also copies it into mDevice; every UUID lookup in this class
     * goes through mDevice.getPti() rather than this field.
     */
    public int pti;

    public Device mDevice;



    /**
     * Raw contents of NV tables 0 to 3, filled by onRead as currentTableRead counts down; for
     * HoneyBadger devices each one is replaced by itself followed by the matching byte_hbN read.
     */
    public byte[] byte0;
    public byte[] byte1;
    public byte[] byte2;
    public byte[] byte3;
    /**
     * Second data read for each table on HoneyBadger devices, kept on its own after being appended
     * to the matching byteN.
     */
    public byte[] byte_hb0;
    public byte[] byte_hb1;
    public byte[] byte_hb2;
    public byte[] byte_hb3;


    /**
     * Table getters return null for any table not yet read; all four are filled only after onRead
     * has returned true.
     */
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

    public byte[] getByte_hb0() {
        return byte_hb0;
    }

    public byte[] getByte_hb1() {
        return byte_hb1;
    }

    public byte[] getByte_hb2() {
        return byte_hb2;
    }

    public byte[] getByte_hb3() {
        return byte_hb3;
    }



    public String mModelNumber = "";
    /**
     * Index of the table being fetched; it starts at 3 and is decremented after each table, so
     * tables are read in the order 3, 2, 1, 0 and the run ends when it drops below 0.
     */
    public int currentTableRead = 3;
    /**
     * When false, a GET_NV_TABLE write leads to a DRILL_CONFIG_DATA read; when true, onWrite
     * instead routes a SET_NV_TABLE write to a DRILL_CONFIG_DATA_2 read.
     */
    public boolean honeyBadgerRequest = false;
    public int currentTableRead_2 = 3;

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean success) {
        listener.onComplete(this, success);
    }

    /**
     * Returns true only once the last table is stored; every other branch issues the next request,
     * or none, and returns false.
     */
    @Override
    public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {
        UUID characteristicUUID = characteristic.getUuid();
        byte[] readValue = characteristic.getValue();
        AndroidLog.d(
                "Config",
                " - "+characteristicUUID
                        + " data "+readValue);


        // A null UUID counts as a failed read and ends handling with false.
        if (characteristicUUID == null) {
            AndroidLog.d(TAG, "read failed: " + characteristicUUID);
            return false;
        }

        if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_ENABLE)) {
            AndroidLog.d(TAG, "Received ConfigEnable response: " + ByteUtils.bytesToHex(readValue));
            int configEnable = ByteUtils.convertBytesToUint8S(readValue);
            // 2 is the value polling waits for: it stops the timer and starts the table reads by
            // writing the current index, which is 3 on the first arrival.
            if (configEnable == 2) {
                pollingFinished = true;
                pollingTimer.cancel();
                service.requestWrite(address, BLEParameters.DRILL_CONFIG_GET_NV_TABLE, new byte[] {(byte) currentTableRead});
            }
        }

        else
        if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_SET_NV_TABLE)) {
            // A read of SET_NV_TABLE also stops polling, and then writes 0 to the config enable
            // characteristic.
            AndroidLog.d(TAG, "User mode button confirm!");
            pollingFinished = true;
            pollingTimer.cancel();
            service.requestWrite(address, BLEParameters.DRILL_CONFIG_ENABLE, new byte[] {(byte) 0x00});

        } else if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_DATA)) {


            AndroidLog.d(
                    "Config",
                    " -Read Data NV Table"+characteristicUUID
                    + " data "+ByteUtils.convertBytesToUint8S(readValue)  );

            // Stores the read under the current index; exactly one of these four tests matches
            // while currentTableRead is between 0 and 3.
            if (currentTableRead == 3) {
                byte3 = readValue;
            }
            if (currentTableRead == 2) {
                byte2 = readValue;
            }
            if (currentTableRead == 1) {
                byte1 = readValue;
            }
            if (currentTableRead == 0) {
                byte0 = readValue;
            }

            // HoneyBadger devices need a second read for each table before moving on, so the index
            // is not decremented here; the DATA_2 branch decrements it.
            if(BLEParameters.isHoneyBadger(mDevice.getPti()))
            {
                AndroidLog.d(
                        "Config",
                        " HoneyBadger******  data READ START  >>  table  >> "+currentTableRead);

                service.requestRead(address, BLEParameters.DRILL_CONFIG_DATA_2);
            }
            else {
                // Other devices advance straight away: after table 0 the index becomes -1,
                // commandSuccess is set and true is returned.
                currentTableRead--;
                if(currentTableRead<0)
                {
                    commandSuccess = true;
                    return true;
                }
                else {
                    service.requestWrite(address, BLEParameters.DRILL_CONFIG_GET_NV_TABLE, new byte[]{(byte) currentTableRead});
                }
            }
        }
        else if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_DATA_2)) {

            AndroidLog.d(
                    "Config",
                    " -Read Data NV Table >> HoneyBadger******"+characteristicUUID
                            + " data >> "+ByteUtils.convertBytesToUint8S(readValue)  );

            if (currentTableRead == 3) {
                byte_hb3 = readValue;
                // Concatenates the first and second reads, for example a 20-byte byte3 and a
                // 16-byte byte_hb3 give a 36-byte byte3; byte3 is non-null here because DATA_2 is
                // read only after the DATA branch stored it.
                byte[] arr2 = new byte[byte3.length + byte_hb3.length];
                System.arraycopy(byte3, 0, arr2, 0, byte3.length);
                System.arraycopy(byte_hb3, 0, arr2, byte3.length, byte_hb3.length);
                AndroidLog.d(
                        "Config",
                        " HoneyBadger****** >>>>>> "+currentTableRead+"  data >> "+Arrays.toString(arr2)  );

                byte3 = new byte[arr2.length];
                byte3 = Arrays.copyOf(arr2, arr2.length);
            }
            if (currentTableRead == 2) {
                byte_hb2 = readValue;
                byte[] arr2 = new byte[byte2.length + byte_hb2.length];
                System.arraycopy(byte2, 0, arr2, 0, byte2.length);
                System.arraycopy(byte_hb2, 0, arr2, byte2.length, byte_hb2.length);
                AndroidLog.d(
                        "Config",
                        " HoneyBadger****** >>>>>> "+currentTableRead+"  data >> "+Arrays.toString(arr2)  );

                byte2 = new byte[arr2.length];
                byte2 = Arrays.copyOf(arr2, arr2.length);
            }
            if (currentTableRead == 1) {
                byte_hb1 = readValue;
                byte[] arr2 = new byte[byte1.length + byte_hb1.length];
                System.arraycopy(byte1, 0, arr2, 0, byte1.length);
                System.arraycopy(byte_hb1, 0, arr2, byte1.length, byte_hb1.length);
                AndroidLog.d(
                        "Config",
                        " HoneyBadger****** >>>>>> "+currentTableRead+"  data >> "+Arrays.toString(arr2)  );

                byte1 = new byte[arr2.length];
                byte1 = Arrays.copyOf(arr2, arr2.length);
            }
            if (currentTableRead == 0) {
                byte_hb0 = readValue;
                byte[] arr2 = new byte[byte0.length + byte_hb0.length];
                System.arraycopy(byte0, 0, arr2, 0, byte0.length);
                System.arraycopy(byte_hb0, 0, arr2, byte0.length, byte_hb0.length);
                AndroidLog.d(
                        "Config",
                        " HoneyBadger****** >>>>>> "+currentTableRead+"  data >> "+Arrays.toString(arr2)  );
                byte0 = new byte[arr2.length];
                byte0 = Arrays.copyOf(arr2, arr2.length);
            }
            // Same countdown as the non-HoneyBadger path: request the next lower table, or finish
            // once all four have been read.
            currentTableRead--;
            if(currentTableRead<0)
            {
                commandSuccess = true;
                return true;
            }
            else {
                service.requestWrite(address, BLEParameters.DRILL_CONFIG_GET_NV_TABLE, new byte[]{(byte) currentTableRead});
            }

        }
        return false;
    }

    /**
     * Starts the chain by writing 1 to the pairing-control characteristic chosen by the device's
     * pti; onWrite continues from its confirmation.
     */
    @Override
    public void onStart(String address) {

        //Write Pairing Control
        UUID uuid = BLEParameters.getPairingControl(mDevice.getPti());
        byte[] value = new byte[] {0x01};
        service.requestWrite(address, uuid, value);
    }

    /**
     * Each confirmed write picks the next request by the UUID just written; a UUID that matches no
     * branch returns false with no follow-up.
     */
    @Override
    public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
        AndroidLog.d("NewTimeLeft", "Successfully wrote pairing control.");

        UUID characteristicUUID = characteristic.getUuid();
        byte[] readValue = characteristic.getValue();

        if (characteristicUUID.equals(BLEParameters.getPairingControl(mDevice.getPti()))) {
            AndroidLog.d("Config**", "Successfully wrote pairing control.");

            //Write Password
            byte[] buf = ByteUtils.hexToAsciiBytes(mPassword);
            // The password string goes through hexToAsciiBytes before it is written to the auth
            // characteristic for this pti.
            service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), buf);
        }


        if (characteristicUUID.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
            AndroidLog.d("Config**", "Successfully wrote to password.");

            // After the password, a fixed four-byte value is written to the connection-timeout
            // characteristic, and only then is config enable requested.
            service.requestWrite(address, BLEParameters.DRILL_CONNECTION_TIMEOUT, new byte[] {0x60, (byte)0xea, 0x00, 0x00});

        } else if (characteristicUUID.equals(BLEParameters.DRILL_CONNECTION_TIMEOUT)) {
            AndroidLog.d("Config**", "Successfully wrote DRILL_CONNECTION_TIMEOUT");
            service.requestWrite(address, BLEParameters.DRILL_CONFIG_ENABLE, new byte[]{0x01});

        } else if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_ENABLE)) {
            // Checks the value the enable characteristic holds after the write: 1 starts the
            // button-press wait and polling, and anything else repeats the write of 1.
            int configEnable = ByteUtils.convertBytesToUint8S(readValue);
            if (configEnable == 1) {
                service.sendCustomBroadcast("smarttech.ble.action_device_connected");
                // Polling keeps reading DRILL_CONFIG_ENABLE; onRead stops it when the value
                // reaches 2.
                startPollingTimer(BLEParameters.DRILL_CONFIG_ENABLE);

                //Successfully in Config Mode, start timeout
                AndroidLog.d("Config**", "Press Button on tool to enter config mode.");
            } else {
                service.requestWrite(address, BLEParameters.DRILL_CONFIG_ENABLE, new byte[]{0x01});
            }

        } else if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_GET_NV_TABLE) && !honeyBadgerRequest)
        {
                AndroidLog.d("Config**", "Wrote DRILL_CONFIG_GET_NV_TABLE: " + ByteUtils.bytesToHex(readValue));
                // Each table-index write is followed by a read of the data characteristic, which
                // onRead stores under currentTableRead.
                service.requestRead(address, BLEParameters.DRILL_CONFIG_DATA);

        }
        else if (characteristicUUID.equals(BLEParameters.DRILL_CONFIG_SET_NV_TABLE) && honeyBadgerRequest) {

            AndroidLog.d("Config**", "Wrote DRILL_CONFIG_GET_NV_TABLE: HONEY_BADGER >>>> " + ByteUtils.bytesToHex(readValue));
            service.requestRead(address, BLEParameters.DRILL_CONFIG_DATA_2);

        }
        return false;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This constructor sets no listener or pti field, and takes the password from mDevice. UUID
     * lookups use mDevice.getPti(), and the password write uses mPassword.
     */
    public EnableConfigModeOperation(BluetoothLeService service, Device mDevice) {
        this.service = service;
        deviceName = mDevice.getName();
        deviceAddress = mDevice.getMacAddress();
        this.mDevice = mDevice;
        mPassword = mDevice.getPassword();
    }

    /**
     * Copies the Builder fields and builds a fresh Device from them, so mDevice.getPti() equals
     * builder.pti; Builder strings left unset stay null, and pti defaults to 0.
     */
    private EnableConfigModeOperation(Builder builder) {
        service = builder.service;
        deviceAddress = builder.deviceAddress;
        deviceName = builder.deviceName;
        mPassword = builder.devicePassword;
        mBeaconUuid = builder.beaconUuid;
        listener = builder.listener;
        mModelNumber = builder.modelNumber;
        pti = builder.pti;

        mDevice = new Device();
        mDevice.setMacAddress(deviceAddress);
        mDevice.setName(deviceName);
        mDevice.setPassword(mPassword);
        mDevice.setBeaconUuid(mBeaconUuid);
        mDevice.setModelNumber(mModelNumber);
        mDevice.setPti(builder.pti);

    }

    /**
     * Each setter returns this for chaining; every request goes through the service, so it must be
     * set before the operation starts.
     */
    public static class Builder {
        public BluetoothLeService service;
        public String deviceAddress;
        public String deviceName;
        public String devicePassword;
        public String beaconUuid;
        public Listener listener;
        public String modelNumber;
        public int pti;

        public Builder setPti(int pti) {
            this.pti = pti;
            return this;
        }

        public EnableConfigModeOperation build() {
            return new EnableConfigModeOperation(this);
        }

        public Builder setBeaconUuid(String beaconUuid) {
            this.beaconUuid = beaconUuid;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setDevicePassword(String devicePassword) {
            this.devicePassword = devicePassword;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        public Builder setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
            return this;
        }
    }

    public CountDownTimer pollingTimer;
    public boolean pollingFinished = false;
    public boolean commandSuccess = false;

    /**
     * Replaces any running poll, then reads the given characteristic every 2000 ms over 46000 ms,
     * about 23 reads; onRead reacts to each result.
     */
    private void startPollingTimer(final UUID pollingCharacteristic) {
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }
        pollingTimer = new CountDownTimer(46000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                AndroidLog.d("BluetoothLeService",
                        ">>>>>   HB >> Ticking.....");
                service.requestRead(deviceAddress, pollingCharacteristic);
            }

            @Override
            public void onFinish() {
                // Timer expiry reports failure only when neither commandSuccess nor
                // pollingFinished was set; otherwise it reports success to the listener.
                if (!commandSuccess) {
                    if (!pollingFinished) {
                        AndroidLog.d(TAG, "User did not press Config button on tool within alotted time.");
                        AndroidLog.d("BluetoothLeService",
                                ">>>>>   HB >> User did not press Config button on tool within alotted time.");
                        listener.onComplete(EnableConfigModeOperation.this, false);
                    } else {
                        listener.onComplete(EnableConfigModeOperation.this, true);
                    }
                } else {
                    listener.onComplete(EnableConfigModeOperation.this, true);
                }
            }
        };

        pollingTimer.start();
    }
}
