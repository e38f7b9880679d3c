/*
 * Holds a rotary laser's request codes and decodes its replies. getStatus and
 * getStatusNotification fill a StatusObject from the same field order. That order starts at byte 5
 * in a query response and at byte 2 in a notification. The two methods differ in how getSlope
 * scales the slopes and in how they treat unknown slope-mode codes. Event data arrives in three
 * forms: two counts (getRotaryEventCounts), a fixed binary record (readEvent) or a comma-separated
 * text notification (readEventNotification). Both event readers return null when the timestamp
 * fails to parse, and the text reader also returns null when a field is missing or not a number.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for dealing with the Rotary Laser specific data requests and responses
 */
public class RotaryLaser
{
    public static final String TAG = "RotaryLaser";

    // Server command request codes
    public static final byte[] CMD_SET_ROTARY_ON_OFF = new byte[] { 0x06, 0x03, 0x00 };
    /**
     * Every laser code carries 0x03 as the second byte, apart from the 0x00 and 0x04 families in
     * RequestResponseUtil.
     */
    public static final byte[] CMD_SET_ROTATING_SPEED = new byte[] { 0x04, 0x03, 0x00 };
    public static final byte[] CMD_SET_SCAN_RANGE = new byte[] { 0x03, 0x03, 0x00 };
    public static final byte[] CMD_SET_ROTATING_DIRECTION = new byte[] { 0x05, 0x03, 0x00 };
    public static final byte[] CMD_SET_WORKING_MODE = new byte[] { 0x02, 0x03, 0x00 };
    public static final byte[] CMD_SET_SLOPE = new byte[] { 0x07, 0x03, 0x00 };
    public static final byte[] CMD_GET_STATUS = new byte[] { 0x01, 0x03, 0x00 };
    public static final byte[] CMD_READ_EVENT_NUMBER = new byte[] { 0x10, 0x03, 0x00 };
    public static final byte[] CMD_CONFIRM_LAST_COMMITTED_EVENT = new byte[] { 0x13, 0x03, 0x00 };
	public static final byte[] CMD_READ_EVENT_HISTORY = new byte[] { 0x11, 0x03, 0x00 };
	public static final byte[] CMD_DELETE_EVENT_HISTORY = new byte[] { 0x12, 0x03, 0x00 };

    /**
     * Ordered like the angle codes 0x00 to 0x04 that getStatus decodes, e.g. code 0x02 is index 2,
     * which is 45.
     */
    public static final Integer[] angleSliderValues = { 0, 15, 45, 90, 360 };
    /**
     * Lists only the nonzero speeds: codes 0x01 to 0x04 map to indexes 0 to 3, and code 0x00
     * decodes to 0 rpm, which is not listed.
     */
    public static final Integer[] RPMSliderValues = { 150, 300, 600, 1200 };

    public static byte GET_STATUS_MODE_ANGLE = 1;

    // Slope value range
    public static final int MAX_SLOPE_VALUE_INTERNAL = 10000;

    // Angle we use as the 100% for reporting of maximum slope
    public static final float MAX_ANGLE_DEGREE = 5.7f;
    /**
     * getSlope uses this with MAX_ANGLE_DEGREE to scale a 5.7 degree query reading to 10000.
     */
    public static final int MAX_ANGLE_PERCENT = 10000;

    /*
    Type of history data request.
     */
    public enum EventHistoryType
    {
        /**
         * History of drop events.
         */
        EVENT_HISTORY_DROPS(0),

        /**
         * History of disturbance events.
         */
        EVENT_HISTORY_DISTURBANCES(1),
        ;

        /**
         * The values match DisturbanceEvent.EVENT_TYPE_DROP and EVENT_TYPE_DISTURBANCE.
         */
        public final int type;

        EventHistoryType(int type)
        {
            this.type = type;
        }
    }

    /*
    Object returned from get status query and notification
     */
    public final static class StatusObject implements Serializable
    {
        /**
         * These are powers of two, so each can be tested as a bit of alarm, e.g. alarm 6 contains
         * both OUT_OF_RANGE_ALARM and LOW_BAT_ALARM.
         */
        public final static int OUT_OF_RANGE_ALARM = 4;
        public final static int LOW_BAT_ALARM = 2;
        public final static int HI_ALARM = 1;
        public final static int DROP_ALARM = 8;

        public int rotationAngle;
        public int rpm;
        public int alarm;

        public enum PlacementState
        {
            HORIZONTAL(0),
            VERTICAL(1);

            public final int value;
            PlacementState(int value) { this.value = value; }
        }
        public PlacementState placementState;

        public enum SlopeMode
        {
            NORMAL(0),
            HOLD(1),
            SLOPE(2),
            HI(3);

            public final int value;
            SlopeMode(int value) { this.value = value; }
        }
        public SlopeMode slopeMode;

        public enum Direction
        {
            CW(0),
            CCW(1);

            public final int value;
            Direction(int value) { this.value = value; }
        }
        public Direction rotationDirection;

        /**
         * Query responses scale these so that 10000 equals MAX_ANGLE_DEGREE, while notifications
         * keep the raw reading.
         */
        public int xSlope;
        public int ySlope;

        /**
         * Both are read as big-endian signed 16-bit values with no unit conversion.
         */
        public int coinCellVoltage;
        public int battery;

        /**
         * A signed byte as received, so its range is -128 to 127.
         */
        public int temperature;

        public StatusObject()
        {

        }

        /**
         * Copies all eleven fields; the enum fields end up pointing at the same constants.
         */
        public StatusObject(StatusObject other)
        {
            coinCellVoltage = other.coinCellVoltage;
            temperature = other.temperature;
            slopeMode = other.slopeMode;
            rotationAngle = other.rotationAngle;
            rpm = other.rpm;
            rotationDirection = other.rotationDirection;
            alarm = other.alarm;
            xSlope = other.xSlope;
            ySlope = other.ySlope;
            placementState = other.placementState;
            battery = other.battery;
        }
    }

    public final static class RotaryEvents
    {
        public int dropEvents;
        public int disturbanceEvents;
    }

    public static class DisturbanceEvent implements Serializable
    {
        public static final int EVENT_TYPE_DROP = 0;
        public static final int EVENT_TYPE_DISTURBANCE = 1;

        public int eventType;
        public int eventIndex;
        public int eventNumber;
        /**
         * time of disturbance
         */
        public Date time;
        public int duration;
    }

    /**
     * Bytes 4 and 5 are read as signed bytes, so only 0 to 127 come out as positive counts.
     */
    public static RotaryEvents getRotaryEventCounts(byte[] response)
    {
        RotaryEvents rotaryEvents = new RotaryEvents();
        rotaryEvents.dropEvents = response[4];
        rotaryEvents.disturbanceEvents = response[5];
        return rotaryEvents;
    }

    // Decodes a signed 16-bit slope value -- separate encoding required for notification versus
    // query response
    public static int getSlope(byte byte1, byte byte2, boolean is_notification_type)
    {
        int slope;
        // Big-endian two's complement, e.g. bytes 0xFF 0x38 give -200.
        short rawSlope = (short)(((byte1 & 0xff) << 8) | (byte2 & 0xff));
        // Example: a raw 20520 is 5.7 degrees at 3600 units per degree and yields 10000, and a raw
        // -200 rounds -97.47 to -97; a notification value comes back unchanged, e.g. 300 stays
        // 300.
        if (!is_notification_type)
        {
            // For query response, the raw value is converted to degrees and scaled
            // so that MAX_ANGLE_DEGREE maps to MAX_ANGLE_PERCENT:
            // slope = raw_current / (3600 * MAX_ANGLE_DEGREE) * MAX_ANGLE_PERCENT
            slope = (short)Math.round(rawSlope / 3600.0 / MAX_ANGLE_DEGREE * MAX_ANGLE_PERCENT);
        }
        else
        {
            // For notification type, the value is used as reported:
            // slope = raw_current * MAX_SLOPE_VALUE_INTERNAL / MAX_SLOPE_VALUE_INTERNAL
            slope = (int)Math.round(rawSlope * (double)MAX_SLOPE_VALUE_INTERNAL / MAX_SLOPE_VALUE_INTERNAL);
        }
        return slope;
    }

    /**
     * Get status from query response
     * @param data query response
     * @return status object
     */
    public static StatusObject getStatus(byte[] data)
    {
        // The response must hold at least 22 bytes; bytes 15 and 16 are not read.
        StatusObject statusObject = new StatusObject();

        // An unknown placement code falls back to HORIZONTAL.
        switch (data[5])
        {
        case 0x00:
            statusObject.placementState = StatusObject.PlacementState.HORIZONTAL;
            break;
        case 0x01:
            statusObject.placementState = StatusObject.PlacementState.VERTICAL;
            break;
        default:
            // Set to horizontal
            statusObject.placementState = StatusObject.PlacementState.HORIZONTAL;
            break;
        }

        // There is no default, so an unknown code leaves slopeMode null, whereas
        // getStatusNotification falls back to NORMAL.
        switch (data[6])
        {
        case 0x00:
            statusObject.slopeMode = StatusObject.SlopeMode.NORMAL;
            break;
        case 0x01:
            statusObject.slopeMode = StatusObject.SlopeMode.HOLD;
            break;
        case 0x02:
            statusObject.slopeMode = StatusObject.SlopeMode.SLOPE;
            break;
        case 0x03:
            statusObject.slopeMode = StatusObject.SlopeMode.HI;
            break;
        }

        // An unknown code leaves rotationAngle at 0, the same value as code 0x00; the rpm switch
        // below behaves the same way.
        switch (data[7])
        {
        case 0x00:
            statusObject.rotationAngle = 0;
            break;
        case 0x01:
            statusObject.rotationAngle = 15;
            break;
        case 0x02:
            statusObject.rotationAngle = 45;
            break;
        case 0x03:
            statusObject.rotationAngle = 90;
            break;
        case 0x04:
            statusObject.rotationAngle = 360;
            break;
        }

        switch (data[8])
        {
        case 0x00:
            statusObject.rpm = 0;
            break;
        case 0x01:
            statusObject.rpm = 150;
            break;
        case 0x02:
            statusObject.rpm = 300;
            break;
        case 0x03:
            statusObject.rpm = 600;
            break;
        case 0x04:
            statusObject.rpm = 1200;
            break;
        }

        // An unknown code leaves rotationDirection null.
        switch (data[9])
        {
        case 0x00:
            statusObject.rotationDirection = StatusObject.Direction.CW;
            break;
        case 0x01:
            statusObject.rotationDirection = StatusObject.Direction.CCW;
            break;
        }

        statusObject.alarm = data[10];
        // Each slope takes two big-endian bytes and gets query scaling.
        statusObject.xSlope = getSlope(data[11], data[12], false);
        statusObject.ySlope = getSlope(data[13], data[14], false);

        statusObject.temperature = data[17];

        // ByteBuffer reads big-endian by default, so bytes 0x0B 0xB8 give 3000, and a high byte of
        // 0x80 or more gives a negative value.
        statusObject.coinCellVoltage = ByteBuffer.wrap(new byte [] { data[18], data[19] }).getShort();
        statusObject.battery = ByteBuffer.wrap(new byte [] { data[20], data[21] }).getShort();

        return statusObject;
    }


    /**
     * Get status from notification object
     * @param data notification data
     * @return status object
     */
    public static StatusObject getStatusNotification(byte[] data)
    {

        // Uses the same field order as getStatus shifted three bytes earlier, so the data needs at
        // least 19 bytes.
        StatusObject statusObject = new StatusObject();

        switch (data[2])
        {
        case 0x00:
            statusObject.placementState = StatusObject.PlacementState.HORIZONTAL;
            break;
        case 0x01:
            statusObject.placementState = StatusObject.PlacementState.VERTICAL;
            break;
        default:
            // Set to horizontal
            statusObject.placementState = StatusObject.PlacementState.HORIZONTAL;
            break;
        }

        // Unlike getStatus, an unknown code here becomes NORMAL.
        switch (data[3])
        {
        case 0x00:
            statusObject.slopeMode = StatusObject.SlopeMode.NORMAL;
            break;
        case 0x01:
            statusObject.slopeMode = StatusObject.SlopeMode.HOLD;
            break;
        case 0x02:
            statusObject.slopeMode = StatusObject.SlopeMode.SLOPE;
            break;
        case 0x03:
            statusObject.slopeMode = StatusObject.SlopeMode.HI;
            break;
        default:
            statusObject.slopeMode = StatusObject.SlopeMode.NORMAL;
            break;
        }

        switch (data[4])
        {
        case 0x00:
            statusObject.rotationAngle = 0;
            break;
        case 0x01:
            statusObject.rotationAngle = 15;
            break;
        case 0x02:
            statusObject.rotationAngle = 45;
            break;
        case 0x03:
            statusObject.rotationAngle = 90;
            break;
        case 0x04:
            statusObject.rotationAngle = 360;
            break;
        }

        switch (data[5])
        {
        case 0x00:
            statusObject.rpm = 0;
            break;
        case 0x01:
            statusObject.rpm = 150;
            break;
        case 0x02:
            statusObject.rpm = 300;
            break;
        case 0x03:
            statusObject.rpm = 600;
            break;
        case 0x04:
            statusObject.rpm = 1200;
            break;
        }

        switch (data[6])
        {
        case 0x00:
            statusObject.rotationDirection = StatusObject.Direction.CW;
            break;
        case 0x01:
            statusObject.rotationDirection = StatusObject.Direction.CCW;
            break;
        }

        statusObject.alarm = data[7];

        // Notification slopes stay raw readings and are not scaled to MAX_ANGLE_PERCENT.
        statusObject.xSlope = getSlope(data[8], data[9], true);
        statusObject.ySlope = getSlope(data[10], data[11], true);

        statusObject.temperature = data[14];

        statusObject.coinCellVoltage = ByteBuffer.wrap(new byte [] { data[15], data[16] }).getShort();
        statusObject.battery = ByteBuffer.wrap(new byte [] { data[17], data[18] }).getShort();

        return statusObject;
    }

    public static DisturbanceEvent readEvent(byte[] response)
    {
        // Bytes 8 to 21 hold the 14-character timestamp that is parsed below.
        String timeString = new String(response, 8, 14, Charset.forName("US-ASCII"));
        // The high byte stays signed and the low byte is masked, so 0x01 0x2C gives 300 and 0xFF
        // 0xFF gives -1.
        int duration = (response[22] << 8) + (response[23] & 0xff);

        DisturbanceEvent disturbanceEvent = new DisturbanceEvent();
        disturbanceEvent.duration = duration;
        // kk is the hour from 1 to 24 and the text is read as UTC; a new formatter on each call
        // means no SimpleDateFormat, which is not thread-safe, is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Index, number and type are signed single bytes at 5, 7 and 4; byte 6 is not read.
        disturbanceEvent.eventIndex = response[5];
        disturbanceEvent.eventNumber = response[7];
        disturbanceEvent.eventType = response[4];

        try
        {
            disturbanceEvent.time = simpleDateFormat.parse(timeString);
        }
        catch (ParseException e)
        {
            Log.e(TAG, "Couldn't parse disturbance event time", e);
            // A bad timestamp discards the whole event, not just its time.
            return null;
        }

        return disturbanceEvent;
    }


    /**
     * Parse a "new disturbance event" notification response
     */
    public static DisturbanceEvent readEventNotification(byte [] response)
    {
        // Decodes with the platform default charset; a response shorter than two bytes gives a
        // negative length, and the catch below handles the IndexOutOfBoundsException that this
        // throws.
        try {
            // response is a comma-delimited string with one enclosing character on each side
            String responseString = new String(response, 1, response.length-2);
            // The fields expected are type, index, a flag that must be "1", event number,
            // timestamp and duration; e.g. 1,3,1,12,<timestamp>,45 gives type 1, index 3, number
            // 12 and duration 45.
            String [] stringParts = responseString.split(",");

            DisturbanceEvent disturbanceEvent = new DisturbanceEvent();

            disturbanceEvent.eventType = Integer.parseInt(stringParts[0]);
            disturbanceEvent.eventIndex = Integer.parseInt(stringParts[1]);

            // The flag is compared as text, so "01" is rejected.
            if (!"1".equals(stringParts[2])) {
                // Log invalid events for debugging
                Log.e(TAG, "Failed to parse alert notification - invalid");
                return null;
            }

            disturbanceEvent.eventNumber = Integer.parseInt(stringParts[3]);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                disturbanceEvent.time = simpleDateFormat.parse(stringParts[4]);
            } catch (ParseException e) {
                Log.e(TAG, "Couldn't parse disturbance event time", e);
                return null;
            }

            // Any fields after the sixth are ignored.
            disturbanceEvent.duration = Integer.parseInt(stringParts[5]);

            return disturbanceEvent;

        } catch (NumberFormatException | IndexOutOfBoundsException exc) {
            Log.e(TAG, "Failed to parse alert notification", exc);
            return null;
        }
    }
}
