/*
 * Checks RotaryLaser's byte parsers against replies built by hand. The status is checked both as a
 * query reply and as a pushed notification, and so are the event counts. An event is read from a
 * fixed 24-byte layout and from an angle-bracketed, comma-separated notification text. Each case
 * builds its bytes inline and asserts every field it sets, so the arrays also record where each
 * field sits.
 */
package com.quarirex.bledevicelib.requestresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotaryLaserTest {

    @Test
    public void parsesTheStatusOfAQueryAndOfANotification() {
        // query reply: 5 header bytes, then vertical, slope mode, 90 degrees, 600 rpm, CCW, alarms,
        // x slope 20520 (5.7 degrees), y slope -2052, 2 unused, 25 C, coin cell 3000, battery 80
        byte[] query = {0x01, 0x03, (byte) 0x80, 0x11, 0x00, 0x01, 0x02, 0x03, 0x03, 0x01, 0x06,
                0x50, 0x28, (byte) 0xF7, (byte) 0xFC, 0, 0, 25, 0x0B, (byte) 0xB8, 0x00, 0x50};
        // Two-byte fields are big-endian: the coin cell bytes 0x0B, 0xB8 give 3000 and the battery
        // bytes 0x00, 0x50 give 80.
        RotaryLaser.StatusObject s = RotaryLaser.getStatus(query);
        assertEquals(RotaryLaser.StatusObject.PlacementState.VERTICAL, s.placementState);
        assertEquals(RotaryLaser.StatusObject.SlopeMode.SLOPE, s.slopeMode);
        assertEquals(90, s.rotationAngle);
        assertEquals(600, s.rpm);
        assertEquals(RotaryLaser.StatusObject.Direction.CCW, s.rotationDirection);
        assertEquals(RotaryLaser.StatusObject.LOW_BAT_ALARM | RotaryLaser.StatusObject.OUT_OF_RANGE_ALARM, s.alarm);
        // Raw 20520 and -2052 come back as 10000 and -1000, the same ratio on both axes, while the
        // notification keeps its raw values.
        assertEquals(10000, s.xSlope);
        assertEquals(-1000, s.ySlope);
        assertEquals(25, s.temperature);
        assertEquals(3000, s.coinCellVoltage);
        assertEquals(80, s.battery);

        // the same fields three bytes earlier; slopes as reported, unknown slope mode is NORMAL
        byte[] notification = {0x55, 0x01, 0x00, 0x09, 0x04, 0x04, 0x00, 0x00,
                (byte) 0xFF, 0x6A, 0x00, 0x64, 0, 0, (byte) 0xF6, 0x0B, (byte) 0xB8, 0x00, 0x14};
        s = RotaryLaser.getStatusNotification(notification);
        assertEquals(RotaryLaser.StatusObject.PlacementState.HORIZONTAL, s.placementState);
        assertEquals(RotaryLaser.StatusObject.SlopeMode.NORMAL, s.slopeMode);
        assertEquals(360, s.rotationAngle);
        assertEquals(1200, s.rpm);
        // These values are signed: 0xFF6A reads as -150, 0x0064 as 100, and the single byte 0xF6
        // as a temperature of -10.
        assertEquals(-150, s.xSlope);
        assertEquals(100, s.ySlope);
        assertEquals(-10, s.temperature);
        assertEquals(20, s.battery);
    }

    @Test
    public void parsesEventCountsAndEvents() throws Exception {
        // The drop and disturbance counts are the bytes at 4 and 5.
        RotaryLaser.RotaryEvents counts = RotaryLaser.getRotaryEventCounts(new byte[]{0x10, 0x03, (byte) 0x80, 2, 3, 7});
        assertEquals(3, counts.dropEvents);
        assertEquals(7, counts.disturbanceEvents);

        // The event layout is type at byte 4, index at 5, and number at 7 with byte 6 left zero. A
        // 14-character ASCII timestamp fills 8 to 21, and a big-endian duration sits at 22 and 23,
        // where 0x01, 0x2C gives 300.
        byte[] event = new byte[24];
        event[4] = RotaryLaser.DisturbanceEvent.EVENT_TYPE_DISTURBANCE;
        event[5] = 4;
        event[7] = 9;
        System.arraycopy("20240301123045".getBytes(StandardCharsets.US_ASCII), 0, event, 8, 14);
        event[22] = 0x01;
        event[23] = 0x2C;
        // Formatting in UTC checks that the timestamp's digits are taken as UTC and not in the
        // runner's local zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        RotaryLaser.DisturbanceEvent e = RotaryLaser.readEvent(event);
        assertEquals(RotaryLaser.DisturbanceEvent.EVENT_TYPE_DISTURBANCE, e.eventType);
        assertEquals(4, e.eventIndex);
        assertEquals(9, e.eventNumber);
        assertEquals(300, e.duration);
        assertEquals("2024-03-01 12:30:45", utc.format(e.time));

        // The text is split on commas: the third field 1 marks the event valid, the fourth is the
        // event number 5 and the last the duration 12.
        e = RotaryLaser.readEventNotification("<0,2,1,5,20240301123045,12>".getBytes(StandardCharsets.US_ASCII));
        assertEquals(RotaryLaser.DisturbanceEvent.EVENT_TYPE_DROP, e.eventType);
        assertEquals(5, e.eventNumber);
        assertEquals(12, e.duration);
        assertNull("an event not marked valid is dropped",
                RotaryLaser.readEventNotification("<0,2,0,5,20240301123045,12>".getBytes(StandardCharsets.US_ASCII)));
        // A notification with too few fields also gives null rather than throwing.
        assertNull(RotaryLaser.readEventNotification("<0,2>".getBytes(StandardCharsets.US_ASCII)));
    }
}
