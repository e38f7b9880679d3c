/*
 * Turns one raw BLE scan record from a tag into a fixed set of parsed values. The constructor
 * copies a 22-byte manufacturer-data window that starts at scan-record index 9. It then derives
 * every field from that copy once, so the getters only return stored values. The status bytes at
 * window offsets 11 and 12 are expanded into bit arrays, and the STATUS offset constants index
 * those arrays to set the boolean flags. A missing or short record leaves zero bytes in the window
 * instead of failing the copy. The static getDataFromRange slices any range with the same zero
 * padding.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;

public class TagAdvertisement extends Advertisement {


    public static final int IMPEDANCE_MAX_BYTES = 0xFF;
    public static final int IMPEDANCE_MAX_VALUE = 0xFF;
    /**
     * Added to the unsigned temperature byte, so a raw 0 reads as -40 and a raw 255 as 215.
     */
    public static final int TEMPERATURE_ADJUSTMENT_ADD = -40;
    /**
     * 31 is MFG_DATA_INDEX (9) plus MFG_DATA_LENGTH (22), so the window ends exactly at the end of
     * a 31-byte record.
     */
    public static final int SCAN_REC_LENGTH = 31;
    public static final int MFG_DATA_INDEX = 9;
    public static final int MFG_DATA_LENGTH = 22;
    /**
     * The MFG_DATA_OFFSET values index manufacturerData, not the scan record; offset 14 here is
     * scan-record byte 23.
     */
    public static final int MFG_DATA_OFFSET_TEMPERATURE = 14;
    public static final int MFG_DATA_OFFSET_IMPEDANCE = 18;
    public static final int MFG_DATA_OFFSET_VOLTAGE_HEALTH = 21;
    public static final int MFG_DATA_OFFSET_USAGE_COULOMBS = 16;

    /**
     * These split the state-of-charge byte: the upper nibble is the percentage field and the low
     * two bits are the LED field, and bits 2 and 3 feed neither.
     */
    public static final int STATE_OF_CHARGE_PERCENTAGE_MASK = 0xF0;
    public static final int STATE_OF_CHARGE_LED_MASK = 0x03;
    public static final int STATE_OF_CHARGE_PERCENTAGE_SHIFT = 4;

    /**
     * Bit indexes into statusBitsLSB. SOC_PUSHED and DISABLED_BY_DELAY are both 1, so isSOCPushed
     * and isDisabledByDelay always hold the same value.
     */
    public static final int STATUS_LSB_OFFSET_ENABLED = 5;
    public static final int STATUS_LSB_OFFSET_DISCHARGING = 0;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_TETHER = 7;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_LOAN = 6;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_DELAY = 1;
    public static final int STATUS_LSB_OFFSET_FIRMWARE_PACK_ENABLED = 4;
    public static final int STATUS_LSB_OFFSET_WARNING_TIMEOUT = 3;
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 1;

    /**
     * Bit indexes into statusBitsMSB; each index from 0 to 7 is used exactly once.
     */
    public static final int STATUS_MSB_OFFSET_OVER_TEMP = 3;
    public static final int STATUS_MSB_OFFSET_LOW_CHARGE = 2;
    public static final int STATUS_MSB_OFFSET_FULLYCHARGED = 4;
    public static final int STATUS_MSB_OFFSET_APP_PACK_ENABLED = 6;
    public static final int STATUS_MSB_OFFSET_IS_CHARGING = 5;
    public static final int STATUS_MSB_OFFSET_COMMISSIONED = 0;
    public static final int STATUS_MSB_OFFSET_IS_LOANED = 7;
    public static final int STATUS_MSB_OFFSET_TETHERED = 1;
    // byte 9 - state of charge
    public static final int MFG_DATA_OFFSET_STATE_OF_CHARGE = 9;
    // byte 11 - status lsb
    public static final int MFG_DATA_OFFSET_STATUS_LSB = 11;
    // byte 12 - status msb
    public static final int MFG_DATA_OFFSET_STATUS_MSB = 12;
    public static final int MFG_DATA_OFFSET_PAIRING_CONTROL_TYPE = 12;
    // byte 13 - firmware version
    public static final int MFG_DATA_FIRMWARE_MAJOR_VERSION_MASK = 0xE0;
    public static final int MFG_DATA_FIRMWARE_MINOR_VERSION_MASK = 0x1F;
    public static final int MFG_DATA_OFFSET_FIRMWARE_VERSION = 13;
    public static final int MFG_DATA_OFFSET_VOLTAGE = 15;
    public static final int USAGE_COULOMBS_MAX_BYTES = 0xFFFF;

    /**
     * Equals USAGE_COULOMBS_MAX_BYTES (65535) divided by USAGE_COULOMBS_ADJUSTMENT_DIVIDE (10),
     * which is 6553.5, rounded up.
     */
    public static final int USAGE_COULOMBS_MAX_VALUE = 6554;
    public static final int VOLTAGE_ADJUSTMENT_DIVIDE = 10;

    public static final int USAGE_COULOMBS_ADJUSTMENT_DIVIDE = 10;
    public static final ByteRange MFG_DATA_RANGE_COMPANY_ID = new ByteRange(0, 2);
    public static final ByteRange MFG_DATA_RANGE_DIVISION_ID = new ByteRange(2, 1);
    public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new ByteRange(9, 3);
    public static final ByteRange MFG_DATA_RANGE_CAPACITY_HEALTH = new ByteRange(19, 2);
    public static final byte[] COMPANY_ID = {(byte) 0xfe, 0x00};
    public static final byte[] DIVISION_ID = {0};
    public static final byte[] BATTERY_ARRAY = {0x02, 0x01, 0x06, 0x03, 0x02, (byte) 0xce, (byte) 0xfa};
    public final int productTypeIndex;
    public final int temperature;
    public final boolean isSOCPushed;
    public final int usage;
    public final int rssi;
    public final byte[] scanRecord;
    public final byte[] manufacturerData;
    /**
     * Each array is built from a single window byte and is read only through the STATUS offset
     * constants.
     */
    public final int[] statusBitsLSB;
    public final int[] statusBitsMSB;
    public final int stateOfCharge;
    public final int stateOfChargePercentage;
    public final int stateOfChargeLEDS;
    public final boolean isCommissioned;
    public final boolean isEnabled;
    /**
     * This boolean is supposed to correspond with the UI LED array that illuminates the low/not charging state
     */
    public final boolean isChargeLow;
    public final boolean isCharging;
    public final boolean isLoaned;
    public final boolean isTethered;
    public final boolean isDischarging;
    public final boolean isFullyCharged;
    public final boolean isOverTemperature;
    public final boolean isDisabledByDelay;
    public final boolean isDisabledByLoan;
    public final boolean isDisabledByTether;
    public final boolean isAppPackEnabled;
    public final boolean isFirmwarePackEnabled;
    public final boolean warningTimeout;
    /**
     * Holds the raw status-LSB byte (window offset 11), which getBackupCellStatus decodes again.
     */
    public final byte coinCellByte;

    /**
     * Does all parsing through the two-argument constructor, then stores paramContext in the
     * inherited context field.
     */
    public TagAdvertisement( int paramRssi, byte[] paramScanRecord, Context paramContext,
                             AdvertisementDefinition paramDefinition ) {
        this( paramRssi, paramScanRecord );
        this.context = paramContext;
    }

    public TagAdvertisement( int paramRssi, byte[] paramScanRecord ) {
        this.rssi = paramRssi;
        this.scanRecord = paramScanRecord;
        // The window is always 22 bytes long whatever the input, so every fixed offset below stays
        // in bounds.
        this.manufacturerData = new byte[MFG_DATA_LENGTH];
        // For a 20-byte record this is 11, so window bytes 11 to 21 stay zero. A null record gives
        // 0, and a record shorter than 9 bytes gives a negative value that the next line clamps to
        // 0.
        int availableLength = null == paramScanRecord ? 0 : paramScanRecord.length - MFG_DATA_INDEX;
        int copyLength = Math.max( 0, Math.min( this.manufacturerData.length, availableLength ) );
        if( copyLength > 0 ) {
            System.arraycopy(
                    paramScanRecord,
                    MFG_DATA_INDEX,
                    this.manufacturerData,
                    0,
                    copyLength
            );
        }
        this.statusBitsLSB = ByteUtils.convertBytesToBitArray( new byte[]{this.manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]} );
        this.statusBitsMSB = ByteUtils.convertBytesToBitArray( new byte[]{this.manufacturerData[MFG_DATA_OFFSET_STATUS_MSB]} );
        // These helpers read manufacturerData, so they must run after the copy above.
        this.productTypeIndex = productTypeIndexFromManufacturerData();
        this.temperature = temperatureFromManufacturerData();
        this.isSOCPushed = statusBitsLSB[STATUS_LSB_OFFSET_SOC_PUSHED] != 0;
        // byte 16 - usage
        this.usage = this.manufacturerData[MFG_DATA_OFFSET_USAGE_COULOMBS] & 0xFF;
        // byte 9 - state of charge
        this.stateOfCharge = manufacturerData[MFG_DATA_OFFSET_STATE_OF_CHARGE] & 0xFF;
        // For a byte of 0xA3, the percentage field is 0xA0 >> 4 = 10 and the LED field on the next
        // line is 3; the percentage field ranges from 0 to 15.
        this.stateOfChargePercentage = ( stateOfCharge & STATE_OF_CHARGE_PERCENTAGE_MASK ) >> STATE_OF_CHARGE_PERCENTAGE_SHIFT;
        this.stateOfChargeLEDS = ( stateOfCharge & STATE_OF_CHARGE_LED_MASK );
        this.isCommissioned = statusBitsMSB[STATUS_MSB_OFFSET_COMMISSIONED] != 0;
        this.isLoaned = statusBitsMSB[STATUS_MSB_OFFSET_IS_LOANED] != 0;
        this.isTethered = statusBitsMSB[STATUS_MSB_OFFSET_TETHERED] != 0;
        this.isEnabled = statusBitsLSB[STATUS_LSB_OFFSET_ENABLED] != 0;
        this.isChargeLow = statusBitsMSB[STATUS_MSB_OFFSET_LOW_CHARGE] != 0;
        this.isCharging = statusBitsMSB[STATUS_MSB_OFFSET_IS_CHARGING] != 0;
        this.isDischarging = statusBitsLSB[STATUS_LSB_OFFSET_DISCHARGING] != 0;
        this.isFullyCharged = statusBitsMSB[STATUS_MSB_OFFSET_FULLYCHARGED] != 0;
        this.isOverTemperature = statusBitsMSB[STATUS_MSB_OFFSET_OVER_TEMP] != 0;
        this.isDisabledByDelay = statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_DELAY] != 0;
        this.isDisabledByLoan = statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_LOAN] != 0;
        this.isDisabledByTether = statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_TETHER] != 0;
        this.isAppPackEnabled = statusBitsMSB[STATUS_MSB_OFFSET_APP_PACK_ENABLED] != 0;
        this.isFirmwarePackEnabled = statusBitsLSB[STATUS_LSB_OFFSET_FIRMWARE_PACK_ENABLED] != 0;
        this.warningTimeout = statusBitsLSB[STATUS_LSB_OFFSET_WARNING_TIMEOUT] != 0;
        // The same byte that statusBitsLSB was built from, kept raw.
        this.coinCellByte = manufacturerData[MFG_DATA_OFFSET_STATUS_LSB];
    }

    public static TagAdvertisement createFromAdvDefinition( int paramRssi, byte[] paramScanRecord,
                                                            Context paramContext, AdvertisementDefinition paramDefinition ) {
        return new TagAdvertisement( paramRssi, paramScanRecord, paramContext, paramDefinition );
    }

    public static TagAdvertisement createFromScanRecord( int paramRssi, byte[] paramScanRecord ) {
        return new TagAdvertisement( paramRssi, paramScanRecord );
    }

    /**
     * Copies getLength() bytes from getStart(). With a 10-byte record and a range starting at 9
     * with length 3, one byte is copied and two zeros follow.
     */
    public static byte[] getDataFromRange( byte[] paramScanRecord, ByteRange paramRange ) {
        byte[] tempArray = new byte[paramRange.getLength()];
        int start = paramRange.getStart();
        // A null record or a negative start yields an all-zero array of the range's length.
        int availableLength = ( null == paramScanRecord || start < 0 ) ? 0 : paramScanRecord.length - start;
        int copyLength = Math.max( 0, Math.min( tempArray.length, availableLength ) );
        if( copyLength > 0 ) {
            System.arraycopy( paramScanRecord, start, tempArray, 0, copyLength );
        }
        return tempArray;
    }

    /**
     * Passes window bytes 9, 10 and 2 to ByteUtils in that order. Byte 9 is also the
     * state-of-charge byte.
     */
    private int productTypeIndexFromManufacturerData() {
        byte[] tempData = new byte[3];
        tempData[0] = this.manufacturerData[MFG_DATA_OFFSET_STATE_OF_CHARGE];
        tempData[1] = this.manufacturerData[10];
        tempData[2] = this.manufacturerData[2];
        return ByteUtils.convertBytesToUint8S( tempData );
    }

    private int temperatureFromManufacturerData() {
        // A raw byte of 100 gives 60.
        return ( this.manufacturerData[MFG_DATA_OFFSET_TEMPERATURE] & 0xFF ) + TEMPERATURE_ADJUSTMENT_ADD;
    }

    // bits 3-4 of the status lsb byte
    public int getBackupCellStatus() {
        // Masks bits 3 and 4 and shifts them down, so the result is 0 to 3; a byte of 0x18 gives 3
        // and 0x08 gives 1.
        return ( this.coinCellByte & 0x18 ) >> 3;
    }

    /**
     * @return production index number
     */
    @Override
    public int getProductTypeIndex() {
        return productTypeIndex;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * @return the battery state of charge
     */
    public int getStateOfCharge() {
        return stateOfCharge;
    }

    public int getStateOfChargePercentage() {
        return stateOfChargePercentage;
    }

    /**
     * @return drill temperature sensor
     */
    public int getTemperature() {
        return temperature;
    }

    public int getUsage() {
        return usage;
    }

    /**
     * @return true if the given type is DCE
     */
    @Override
    public boolean is( String paramType ) {
        // The match is exact and case-sensitive, so "dce" returns false.
        if( null == paramType ) {
            return false;
        }
        return paramType.equals( "DCE" );
    }

    /**
     * @return true if charging
     */
    public boolean isCharging() {
        return isCharging;
    }

    @Override
    public boolean isCommissioned() {
        return isCommissioned;
    }

    /**
     * @return true if the tool is enabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isLoaned() {
        return isLoaned;
    }

    public boolean isSOCPushed() {
        return isSOCPushed;
    }

    public boolean isTethered() {
        return isTethered;
    }

    public boolean isWarningTimeout() {
        return warningTimeout;
    }
}
