/*
 * Exercises ToolDevice, RotaryDevice and ConnectedToolDevice as plain objects. The tests feed them
 * setter values, RSSI readings and one scan record, then check the status, battery level,
 * last-seen, signal and name-sending values they derive. No radio or screens are involved, and the
 * system clock is compared only within a tolerance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.advertisement.DCL074Advertisement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the device classes work out from their readings: status, battery, last seen, signal. */
@RunWith(RobolectricTestRunner.class)
public class ToolDeviceTest {

    @Test
    public void statusTextAndCodeFollowTheLockEnableAndConnectionState() {
        ToolDevice tool = new ToolDevice();
        // out of reach, the status shown is the last one known
        assertTrue(tool.hasStatusInfo());
        // A fresh tool has status info but an empty status text.
        assertEquals("", tool.getStatusText());

        tool.setConnectionState(ToolDevice.CONNECTION_CONNECTED);
        // Connected alone gives status code 4, and after disabling the code becomes 2.
        assertEquals("4", tool.getStatusCode());
        assertEquals("Connected", tool.getStatusText());
        tool.setEnabled(true);
        assertEquals("Enabled", tool.getStatusText());
        tool.setEnabled(false);
        assertEquals("2", tool.getStatusCode());
        assertEquals("Disabled", tool.getStatusText());
        assertFalse(tool.isEnabled());
        // Once locked the text reads Locked even though the tool is also disabled, so the lock
        // state wins over the enable state.
        tool.setLockStatus(ToolDevice.LOCKED);
        assertEquals("Locked", tool.getStatusText());
        // Coming into range drops the status info and stamps the status time in seconds, checked
        // to within 2 s of now.
        tool.setInRange(true);
        assertFalse(tool.hasStatusInfo());
        assertEquals(System.currentTimeMillis() / 1000, tool.getStatusTime(), 2);
    }

    @Test
    public void batteryLevelComesFromTheChargeReadings() {
        ToolDevice battery = new ToolDevice();
        battery.setStateOfChargeLEDsValue(2);
        // Two charge LEDs read as 66.
        assertEquals(66, battery.getBatteryLevel());
        // A charge percentage then replaces the LED value and counts in tens: 7 gives 70 and 10
        // gives 100.
        battery.setChargePercentage(7);
        assertEquals(70, battery.getBatteryLevel());
        battery.setChargePercentage(10);
        assertEquals(100, battery.getBatteryLevel());

        RotaryDevice laser = new RotaryDevice();
        laser.setChargePercentage(3);
        // On the rotary device the battery value of 85 wins over a charge percentage of 3, and it
        // also serves as the battery life.
        laser.setBattery(85);
        assertEquals(85, laser.getBatteryLevel());
        assertEquals(85, laser.getBatteryLife());
    }

    @Test
    public void lastSeenTextIsTheTimeInTheShadowFormat() {
        ToolDevice tool = new ToolDevice();
        // With no last-seen value the text is an empty string.
        assertEquals("", tool.getLastSeen());

        // A last-seen string is returned unchanged, and an empty one stays empty.
        tool.setLastSeen("03-14-24 2:05 PM");
        assertEquals("03-14-24 2:05 PM", tool.getLastSeen());
        tool.setLastSeen("");
        assertEquals("", tool.getLastSeen());

        // Coming into range stamps the last-seen time in milliseconds, within one second of now.
        tool.setInRange(true);
        assertEquals(System.currentTimeMillis(), tool.getLastSeenTime(), 1000);
    }

    @Test
    public void signalIsTheMeanOfTheLastFourReadings() {
        RotaryDevice laser = new RotaryDevice();
        // With no readings the signal strength is -1.
        assertEquals(-1, laser.getSignalStrength());
        laser.setRssi(-60);
        laser.setRssi(-70);
        // Two readings average to (-60 + -70) / 2 = -65.
        assertEquals(-65, laser.getSignalStrength());
        // a laser switched off out of the detector's range: four readings of no signal
        for (int i = 0; i < 4; i++) {
            laser.addReading(-120, 1);
        }
        assertEquals(-120, laser.getRssi());
        // Marking the laser out of range resets its rssi to -1 regardless of the readings.
        laser.markOutOfRange();
        assertEquals(-1, laser.getRssi());
    }

    @Test
    public void aRenamedLightIsSentItsNameAtItsNextAdvertisement() {
        ConnectedToolDevice light = new ConnectedToolDevice();
        List<String> sent = new ArrayList<>();
        light.setDeviceListener(new ConnectedToolDevice.Dcl074DeviceListener() {
            @Override
            public void updateDeviceCommand(ConnectedToolDevice device) {
                sent.add(device.getDeviceName());
                // Reporting the name as sent is what stops the next advertisement from sending it
                // again.
                device.sentNameToTool(true);
            }

            @Override
            public void onDeviceChanged(ConnectedToolDevice device) {
            }
        });
        // compact light: left array on at 40 %, charge 10 of 10
        byte[] record = {2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA, 0x17, (byte) 0xFF, (byte) 0xFE, 0x00, (byte) 0xFE,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x03, 0x08, (byte) 0x94, 0, 40, (byte) 0xA3, 0, 0, 0, 0, 0, 0, 0};
        // The record is parsed with rssi -60, which the light then reports.
        DCL074Advertisement advertisement = DCL074Advertisement.createFromScanRecord(-60, record);

        light.applyAdvertisement(advertisement);
        // Without a rename, nothing is sent.
        assertTrue(sent.isEmpty());
        light.setName("Bay 3");
        light.applyAdvertisement(advertisement);
        light.applyAdvertisement(advertisement);
        // Two advertisements after the rename send the name only once.
        assertEquals(List.of("Bay 3"), sent);
        assertTrue(light.isLeftLightOn() && !light.isRightLightOn());
        assertEquals(40, light.getIntensity());
        assertEquals(100, light.getBatteryLevel());
        assertEquals(-60, light.getRssi());
    }
}
