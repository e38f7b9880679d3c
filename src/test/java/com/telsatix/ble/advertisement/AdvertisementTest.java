/*
 * Pins each advertisement family's detector and parser to scan records from ScanRecords, setting
 * single bytes and asserting the flags and values read from them. takenBy replays the detection
 * chain. A record that fails the vendor check is dropped. Otherwise the first detector in
 * DETECTORS that accepts it claims it, so the order of that list decides between families whose
 * checks overlap. Each parser case names the bytes it sets, and the hex values there are the bit
 * patterns the asserted flags come from.
 */
package com.telsatix.ble.advertisement;

import static com.telsatix.ble.advertisement.ScanRecords.BATTERY;
import static com.telsatix.ble.advertisement.ScanRecords.COMPACT_LIGHT;
import static com.telsatix.ble.advertisement.ScanRecords.CONNECTOR;
import static com.telsatix.ble.advertisement.ScanRecords.DETECTOR;
import static com.telsatix.ble.advertisement.ScanRecords.DRILL;
import static com.telsatix.ble.advertisement.ScanRecords.HAMMER;
import static com.telsatix.ble.advertisement.ScanRecords.HT_LIGHT;
import static com.telsatix.ble.advertisement.ScanRecords.LDM;
import static com.telsatix.ble.advertisement.ScanRecords.LIGHT;
import static com.telsatix.ble.advertisement.ScanRecords.ROTARY_LASER;
import static com.telsatix.ble.advertisement.ScanRecords.TAG;
import static com.telsatix.ble.advertisement.ScanRecords.TAG_VI;
import static com.telsatix.ble.advertisement.ScanRecords.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    /**
     * Used only by the parsers that take the peripheral's address.
     */
    private static final String ADDRESS = "11:22:33:44:55:66";

    /**
     * The detectors in the order BluetoothLeService.handleScanResults tries them.
     */
    private static final List<Predicate<byte[]>> DETECTORS = Arrays.asList(Advertisement::isTelsatixBattery,
            Advertisement::isHTLight, Advertisement::isRotaryLaser, Advertisement::isConnector, Advertisement::isTag,
            Advertisement::isLdm99, Advertisement::isDetector, Advertisement::isCompactLight,
            Advertisement::isSixKgHammer, Advertisement::isTools, Advertisement::isLight);

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The index in DETECTORS of the detector that gets the record, -1 when none takes it and -2
     * when the record is dropped as not ours.
     */
    private static int takenBy(byte[] record) {
        // The vendor check runs first, so a dropped record (-2) is told apart from one that no
        // detector takes (-1).
        if (!Advertisement.isTelsaTixDevice(record)) {
            return -2;
        }
        for (int i = 0; i < DETECTORS.size(); i++) {
            // The first match wins, so a record also accepted by a later detector still goes to
            // the earlier one.
            if (DETECTORS.get(i).test(record)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void eachFamilyIsTakenByItsOwnDetectorAndByNoEarlierOne() {
        // Pairs of PTI and expected detector index: 0xFE2001 falls to the battery detector, and
        // 0x030301 to the general tool detector along with the drill.
        int[][] takenBy = {{BATTERY, 0}, {0xFE2001, 0}, {HT_LIGHT, 1}, {ROTARY_LASER, 2}, {CONNECTOR, 3}, {TAG, 4},
                {TAG_VI, 4}, {LDM, 5}, {DETECTOR, 6}, {COMPACT_LIGHT, 7}, {HAMMER, 8}, {DRILL, 9}, {0x030301, 9},
                {LIGHT, 10}};
        for (int[] family : takenBy) {
            assertEquals(Integer.toHexString(family[0]), family[1], takenBy(record(family[0])));
        }
        // another company ID, a division no family has, and a record too short for the vendor check
        assertEquals(-2, takenBy(record(DRILL, 10, 1)));
        assertEquals(-1, takenBy(record(0x020001)));
        assertEquals(-2, takenBy(new byte[10]));
    }

    @Test
    public void batteryReadsStatusLsbFromByte19AndMsbFromByte20() {
        // A record with no status bytes set reads as uncommissioned and disabled.
        byte[] idle = record(BATTERY);
        BatteryAdvertisement battery = BatteryAdvertisement.createFromScanRecord("DCB", -60, idle);
        assertEquals(BATTERY, battery.getProductTypeIndex());
        assertFalse(battery.isCommissioned() || battery.isDeviceCommissioned(idle) || battery.isEnabled());

        // Byte 23 holds the temperature 40 higher, so 65 reads as 25, while byte 25 holds the
        // usage unscaled.
        byte[] record = record(BATTERY, 19, 0x24, 20, 0x84, 23, 65, 25, 50);
        battery = BatteryAdvertisement.createFromScanRecord("DCB", -60, record);
        assertTrue(battery.isCommissioned() && battery.isDeviceCommissioned(record));
        assertTrue(battery.isCharging() && battery.isSOCPushed() && battery.isEnabled());
        assertFalse(battery.isTethered() || battery.isLoaned() || battery.isDischarging() || battery.isWarningTimeout());
        assertEquals(25, battery.getTemperature());
        assertEquals(50, battery.getUsage());
    }

    @Test
    public void drillReadsStatusFromBytes20And21AndAntitheftFromByte22() {
        // Byte 23 is the voltage in tenths, so 185 reads as 18.5, and byte 30 is the connection
        // time left, unscaled.
        byte[] record = record(DRILL, 20, 0x54, 21, 0x51, 22, 0xA0, 23, 185, 30, 42);
        DrillAdvertisement drill = DrillAdvertisement.createFromScanRecord(-60, record);
        assertEquals(DRILL, drill.getProductTypeIndex());
        assertTrue(drill.isSOCPushed() && drill.isWarningTimeout() && drill.isEnabled());
        assertTrue(drill.isTethered() && drill.isSBS_L_STATE() && drill.getLent());
        assertFalse(drill.isSBS_S_STATE() || drill.isSBS_R_STATE() || drill.isSBS_P_STATE());
        // 0x54 at byte 20 leaves bit 7 clear, so the drill is not commissioned, while 0x80 below
        // sets it.
        assertFalse(drill.isDeviceCommissioned(record));
        // 0xA0 at byte 22 has 10 in its top two bits, so the tool is a sold anti-theft tool, and
        // it also reports pairing mode.
        assertTrue(drill.isASoldAntitheftTool(record) && drill.isToolInPairingMode(record));
        assertEquals(18.5, drill.getVoltage(), 1e-9);
        assertEquals(42, drill.getConnectionTimeLeft());

        // bit 2 enables, unless bit 1 (by loan) or bit 0 (by tether) disables; only 10 in the top bits is sold
        assertTrue(DrillAdvertisement.createFromScanRecord(-60, record(DRILL, 20, 0x04)).isEnabled());
        assertFalse(DrillAdvertisement.createFromScanRecord(-60, record(DRILL, 20, 0x06)).isEnabled());
        assertTrue(drill.isDeviceCommissioned(record(DRILL, 20, 0x80)));
        assertFalse(drill.isASoldAntitheftTool(record(DRILL, 22, 0xE0)));
    }

    @Test
    public void lightReadsItsArraysFromByte20AndSocPushFromByte21() {
        // 0x3C sets bits 2 to 5 of byte 20, one for each of the four flags asserted on, and leaves
        // bit 7, which 0x80 shows is the commissioned bit, clear.
        byte[] record = record(LIGHT, 20, 0x3C, 21, 0xA0);
        LightAdvertisement light = LightAdvertisement.createFromScanRecord(-60, record);
        assertEquals(LIGHT, light.getProductTypeIndex());
        assertTrue(light.isIdentifyOn() && light.isEcoModeEnabled() && light.isLeftArrayOn() && light.isRightArrayOn());
        assertFalse(light.isPersistentConn() || light.isKeyboardLocked() || light.isDeviceCommissioned(record));
        assertTrue(light.isSOCPushed() && light.isLowBatteryMode());
        assertTrue(light.isDeviceCommissioned(record(LIGHT, 20, 0x80)));
    }

    @Test
    public void htLightReadsFlagsLowBitFirstFromByte20AndIntensityFromByte21() {
        // 0x85 at byte 21 reads as light on with intensity 5, so the intensity is in the low bits
        // and the on flag above them. Byte 30 is the connection time left, unscaled.
        byte[] record = record(HT_LIGHT, 20, 0xA0, 21, 0x85, 30, 200);
        HTLightAdvertisement light = HTLightAdvertisement.createFromScanRecord(-60, record);
        assertEquals(HT_LIGHT, light.getProductTypeIndex());
        assertTrue(light.isCommissioned() && light.isDeviceCommissioned(record) && light.isIdentifyOn());
        assertFalse(light.isPersistentConn());
        assertTrue(light.getLightOn());
        assertEquals(5, light.getLightIntensity());
        assertEquals(200, light.getConnectionTimeLeft());
    }

    @Test
    public void rotaryLaserReadsFlagsLowBitFirstFromByte20AndItsIdFromTheMac() {
        // 0xD2 is 1101 0010, and byte 20 alone gives all five asserted flags.
        byte[] record = record(ROTARY_LASER, 20, 0xD2);
        RotaryLaserAdvertisement laser = RotaryLaserAdvertisement.createFromScanRecord(-60, record, context);
        assertEquals(ROTARY_LASER, laser.getProductTypeIndex());
        assertTrue(laser.isCommissioned() && laser.isDeviceCommissioned(record) && laser.isSOCPushed() && laser.isOn());
        assertFalse(laser.isEnabled() || laser.getLent());
        // No address is passed here, so the expected ID comes from the record alone.
        assertEquals("ESIzRFVm\n", laser.getUniqueId());
    }

    @Test
    public void connectorReadsStatusFromByte23AndVoltagesFromBytes25And26() {
        // The voltages use different scales: 200 at byte 25 reads as 20.0 and 100 at byte 26 as
        // 2.5.
        byte[] record = record(CONNECTOR, 23, 0x34, 24, 0x40, 25, 200, 26, 100);
        ConnectorAdvertisement connector = ConnectorAdvertisement.createFromScanRecord(-60, record);
        assertEquals(CONNECTOR, connector.getProductTypeIndex());
        assertTrue(connector.isTethered() && connector.isSOCPushed() && connector.isWarningTimeout());
        assertTrue(connector.isEnabled());
        assertFalse(connector.isLent() || connector.isDeviceCommissioned(record));
        assertEquals(20.0, connector.getBatteryVoltage(), 1e-9);
        assertEquals(2.5, connector.getCoinCellVoltage(), 1e-9);
        // Cut to 30 bytes, the record gives null and not a partly filled advertisement.
        assertNull(ConnectorAdvertisement.createFromScanRecord(-60, Arrays.copyOf(record, 30)));
    }

    @Test
    public void tagReadsStatusLsbFromByte20AndMsbFromByte21() {
        // Byte 23 holds the temperature 40 higher, as on the battery, so 65 gives 25.
        TagAdvertisement tag = TagAdvertisement.createFromScanRecord(-60, record(TAG, 20, 0x44, 21, 0xC1, 23, 65));
        assertEquals(TAG, tag.getProductTypeIndex());
        assertTrue(tag.isCommissioned() && tag.isTethered() && tag.isLoaned() && tag.isSOCPushed() && tag.isEnabled());
        assertFalse(tag.isCharging() || tag.isWarningTimeout());
        assertEquals(25, tag.getTemperature());
    }

    @Test
    public void ldmTakesServiceAndNameFromThePeripheralTableByDecimalPti() {
        // 0x40 at byte 20 is read as the button pushed.
        byte[] record = record(LDM, 20, 0x40);
        LDMAdvertisement ldm = LDMAdvertisement.createFromScanRecord(-60, record, ADDRESS, context);
        assertEquals(LDM, ldm.getProductTypeIndex());
        // The name and primary service come from the peripheral table entry for the PTI in
        // decimal, not from the record.
        assertEquals("LDM99-1", ldm.getAdvName());
        assertEquals(UUID.fromString("02a6c0d0-0451-4000-b000-fb3210111989"), ldm.getPrimaryServiceUUID());
        // The device ID ends with the twelve hex digits of ADDRESS with its colons removed, and
        // without an address no advertisement is built.
        assertEquals("0107FE112233445566", ldm.getDeviceId());
        assertTrue(ldm.isButtonPushed());
        assertNull(LDMAdvertisement.createFromScanRecord(-60, record, null, context));
    }

    @Test
    public void detectorNeedsAnAddressAndAFullRecordAndCountsAsCommissioned() {
        byte[] record = record(DETECTOR);
        DetectorAdvertisement detector = DetectorAdvertisement.createFromScanRecord(-60, record, ADDRESS, context);
        // The detector counts as commissioned even though record(DETECTOR) sets no status byte.
        assertTrue(detector.isCommissioned());
        assertEquals(DETECTOR, detector.getProductTypeIndex());
        assertNull(DetectorAdvertisement.createFromScanRecord(-60, record, null, context));
        // A missing address and a record cut to 30 bytes both give null.
        assertNull(DetectorAdvertisement.createFromScanRecord(-60, Arrays.copyOf(record, 30), ADDRESS, context));
    }

    @Test
    public void hammerReadsStatusFromBytes20And21AndChargeFromByte23() {
        // Byte 23 is the voltage in tenths, as on the drill, so 42 reads as 4.2. Byte 20 carries
        // the drill's 0x54 and gives the same flags.
        byte[] record = record(HAMMER, 20, 0x54, 21, 0x41, 23, 42);
        HammerAdvertisement hammer = HammerAdvertisement.createFromScanRecord(-60, record);
        assertEquals(HAMMER, hammer.getProductTypeIndex());
        assertTrue(hammer.isSOCPushed() && hammer.isWarningTimeout() && hammer.isEnabled());
        assertTrue(hammer.isTethered() && hammer.getLent());
        assertFalse(hammer.isCommissioned() || hammer.isDeviceCommissioned(record));
        assertEquals(4.2, hammer.getVoltage(), 1e-9);
    }

    @Test
    public void compactLightReadsStatusFromBytes20_21And29AndChargeFromByte23() {
        // 0x94 at byte 20 gives commissioned, left array and identify, and 0xA0 at byte 21 gives
        // SOC pushed and low battery, as on the full-size light. Byte 22 is the left intensity,
        // unscaled.
        byte[] record = record(COMPACT_LIGHT, 20, 0x94, 21, 0xA0, 22, 40, 23, 0xA3, 29, 0x81);
        DCL074Advertisement light = DCL074Advertisement.createFromScanRecord(-60, record);
        assertEquals(COMPACT_LIGHT, light.getProductTypeIndex());
        assertTrue(light.isCommissioned() && light.isDeviceCommissioned(record));
        assertTrue(light.isLeftArrayOn() && light.isIdentifyOn());
        assertFalse(light.isRightArrayOn() || light.isEcoModeEnabled() || light.isKeyboardLocked());
        assertTrue(light.isSOCPushed() && light.isLowBatteryMode() && light.isCharging() && light.isScheduleActive());
        assertFalse(light.isACOn() || light.isChargeComplete());
        // Byte 23's 0xA3 yields both 10 percent and 3 LEDs, so the two share that byte.
        assertEquals(10, light.getStateOfChargePercentage());
        assertEquals(3, light.getStateOfChargeLEDS());
        assertEquals(40, light.getLeftLightIntensity());
        // Bit 0 of byte 21 is the dim-minus press: 0xA0 leaves it clear, while 0x01 alone sets it.
        assertFalse(light.mDimMinusPressed);
        assertTrue(DCL074Advertisement.createFromScanRecord(-60, record(COMPACT_LIGHT, 21, 0x01)).mDimMinusPressed);
    }
}
