/*
 * Decodes one BLE scan record from a DCL device into public fields and getters. Both constructors
 * copy the 22 manufacturer bytes at scan indices 9 through 30 into manufacturerData. They then
 * fill each flag from a single byte that ByteUtils expands into a bit array. The two-argument form
 * uses fixed offsets declared in this class, while the four-argument form takes each byte index
 * and bit offset from an AdvertisementDefinition looked up by LightEnumProperties names. All
 * decoding happens once, inside the constructor; after that the object only reports values, apart
 * from two setters.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementPropertyDefinition;

/**
 * Every decoded field is filled in a constructor and the getters return what was stored, so a
 * fresh scan record needs a fresh instance.
 */
public class DCL074Advertisement extends Advertisement {

    /**
     * manufacturerData is the 22-byte slice of the scan record starting at index 9, so it covers
     * scan indices 9 to 30 and a scan record shorter than 31 bytes makes the copy throw.
     */
    public static final int MFG_DATA_INDEX = 9;
    public static final int MFG_DATA_LENGTH = 22;
    public static final int MFG_DATA_OFFSET_SOC = 9;

    public static final int MFG_DATA_OFFSET_LEFT_LIGHT_INTENSITY = 13;
    public static final int MFG_DATA_OFFSET_RIGHT_LIGHT_INTENSITY = 14;
    public static final int MFG_DATA_OFFSET_SCHEDULE_KEY_BYTE_ZERO = 15;
    public static final int MFG_DATA_OFFSET_SCHEDULE_KEY_BYTE_ONE = 16;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_ZERO = 17;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_ONE = 19;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_TWO = 20;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_THREE = 21;

    public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new ByteRange(MFG_DATA_INDEX, 3);
    public static final int MFG_DATA_SCHEDULE_KEY_MSB = 15;
    public static final int MFG_DATA_SCHEDULE_KEY_LSB = 16;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_0 = 17;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_1 = 18;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_2 = 19;

    public static final int MFG_DATA_OFFSET_STATE_OF_CHARGE = 14;
    public static final int MFG_DATA_OFFSET_LIGHT_ON_TIME = 20;
    public static final int MFG_DATA_OFFSET_DISCONNECT_TIME = 21;
    /**
     * Both constructors use this value against the raw scan record, not manufacturerData, so index
     * 29 is the same byte as manufacturerData[20]; the STATUS_* values that follow are bit indices
     * into the array ByteUtils builds from that byte.
     */
    public static final int MFG_DATA_OFFSET_STATUS_ZERO = 29;
    public static final int SOC_BARS_NUMBER_OF_BITS = 2;                   //Number of bits used to determine battery bars
    public static final int SOC_PERCENT_NUMBER_OF_BITS = 4;                //Number of bits used to determine battery percentage
    public static final int SOC_BARS_BIT_START = 0;                        //Starting bit for battery bar value
    public static final int SOC_PERCENTAGE_START_BIT = 4;                  //Starting bit for battery percentage value
    /**
     * The battery byte is split into two parts: (byte & 0xF0) >> 4 keeps the high nibble as a
     * percentage code from 0 to 15, and byte & 0x03 keeps the two low bits as an LED count from 0
     * to 3. For a raw 0xA7 (167), 0xA0 >> 4 gives 10 and 167 & 3 gives 3.
     */
    public static final int STATE_OF_CHARGE_PERCENTAGE_SHIFT = 4;
    public static final int STATE_OF_CHARGE_LED_MASK = 0x03;
    public static final int STATE_OF_CHARGE_PERCENTAGE_MASK = 0xF0;

    /**
     * Bit indices into status byte zero, scan index 29, as read by the two-argument constructor.
     */
    public static final int STATUS_SCHEDULE_ACTIVE = 0;
    public static final int STATUS_FAN_ON = 1;
    public static final int STATUS_BUTTON_PRESSED = 2;
    public static final int STATUS_CHARGE_COMPLETED = 3;
    public static final int STATUS_AC_ON = 4;
    public static final int STATUS_TIME_SYNC_REQUESTED = 5;
    public static final int STATUS_BATTERY_INSERTED = 6;
    public static final int STATUS_CHARGING = 7;


    /**
     * Also applied to the raw scan record, where indices 20 and 21 are manufacturerData[11] and
     * manufacturerData[12].
     */
    public static final int MFG_DATA_OFFSET_STATUS_ONE = 20;
    public static final int MFG_DATA_OFFSET_STATUS_TWO = 21;

    /**
     * Has the same index as STATUS_PAIRING_PRESSED, which is the bit isSOCPushed ends up
     * reporting.
     */
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 2;
    public static final int STATUS_COMMISSIONED = 0;
    public static final int STATUS_LOCATE_ACTIVE = 2;
    public static final int STATUS_NON_CONNECTABLE = 6;
    public static final int STATUS_LAST_COMMUNICATION_DEVICE = 7;


    /**
     * Bit indices into the status-one bits. Some are used directly and some only through
     * arithmetic in the two-argument constructor, and several share a value, for example
     * STATUS_LEFT_ARRAY_ON and STATUS_ECO_MODE are both 4.
     */
    public static final int STATUS_KEYBOARD_LOCKED = 6;
    public static final int STATUS_LEFT_ARRAY_ON = 4;
    public static final int STATUS_RIGHT_ARRAY_ON = 5;
    public static final int STATUS_ECO_MODE = 4;

    /**
     * Bit indices into the status-two bits, scan index 21.
     */
    public static final int STATUS_DIM_PLUS = 6;
    public static final int STATUS_DIM_MINUS = 7;
    public static final int STATUS_PAIRING_PRESSED = 2;
    public static final int STATUS_POWER_PRESSED = 3;
    public static final int STATUS_LEFT_ON_PRESSED = 4;
    public static final int STATUS_RIGHT_ON_PRESSED = 5;

    /**
     * The two mode bits are kept as raw bit-array elements rather than booleans.
     */
    public static final int STATUS_MODE_BIT_ONE = 0;
    public static final int STATUS_MODE_BIT_ZERO = 1;


    /**
     * mLeftLightIntensity, the two schedule key bytes and mDisconnectTime come from signed Java
     * bytes without masking, so raw values 0x80 to 0xFF end up as -128 to -1.
     */
    public int mProductTypeIndex;
    public int mLeftLightIntensity;
    public int mScheduleKeyMSB;
    public int mScheduleKeyLSB;
    public int mMinutesRun;
    public int mLightsOnTime;
    public int mDisconnectTime;
    public int mSOC;
    public int mSOCBars;


    /**
     * Each flag comes from one bit; the two constructors choose that bit differently, one from
     * fixed constants and the other from the definition.
     */
    public boolean mBatteryInserted;
    public boolean mTimeSyncRequested;
    public boolean mChargeComplete;
    public boolean mACOn;
    public boolean mButtonPushed;
    public boolean mCharging;
    public boolean mScheduleActive;
    public boolean mFanActive;
    public boolean mIdentify;
    public boolean mLeftArrayOn;
    public boolean mRightArrayOn;
    public boolean mEcoModeEnabled;
    public boolean mPersistentConn;
    public boolean mKeyboardLocked;
    public boolean mCommissioned;
    public boolean mNonConnectable;
    public boolean mLocateActive;
    /**
     * Holds the bit-array element itself, as an int, rather than a boolean.
     */
    public int mLastCommunicationDevice;


    public boolean mDimMinusPressed;
    public boolean mDimPlusPressed;
    public boolean mRightOnPressed;
    public boolean mLeftOnPressed;
    public boolean mPowerPressed;
    public boolean mPairingButtonPressed;

    public boolean mLowBatteryMode;

    public int mModeBitOne;

    public int mModeBitZero;
    public int connectionTimeLeft = 0;

    /**
     * Only the two-argument constructor stores the scan record here; after the four-argument
     * constructor it stays null.
     */
    public byte[] mScanData;
    public int mRssi;
    public byte[] manufacturerData;

    // Battery life
    public final int stateOfCharge;
    /**
     * These are final, so every constructor must assign all three exactly once; a new constructor
     * that skips them will not compile.
     */
    public final int stateOfChargePercentage;
    public final int stateOfChargeLEDS;

    /**
     * Factory for the fixed-offset decoding, with the same input requirements as the two-argument
     * constructor.
     */
    public static DCL074Advertisement createFromScanRecord(int rssi, byte[] scanRecord) {
        return new DCL074Advertisement(rssi, scanRecord);
    }

    /**
     * Fixed-layout decoding. scanData must hold at least 31 bytes, because the copy reads indices
     * 9 to 30 and connectionTimeLeft reads index 30; a shorter array throws an
     * IndexOutOfBoundsException before the object exists.
     */
    public DCL074Advertisement(int rssi, byte[] scanData) {
        mRssi = rssi;
        mScanData = scanData;
        // Later reads of manufacturerData use offsets 0 to 21 relative to this slice, while the
        // array passed in is kept as it is in mScanData.
        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(scanData, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        // Each status byte is wrapped in a one-element array because the converter takes a byte
        // array. Indices 29, 20 and 21 here are raw scan positions, which are
        // manufacturerData[20], [11] and [12].
        int[] statusBits = ByteUtils.convertBytesToBitArray(new byte[]{scanData[MFG_DATA_OFFSET_STATUS_ZERO]});
        int[] statusOneBits = ByteUtils.convertBytesToBitArray(new byte[]{scanData[MFG_DATA_OFFSET_STATUS_ONE]});
        int[] statusTwoBits = ByteUtils.convertBytesToBitArray(new byte[]{scanData[MFG_DATA_OFFSET_STATUS_TWO]});

        // The product type index comes from ByteUtils reading the whole scan record, not from
        // MFG_DATA_RANGE_PRODUCT_TYPE_INDEX.
        mProductTypeIndex = ByteUtils.getPTIFromAdvtBytes(scanData);
        mCharging = statusBits[STATUS_CHARGING] != 0;
        mBatteryInserted = statusBits[STATUS_BATTERY_INSERTED] != 0;
        mTimeSyncRequested = statusBits[STATUS_TIME_SYNC_REQUESTED] != 0;
        mACOn = statusBits[STATUS_AC_ON] != 0;
        mChargeComplete = statusBits[STATUS_CHARGE_COMPLETED] != 0;
        mButtonPushed = statusBits[STATUS_BUTTON_PRESSED] != 0;
        mFanActive = statusBits[STATUS_FAN_ON] != 0;
        mScheduleActive = statusBits[STATUS_SCHEDULE_ACTIVE] != 0;
        // Several status-one indices are computed: STATUS_LOCATE_ACTIVE + 3 is 5 for identify,
        // STATUS_ECO_MODE is 4, STATUS_LEFT_ARRAY_ON - 1 is 3 and STATUS_RIGHT_ARRAY_ON - 3 is 2.
        // Changing any of those constants also moves these reads.
        mIdentify = statusOneBits[STATUS_LOCATE_ACTIVE + 3] != 0;
        mEcoModeEnabled = statusOneBits[STATUS_ECO_MODE] != 0;
        mLeftArrayOn = statusOneBits[STATUS_LEFT_ARRAY_ON - 1] != 0;
        mRightArrayOn = statusOneBits[STATUS_RIGHT_ARRAY_ON - 3] != 0;

        // STATUS_LOCATE_ACTIVE - 1 resolves to bit 1 of status one.
        mPersistentConn = statusOneBits[STATUS_LOCATE_ACTIVE - 1] != 0;        //Persistent bit in advertisement?
        // Index 21 + 9 = 30 is the same byte as manufacturerData[21], which also feeds
        // mDisconnectTime. The byte is read unsigned, so raw values 0x80..0xFF come out as
        // 128..255.
        connectionTimeLeft = scanData[MFG_DATA_OFFSET_DISCONNECT_TIME + 9] & 0xFF;

        mKeyboardLocked = statusOneBits[STATUS_KEYBOARD_LOCKED] != 0;
        mLocateActive = statusOneBits[STATUS_LOCATE_ACTIVE] != 0;
        mNonConnectable = statusOneBits[STATUS_NON_CONNECTABLE] != 0;
        mCommissioned = statusOneBits[STATUS_COMMISSIONED] != 0;
        mLastCommunicationDevice = statusOneBits[STATUS_LAST_COMMUNICATION_DEVICE];

        // Status-two bits are read as dim minus at 7, dim plus at 6, right on at 5, left on at 4
        // and power at 3; bits 1 and 0 are the mode bits and bit 2 is the pairing bit.
        mDimMinusPressed = statusTwoBits[STATUS_DIM_MINUS] != 0;
        mDimPlusPressed = statusTwoBits[STATUS_DIM_PLUS] != 0;
        mRightOnPressed = statusTwoBits[STATUS_RIGHT_ON_PRESSED] != 0;
        mLeftOnPressed = statusTwoBits[STATUS_LEFT_ON_PRESSED] != 0;
        mPowerPressed = statusTwoBits[STATUS_POWER_PRESSED] != 0;

        mModeBitZero = statusTwoBits[STATUS_MODE_BIT_ZERO];
        mModeBitOne = statusTwoBits[STATUS_MODE_BIT_ONE];
        // The ternary gives the same result as the plain comparison, and this value is also what
        // isSOCPushed returns.
        mPairingButtonPressed = (statusTwoBits[STATUS_PAIRING_PRESSED] != 0) ? true : false;

        // Reads raw scan index 21, which is the byte manufacturerData[12] and the status-two byte,
        // and tests only its top bit: 0x85 gives true and 0x7F gives false.
        mLowBatteryMode = (scanData[MFG_DATA_OFFSET_DISCONNECT_TIME] & 0b10000000) == 0b10000000;

        // Masking with 0xFF keeps stateOfCharge in the range 0 to 255, so getStateOfCharge never
        // returns a negative number even when the byte's top bit is set.
        stateOfCharge = manufacturerData[MFG_DATA_OFFSET_STATE_OF_CHARGE] & 0xFF;
        stateOfChargePercentage = (stateOfCharge & STATE_OF_CHARGE_PERCENTAGE_MASK) >> STATE_OF_CHARGE_PERCENTAGE_SHIFT;
        stateOfChargeLEDS = stateOfCharge & STATE_OF_CHARGE_LED_MASK;

        // These are copied without masking, so bytes above 0x7F come out negative; for example
        // 0xC8 gives -56.
        mLeftLightIntensity = manufacturerData[MFG_DATA_OFFSET_LEFT_LIGHT_INTENSITY];
        mScheduleKeyMSB = manufacturerData[MFG_DATA_SCHEDULE_KEY_MSB];
        mScheduleKeyLSB = manufacturerData[MFG_DATA_SCHEDULE_KEY_LSB];

        // The bytes at offsets 17, 18 and 19 are passed in that order, and the converter decides
        // how they combine into one number.
        mMinutesRun = ByteUtils.convertBytesToUint8S(
                new byte[]{
                        manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_0],
                        manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_1],
                        manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_2]
                }
        );
        // A signed read of manufacturerData[21], the same byte that connectionTimeLeft reads
        // unsigned from scan index 30: a raw 0xF0 gives -16 here and 240 there.
        mDisconnectTime = manufacturerData[MFG_DATA_OFFSET_DISCONNECT_TIME];
    }

    /**
     * Definition-driven decoding: each property is looked up by its LightEnumProperties name, and
     * its byte indices are positions in manufacturerData (0 to 21), not in scanRecord. scanRecord
     * still needs at least 31 bytes, for the copy and for the fixed read at index 30. Every
     * property looked up below is dereferenced straight away.
     */
    public DCL074Advertisement(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition ad) {
        mRssi = rssi;
        // context is a field of the parent class; this constructor sets it and the two-argument
        // one does not.
        this.context = context;

        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        AdvertisementPropertyDefinition propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.PTI.toString());
        mProductTypeIndex = productTypeIndexFromManufacturerData();

        // The three PTI indices are used in reverse order: with definition bytes {3, 4, 5}, the
        // converter receives manufacturerData[5], [4] and [3] in that order.
        byte[] data = new byte[3];
        data[0] = manufacturerData[propertyDefinition.bytes[2]];
        data[1] = manufacturerData[propertyDefinition.bytes[1]];
        data[2] = manufacturerData[propertyDefinition.bytes[0]];
        mProductTypeIndex = ByteUtils.convertBytesToUint8S(data);


        // Each flag below follows one pattern: take the byte at the property's first index, expand
        // it to bits, and test the element at its offset. The offset must be a valid index into
        // the array the converter returns, or the read throws.
        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_CHARGING.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        int[] statusBits = ByteUtils.convertBytesToBitArray(data);
        mCharging = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_BATTERY_INSERTED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mBatteryInserted = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_TIME_SYNC_REQUEST.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mTimeSyncRequested = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_AC_ON.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mACOn = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_CHARGE_COMPLETE.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mChargeComplete = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.ANY_BUTTON_PUSHED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mButtonPushed = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_FAN_ON.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mFanActive = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_SCHEDULE_ACTIVE.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mScheduleActive = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_IDENTIFY_ACTIVE.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mIdentify = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_IN_ECO_MODE.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mEcoModeEnabled = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_LEFT_LIGHT_ON.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mLeftArrayOn = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_RIGHT_LIGHT_ON.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mRightArrayOn = statusBits[propertyDefinition.offset] != 0;

        mLocateActive = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_CONNECTED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mPersistentConn = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_KEYBOARD_LOCKED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mKeyboardLocked = statusBits[propertyDefinition.offset] != 0;

        mNonConnectable = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_COMMISSIONED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mCommissioned = statusBits[STATUS_COMMISSIONED] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.LAST_COM.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mLastCommunicationDevice = statusBits[propertyDefinition.offset];


        // Taken from fixed scan index 30 rather than from the definition, so this value does not
        // follow any layout change in the definition.
        connectionTimeLeft = scanRecord[MFG_DATA_OFFSET_DISCONNECT_TIME + 9] & 0xFF;
        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_DIM_MINUS_BUTTON_PUSHED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mDimMinusPressed = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_DIM_PLUS_BUTTON_PUSHED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mDimPlusPressed = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_RIGHT_POWER_BUTTON_PUSHED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mRightOnPressed = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_LEFT_POWER_BUTTON_PUSHED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mLeftOnPressed = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_POWER_BUTTON_PUSHED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mPowerPressed = statusBits[propertyDefinition.offset] != 0;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_BUTTON_PRESSED.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mPairingButtonPressed = (statusBits[propertyDefinition.offset] != 0) ? true : false;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.MODE_BIT_0.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        // As in the fixed-offset constructor, the mode bits are stored as raw bit elements.
        mModeBitZero = statusBits[propertyDefinition.offset];

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.MODE_BIT_1.toString());
        data = new byte[1];
        data[0] = manufacturerData[propertyDefinition.bytes[0]];
        statusBits = ByteUtils.convertBytesToBitArray(data);
        mModeBitOne = statusBits[propertyDefinition.offset];

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.IS_NEAR_DISCHARGE.toString());
        // Only the top bit of the NEAR_DISCHARGE byte is tested; the property's bit offset plays
        // no part here.
        mLowBatteryMode = (manufacturerData[propertyDefinition.bytes[0]] & 0b10000000) == 0b10000000;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.STATE_OF_CHARGE.toString());
        // Same nibble split as the other constructor, but the byte position comes from the
        // definition's first index.
        stateOfCharge = manufacturerData[propertyDefinition.bytes[0]] & 0xFF;
        stateOfChargePercentage = (stateOfCharge & STATE_OF_CHARGE_PERCENTAGE_MASK) >> STATE_OF_CHARGE_PERCENTAGE_SHIFT;
        stateOfChargeLEDS = stateOfCharge & STATE_OF_CHARGE_LED_MASK;

        propertyDefinition = ad.propertyDefinition.get(AdvertisementDefinition.LightEnumProperties.LEFT_INTENSITY.toString());
        // A signed read, as in the other constructor, so values above 0x7F become negative.
        mLeftLightIntensity = manufacturerData[propertyDefinition.bytes[0]];


        // The schedule key, minutes run and disconnect time use this class's fixed offsets rather
        // than the definition, so these fields decode the same way in both constructors.
        mScheduleKeyMSB = manufacturerData[MFG_DATA_SCHEDULE_KEY_MSB];
        mScheduleKeyLSB = manufacturerData[MFG_DATA_SCHEDULE_KEY_LSB];

        mMinutesRun = ByteUtils.convertBytesToUint8S(
                new byte[]{
                        manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_0],
                        manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_1],
                        manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_2]
                }
        );
        mDisconnectTime = manufacturerData[MFG_DATA_OFFSET_DISCONNECT_TIME];
    }

    /**
     * Copies range.getLength() bytes starting at range.getStart(). A range that reaches past the
     * end of the source throws, and a zero length returns an empty array.
     */
    public static byte[] getDataFromRange(byte[] scanRecord, ByteRange range) {
        byte[] data = new byte[range.getLength()];
        System.arraycopy(scanRecord, range.getStart(), data, 0, data.length);
        return data;
    }

    /**
     * Applies MFG_DATA_RANGE_PRODUCT_TYPE_INDEX to manufacturerData, so the range start counts
     * from the 22-byte slice and not from the scan record.
     */
    private int productTypeIndexFromManufacturerData() {
        return ByteUtils.convertBytesToUint8S(
                getDataFromRange(manufacturerData, MFG_DATA_RANGE_PRODUCT_TYPE_INDEX)
        );
    }

    private int scheduleKeyFromManufacturerData() {
        return 0;
    }

    private int minutesRunTimeFromManufacturerData(byte minutesRunIndex) {
        return 0;
    }

    public boolean isLowBatteryMode() {
        return mLowBatteryMode;
    }

    @Override
    public boolean isCommissioned() {
        return mCommissioned;
    }

    /**
     * Holds an unsigned byte, 0 to 255.
     */
    public int getConnectionTimeLeft() {
        return connectionTimeLeft;
    }

    public boolean ismBatteryInserted() {
        return mBatteryInserted;
    }

    public boolean isChargeComplete() {
        return mChargeComplete;
    }

    public boolean isCharging() {
        return mCharging;
    }
    public boolean isScheduleActive() {
        return mScheduleActive;
    }

    public boolean isPersistentConn() {
        return mPersistentConn;
    }

    public boolean isEcoModeEnabled() {
        return mEcoModeEnabled;
    }

    public boolean isIdentifyOn() {
        return mIdentify;
    }

    public boolean isACOn() {
        return mACOn;
    }

    public boolean isLeftArrayOn() {
        return mLeftArrayOn;
    }

    public boolean isRightArrayOn() {
        return mRightArrayOn;
    }

    /**
     * Returns status-two bit 2, which the constructors decode as the pairing button; this index is
     * also named STATUS_LSB_OFFSET_SOC_PUSHED.
     */
    public boolean isSOCPushed() {
        return mPairingButtonPressed;
    }

    // State of Charge
    public int getStateOfCharge() {
        return stateOfCharge;
    }

    /**
     * The high nibble, from 0 to 15.
     */
    public int getStateOfChargePercentage() {
        return stateOfChargePercentage;
    }

    /**
     * The low two bits, from 0 to 3.
     */
    public int getStateOfChargeLEDS() {
        return stateOfChargeLEDS;
    }

    public int getLeftLightIntensity() {
        return mLeftLightIntensity;
    }

    public int getRightLightIntensity() {
        return 0;
    }

    public int getMinutesRun() {
        return mMinutesRun;
    }
    public int getRssi() {
        return mRssi;
    }

    /**
     * A one-line dump for logs; fields read as signed bytes can show negative values here.
     */
    @Override
    public String toString() {
        return "LightAdvertisement{" +
                ", mProductTypeIndex=" + mProductTypeIndex +
                ", mLeftLightIntensity=" + mLeftLightIntensity +
                ", mRightLightIntensity=" + 0 +
                ", mScheduleKeyMSB=" + mScheduleKeyMSB +
                ", mScheduleKeyLSB=" + mScheduleKeyLSB +
                ", mMinutesRun=" + mMinutesRun +
                ", mLightsOnTime=" + mLightsOnTime +
                ", mDisconnectTime=" + mDisconnectTime +
                ", mSOC=" + mSOC +
                ", mSOCBars=" + mSOCBars +

                ", mScheduleActive=" + mScheduleActive +
                ", mFanActive=" + mFanActive +
                ", mButtonPushed=" + mButtonPushed +
                ", mChargeComplete=" + mChargeComplete +
                ", mACOn=" + mACOn +
                ", mTimeSyncRequested=" + mTimeSyncRequested +
                ", mBatteryInserted=" + mBatteryInserted +
                ", mCharging=" + mCharging +
                ", mCommissioned=" + mCommissioned +
                ", mNonConnectable=" + mNonConnectable +
                ", mRightArrayOn=" + mRightArrayOn +
                ", mLeftArrayOn=" + mLeftArrayOn +
                ", mEcoModeEnabled=" + mEcoModeEnabled +
                ", mLocateActive=" + mLocateActive +
                ", mKeyboardLocked=" + mKeyboardLocked +
                ", mLastCommunicationDevice=" + mLastCommunicationDevice +
                ", mModeBitOne=" + mModeBitOne +
                ", mModeBitZero=" + mModeBitZero +
                ", mPairingButtonPressed=" + mPairingButtonPressed +
                ", mPowerPressed=" + mPowerPressed +
                ", mLeftOnPressed=" + mLeftOnPressed +
                ", mRightOnPressed=" + mRightOnPressed +
                ", mDimPlusPressed=" + mDimPlusPressed +
                ", mDimMinusPressed=" + mDimMinusPressed +
                ", mRssi=" + mRssi +
                '}';
    }

    @Override
    public int getProductTypeIndex() {
        return mProductTypeIndex;
    }

    /**
     * Matches only the exact, case-sensitive string "DCL"; null returns false rather than
     * throwing.
     */
    @Override
    public boolean is(String designation) {
        return designation != null && designation.equals("DCL");
    }

    /**
     * Factory for the definition-driven constructor, returned as the base type.
     */
    public static Advertisement createFromAdvDefinition(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition ad) {
     return new DCL074Advertisement(rssi, scanRecord, context, ad);
    }

    /**
     * Overwrites the value decoded from the advertisement; nothing in this class recomputes it
     * afterwards.
     */
    public void setmPersistentConn(boolean mPersistentConn) {
        this.mPersistentConn = mPersistentConn;
    }

    /**
     * Overwrites the decoded keyboard-lock flag in the same way; isKeyboardLocked then returns the
     * value set here.
     */
    public void setKeyboardLocked(boolean mKeyboardLocked) {
        this.mKeyboardLocked = mKeyboardLocked;
    }

    public boolean isKeyboardLocked() {
        return mKeyboardLocked;
    }
}
