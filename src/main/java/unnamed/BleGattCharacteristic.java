package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * A characteristic value as read from a device: its uuid and a copy of the bytes, which stay as
 * they were when later reads reuse the GATT characteristic.
 */
public class BleGattCharacteristic {
    public final UUID uuid;
    public final byte[] value;

    public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.uuid = characteristic.getUuid();
        byte[] bytes = characteristic.getValue();
        this.value = bytes != null ? bytes.clone() : new byte[0];
    }

    public UUID getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }
}
