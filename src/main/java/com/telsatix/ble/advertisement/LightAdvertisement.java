/*
 * Decodes one BLE scan record from a light into public fields that the constructor fills once and
 * the getters read back. The record is first zero-padded to 31 bytes. Bytes 9 to 30 are then
 * copied into manufacturerData, so manufacturerData offset n is scan byte 9 + n. Flags come from
 * single bytes that ByteUtils splits into bit arrays, each tested for non-zero; state of charge,
 * light values and run time come from whole bytes. Besides direct writes to the public fields, the
 * two setters are the only members that change a value after construction.
 */
package com.telsatix.ble.advertisement;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;

import java.util.Arrays;

public class LightAdvertisement extends Advertisement {

    //LSB
    public static final int STATUS_TIME_SYNC_REQUESTED = 5;
    /**
     * Bit indexes into searchbarBits, the bit array of scan byte 19 (manufacturerData offset 10);
     * the constructor tests each entry for non-zero.
     */
    public static final int STATUS_AC_ON = 4;
    public static final int STATUS_CHARGE_COMPLETED = 3;
    public static final int STATUS_BUTTON_PRESSED = 2;
    public static final int STATUS_FAN_ON = 1;
    public static final int STATUS_SCHEDULE_ACTIVE = 0;
    public static final int STATUS_BATTERY_INSERTED = 6;
    public static final int STATUS_CHARGING = 7;

    //MSB
    public static final int STATUS_COMMISSIONED = 7;
    /**
     * Bit indexes into the bit arrays of scan byte 20, which are statusTwoBits and searchbarBits2.
     */
    public static final int STATUS_NON_CONNECTABLE = 6;
    public static final int STATUS_KEYBOARD_LOCKED = 6;
    public static final int STATUS_RIGHT_ARRAY_ON = 5;
    public static final int STATUS_LEFT_ARRAY_ON = 4;
    public static final int STATUS_ECO_MODE = 4;
    public static final int STATUS_LOCATE_ACTIVE = 2;
    public static final int STATUS_LAST_COMMUNICATION_DEVICE = 0;

    //Identify
    public static final int STATUS_MODE_BIT_ZERO = 6;
    /**
     * Indexes into statusThreeBits; the two entries are stored as raw ints, not as booleans.
     */
    public static final int STATUS_MODE_BIT_ONE = 7;

    //Button Pressed - Status 3
    public static final int STATUS_POWER_PRESSED = 4;
    /**
     * Bit indexes into statusThreeBits, the bit array of scan byte 21.
     */
    public static final int STATUS_LEFT_ON_PRESSED = 3;
    public static final int STATUS_RIGHT_ON_PRESSED = 2;
    public static final int STATUS_DIM_PLUS = 1;
    public static final int STATUS_DIM_MINUS = 0;

    public static final int STATUS_PAIRING_PRESSED = 5;
    /**
     * Index into searchbarBits3 (scan byte 21); the constructor reads it for both isSOCPushed and
     * mPairingButtonPressed.
     */
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 2;

// SOC Bits
    public static final int STATE_OF_CHARGE_PERCENTAGE_MASK = 240;
    /**
     * Mask 240 keeps bits 4 to 7 of the state-of-charge byte, and the shift of 4 moves them down
     * to 0..15; the LED mask 3 keeps bits 0 and 1, giving 0..3.
     */
    public static final int STATE_OF_CHARGE_PERCENTAGE_SHIFT = 4;
    public static final int STATE_OF_CHARGE_LED_MASK = 3;

    public static final int SOC_BARS_BIT_START = 0;
    public static final int SOC_BARS_NUMBER_OF_BITS = 2;
    public static final int SOC_PERCENTAGE_START_BIT = 4;
    public static final int SOC_PERCENT_NUMBER_OF_BITS = 4;

    public static final int MFG_DATA_OFFSET_SOC = 9;

    //MFG Data Offsets
    public static final int MFG_DATA_OFFSET_DISCONNECT_TIME = 21;


    /**
     * Offsets into manufacturerData, not into the scan record; add MFG_DATA_INDEX to get the scan
     * index, so offset 13 is scan byte 22.
     */
    public static final int MFG_DATA_OFFSET_LEFT_LIGHT_INTENSITY = 13;
    public static final int MFG_DATA_OFFSET_RIGHT_LIGHT_INTENSITY = 14;
    public static final int MFG_DATA_OFFSET_SCHEDULE_KEY_BYTE_ZERO = 15;
    public static final int MFG_DATA_OFFSET_SCHEDULE_KEY_BYTE_ONE = 16;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_ZERO = 17;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_ONE = 19;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_TWO = 20;
    public static final int MFG_DATA_OFFSET_LIGHT_ON_TIME = 20;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_THREE = 21;

    public static final int MFG_DATA_MINUTES_RUN_BYTE_0 = 17;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_1 = 18;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_2 = 19;

    public static final int MFG_DATA_OFFSET_STATE_OF_CHARGE = 9;
    public static final int MFG_DATA_OFFSET_STATUS_ONE = 10;
    public static final int MFG_DATA_OFFSET_STATUS_TWO = 11;
    public static final int MFG_DATA_OFFSET_STATUS_THREE = 12;

    /**
     * Together these give the 31-byte minimum that scan data is padded to; manufacturerData covers
     * scan bytes 9 to 30.
     */
    public static final int MFG_DATA_INDEX = 9;
    public static final int MFG_DATA_LENGTH = 22;

    //ProductType Data
    public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new ByteRange(9, 3);
    public int mProductTypeIndex;   // Product Type


    //Data values from Manufacturer specific data
    public int mLeftLightIntensity;
    public int mRightLightIntensity;
    public int mScheduleKey;
    public int mMinutesRun;                    // Minutes Run
    public int mLightsOnTime;                    // Total lighting time
    public int mDisconnectTime;


    public int mSOCBars;
    public byte[] manufacturerData;


    //3 Status Bytes
    public final int[] statusOneBits;
    public final int[] statusTwoBits;
    public final int[] statusThreeBits;

    //Status 1
    public boolean mScheduleActive;
    public boolean mFanActive;
    public boolean mButtonPushed;
    public boolean mChargeComplete;
    public boolean mACOn;
    public boolean mTimeSyncRequested;
    public boolean mBatteryInserted;
    public boolean mCharging;
    //Status 2
    public boolean mCommissioned;
    public boolean mNonConnectable;
    public boolean mRightArrayOn;
    public boolean mLeftArrayOn;
    public boolean mEcoModeEnabled;
    public boolean mLocateActive;
    public boolean mKeyboardLocked;
    public boolean mPersistentConn;
    public boolean mIdentify;
    public int mLastCommunicationDevice;
    public int mModeBitOne;
    public int mModeBitZero;
    //Status 3
    public boolean mPowerPressed;
    public boolean mLeftOnPressed;
    public boolean mRightOnPressed;
    public boolean mDimPlusPressed;
    public boolean mDimMinusPressed;
    public boolean mLowBatteryMode;


    public boolean mPairingButtonPressed;



    public byte[] mScanData;
    public int mRssi;
    public int mSOC;
  /**
   * Unsigned 0..255 copy of the last manufacturerData byte, the same byte that mDisconnectTime
   * reads signed.
   */
  public   int connectionTimeLeft=0;
    /**
     * Derived from one byte in the constructor and final, so the setters cannot change them.
     */
    public final int stateOfCharge;
    public final int stateOfChargePercentage;
    public final int stateOfChargeLEDS;
    public final boolean isSOCPushed;
    public static LightAdvertisement createFromScanRecord(int rssi,
                                                          byte[] scanData) {
        return new LightAdvertisement(rssi, scanData);
    }

    /**
     * Decodes everything at once, so each getter only returns a stored value and nothing is parsed
     * later.
     */
    public LightAdvertisement(int rssi, byte[] scanData) {

        mRssi=rssi;
        // Keeps the caller's array as given, before padding, so mScanData may be null or shorter
        // than 31 bytes even though every decoded value uses the padded array.
        mScanData=scanData;
        // Without this, the 22-byte copy and the fixed indexes up to 30 would throw
        // ArrayIndexOutOfBoundsException on short records; missing bytes decode as zeros instead.
        scanData=padScanData(scanData, MFG_DATA_INDEX + MFG_DATA_LENGTH);
        manufacturerData=new byte[22];
        System.arraycopy(scanData, LightAdvertisement.MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        // Offset 9 is scan byte 18, the same byte that stateOfCharge reads below.
        statusOneBits = ByteUtils.convertBytesToBitArray(new byte[] {manufacturerData[9]}); //Status 1
        statusTwoBits= ByteUtils.convertBytesToBitArray(new byte[] {manufacturerData[MFG_DATA_OFFSET_STATUS_TWO]}); //Status 2
        statusThreeBits= ByteUtils.convertBytesToBitArray(new byte[] {manufacturerData[MFG_DATA_OFFSET_STATUS_THREE]}); //Status 3
        // These index the padded scan record directly: scan bytes 19, 20 and 21 are
        // manufacturerData offsets 10, 11 and 12, so searchbarBits2 and searchbarBits3 split the
        // same bytes as statusTwoBits and statusThreeBits.
        int[] searchbarBits=ByteUtils.convertBytesToBitArray(new byte[] {scanData[19]});
        int[] searchbarBits2=ByteUtils.convertBytesToBitArray(new byte[] {scanData[20]});
        int[] searchbarBits3=ByteUtils.convertBytesToBitArray(new byte[] {scanData[21]});
        // Identify, eco mode, array and persistent-connection flags all come from scan byte 20;
        // each is true when its bit entry is non-zero.
        mIdentify=searchbarBits2[5]==0?false:true;
        mEcoModeEnabled=searchbarBits2[STATUS_ECO_MODE]==0?false:true;
        mLeftArrayOn=searchbarBits2[3]==0?false:true;
        mRightArrayOn=searchbarBits2[2]==0?false:true;
        mPersistentConn=searchbarBits2[1]==0?false:true;
        // This is the last padded byte, read unsigned, so stored values 128 to 255 stay 128 to 255.
        connectionTimeLeft=scanData[30] & 0xFF;
        // The status-one flags come from scan byte 19, the byte at MFG_DATA_OFFSET_STATUS_ONE.
        mCharging=searchbarBits[STATUS_CHARGING]==0? false:true;;
        mBatteryInserted=searchbarBits[STATUS_BATTERY_INSERTED]==0? false:true;
        mTimeSyncRequested=searchbarBits[STATUS_TIME_SYNC_REQUESTED]==0? false:true;
        mACOn=searchbarBits[STATUS_AC_ON]==0? false:true;
        mChargeComplete=searchbarBits[STATUS_CHARGE_COMPLETED]==0?false:true;
        mButtonPushed=searchbarBits[2]==0?false:true;
        mFanActive=searchbarBits[1]==0?false:true;
        mScheduleActive=searchbarBits[STATUS_SCHEDULE_ACTIVE]==0? false:true;;
        // Kept as the raw bit entry instead of a boolean.
        mLastCommunicationDevice=statusTwoBits[STATUS_LAST_COMMUNICATION_DEVICE];
        mKeyboardLocked = searchbarBits2[STATUS_KEYBOARD_LOCKED]==0?false:true;
        int persistentConnBit = searchbarBits2[1];
        mLocateActive = statusTwoBits[STATUS_LOCATE_ACTIVE]!=0;
        mNonConnectable = statusTwoBits[STATUS_NON_CONNECTABLE]!=0;;
        // isDeviceCommissioned is not declared here, so it comes from Advertisement or one of its
        // ancestors; it gets the padded record.
        mCommissioned = isDeviceCommissioned(scanData);
        // The & 0xFF gives 0..255 instead of a sign-extended negative. For example, byte 0xB6
        // gives 182: the percentage is (182 & 240) >> 4 = 176 >> 4 = 11, and the LEDs value is 182
        // & 3 = 2.
        stateOfCharge = manufacturerData[MFG_DATA_OFFSET_SOC] & 0xFF;
        stateOfChargePercentage = (stateOfCharge & STATE_OF_CHARGE_PERCENTAGE_MASK) >> STATE_OF_CHARGE_PERCENTAGE_SHIFT;
        stateOfChargeLEDS = stateOfCharge & STATE_OF_CHARGE_LED_MASK;
        mDimMinusPressed=statusThreeBits[STATUS_DIM_MINUS]!=0;
        mDimPlusPressed = statusThreeBits[STATUS_DIM_PLUS]!=0;
        mRightOnPressed = statusThreeBits[STATUS_RIGHT_ON_PRESSED]!=0;
        mLeftOnPressed = statusThreeBits[STATUS_LEFT_ON_PRESSED]!=0;
        mPowerPressed = statusThreeBits[STATUS_POWER_PRESSED]!=0;
         mModeBitZero=statusThreeBits[STATUS_MODE_BIT_ZERO];
        mModeBitOne=statusThreeBits[STATUS_MODE_BIT_ONE];
        // Tests the top bit of scan byte 21 directly, without the bit array: 0x85 gives true and
        // 0x7F gives false.
        mLowBatteryMode=(scanData[21]&0x80)==0x80;
        // Both fields read the same bit, so they always hold the same value.
        isSOCPushed=searchbarBits3[STATUS_LSB_OFFSET_SOC_PUSHED]==0?false:true;
        mPairingButtonPressed=searchbarBits3[STATUS_LSB_OFFSET_SOC_PUSHED]==0?false:true;
        // The product type is read from the padded scan record through ByteUtils.
        mProductTypeIndex = ByteUtils.getPTIFromAdvtBytes(scanData);
        // Widening a byte to int keeps its sign, so these raw values range from -128 to 127; 0xC8
        // becomes -56.
        mLeftLightIntensity = manufacturerData[MFG_DATA_OFFSET_LEFT_LIGHT_INTENSITY];
        mRightLightIntensity = manufacturerData[MFG_DATA_OFFSET_RIGHT_LIGHT_INTENSITY];
        mScheduleKey = scheduleKeyFromManufacturerData();

        mLightsOnTime = manufacturerData[MFG_DATA_OFFSET_LIGHT_ON_TIME];
        // Reads the same byte as connectionTimeLeft, but signed: 0xF0 is -16 here and 240 there.
        mDisconnectTime=manufacturerData[MFG_DATA_OFFSET_DISCONNECT_TIME];

        // Offsets 17, 18 and 19 (scan bytes 26 to 28) are combined by ByteUtils into one run-time
        // value; offset 20 is read separately as mLightsOnTime.
        byte[] minutesTimeBytes =  new byte[3];
        minutesTimeBytes[0]=manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_0];
        minutesTimeBytes[1]=manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_1];
        minutesTimeBytes[2]=manufacturerData[MFG_DATA_MINUTES_RUN_BYTE_2];
        mMinutesRun = ByteUtils.convertBytesToUint8S(minutesTimeBytes);

    }

    /**
     * Returns a new zero-filled array for null, the same array when it is already long enough, and
     * otherwise a copy zero-filled at the end, so a 20-byte record becomes 31 bytes with 11
     * trailing zeros; callers cannot count on getting a copy.
     */
    private static byte[] padScanData(byte[] scanData, int length) {
        if (scanData == null) {
            return new byte[length];
        }
        if (scanData.length >= length) {
            return scanData;
        }
        return Arrays.copyOf(scanData, length);
    }

    private int scheduleKeyFromManufacturerData() {
        return 0;
    }

    private int minutesRunTimeFromManufacturerData(byte valueFromData17) {
        return 0;
    }

    /**
     * Copies range.getLength() bytes starting at range.getStart(); System.arraycopy throws
     * IndexOutOfBoundsException when the range runs past data, and a length of zero gives an empty
     * array.
     */
    public static byte[] getDataFromRange(byte[] data, ByteRange range) {
        byte[] output = new byte[range.getLength()];
        System.arraycopy(data, range.getStart(), output, 0, output.length);
        return output;
    }
    private int productTypeIndexFromManufacturerData() {
        return ByteUtils.convertBytesToUint8S(getDataFromRange(manufacturerData, MFG_DATA_RANGE_PRODUCT_TYPE_INDEX));
    }




    public int getConnectionTimeLeft() {
        return connectionTimeLeft;
    }


    public int getLeftLightIntensity() {
        return mLeftLightIntensity;
    }

    public int getMinutesRun() {
        return mMinutesRun;
    }

    @Override
    public int getProductTypeIndex() {
        return mProductTypeIndex;
    }

    public int getRightLightIntensity() {
        return mRightLightIntensity;
    }
    public int getRssi() {
        return mRssi;
    }


    public int getStateOfCharge() {
        return stateOfCharge;
    }

    public int getStateOfChargeLEDS() {
        return stateOfChargeLEDS;
    }

    public int getStateOfChargePercentage() {
        return stateOfChargePercentage;
    }

    /**
     * The match is exact and case-sensitive: only "DCL" returns true, while null and "dcl" return
     * false.
     */
    @Override
    public boolean is(String productFamily) {
        if (productFamily == null) {
            return false;
        }
        return productFamily.equals("DCL");
    }
    public boolean isACOn() {
        return mACOn;
    }


    public boolean isChargeComplete() {
        return mChargeComplete;
    }

    public boolean isCharging() {
        return mCharging;
    }

    @Override
    public boolean isCommissioned() {
        return mCommissioned;
    }

    public boolean isEcoModeEnabled() {
        return mEcoModeEnabled;
    }
    public boolean isIdentifyOn() {
        return mIdentify;
    }
    public boolean isKeyboardLocked() {
        return mKeyboardLocked;
    }

    public boolean isLeftArrayOn() {
        return mLeftArrayOn;
    }


    public boolean isLowBatteryMode() {
        return mLowBatteryMode;
    }

    public boolean isPersistentConn() {
        return mPersistentConn;
    }

    public boolean isRightArrayOn() {
        return mRightArrayOn;
    }

    public boolean isSOCPushed() {
        return isSOCPushed;
    }
    public boolean isScheduleActive() {
        return mScheduleActive;
    }

    public boolean ismBatteryInserted() {
        return mBatteryInserted;
    }

    /**
     * Overwrites the decoded value; from then on the getter returns what was set, not what the
     * record held.
     */
    public void setKeyboardLocked(boolean mKeyboardLocked) {
        this.mKeyboardLocked = mKeyboardLocked;
    }

    public void setmPersistentConn(boolean mPersistentConn) {
        this.mPersistentConn = mPersistentConn;
    }
    /**
     * Leaves out, among others, the bit arrays, the three state-of-charge values, isSOCPushed,
     * mLowBatteryMode and connectionTimeLeft.
     */
    @Override
    public String toString() {
        return "LightAdvertisement{" +
                ", mProductTypeIndex=" + mProductTypeIndex +
                ", mLeftLightIntensity=" + mLeftLightIntensity +
                ", mRightLightIntensity=" + mRightLightIntensity +
                ", mScheduleKey=" + mScheduleKey +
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
}
