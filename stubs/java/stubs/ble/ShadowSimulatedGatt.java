/*
 * Stand-in for the air between the app and a simulated tool: a Robolectric shadow of BluetoothGatt
 * that hands every GATT request of the app to the SimulatedTool at the device's address and
 * answers through the app's BluetoothGattCallback from the radio thread, later, as a real link
 * does. A tool out of range or not answering leaves requests unanswered.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowSimulatedGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt realGatt;
    volatile boolean linked;
    private volatile boolean closed;

    SimulatedTool tool() {
        return SimulatedAir.tool(realGatt.getDevice().getAddress());
    }

    /** Runs an answer of the tool on the radio thread, unless the tool is gone or silent. */
    private void answer(Runnable answer) {
        SimulatedAir.radio(() -> {
            SimulatedTool tool = tool();
            BluetoothGattCallback callback = getGattCallback();
            if (!closed && callback != null && tool != null && tool.inRange && tool.answering) {
                answer.run();
            }
        });
    }

    /** Called by the air when the app opens a connection (connectGatt) or reconnects. */
    void link() {
        answer(() -> {
            SimulatedTool tool = tool();
            if (tool.failConnection != 0) {
                getGattCallback().onConnectionStateChange(realGatt, tool.failConnection, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            linked = true;
            tool.links.add(this);
            getGattCallback().onConnectionStateChange(realGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    /** The tool drops the link, as when it leaves range or switches off. */
    void drop(int status) {
        if (linked && !closed) {
            linked = false;
            getGattCallback().onConnectionStateChange(realGatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Implementation
    @Override
    protected boolean connect() {
        link();
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        SimulatedAir.radio(() -> {
            drop(BluetoothGatt.GATT_SUCCESS);
            SimulatedTool tool = tool();
            if (tool != null) {
                tool.linkClosed(this);
            }
        });
    }

    @Implementation
    @Override
    protected void close() {
        closed = true;
        linked = false;
        // the tool learns of it after what the radio already carries
        SimulatedAir.radio(() -> {
            SimulatedTool tool = tool();
            if (tool != null) {
                tool.linkClosed(this);
            }
        });
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!linked) {
            return false;
        }
        answer(() -> {
            if (getServices().isEmpty()) {
                for (BluetoothGattService service : tool().gattServices()) {
                    addDiscoverableService(service);
                }
            }
            super.discoverServices();
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!linked) {
            return false;
        }
        answer(() -> {
            byte[] value = tool().read(this, characteristic.getUuid());
            characteristic.setValue(value == null ? new byte[0] : value);
            getGattCallback().onCharacteristicRead(realGatt, characteristic,
                    value == null ? BluetoothGatt.GATT_READ_NOT_PERMITTED : BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!linked) {
            return false;
        }
        final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
        // a write handed to the radio reaches the tool even if the app closes the link meanwhile
        SimulatedAir.radio(() -> {
            SimulatedTool tool = tool();
            if (tool != null && tool.inRange && tool.answering) {
                int status = tool.write(this, characteristic.getUuid(), value);
                BluetoothGattCallback callback = getGattCallback();
                if (!closed && callback != null) {
                    callback.onCharacteristicWrite(realGatt, characteristic, status);
                }
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        characteristic.setValue(value);
        return writeCharacteristic(characteristic) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return linked && (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!linked) {
            return false;
        }
        final byte[] value = descriptor.getValue() == null ? new byte[0] : descriptor.getValue().clone();
        answer(() -> {
            boolean on = !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            tool().subscribe(this, descriptor.getCharacteristic().getUuid(), on);
            getGattCallback().onDescriptorWrite(realGatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        if (!linked) {
            return false;
        }
        answer(() -> getGattCallback().onDescriptorRead(realGatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    /** A notification of the tool for a characteristic this link subscribed to. */
    void notifyChanged(java.util.UUID uuid, byte[] value) {
        for (BluetoothGattService s : getServices()) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) {
                c.setValue(value);
                getGattCallback().onCharacteristicChanged(realGatt, c);
                return;
            }
        }
    }
}
