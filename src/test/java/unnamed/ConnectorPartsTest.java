/*
 * Tests two parts on their own. SignalMonitor decides which signal readings for each address reach
 * its listener. DeviceUpdateSource marks a ToolDevice in range when a characteristic is read and
 * announces it only when it comes back. It also checks when ToolDevice.setCharacteristic reports a
 * change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parts BleServiceConnector keeps its tools' state with. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorPartsTest {

    @Test
    public void signalIsReportedOnRealChangesAndAsLostOnlyAfterTheTimeout() {
        // Lost value -120, change threshold 5, timeout 30000 ms: -63 differs from -60 by 3 and is
        // dropped, while -70 differs by 10 and is reported.
        SignalMonitor monitor = new SignalMonitor(-120, 5, 30000L);
        List<Integer> reported = new ArrayList<>();
        monitor.setListener((mac, signal) -> reported.add(signal));

        monitor.update("AA", -60, 0);
        monitor.update("AA", -63, 1000);   // within the threshold
        monitor.update("AA", -70, 2000);
        monitor.update("AA", -120, 20000); // heard 18 s ago
        // 32000 is exactly 30000 ms after the last real reading at 2000, so the timeout is reached
        // and -120 is reported as lost.
        monitor.update("AA", -120, 32000);
        monitor.update("AA", -120, 47000); // already reported lost
        // The first reading for an address is reported even at the lost value, which gives the
        // fourth -120 in the list.
        monitor.update("BB", -120, 0);     // never heard
        assertEquals(List.of(-60, -70, -120, -120), reported);
    }

    @Test
    public void aToolReadIsInRangeAndAnnouncedWhenItComesBack() {
        ToolDevice tool = new ToolDevice();
        tool.setMacAddress("AA:BB:CC:00:09:01");
        List<Device> announced = new ArrayList<>();
        DeviceUpdateSource source = new DeviceUpdateSource();
        source.setUpdateCallback(announced::add);
        BluetoothGattCharacteristic gatt = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        gatt.setValue(new byte[]{1});
        BleGattCharacteristic value = new BleGattCharacteristic(gatt);

        source.onDeviceCharacteristicRead(tool, value);
        // A second read while the tool is already in range announces nothing, so one announcement
        // remains.
        source.onDeviceCharacteristicRead(tool, value);
        assertTrue(tool.isActive());
        assertEquals(1, announced.size());
        tool.markOutOfRange();
        // After markOutOfRange, the next read announces the same tool object again.
        source.onDeviceCharacteristicRead(tool, value);
        assertEquals(2, announced.size());
        assertSame(tool, announced.get(1));

        assertTrue(tool.setCharacteristic(value));
        gatt.setValue(new byte[]{2});
        // The same wrapper passed again returns false, even though the underlying characteristic
        // now holds 2; a new wrapper around it returns true.
        assertEquals(false, tool.setCharacteristic(value));
        assertTrue(tool.setCharacteristic(new BleGattCharacteristic(gatt)));
    }
}
