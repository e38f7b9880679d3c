/*
 * Writes one value to a Bluetooth GATT characteristic as a queued task whose result future
 * completes when the write finishes. Each constructor selects one encoding: raw bytes, an integer
 * with a format type and offset, or a float given as mantissa and exponent. start() registers a
 * pending write with the device's callback manager, loads the value into the characteristic and
 * issues the write, linking that pending write to this task only if the write was accepted. stop()
 * drops the device and characteristic, after which start() and timedOut() do nothing and
 * getDescription() returns null.
 */
package com.quarirex.blelib.tasks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleTimeoutError;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

public class BleWriteTask extends BleTask<Void> {

    public static final String TAG = "BLEWriteTask";
    public SBDDeviceCallbackHelper device;
    public BluetoothGattCharacteristic characteristic;

    /**
     * When non-null, these bytes take precedence over the integer and float fields in both start()
     * and getDescription().
     */
    public byte[] data;
    public int intData = 0;
    public int mantissa; //for floating point
    public int exponent; //for floating point
    public int offset = 0;
    public int formatType;
    /**
     * Set only by the float constructor; with data null it selects the mantissa/exponent form over
     * intData.
     */
    private boolean isFloat = false;

    public BleWriteTask(SBDDeviceCallbackHelper device, BluetoothGattCharacteristic characteristic, byte[] data) {
        this.device = device;
        this.characteristic = characteristic;
        this.data = data;
    }

    public BleWriteTask(SBDDeviceCallbackHelper device, BluetoothGattCharacteristic characteristic, int intData, int formatType, int offset) { //integer
        this.device = device;
        this.characteristic = characteristic;
        this.intData = intData;
        this.offset = offset;
        this.formatType = formatType;
    }

    public BleWriteTask(SBDDeviceCallbackHelper device, BluetoothGattCharacteristic characteristic, int mantissa, int exponent, int formatType, int offset) { //float data
        this.device = device;
        this.characteristic = characteristic;
        this.mantissa = mantissa;
        this.exponent = exponent;
        this.isFloat = true;
        this.offset = offset;
        this.formatType = formatType;
    }

    @Override
    public String getDescription() {
        if (device == null || device.getGatt() == null || device.getGatt().getDevice() == null || characteristic == null)
            return null;

        BluetoothDevice btDevice = device.getGatt().getDevice();
        // Bytes become lowercase hex, e.g. {0x0A, 0xFF} gives "0aff"; otherwise the numbers are
        // joined by colons, e.g. intData 5, formatType 17, offset 0 gives "5:17:0".
        Object value;
        if (data != null) {
            value = BaseEncoding.base16().lowerCase().encode(data);
        }
        else {
            if (!isFloat) {
                value = String.format("%d:%d:%d", intData, formatType, offset);
            }
            else {
                value = String.format("%d:%d:%d:%d", mantissa, exponent, formatType, offset);
            }
        }
        return "BLE write for " + btDevice.getName() + " - " + btDevice.getAddress() + " - uuid " + characteristic.getUuid() + "- value " + value;
    }

    @Override
    public boolean start() {
        if (device == null || characteristic == null)
            return false;

        // The pending write is requested before the value is set and the write is issued, so it
        // already exists by the time the write can complete.
        FluentFuture future = device.getBluetoothGattCallbackManager().requestWrite(characteristic);
        if (data != null) {
            characteristic.setValue(data);
        }
        else {
            if (!isFloat) {
                characteristic.setValue(intData, formatType, offset);
            }
            else {
                characteristic.setValue(mantissa, exponent, formatType, offset);
            }

        }
        boolean success = device.getGatt().writeCharacteristic(characteristic);
        // Only link the future if the write was started successfully
        if (success)
            Util.setFutureWithoutReplacing(future, _getSettableFuture());
        return success;
    }

    @Override
    public void stop() {
        device = null;
        characteristic = null;
    }

    @Override
    public int getTimeout() {
        return 8000;
    }

    @Override
    public void timedOut() {
        // Null after stop(), so a task stopped before its timeout neither disconnects nor fails
        // its future.
        if (device == null)
            return;
        Log.e(TAG, "Failed to write - timed out!");
        // The whole connection is dropped, not just this write, before the task's future fails
        // with BleTimeoutError.
        device.getGatt().disconnect();
        _getSettableFuture().setException(new BleTimeoutError("Write timed out!!!"));
    }

    @Override
    public String getName() {
        return "BLE Write";
    }

}
