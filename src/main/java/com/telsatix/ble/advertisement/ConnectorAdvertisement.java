/*
 * Decodes a Connector BLE scan record into typed fields. A factory first checks that the record
 * holds at least 31 bytes. The constructor then copies the 22-byte manufacturer block starting at
 * offset 9, splits its two status bytes into flag arrays, and reads the coin-cell, fade/stop and
 * voltage bytes straight from the record. Most decoding happens once at construction, and the
 * getters return stored values. The methods that read the fade/stop byte re-split it on every
 * call. Only the lent flag can change afterwards, through setLent.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;

/**
 * Takes in a raw advertisement scan record from Connector and parses it.  Retrieve the attributes
 * using the getters.
 */
public class ConnectorAdvertisement extends Advertisement {

    /**
     * Possible shutdown causes that getLastShutdown picks from three bit pairs of the fade/stop
     * byte.
     */
    public enum FadeStopMode {
        Normal, MotorTempFade, MotorTempStop, BatteryTempFade, BatteryTempStop, AppDisabled, VoltageFade, VoltageStop;
    }

    public static final int MFG_DATA_INDEX = 9;
    public static final int MFG_DATA_LENGTH = 22;

    public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new ByteRange(9, 3);

    /**
     * These are offsets inside manufacturerData, so the two status bytes sit at scan record
     * offsets 23 and 24.
     */
    public static final int MFG_DATA_OFFSET_STATUS_LSB = 14;
    public static final int MFG_DATA_OFFSET_STATUS_MSB = 15;

    // Bit offsets within the status bytes of the manufacturer data
    public static final int STATUS_LSB_OFFSET_DISCHARGING = 0;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_DELAY = 1;
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 2;
    public static final int STATUS_LSB_OFFSET_WARNING_TIMEOUT = 3;
    public static final int STATUS_LSB_OFFSET_FIRMWARE_PACK_ENABLED = 4;
    public static final int STATUS_LSB_OFFSET_ENABLED = 5;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_LOAN = 6;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_TETHER = 7;

    public static final int STATUS_MSB_OFFSET_COMMISSIONED = 0;
    public static final int STATUS_MSB_OFFSET_TETHERED = 1;
    public static final int STATUS_MSB_OFFSET_LOW_CHARGE = 2;
    public static final int STATUS_MSB_OFFSET_OVER_TEMP = 3;
    public static final int STATUS_MSB_OFFSET_FULLYCHARGED = 4;
    public static final int STATUS_MSB_OFFSET_IS_CHARGING = 5;
    public static final int STATUS_MSB_OFFSET_APP_PACK_ENABLED = 6;
    public static final int STATUS_MSB_OFFSET_IS_LOANED = 7;

    // Offset of the coin cell status byte within the scan record
    public static final int COIN_CELL_BYTE_OFFSET = 20;

    /**
     * This is an offset into the whole scan record, not into manufacturerData, and the same holds
     * for the two voltage byte offsets below.
     */
    public static final int FADE_STOP_BYTE_OFFSET = 26;

    /**
     * The smallest record createFromScanRecord accepts: 31 is MFG_DATA_INDEX 9 plus
     * MFG_DATA_LENGTH 22, which also covers the highest fixed offset, 26.
     */
    public static final int SCAN_REC_LENGTH = 31;

    public static final int COIN_CELL_VOLTAGE_BYTE = 26;
    public static final int PT_BATTERY_VOLTAGE_BYTE = 25;

    public static final String TAG = "ConnectorAdvertisement_";

    public boolean mHighBatteryTemp;
    public boolean mHighToolTemp;
    public boolean mLowBatteryCharge;
    public boolean mOutOfRange;
    public int mRssi;
    /**
     * A separate 22-byte array filled by copying from the scan record in the constructor.
     */
    public final byte[] manufacturerData;
    public final int productTypeIndex;
    /**
     * Holds one entry per bit of the status byte, indexed by the STATUS_*_OFFSET constants, and an
     * entry counts as set when it is nonzero.
     */
    public final int[] statusBitsLSB;
    public final int[] statusBitsMSB;
    public final boolean isSOCPushed;
    public final boolean isTethered;
    public final boolean warningTimeout;
    public final boolean isEnabled;
    /**
     * Not final, unlike the other decoded flags, because setLent can replace the value read from
     * the loan bit.
     */
    public boolean isLent;
    public byte coinCellByte;
    public byte fadeStopByte;
    public double batteryVoltage;
    public double coinCellVoltage;

    /**
     * Expects a record of at least SCAN_REC_LENGTH bytes: a shorter one makes the copy throw
     * ArrayIndexOutOfBoundsException and a null one throws NullPointerException, so callers should
     * use createFromScanRecord.
     */
    public ConnectorAdvertisement(int rssi, byte[] scanRecord) {
        mRssi = rssi;
        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);
        // The product type index is taken from the full record through ByteUtils, not from
        // manufacturerData.
        productTypeIndex = ByteUtils.getPTIFromAdvtBytes(scanRecord);

        statusBitsLSB = ByteUtils.convertBytesToBitArray(new byte[] { manufacturerData[MFG_DATA_OFFSET_STATUS_LSB] });
        statusBitsMSB = ByteUtils.convertBytesToBitArray(new byte[] { manufacturerData[MFG_DATA_OFFSET_STATUS_MSB] });
        isSOCPushed = statusBitsLSB[STATUS_LSB_OFFSET_SOC_PUSHED] == 0 ? false : true;
        isTethered = statusBitsMSB[STATUS_MSB_OFFSET_TETHERED] == 0 ? false : true;
        warningTimeout = statusBitsLSB[STATUS_LSB_OFFSET_WARNING_TIMEOUT] == 0 ? false : true;
        isEnabled = statusBitsLSB[STATUS_LSB_OFFSET_ENABLED] != 0
                && (statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_LOAN] == 0)
                && (statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_TETHER] == 0);

        isLent = statusBitsMSB[STATUS_MSB_OFFSET_IS_LOANED] == 0 ? false : true;
        coinCellByte = scanRecord[COIN_CELL_BYTE_OFFSET];
        fadeStopByte = scanRecord[FADE_STOP_BYTE_OFFSET];
        // Masking with 0xFF reads the byte as unsigned 0 to 255 before dividing by 10, so raw 0xC8
        // (200) gives 20.0 and raw 0x80 gives 12.8 rather than a negative value.
        batteryVoltage = (scanRecord[PT_BATTERY_VOLTAGE_BYTE] & 0xFF) / 10.0;
        // Maps the unsigned byte linearly upward from 1.8 in steps of 0.007: raw 0 gives 1.8, raw
        // 100 gives 2.5 and raw 255 gives about 3.585.
        coinCellVoltage = (scanRecord[COIN_CELL_VOLTAGE_BYTE] & 0xFF) * 0.007 + 1.8;
    }

    /**
     * Returns null for a null or too-short record instead of letting the constructor throw, so
     * callers must check the result for null.
     */
    public static ConnectorAdvertisement createFromScanRecord(int rssi, byte[] scanRecord) {
        if (!hasScanRecordLength(scanRecord)) {
            return null;
        }
        return new ConnectorAdvertisement(rssi, scanRecord);
    }

    private static boolean hasScanRecordLength(byte[] scanRecord) {
        return scanRecord != null && scanRecord.length >= SCAN_REC_LENGTH;
    }

    /**
     * Gathers manufacturerData bytes 9, 10 and 2, which are scan record offsets 18, 19 and 11, and
     * hands them to ByteUtils for conversion.
     */
    private int productTypeIndexFromManufacturerData() {
        int pti = 0;
        byte[] ptiBytes = new byte[] {
                manufacturerData[9],
                manufacturerData[10],
                manufacturerData[2]
        };
        pti = ByteUtils.convertBytesToUint8S(ptiBytes);
        return pti;
    }

    @Override
    public boolean is(String nickname) {
        if (nickname == null) {
            return false;
        }
        // The match is exact and case-sensitive, so "connector" returns false.
        return nickname.equals("CONNECTOR");
    }

    /**
     * Returns the enabled flag parsed from the status bits.
     *
     * @return true if the enabled bit is set and neither the disabled-by-loan nor disabled-by-tether bit is set.
     */
    public boolean isEnabled() {
        return this.isEnabled;
    }

    /**
     * Returns true if the is-loaned status bit was set or the lent state was set afterwards.
     *
     * @return the lent state.
     */
    public boolean isLent() {
        return isLent;
    }

    /**
     * @return true if bit 1 of the status MSB is set.
     */
    public boolean isTethered() {
        return this.isTethered;
    }

    /**
     * @return true if the Warning Timeout bit is set
     */
    public boolean isWarningTimeout() {
        return this.warningTimeout;
    }

    @Override
    public int getProductTypeIndex() {
        return productTypeIndex;
    }

    /**
     * Returns true if the state of charge is pushed in the advertisement
     * 
     * @return true if the SOC pushed bit is set.
     */
    public boolean isSOCPushed() {
        return this.isSOCPushed;
    }

    /**
     * @return bits 3 and 4 of the coin cell status byte.
     */
    public int getBackupCellStatus() {
        // Masks with 0x18 and then shifts right by 3, giving a value from 0 to 3; for example,
        // 0x1C & 0x18 is 0x18, which shifts to 3. The mask also clears the sign bits that the
        // signed byte carries into the int.
        return ((coinCellByte & 0x18) >> 3);
    }

    public int getRssi() {
        return mRssi;
    }

    /**
     * Indices 0 and 1 form the voltage pair that getLastShutdown maps to VoltageFade and
     * VoltageStop, and either one set reports a low battery.
     */
    public boolean isBatteryLow() {
        int[] bitField = ByteUtils.convertBytesToBitArray(new byte[] { fadeStopByte });
        return bitField[0] != 0 || bitField[1] != 0 ? true : false;
    }

    /**
     * Reads the battery temperature pair at indices 2 and 3; it also returns true when both are
     * set, a pattern getLastShutdown reads as AppDisabled.
     */
    public boolean isBatteryTempHigh() {
        int[] bitField = ByteUtils.convertBytesToBitArray(new byte[] { fadeStopByte });
        return bitField[2] != 0 || bitField[3] != 0 ? true : false;
    }

    /**
     * Reads the motor temperature pair at indices 4 and 5.
     */
    public boolean isToolTempHigh() {
        int[] bitField = ByteUtils.convertBytesToBitArray(new byte[] { fadeStopByte });
        return bitField[4] != 0 || bitField[5] != 0 ? true : false;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    public double getCoinCellVoltage() {
        return coinCellVoltage;
    }

    /**
     * Decodes three two-bit pairs in turn: motor at indices 4 and 5, battery at 2 and 3, then
     * voltage at 0 and 1. Each later pair replaces the earlier result whenever it selects a mode.
     */
    public String getLastShutdown() {
        String result = "None";
        // get bit fields
        int[] bitField = ByteUtils.convertBytesToBitArray(new byte[] { fadeStopByte });
        FadeStopMode fadeStopMode  = FadeStopMode.Normal;
        // For the motor pair, index 4 alone gives MotorTempFade, index 5 alone gives
        // MotorTempStop, and both or neither leave Normal.
        if (bitField[5] == 0) {
            fadeStopMode = bitField[4] == 0 ? FadeStopMode.Normal : FadeStopMode.MotorTempFade;
        } else if (bitField[4] == 0) {
            fadeStopMode = FadeStopMode.MotorTempStop;
        }
        // This block replaces the motor-temperature result above it whenever it selects a mode.
        if (bitField[3] == 0) {
            fadeStopMode = bitField[2] == 0 ? fadeStopMode : FadeStopMode.BatteryTempFade;
        } else {
            // With index 3 set, the battery pair always wins: index 2 clear gives BatteryTempStop
            // and index 2 set gives AppDisabled.
            fadeStopMode = bitField[2] == 0 ? FadeStopMode.BatteryTempStop : FadeStopMode.AppDisabled;
        }
        // The voltage pair is checked last, so it wins when it selects a mode. For example, with
        // indices 5 and 0 set the mode goes MotorTempStop, then VoltageFade, and the result is
        // "None". With both 0 and 1 set, the earlier mode stays.
        if (bitField[1] == 0 ) {
            fadeStopMode = bitField[0] == 0 ? fadeStopMode : FadeStopMode.VoltageFade;
        } else if (bitField[0] == 0) {
            fadeStopMode = FadeStopMode.VoltageStop;
        }
        // Only the three Stop modes produce a message, while fade modes, AppDisabled and Normal
        // all give "None".
        switch (fadeStopMode) {
        case MotorTempStop:
            result = "Tool is Hot";
            break;
        case BatteryTempStop:
            result = "Pack is Hot";
            break;
        case VoltageStop:
            result = "Pack Voltage is Low";
            break;
        case AppDisabled:
        case BatteryTempFade:
        case MotorTempFade:
        case Normal:
        case VoltageFade:
        default:
            result = "None";
            break;
        }
        return result;
    }

    @Override
    public boolean isCommissioned() {
        // Returns false for every Connector advertisement, whatever the status bytes hold.
        return false;
    }

    /**
     * Replaces the loan flag decoded at construction, and isLent returns this value from then on.
     */
    public void setLent(boolean lent) {
        this.isLent = lent;
    }

    /**
     * Applies the same null-or-short guard as the two-argument factory before calling the
     * constructor that also stores the Context.
     */
    public static ConnectorAdvertisement createFromScanRecord(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition mAdvertisementDefinition) {
        if (!hasScanRecordLength(scanRecord)) {
            return null;
        }
        return new ConnectorAdvertisement(rssi, scanRecord, context, mAdvertisementDefinition);
    }

    /**
     * Repeats the decoding of the two-argument constructor and also stores the Context in the
     * inherited context field, so any change to the record layout must be made in both
     * constructors.
     */
    public ConnectorAdvertisement(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition mAdvertisementDefinition) {
        mRssi = rssi;
        manufacturerData = new byte[MFG_DATA_LENGTH];

        this.context = context;
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);
        productTypeIndex = ByteUtils.getPTIFromAdvtBytes(scanRecord);

        statusBitsLSB = ByteUtils.convertBytesToBitArray(new byte[] { manufacturerData[MFG_DATA_OFFSET_STATUS_LSB] });
        statusBitsMSB = ByteUtils.convertBytesToBitArray(new byte[] { manufacturerData[MFG_DATA_OFFSET_STATUS_MSB] });
        isSOCPushed = statusBitsLSB[STATUS_LSB_OFFSET_SOC_PUSHED] == 0 ? false : true;
        isTethered = statusBitsMSB[STATUS_MSB_OFFSET_TETHERED] == 0 ? false : true;
        warningTimeout = statusBitsLSB[STATUS_LSB_OFFSET_WARNING_TIMEOUT] == 0 ? false : true;
        isEnabled = statusBitsLSB[STATUS_LSB_OFFSET_ENABLED] != 0
                && (statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_LOAN] == 0)
                && (statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_TETHER] == 0);
        isLent = statusBitsMSB[STATUS_MSB_OFFSET_IS_LOANED] == 0 ? false : true;
        coinCellByte = scanRecord[COIN_CELL_BYTE_OFFSET];
        fadeStopByte = scanRecord[FADE_STOP_BYTE_OFFSET];
        batteryVoltage = (scanRecord[PT_BATTERY_VOLTAGE_BYTE] & 0xFF) / 10.0;
        coinCellVoltage = (scanRecord[COIN_CELL_VOLTAGE_BYTE] & 0xFF) * 0.007 + 1.8;
    }
}
