/*
 * Drives a light-schedule exchange with a device as a chain of GATT callbacks. onStart writes the
 * pairing control, and each completed write or read is matched by characteristic UUID in onWrite
 * or onRead to issue the next request. Once the password write completes, scheduleOperationType
 * picks one of three paths: read the schedule event, write the activation flag, or clear and
 * rewrite the whole schedule (time, random ID, each chunk, repetition adder, validate, read
 * validity, activate). The callbacks return true only where a path ends, and operationResponse and
 * scheduleData hold the result for the caller.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

public class LightScheduleOperation implements Operation {

    public static final String TAG = "LightScheduleOperation";

    public static final int WRITE_SCHEDULE = 0;
    public static final int ACTIVATE_SCHEDULE = 1;

    public BluetoothLeService service;
    public ArrayList<byte[]> chunkedBytes;
    public Device mDevice;
    public UUID characteristicUuid;
    public Listener listener;
    public String mPassword;
    public byte[] data;
    public byte[] scheduleData;
    /**
     * Outcome flag. It is set true when a schedule read arrives or the activation write completes,
     * and false when the device reports the schedule invalid. It is left unchanged when an empty
     * schedule ends after the ID write.
     */
    public boolean operationResponse;
    /**
     * Recomputed on each time-write acknowledgement: true exactly when chunkedBytes is empty and
     * schedule ID 0 is sent.
     */
    public boolean isScheduleEmpty = true;
    /**
     * Index of the chunk whose write is in flight. It only grows and is never reset, so one
     * instance serves one write run.
     */
    public int currentWriteIndex = 0;
    /**
     * Sent as a 4-byte value to the schedule adder characteristic after the last chunk has been
     * written.
     */
    public int repetitionAdder;
    /**
     * Any value other than SCHEDULE_READ or SCHEDULE_ACTIVATION takes the clear-and-rewrite path.
     * It must be non-null by the time the password write completes, because equals is called on
     * it.
     */
    public String scheduleOperationType;


    public static final String SCHEDULE_READ = "read";
    public static final String SCHEDULE_SAVE = "save";
    public static final String SCHEDULE_ACTIVATION = "activation";

    /**
     * Copies the builder's settings. The builder has no listener setter, so the listener is
     * normally supplied later through setListener.
     */
    public LightScheduleOperation(Builder builder) {
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.characteristicUuid = builder.characteristic;
        this.listener = builder.listener;
        this.mPassword = builder.devicePassword;
        this.repetitionAdder = builder.repetitionAdder;
        this.chunkedBytes = builder.chunkedBytes;
        this.scheduleOperationType = builder.scheduleOperationType;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(boolean success) {
        // Nothing here clears the listener, so each call to onFinish notifies it again.
        if (listener != null) {
            listener.onComplete(this, success);
        }
    }


    /**
     * Batch Reading:
     * 1. write Pairing Control: 1
     * 2. write Password
     * 3. Write pass:
     * -- Either.
     * 4.a Write:    Area_light Schedule Clear
     * b Read:
     * 5.a Verify Schedule Clear.
     * b Verify Schedule from Light.
     * <p>
     * Batch Writing:
     * 1. write Pairing Control: 1
     * 2. write Password
     * 3. Write pass:
     * 4. Write:    Area_light Schedule Clear
     * 5. Verify Schedule Clear.
     * 6. Write:    Area_light SChedule TIme
     * 7. Write:    AreamLight Schedule ID
     * 8. Write AREA LIGHT SCHEDULE EVENT:   Data Array
     * 9. Write   AREA LIGHT SCHEDULE ADDER:    RepetitionAdder
     * 10. Write AREA LIGHT SCHEDULE VALIDATE:  1
     * 11.  Read: Area light Schedule Valid
     * 12. Write: AreaLight Schedule Active:    1
     * 13. Verify Schedule was activated.
     *
     * @param serviceId      identifier passed on to the service's read and write requests
     * @param characteristic the characteristic that was read
     */
    @Override
    public boolean onRead(String serviceId, BluetoothGattCharacteristic characteristic) {
        // Returns true when this read ends the operation. For a nonzero validity value it returns
        // false and waits for the activation acknowledgement in onWrite.
        UUID charUuid = characteristic.getUuid();
        byte data[] = characteristic.getValue();

        if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_EVENT)) {
            // The raw event bytes are kept exactly as read, for getScheduleData.
            scheduleData = data;
            operationResponse = true;
            return true;
        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_VALID)) {
            AndroidLog.d(TAG, "Is Valid Data: " + ByteUtils.bytesToHex(data));
            // Validity is read as one unsigned byte. A value of 0 ends the operation with
            // operationResponse false; any other value triggers the activation write.
            int validData = ByteUtils.convertBytesToUint8S(data);

            if (validData == 0) {
                operationResponse = false;
                return true;
            } else {
                service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_ACTIVE, new byte[]{0x01});
            }
        }
        return false;
    }


    @Override
    public boolean onWrite(String serviceId, BluetoothGattCharacteristic characteristic) {
        UUID charUuid = characteristic.getUuid();
        byte data[] = characteristic.getValue();

        // This is a separate if, not part of the chain below. A pairing-control acknowledgement
        // matches none of the later UUIDs and so falls through to return false.
        if (charUuid.equals(BLEParameters.getPairingControl(getDevice().getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            // The password comes from the Device itself and is converted by
            // ByteUtils.hexToAsciiBytes before it is written.
            service.requestWrite(serviceId, BLEParameters.getAuthPass(getDevice().getPti()), ByteUtils.hexToAsciiBytes(getDevice().getPassword()));
        }

        // Password written: start the requested operation.
        if (charUuid.equals(BLEParameters.AUTH_PASSWORD_UUID_DEF) || charUuid.equals(BLEParameters.AREA_LIGHT_AUTH_PASSWORD)) {

            // Read Schedule form Device
            if (scheduleOperationType.equals(SCHEDULE_READ)) {
                AndroidLog.d(TAG, "Read Schedule from Light.");
                service.requestRead(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_EVENT);

                // Activate Schedule
            } else if (scheduleOperationType.equals(SCHEDULE_ACTIVATION)) {
                AndroidLog.d(TAG, "Write Activate Schedule Command.");
                service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_ACTIVE, new byte[]{0x01});

                //Clear Schedule
            } else {
                AndroidLog.d(TAG, "Write Clear Command.");
                service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_CLEAR, new byte[]{0x01});
            }
        }
        // Schedule cleared. Take current time and send to device
        else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_CLEAR)) {
            AndroidLog.d(TAG, "Write Time.");
            // Unix time in whole seconds, for example 1234567 ms gives 1234, which is then
            // formatted to 4 bytes.
            byte[] currentTimeBytes = ByteUtils.toByteArray(System.currentTimeMillis() / 1000);
            byte[] time = ByteUtils.formatByteArray(currentTimeBytes, 4);
            service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_TIME, time);

        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_TIME)) {
            short scheduleId = 0;
            isScheduleEmpty = true;
            if (chunkedBytes.size() > 0) {
                // Math.random() is in [0, 1), so the integer part falls in 1..65534. The short
                // cast keeps the low 16 bits: 40000 becomes -25536 and is sent little-endian as
                // 0x40 0x9C. The result is never 0, unlike the ID sent for an empty schedule.
                scheduleId = (short) ((Math.random() * (65535 - 1)) + 1);
                isScheduleEmpty = false;
            }
            AndroidLog.d(TAG, "Index: " + currentWriteIndex + ", Write ScheduleID: " + scheduleId);
            ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(scheduleId);
            service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_ID, bb.array());

        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_ID)) {
            // An empty schedule ends here after clear, time and ID 0. No events, adder, validate
            // or activation are written.
            if (chunkedBytes.size() == 0) {
                return true;
            }

            AndroidLog.d(TAG, "Index: " + currentWriteIndex + ", Write ScheduleData: " + ByteUtils.bytesToHex(chunkedBytes.get(currentWriteIndex)));
            service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_EVENT, chunkedBytes.get(currentWriteIndex));

        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_EVENT)) {
            // Each event acknowledgement moves to the next chunk. With three chunks, the ID
            // acknowledgement sends chunk 0 and the event acknowledgements send chunks 1 and 2.
            // The third acknowledgement raises the index to 3, which equals the size, so the adder
            // is written instead.
            currentWriteIndex = currentWriteIndex + 1;
            if (currentWriteIndex < chunkedBytes.size()) {
                AndroidLog.d(TAG, "Index: " + currentWriteIndex + ", Write ScheduleData: " + ByteUtils.bytesToHex(chunkedBytes.get(currentWriteIndex)));
                service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_EVENT, chunkedBytes.get(currentWriteIndex));

            } else {
                byte[] repetitionData = ByteUtils.toByteArray(repetitionAdder);
                byte[] repetition = ByteUtils.formatByteArray(repetitionData, 4);
                AndroidLog.d(TAG, "Write RepetitionData: " + ByteUtils.bytesToHex(repetition));


                service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_ADDER, repetition);
            }
        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_ADDER)) {
            service.requestWrite(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_VALIDATE, new byte[]{0x01});
        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_VALIDATE)) {
            // The validity value is read back, and onRead then chooses between activation and
            // failure.
            service.requestRead(serviceId, BLEParameters.AREA_LIGHT_SCHEDULE_VALID);
        } else if (charUuid.equals(BLEParameters.AREA_LIGHT_SCHEDULE_ACTIVE)) {
            AndroidLog.d(TAG, " ****ACTIVATION COMPLETE:*** ");
            // Both the direct activation path and the full rewrite path finish here.
            operationResponse = true;
            return true;
        }
        return false;
    }

    @Override
    public void onStart(String serviceId) {
        // First step: writes 0x01 to the pairing control characteristic chosen by the device's
        // getPti(). Its acknowledgement in onWrite triggers the password write.
        UUID pairUuid = BLEParameters.getPairingControl(mDevice.getPti());
        byte[] value = new byte[1];
        value[0] = 0x01;
        service.requestWrite(serviceId, pairUuid, value);
    }

    public boolean getOperationResponse() {
        return operationResponse;
    }

    public void setOperationResponse(boolean operationResponse) {
        this.operationResponse = operationResponse;
    }

    /**
     * Non-null only after the read path has received a schedule event value.
     */
    public byte[] getScheduleData() {
        return scheduleData;
    }

    /**
     * Fields left unset stay null or 0. chunkedBytes must be set before the write path reaches the
     * time acknowledgement, because its size is read there.
     */
    public static class Builder {

        public BluetoothLeService service;
        public Device mDevice;
        public String devicePassword;
        public UUID characteristic;
        public Listener listener;
        public boolean readSchedule;
        public ArrayList<byte[]> chunkedBytes;
        public int repetitionAdder;
        public String scheduleOperationType;

        public Builder() {
        }

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        public Builder setScheduleOperationType(String type) {
            this.scheduleOperationType = type;
            return this;
        }

        public Builder setDevice(Device device) {
            this.mDevice = device;
            return this;
        }

        public Builder setDevicePassword(String password) {
            this.devicePassword = password;
            return this;
        }

        public Builder setCharacteristicUuid(UUID characteristicUuid) {
            this.characteristic = characteristicUuid;
            return this;
        }

        /**
         * Each element becomes one schedule event write, sent in list order. The list reference is
         * stored as given.
         */
        public Builder setChunkedByte(ArrayList<byte[]> byteArray) {
            this.chunkedBytes = byteArray;
            return this;
        }

        public Builder setRepetitionAdder(int adder) {
            this.repetitionAdder = adder;
            return this;
        }

        public LightScheduleOperation build() {
            return new LightScheduleOperation(this);
        }

    }
}
