/*
 * Builds configuration payloads with ConfigUtil's encoders and with ConfigPayloads' factory-reset
 * payload, then parses each one through a new ConfigUtil to check what every control reads back.
 * The first test writes two drill tables with opposite settings, one with the delay given in
 * seconds and one in minutes. The second checks the reset values for a drill and for an impact
 * driver.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BLEParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config tables the drill and impact driver screens write, read back the way the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {
    /**
     * The product type picks the speed table that the speed encoders and lookups use.
     */
    private static final int DRILL = BLEParameters.PTI_DRILL_PREMIUM_DRIVER_FE0302;
    private static final int IMPACT = BLEParameters.PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402;

    @Test
    public void aDrillTableReadsBackAsTheControlsThatWroteIt() {
        // as the drill screen builds it: speed index 3, brightness step 7, LED delay 5 s, bind-up on, precision index 4
        ConfigUtil seconds = new ConfigUtil(ConfigUtil.buildConfigData(2, ConfigUtil.speedBytesForTable(3, DRILL),
                ConfigUtil.brightnessBytes(7 * 10), ConfigUtil.delaySecondsBytes(5), ConfigUtil.encodeBindUpSbs(true),
                ConfigUtil.honeyBadgerByte(4)));
        // The table number passed to buildConfigData comes back unchanged and is then passed to
        // the speed lookups.
        assertEquals(2, seconds.readTableNumber());
        assertEquals(3, seconds.findSpeedIndexWithTable(DRILL, 2));
        // brightnessBytes is given 70 and readBrightnessPercent returns 7, so the value reads back
        // in steps of ten; 0 reads back as 0 and the reset's full brightness as 10.
        assertEquals(7, seconds.readBrightnessPercent());
        // A delay written in seconds shows in findDelayIndex and leaves findLedDelayIndex at 0;
        // the minutes table below shows the reverse.
        assertEquals(5, seconds.findDelayIndex());
        assertEquals(0, seconds.findLedDelayIndex());
        // With bind-up encoded as on, hasAutoOffTime is true; the table with bind-up off reads
        // false.
        assertTrue(seconds.hasAutoOffTime());
        assertEquals(4, seconds.findHoneyBadgerIndex());

        // the delay in minutes, bind-up off, precision off (11)
        ConfigUtil minutes = new ConfigUtil(ConfigUtil.buildConfigData(1, ConfigUtil.speedBytesForTable(0, DRILL),
                ConfigUtil.brightnessBytes(0), ConfigUtil.ledDelayBytes(4), ConfigUtil.encodeBindUpSbs(false),
                ConfigUtil.honeyBadgerByte(11)));
        assertEquals(0, minutes.findDelayIndex());
        assertEquals(4, minutes.findLedDelayIndex());
        assertEquals(0, minutes.readBrightnessPercent());
        assertFalse(minutes.hasAutoOffTime());
        assertEquals(11, minutes.findHoneyBadgerIndex());
    }

    @Test
    public void aFactoryResetPutsTheTableAtTopSpeedFullBrightnessAndTenSecondsWithBindUpAndPrecisionOff() {
        ConfigUtil drill = new ConfigUtil(ConfigPayloads.firstResetPayload(3, DRILL));
        assertEquals(3, drill.readTableNumber());
        // Top speed reads back as the index equal to speedTableLength for the product type.
        assertEquals(ConfigUtil.speedTableLength(DRILL), drill.findSpeedIndexWithTable(DRILL, 3));
        assertEquals(10, drill.readBrightnessPercent());
        assertEquals(ConfigPayloads.FACTORY_LED_DELAY_INDEX, drill.findDelayIndex());
        assertFalse(drill.hasAutoOffTime());
        assertEquals(11, drill.findHoneyBadgerIndex());

        // a honey-badger impact driver goes back to its regular mode with both speeds at the top
        ConfigUtil impact = new ConfigUtil(ConfigPayloads.firstResetPayload(1, IMPACT));
        assertEquals(1, impact.readTableNumber());
        assertEquals(0x11, impact.honeyBadgerMode());
        // Both argument pairs read back as the top index for the impact driver's table, so the
        // reset sets both speeds.
        assertEquals(ConfigUtil.speedTableLength(IMPACT), impact.findSpeedIndex(IMPACT, 1, 14, 15));
        assertEquals(ConfigUtil.speedTableLength(IMPACT), impact.findSpeedIndex(IMPACT, 1, 16, 17));
        assertEquals(10, impact.readBrightnessPercent());
    }
}
