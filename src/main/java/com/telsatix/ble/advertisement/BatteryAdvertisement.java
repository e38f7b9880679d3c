/*
 * Decodes a battery device's BLE scan record into read-only fields: the decoded values are fixed
 * at construction, and each getter returns one of them or a copy of one of the arrays. Both
 * constructors copy 22 bytes starting at scan-record index 9 into manufacturerData. They then
 * decode the two status bytes into bit arrays and read temperature, usage and state of charge from
 * it. The definition-driven constructor looks up a byte index and bit offset for each property in
 * an AdvertisementDefinition, while the other constructor uses the fixed offset constants declared
 * here. The two check methods work differently: they read scanRecord directly on each call and
 * apply their own thresholds, independent of the status flags.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementPropertyDefinition;

/*
 * Advertisement packet parser for battery (DCB) devices
 */
public class BatteryAdvertisement extends Advertisement {

    /**
     * Set only by the fixed-offset constructor; the definition-driven constructor leaves it as the
     * empty string.
     */
    public String deviceType = "";


    public boolean checkTagLowVoltage() {
        // Reads the scan record directly, so index 24 is manufacturer data offset 15.
        byte[] voltageBytes = new byte[] { scanRecord[MFG_DATA_INDEX + MFG_DATA_OFFSET_VOLTAGE] };
        // The byte is wrapped in a one-element array because the converter takes an array of
        // bytes.
        double voltage = (double) ByteUtils.convertBytesToUint8S(voltageBytes);

        // Dividing by 59.5 and comparing with 1 is the same as testing voltage < 59.5: a converted
        // value of 59 gives about 0.99 and returns true, while 60 gives about 1.008 and returns
        // false.
        return (voltage / 59.5 < 1);
    }

    /**
     * Reads the raw temperature byte at scanRecord[9 + 14] = scanRecord[23], applying the same -40
     * shift used for the temperature field; the result does not depend on the isOverTemperature
     * status bit.
     */
    public boolean checkTagOverTemperature() {
        byte[] TemperatureBytes = new byte[]{scanRecord[MFG_DATA_INDEX + MFG_DATA_OFFSET_TEMPERATURE]};
        double temp = (double) ByteUtils.convertBytesToUint8S(TemperatureBytes) + TEMPERATURE_ADJUSTMENT_ADD;
        // After the -40 shift, a converted byte of 217 gives 177 and returns true, while 216 gives
        // exactly 176 and returns false.
        if (temp > 176) {
            return true;
        } else {
            return false;
        }
    }

    // Values for scan record byte array
    public static final int SCAN_REC_LENGTH = 31;

    // Manufacturer specific data
    public static final int MFG_DATA_INDEX = 9;
    /**
     * Offsets in this group are relative to manufacturerData; add MFG_DATA_INDEX to get the
     * scan-record index, so offset 15 is scanRecord[24].
     */
    public static final int MFG_DATA_OFFSET_PAIRING_CONTROL_TYPE = 12;
    public static final int MFG_DATA_OFFSET_STATE_OF_CHARGE = 9;
    public static final int MFG_DATA_OFFSET_STATUS_LSB = 10;
    public static final int MFG_DATA_OFFSET_STATUS_MSB = 11;
    public static final int MFG_DATA_OFFSET_FIRMWARE_VERSION = 13;
    public static final int MFG_DATA_OFFSET_TEMPERATURE = 14;
    /**
     * The major mask keeps the top three bits and the minor mask keeps the low five: for a
     * firmware byte of 0x45, 0x45 & 0xE0 = 0x40 and 0x45 & 0x1F = 5.
     */
    public static final int MFG_DATA_FIRMWARE_MAJOR_VERSION_MASK = 0xE0; // 0b11100000
    public static final int MFG_DATA_FIRMWARE_MINOR_VERSION_MASK = 0x1F; // 0b00011111
    public static final int MFG_DATA_OFFSET_USAGE_COULOMBS = 16;
    public static final int MFG_DATA_OFFSET_VOLTAGE = 15;
    public static final int MFG_DATA_OFFSET_IMPEDANCE = 18;
    public static final int MFG_DATA_OFFSET_VOLTAGE_HEALTH = 21;
    /**
     * The copy covers manufacturer-data offsets 0 through 21, and 21 is the highest offset
     * constant above, so every fixed offset falls inside the copy.
     */
    public static final int MFG_DATA_LENGTH = 22;
    /**
     * Holds scanRecord[9..30] and is filled first in both constructors; every later decoding step
     * reads from it.
     */
    public final byte[] manufacturerData;

    // Scan record byte indexes
    public static final byte BATTERY_ARRAY[] = {0x02, 0x01,0x06, 0x03, 0x02, (byte)0xCE, (byte)0xFA};
    public static final ByteRange MFG_DATA_RANGE_COMPANY_ID = new ByteRange(0, 2);
    public static final byte[] COMPANY_ID = new byte[]{-2, 0};

    /**
     * A one-byte range at manufacturer-data offset 2.
     */
    public static final ByteRange MFG_DATA_RANGE_DIVISION_ID = new ByteRange(2, 1);
    public static final byte[] DIVISION_ID = new byte[]{0};

    /**
     * Three bytes at manufacturer-data offsets 9, 10 and 11, used by the fixed-offset constructor
     * to build productTypeIndex.
     */
    public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new ByteRange(9, 3);
    public final int productTypeIndex;

    // Status bits in manufacturer data
    public static final int STATUS_MSB_OFFSET_COMMISSIONED = 0;
    /**
     * Bit positions are indexes into the array that ByteUtils.convertBytesToBitArray returns for
     * the status MSB byte at offset 11.
     */
    public static final int STATUS_MSB_OFFSET_TETHERED = 1;
    public static final int STATUS_MSB_OFFSET_LOW_CHARGE = 2;
    public static final int STATUS_MSB_OFFSET_OVER_TEMP = 3;
    public static final int STATUS_MSB_OFFSET_FULLYCHARGED = 4;
    public static final int STATUS_MSB_OFFSET_IS_CHARGING = 5;
    public static final int STATUS_MSB_OFFSET_APP_PACK_ENABLED = 6;
    public static final int STATUS_MSB_OFFSET_IS_LOANED = 7;

    /**
     * Bit positions are indexes into the bit array of the status LSB byte at offset 10.
     */
    public static final int STATUS_LSB_OFFSET_DISCHARGING = 0;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_DELAY = 1;
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 2;
    public static final int STATUS_LSB_OFFSET_WARNING_TIMEOUT = 3;
    public static final int STATUS_LSB_OFFSET_FIRMWARE_PACK_ENABLED = 4;
    public static final int STATUS_LSB_OFFSET_ENABLED = 5;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_LOAN = 6;
    public static final int STATUS_LSB_OFFSET_DISABLED_BY_TETHER = 7;

    // State of charge
    public static final int STATE_OF_CHARGE_PERCENTAGE_MASK = 0xF0; // 0b11110000
    /**
     * The shift moves the masked upper nibble down, so stateOfChargePercentage ranges from 0 to
     * 15.
     */
    public static final int STATE_OF_CHARGE_PERCENTAGE_SHIFT = 4;
    public static final int STATE_OF_CHARGE_LED_MASK = 0x03; // 0b00000011
    public final int stateOfCharge;
    public final int stateOfChargePercentage;
    public final int stateOfChargeLEDS;

    // Capacity health
    public static final ByteRange MFG_DATA_RANGE_CAPACITY_HEALTH = new ByteRange(19, 2);

    /**
     * Both arrays are always decoded from the fixed offsets 10 and 11, even in the
     * definition-driven constructor.
     */
    public final int[] statusBitsLSB;
    public final int[] statusBitsMSB;
    public final int rssi;
    /**
     * Holds the unsigned byte plus TEMPERATURE_ADJUSTMENT_ADD, so values run from -40 to 215.
     */
    public final int temperature;
    public final int usage;

    /**
     * Keeps the array reference passed to the constructor; getScanRecord returns a copy of it.
     */
    public final byte[] scanRecord;

    /**
     * Every flag from here down is assigned exactly once, in whichever constructor runs.
     */
    public final boolean isCommissioned;
    public final boolean isLoaned;
    public final boolean isTethered;
    public final boolean isEnabled;
    public final boolean isChargeLow;
    public final boolean isCharging;
    public final boolean isSOCPushed;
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
     * Delegates directly to the definition-driven constructor, so it throws whatever that
     * constructor throws.
     */
    public static BatteryAdvertisement createFromScanRecord(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition advertisementDefinition) {
        return new BatteryAdvertisement(rssi, scanRecord, context, advertisementDefinition);
    }

    public BatteryAdvertisement(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition advertisementDefinition) {

        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.context = context;

        // Pull out the manufacturer data from the scan record
        manufacturerData = new byte[MFG_DATA_LENGTH];
        // The copy needs scanRecord.length of at least 31 (9 + 22), which matches SCAN_REC_LENGTH;
        // with a shorter array, arraycopy throws IndexOutOfBoundsException and construction fails
        // before any field is decoded.
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        // The bytes field of the PTI property holds three indexes into manufacturerData.
        AdvertisementPropertyDefinition pti = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.PTI.toString());
        // Extract specific values
        statusBitsLSB = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]});
        // These arrays come from the fixed offsets rather than the definition, so if the
        // definition places status bits elsewhere, getStatusBitsLSB and getStatusBitsMSB can
        // disagree with the boolean flags set below.
        statusBitsMSB = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_MSB]});
        byte[] data = new byte[3];
        // The bytes are taken in the reverse order of pti.bytes: if pti.bytes is {9, 10, 11}, data
        // becomes {m[11], m[10], m[9]}, whereas the fixed-offset constructor passes m[9], m[10],
        // m[11] in ascending order.
        data[0] = manufacturerData[pti.bytes[2]];
        data[1] = manufacturerData[pti.bytes[1]];
        data[2] = manufacturerData[pti.bytes[0]];
        productTypeIndex = ByteUtils.convertBytesToUint8S(data);

        // The TEMPERATURE property's bytes[0] is used as an index into manufacturerData, not into
        // scanRecord.
        temperature = temperatureFromManufacturerData(advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.TEMPERATURE.toString()).bytes[0]);

        // Masking with 0xff turns the signed Java byte into an unsigned value: a byte of 0xC8,
        // which Java reads as -56, becomes 200.
        usage = (int) (manufacturerData[advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.USAGE_COULOMBS.toString()).bytes[0]] & 0xff);

        stateOfCharge = (int) (manufacturerData[advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.STATE_OF_CHARGE.toString()).bytes[0]] & 0xff);
        // Example: a state-of-charge byte of 0xA3 (163) gives a percentage of 0xA0 >> 4 = 10 and
        // LEDs of 0xA3 & 0x03 = 3; bits 2 and 3 feed neither field.
        stateOfChargePercentage = (stateOfCharge & STATE_OF_CHARGE_PERCENTAGE_MASK) >> STATE_OF_CHARGE_PERCENTAGE_SHIFT;
        stateOfChargeLEDS = stateOfCharge & STATE_OF_CHARGE_LED_MASK;

        // Extract status information
        {
            // Every flag in this block follows the same pattern: the property's bytes[0] picks the
            // manufacturer-data byte, its offset picks the bit in the returned array, and a
            // nonzero bit means set. The definition must therefore contain every property looked
            // up here.
            AdvertisementPropertyDefinition commissoned = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.COMMISSIONED.toString());
            isCommissioned = ByteUtils.convertBytesToBitArray(manufacturerData[commissoned.bytes[0]])[commissoned.offset] != 0;

            AdvertisementPropertyDefinition isLoaned = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.IS_LOANED.toString());
            this.isLoaned = ByteUtils.convertBytesToBitArray(manufacturerData[isLoaned.bytes[0]])[isLoaned.offset] != 0;

            AdvertisementPropertyDefinition tethered = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.TETHERED.toString());
            this.isTethered = ByteUtils.convertBytesToBitArray(manufacturerData[tethered.bytes[0]])[tethered.offset] != 0;

            AdvertisementPropertyDefinition isEnabled = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.ENABLED.toString());
            this.isEnabled = ByteUtils.convertBytesToBitArray(manufacturerData[isEnabled.bytes[0]])[isEnabled.offset] != 0;

            AdvertisementPropertyDefinition lowCharge = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.LOW_CHARGE.toString());
            this.isChargeLow = ByteUtils.convertBytesToBitArray(manufacturerData[lowCharge.bytes[0]])[lowCharge.offset] != 0;

            AdvertisementPropertyDefinition isCharging = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.IS_CHARGING.toString());
            this.isCharging = ByteUtils.convertBytesToBitArray(manufacturerData[isCharging.bytes[0]])[isCharging.offset] != 0;

            // For this one product type index, the definition entry that supplies the SOC-pushed
            // bit depends on isCommissioned, so isCommissioned must already be assigned when this
            // line runs; every other product type uses SOC_PUSHED.
            if (productTypeIndex == 16654337) {
                if (isCommissioned) {
                    AdvertisementPropertyDefinition socPushed = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.SOC_PUSHED.toString());
                    this.isSOCPushed = ByteUtils.convertBytesToBitArray(manufacturerData[socPushed.bytes[0]])[socPushed.offset] != 0;
                } else {
                    AdvertisementPropertyDefinition socPushed = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.SOC_PUSHED_ANTITHEFT_BATTERY_UNPAIRED.toString());
                    this.isSOCPushed = ByteUtils.convertBytesToBitArray(manufacturerData[socPushed.bytes[0]])[socPushed.offset] != 0;
                }
            } else {
                AdvertisementPropertyDefinition socPushed = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.SOC_PUSHED.toString());
                this.isSOCPushed = ByteUtils.convertBytesToBitArray(manufacturerData[socPushed.bytes[0]])[socPushed.offset] != 0;
            }

            AdvertisementPropertyDefinition discharing = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.DISCHARGING.toString());
            this.isDischarging = ByteUtils.convertBytesToBitArray(manufacturerData[discharing.bytes[0]])[discharing.offset] != 0;

            AdvertisementPropertyDefinition fullyCharge = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.FULLY_CHARGE.toString());
            this.isFullyCharged = ByteUtils.convertBytesToBitArray(manufacturerData[fullyCharge.bytes[0]])[fullyCharge.offset] != 0;

            AdvertisementPropertyDefinition overTemp = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.OVER_TEMP.toString());
            this.isOverTemperature = ByteUtils.convertBytesToBitArray(manufacturerData[overTemp.bytes[0]])[overTemp.offset] != 0;

            AdvertisementPropertyDefinition disabledDelay = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.DISABLED_BY_DELAY.toString());
            this.isDisabledByDelay = ByteUtils.convertBytesToBitArray(manufacturerData[disabledDelay.bytes[0]])[disabledDelay.offset] != 0;

            AdvertisementPropertyDefinition disableLoan = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.DISABLED_BY_LOAN.toString());
            this.isDisabledByLoan = ByteUtils.convertBytesToBitArray(manufacturerData[disableLoan.bytes[0]])[disableLoan.offset] != 0;

            AdvertisementPropertyDefinition disableTether = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.DISABLED_BY_TETHER.toString());
            this.isDisabledByTether = ByteUtils.convertBytesToBitArray(manufacturerData[disableTether.bytes[0]])[disableTether.offset] != 0;

            AdvertisementPropertyDefinition appEnable = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.IS_ENABLE.toString());
            this.isAppPackEnabled = ByteUtils.convertBytesToBitArray(manufacturerData[appEnable.bytes[0]])[appEnable.offset] != 0;

            AdvertisementPropertyDefinition firmWareEnabled = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.FIRMWARE_PACK_ENABLED.toString());
            this.isFirmwarePackEnabled = ByteUtils.convertBytesToBitArray(manufacturerData[firmWareEnabled.bytes[0]])[firmWareEnabled.offset] != 0;

            AdvertisementPropertyDefinition warningTime = advertisementDefinition.propertyDefinition.get(AdvertisementDefinition.BatteryEnumProperties.WARNING_TIMEOUT.toString());
            this.warningTimeout = ByteUtils.convertBytesToBitArray(manufacturerData[warningTime.bytes[0]])[warningTime.offset] != 0;
        }
    }

    /**
     * Matches only the exact, case-sensitive string "DCB" and returns false for null; the
     * deviceType field is not consulted.
     */
    @Override
    public boolean is(String testDeviceType) {
        if(testDeviceType == null)
            return false;

        if (testDeviceType.equals("DCB")) {
            return true;
        }

        return false;
    }

    /*
     Parses the scan record using the fixed offsets above instead of an advertisement definition.
     */
    public static BatteryAdvertisement createFromScanRecord(String deviceType, int rssi, byte[] scanRecord) {
        // Has the same scan-record length requirement as the definition-driven path.
        return new BatteryAdvertisement(deviceType, rssi, scanRecord);
    }

    /**
     * Unlike the definition-driven constructor, it also stores deviceType.
     */
    public BatteryAdvertisement(String deviceType, int rssi, byte[] scanRecord) {
        this.deviceType = deviceType;
        this.rssi = rssi;
        this.scanRecord = scanRecord;

        // Pull out the manufacturer data from the scan record
        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        // Extract specific values
        statusBitsLSB = ByteUtils.convertBytesToBitArray(new byte[] {manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]});
        statusBitsMSB = ByteUtils.convertBytesToBitArray(new byte[] {manufacturerData[MFG_DATA_OFFSET_STATUS_MSB]});
        // Reads manufacturer-data offsets 9 to 11 in ascending order through
        // MFG_DATA_RANGE_PRODUCT_TYPE_INDEX.
        productTypeIndex = productTypeIndexFromManufacturerData();
        // For example, a raw temperature byte of 100 gives 100 - 40 = 60.
        temperature = temperatureFromManufacturerData(MFG_DATA_OFFSET_TEMPERATURE);

        usage = (int)(manufacturerData[MFG_DATA_OFFSET_USAGE_COULOMBS] & 0xff);

        stateOfCharge = (int)(manufacturerData[MFG_DATA_OFFSET_STATE_OF_CHARGE] & 0xff);
        stateOfChargePercentage = (stateOfCharge & STATE_OF_CHARGE_PERCENTAGE_MASK) >> STATE_OF_CHARGE_PERCENTAGE_SHIFT;
        stateOfChargeLEDS = stateOfCharge & STATE_OF_CHARGE_LED_MASK;

        // Extract status information
        isCommissioned = statusBitsMSB[STATUS_MSB_OFFSET_COMMISSIONED] != 0;
        // The flags here come from two bytes: the MSB byte at offset 11 supplies commissioned,
        // tethered, low charge, over-temperature, fully charged, charging, app pack and loaned,
        // and the LSB byte at offset 10 supplies the remaining eight flags.
        isLoaned = statusBitsMSB[STATUS_MSB_OFFSET_IS_LOANED] != 0;
        isTethered = statusBitsMSB[STATUS_MSB_OFFSET_TETHERED] != 0;
        isEnabled = statusBitsLSB[STATUS_LSB_OFFSET_ENABLED] != 0;
        isChargeLow = statusBitsMSB[STATUS_MSB_OFFSET_LOW_CHARGE] != 0;
        isCharging = statusBitsMSB[STATUS_MSB_OFFSET_IS_CHARGING] != 0;
        isSOCPushed = statusBitsLSB[STATUS_LSB_OFFSET_SOC_PUSHED] != 0;
        isDischarging = statusBitsLSB[STATUS_LSB_OFFSET_DISCHARGING] != 0;
        isFullyCharged = statusBitsMSB[STATUS_MSB_OFFSET_FULLYCHARGED] != 0;
        isOverTemperature = statusBitsMSB[STATUS_MSB_OFFSET_OVER_TEMP] != 0;
        isDisabledByDelay = statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_DELAY] != 0;
        isDisabledByLoan = statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_LOAN] != 0;
        isDisabledByTether = statusBitsLSB[STATUS_LSB_OFFSET_DISABLED_BY_TETHER] != 0;
        isAppPackEnabled = statusBitsMSB[STATUS_MSB_OFFSET_APP_PACK_ENABLED] != 0;
        isFirmwarePackEnabled = statusBitsLSB[STATUS_LSB_OFFSET_FIRMWARE_PACK_ENABLED] != 0;
        warningTimeout = statusBitsLSB[STATUS_LSB_OFFSET_WARNING_TIMEOUT] != 0;
    }

    // ===========================
    // Utility and helper methods
    // ===========================

    public static byte[] getDataFromRange(byte[] data, ByteRange range) {
        // Throws IndexOutOfBoundsException when start plus length exceeds data.length; for
        // example, range (9, 3) on the 22-byte manufacturer data copies indexes 9, 10 and 11.
        byte[] output = new byte[range.getLength()];
        System.arraycopy(data, range.getStart(), output, 0, output.length);
        return output;
    }

    private int productTypeIndexFromManufacturerData() {
        // Must run after manufacturerData has been filled; the fixed-offset constructor fills it
        // before calling this method.
        byte[] bytes = getDataFromRange(manufacturerData, MFG_DATA_RANGE_PRODUCT_TYPE_INDEX);
        return ByteUtils.convertBytesToUint8S(bytes);
    }

    private int temperatureFromManufacturerData(int index) {
        // Masking first makes the result range from -40 (byte 0x00) to 215 (byte 0xFF) rather than
        // going negative for bytes above 127.
        return (int)(manufacturerData[index] & 0xff) + TEMPERATURE_ADJUSTMENT_ADD;
    }

    // ==============
    // Constants
    // ==============
    public static final int TEMPERATURE_ADJUSTMENT_ADD = -40;
    public static final int VOLTAGE_ADJUSTMENT_DIVIDE = 10;
    public static final int USAGE_COULOMBS_ADJUSTMENT_DIVIDE = 10;
    public static final int IMPEDANCE_MAX_VALUE = 255;
    public static final int IMPEDANCE_MAX_BYTES = 255;
    public static final int USAGE_COULOMBS_MAX_VALUE = 6554;
    public static final int USAGE_COULOMBS_MAX_BYTES = 65535;

    // ============================
    // Getters
    // ============================

    public byte[] getManufacturerData() {
        // Returns a copy, so changes the caller makes do not reach this object's array.
        return manufacturerData.clone();
    }

    @Override
    public int getProductTypeIndex() {
        return productTypeIndex;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        // Returns a copy of the stored scan record; changes to the returned array leave this
        // object unchanged.
        return scanRecord.clone();
    }

    public int  getStateOfCharge() {
        return stateOfCharge;
    }

    public int getStateOfChargeLEDS() {
        return stateOfChargeLEDS;
    }

    public int getStateOfChargePercentage() {
        return stateOfChargePercentage;
    }


    public int[] getStatusBitsLSB() {
        // Returns a copy; the indexes match the STATUS_LSB_OFFSET_* constants.
        return statusBitsLSB.clone();
    }

    public int[] getStatusBitsMSB() {
        // Returns a copy; the indexes match the STATUS_MSB_OFFSET_* constants.
        return statusBitsMSB.clone();
    }

    public int getTemperature() {
        return temperature;
    }

    public int getUsage() {
        return usage;
    }

    // Status bits
    @Override
    public boolean isCommissioned() {
        return isCommissioned;
    }

    public boolean isLoaned() {
        return isLoaned;
    }

    public boolean isTethered() {
        return isTethered;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isChargeLow() {
        return isChargeLow;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isSOCPushed() {
        return isSOCPushed;
    }

    public boolean isDischarging() {
        return isDischarging;
    }

    public boolean isFullyCharged() {
        return isFullyCharged;
    }

    public boolean isOverTemperature() {
        return isOverTemperature;
    }

    public boolean isDisabledByDelay() {
        return isDisabledByDelay;
    }
    public boolean isDisabledByLoan() {
        return isDisabledByLoan;
    }
    public boolean isDisabledByTether() {
        return isDisabledByTether;
    }

    public boolean isAppPackEnabled() {
        return isAppPackEnabled;
    }

    public boolean isFirmwarePackEnabled() {
        return isFirmwarePackEnabled;
    }

    public boolean isWarningTimeout() {
        return warningTimeout;
    }

}
