/*
 * Parses a drill's BLE scan record into status fields, either at fixed byte and bit positions or
 * at positions looked up in an AdvertisementDefinition. Both constructors first zero-pad the
 * record to 31 bytes and copy bytes 9 to 30 into manufacturerData. They then decode the flags,
 * product type index, voltage and seconds-left byte once. The getters only return or mask those
 * stored values. The static factories choose the constructor, and the two-argument factory passes
 * a null Context.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.util.ByteUtils;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementPropertyDefinition;

import java.util.Arrays;

/**
 * Each instance is a snapshot of one advertisement: manufacturerData and the final flags are fixed
 * at construction, while the public non-final fields and setProductIndexType let callers change
 * the rest afterwards.
 */
public class DrillAdvertisement extends Advertisement {

    /**
     * Indices 11 and 12 address manufacturerData, not the raw record, so they match scan-record
     * bytes 20 and 21.
     */
    public static final int MFG_DATA_OFFSET_STATUS_LSB = 11; // Addition bytes storage formatting
    public static final int MFG_DATA_OFFSET_STATUS_MSB = 12; // Addition bytes storage formatting
    public static final int MFG_DATA_OFFSET_STATE_OF_CHARGE = 14;
    /**
     * The STATUS_ and SBS_ values are used as indices into the array that
     * ByteUtils.convertBytesToBitArray returns for one byte, not as byte positions.
     */
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 1; // Addition bytes storage formatting
    public static final int STATUS_LSB_OFFSET_WARNING_TIMEOUT = 3; // Addition bytes storage formatting
    public static final int STATUS_MSB_OFFSET_TETHERED = 1; // Addition bytes storage formatting
    public static final int SBS_P_STATE_BYTE = 6; // Addition bytes storage formatting
    public static final int SBS_R_STATE_BYTE = 5; // Addition bytes storage formatting
    public static final int SBS_S_STATE_BYTE = 4; // Addition bytes storage formatting
    public static final int SBS_L_STATE_BYTE = 3; // Addition bytes storage formatting
    /**
     * These two offsets are applied to the padded scan record, so they land on manufacturerData
     * indices 17 and 13.
     */
    public static final int FADE_STOP_BYTE_OFFSET = 26;  // Addition bytes storage formatting
	public static final int COIN_CELL_BYTE_OFFSET = 22; // Addition bytes storage formatting
	
    /**
     * manufacturerData starts at scan-record byte 9 and spans 22 bytes, so the last byte it holds
     * is record byte 30, and padScanRecord pads to 9 + 22 = 31 bytes.
     */
    public static final int MFG_DATA_INDEX = 9;
    public static final int MFG_DATA_LENGTH = 22;

    /**
     * Holds scan-record bytes 9 to 30; manufacturerData[i] equals record byte 9 + i.
     */
    public final byte[] manufacturerData;
    public int mRssi;
    public int productTypeIndex;
    public final boolean isTethered;
    public final boolean isEnabled;
    public byte fadeStopByte;
    public byte coinCellByte;
    public boolean isLent;
    public final boolean warningTimeout;
    public final boolean isSOCPushed;
    /**
     * Unsigned seconds value, 0 to 255, read from the last manufacturerData byte.
     */
    public int connectionTimeLeft;
    /**
     * Both constructors set this counter, mSocPercent and mTotalRuntime to zero; they change only
     * when callers write the public fields.
     */
    public int mTotalTriggerPulls;
    public int mSocPercent;
    /**
     * The single-byte helper result divided by ten, so a helper result of 125 gives 12.5.
     */
    public double mVoltage;
    public int mTotalRuntime;
    public boolean isSBS_P_STATE;
    public boolean isSBS_R_STATE;
    public boolean isSBS_S_STATE;
    public boolean isSBS_L_STATE;

    /**
     * Variant without a Context; the instance's context is null.
     */
    public static DrillAdvertisement createFromScanRecord(int rssi, byte[] scanRecord) {
        return new DrillAdvertisement(rssi, scanRecord, null);
    }

    public static DrillAdvertisement createFromScanRecord(int rssi, byte[] scanRecord, Context context) {
        return new DrillAdvertisement(rssi, scanRecord, context);
    }

    /**
     * advDefinition must hold an entry for every DrillEnumProperties name the four-argument
     * constructor reads, because each lookup result is dereferenced directly.
     */
    public static DrillAdvertisement createFromAdvDefinition(int rssi, byte[] scanRecord, Context context, AdvertisementDefinition advDefinition) {
        return new DrillAdvertisement(rssi, scanRecord, context, advDefinition);
    }

    /**
     * Fixed-layout parser: positions come from the constants and hard-coded indices, and no
     * definition is involved.
     */
    public DrillAdvertisement(int mRssi, byte[] mScanData, Context context) {
        // Padding runs before the copy, so a short record yields zero bytes instead of an
        // out-of-range copy; a null record throws NullPointerException at the length check.
        mScanData = padScanRecord(mScanData);
        this.mRssi = mRssi;
        this.context = context;
        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(mScanData, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        this.productTypeIndex = productTypeIndexFromManufacturerData();
        AndroidLog.d("Tool-PTI >>>> "," >>   "+this.productTypeIndex);
		// Record bytes 26, 22 and 21 are manufacturerData 17, 13 and 12; byte 21 is also the
		// status MSB, and only its lowest bit decides isLent.
		this.fadeStopByte = mScanData[FADE_STOP_BYTE_OFFSET];
        this.coinCellByte = mScanData[COIN_CELL_BYTE_OFFSET];
		this.isLent = (mScanData[21] & 0x01) == 0x01;
        this.mTotalTriggerPulls = 00;
        this.mSocPercent = 00;
        byte[] voltageArray = new byte[1];
        // Index 14 is the position MFG_DATA_OFFSET_STATE_OF_CHARGE names, but here it feeds
        // mVoltage while mSocPercent stays 0.
        voltageArray[0] = manufacturerData[14];
        this.mVoltage = (ByteUtils.convertBytesToUint8S(voltageArray)) / 10.0;
        this.mTotalRuntime = 00;

        // Each status byte is expanded to an int array with one entry per bit, and a flag is true
        // when its entry is nonzero.
        int[] storedStatus = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]});
        int[] storedStatus2 = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]});
        int[] storedStatus3 = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_MSB]});

        this.isSOCPushed = storedStatus2[STATUS_LSB_OFFSET_SOC_PUSHED] != 0;
        this.warningTimeout = storedStatus[STATUS_LSB_OFFSET_WARNING_TIMEOUT] != 0;
        // Enabled when bit 5 of the status LSB is set and neither bit 6 nor 7 is. The definition
        // constructor combines its enabled, loan and tether flags the same way.
        this.isEnabled = (storedStatus2[5] != 0 && storedStatus2[6] == 0 && storedStatus2[7] == 0);
        this.isTethered = storedStatus3[STATUS_MSB_OFFSET_TETHERED] != 0;

        // The four SBS flags read entries 3 to 6 of the status MSB array, per the constant values.
        this.isSBS_S_STATE = storedStatus3[SBS_S_STATE_BYTE] != 0;
        this.isSBS_P_STATE = storedStatus3[SBS_P_STATE_BYTE] != 0;
        this.isSBS_R_STATE = storedStatus3[SBS_R_STATE_BYTE] != 0;
        this.isSBS_L_STATE = storedStatus3[SBS_L_STATE_BYTE] != 0;

        // The byte is read unsigned, so raw values 0x80 to 0xFF become 128 to 255.
        this.connectionTimeLeft = mScanData[30] & 0xFF;
    }

    /**
     * Definition-driven parser: each property's byte positions (bytes) and bit index (offset) come
     * from advDefinition, and the positions index manufacturerData, not the raw record.
     */
    public DrillAdvertisement(int mRssi, byte[] mScanData, Context context, AdvertisementDefinition advDefinition) {
        mScanData = padScanRecord(mScanData);
        this.mRssi = mRssi;
        this.context = context;
        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(mScanData, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

        AdvertisementPropertyDefinition ptiDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.PTI.toString());
        this.productTypeIndex =  productTypeIndexFromManufacturerData();
        // The three PTI positions are taken in reverse order, so bytes[2] comes first; the field
        // ends with this result.
        byte[] pitBytes = new byte[3];
        pitBytes[0] = manufacturerData[ptiDef.bytes[2]];
        pitBytes[1] = manufacturerData[ptiDef.bytes[1]];
        pitBytes[2] = manufacturerData[ptiDef.bytes[0]];
        this.productTypeIndex = ByteUtils.convertBytesToUint8S(pitBytes);

        AdvertisementPropertyDefinition isTetheredDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_TETHERED.toString());
        // Single-bit reads use only bytes[0] and offset from their definition; any further listed
        // positions are not read.
        this.isTethered = ByteUtils.convertBytesToBitArray(manufacturerData[isTetheredDef.bytes[0]])[isTetheredDef.offset] != 0x0;

        AdvertisementPropertyDefinition isEnabledDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_ENABLED.toString());
        boolean isJustEnabled = (ByteUtils.convertBytesToBitArray(manufacturerData[isEnabledDef.bytes[0]])[isEnabledDef.offset] != 0x0);

        AdvertisementPropertyDefinition isDisabledByLoanDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_DISABLED_BY_LOAN.toString());
        boolean isJustDisableByLoan = (ByteUtils.convertBytesToBitArray(manufacturerData[isDisabledByLoanDef.bytes[0]])[isDisabledByLoanDef.offset] != 0x0);

        AdvertisementPropertyDefinition isDisabledByTetherDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_DISABLED_BY_TETHER.toString());
        boolean isJustDisableByTether = (ByteUtils.convertBytesToBitArray(manufacturerData[isDisabledByTetherDef.bytes[0]])[isDisabledByTetherDef.offset] != 0x0);

        // Example: the enabled bit set with both disable bits clear gives true, and either disable
        // bit set gives false whatever the enabled bit is.
        this.isEnabled = (isJustEnabled && !isJustDisableByLoan && !isJustDisableByTether);

        AdvertisementPropertyDefinition fadeStopByteDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.FADE_STOP_MODE.toString());
        this.fadeStopByte = manufacturerData[fadeStopByteDef.bytes[0]];

        AdvertisementPropertyDefinition coinCellByteDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.CELL_HEALTH_1.toString());
        this.coinCellByte = manufacturerData[coinCellByteDef.bytes[0]];

        AdvertisementPropertyDefinition isLoanedDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_LOANED.toString());
        // As in the fixed parser, only bit 0 of the loan byte counts; the definition's offset is
        // not used here.
        this.isLent = (manufacturerData[isLoanedDef.bytes[0]] & 0x01) == 0x01;

        AdvertisementPropertyDefinition isWarningTimeoutDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_WARNING_TIMEOUT.toString());
        this.warningTimeout = ByteUtils.convertBytesToBitArray(manufacturerData[isWarningTimeoutDef.bytes[0]])[isWarningTimeoutDef.offset] != 0x0;

        AdvertisementPropertyDefinition isButtonPressedDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_BUTTON_PRESSED.toString());
        this.isSOCPushed = ByteUtils.convertBytesToBitArray(manufacturerData[isButtonPressedDef.bytes[0]])[isButtonPressedDef.offset] != 0x0;

        // The counters and the SoC percentage are not read from the definition and start at zero.
        this.mTotalTriggerPulls = 00;
        this.mSocPercent = 00;

        AdvertisementPropertyDefinition mVoltageDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.CURRENT_VOLTAGE.toString());
        byte[] voltageArray = new byte[1];
        voltageArray[0] = manufacturerData[mVoltageDef.bytes[0]];
        this.mVoltage = (ByteUtils.convertBytesToUint8S(voltageArray)) / 10.0;

        this.mTotalRuntime = 00;

        AdvertisementPropertyDefinition isPStateDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_P_STATE.toString());
        this.isSBS_P_STATE = ByteUtils.convertBytesToBitArray(manufacturerData[isPStateDef.bytes[0]])[isPStateDef.offset] != 0x0;

        AdvertisementPropertyDefinition isRStateDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_R_STATE.toString());
        this.isSBS_R_STATE = ByteUtils.convertBytesToBitArray(manufacturerData[isRStateDef.bytes[0]])[isRStateDef.offset] != 0x0;

        AdvertisementPropertyDefinition isSStateDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_S_STATE.toString());
        this.isSBS_S_STATE = ByteUtils.convertBytesToBitArray(manufacturerData[isSStateDef.bytes[0]])[isSStateDef.offset] != 0x0;

        AdvertisementPropertyDefinition isLStateDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.IS_L_STATE.toString());
        this.isSBS_L_STATE = ByteUtils.convertBytesToBitArray(manufacturerData[isLStateDef.bytes[0]])[isLStateDef.offset] != 0x0;

        AdvertisementPropertyDefinition secondsForDisconnectDef = advDefinition.propertyDefinition.get(AdvertisementDefinition.DrillEnumProperties.SECONDS_TILL_FW_DISCONNECT.toString());
        // This byte is read unsigned, as in the other constructor.
        this.connectionTimeLeft = manufacturerData[secondsForDisconnectDef.bytes[0]] & 0xFF;
    }

    @Override
    public int getProductTypeIndex() {
        return this.productTypeIndex;
    }

    @Override
    public boolean is(String typeName) {
        if (typeName == null) {
            return false;
        }
		if(typeName.equals("TBD") || typeName.equals("DCD") || typeName.equals("DCF")) {
            return true;
        }
        return false;
    }

    @Override
    public void setProductIndexType(int productIndexType){
        this.productTypeIndex = productIndexType;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    public boolean isSOCPushed() {
        return this.isSOCPushed;
    }

    /**
     * Low two bits of fadeStopByte, 0 to 3; the mask keeps the result non-negative even though the
     * byte is signed.
     */
    public int getBatteryStatus(){
        return fadeStopByte & 0x03;
    }

	/**
	 * Example: fadeStopByte 0x05 gives status 1, so this returns true, and getBatteryTemp gives
	 * (0x04 >> 2) = 1.
	 */
	public boolean isBatteryLow(){
        return getBatteryStatus() == 0x01;
    }

   /**
    * Bits 2 and 3 shifted down, range 0 to 3.
    */
   public int getBatteryTemp(){
        return (fadeStopByte &  0x0C) >> 2;
    }

    public boolean isBatteryTempHigh(){
        return getBatteryTemp() == 0x01;
    }

    /**
     * Uses entries 4 and 5 of the helper's bit array for fadeStopByte; either one set gives true.
     */
    public boolean isToolTempHigh(){
        byte[] FDTempbyte = new byte[1];
        FDTempbyte[0] = fadeStopByte;
        int[] storedStatusFD = ByteUtils.convertBytesToBitArray(FDTempbyte);
        return (storedStatusFD[4] != 0 || storedStatusFD[5] != 0);
    }
    public boolean isTethered() {
        return isTethered;
    }

    public boolean isWarningTimeout() {
        return warningTimeout;
    }
    public boolean isSBS_P_STATE() { return isSBS_P_STATE; }
    public boolean isSBS_R_STATE() { return isSBS_R_STATE; }
    public boolean isSBS_S_STATE() { return isSBS_S_STATE; }
    public boolean isSBS_L_STATE() { return isSBS_L_STATE; }

    /**
     * Bits 1 and 2 of coinCellByte, range 0 to 3; for example 0x06 gives 3 and 0x02 gives 1.
     */
    public int getBackupCellStatus(){
        return (coinCellByte & 0x06) >> 1 ;
    }

    public double getVoltage() {
        return mVoltage;
    }

    public int getStateOfChargePercentage() {
        return mSocPercent;
    }

    public int getRssi() {
        return this.mRssi;
    }

    public int getTotalTriggerPulls() {
        return mTotalTriggerPulls;
    }

    public int getTotalRuntime() {
        return mTotalRuntime;
    }

    public int getConnectionTimeLeft() {  return connectionTimeLeft; }

	public boolean getLent() {
        return isLent;
    }

    /**
     * Returns a zero-filled copy of length 31 when the record is shorter, otherwise the same array
     * unchanged, so callers cannot rely on getting a copy.
     */
    private static byte[] padScanRecord(byte[] scanRecord) {
        int minLength = MFG_DATA_INDEX + MFG_DATA_LENGTH;
        return scanRecord.length < minLength ? Arrays.copyOf(scanRecord, minLength) : scanRecord;
    }

    /**
     * Builds the index from manufacturerData 9, 10 and 2 (record bytes 18, 19 and 11), in that
     * order.
     */
    private int productTypeIndexFromManufacturerData() {
        byte[] desiredBytes = new byte[3];
        desiredBytes[0] = manufacturerData[9];
        desiredBytes[1] = manufacturerData[10];
        desiredBytes[2] = manufacturerData[2];
        return ByteUtils.convertBytesToUint8S(desiredBytes);
    }

    @Override
    public String toString() {
        return "DrillAdvertisement{" +
                 "mRssi=" + mRssi +
                ", isTethered=" + isTethered +
                ", fadeStopByte=" + fadeStopByte +
                 ", coinCellByte=" + coinCellByte +
                ", warningTimeout=" + warningTimeout +
                ", isSOCPushed=" + isSOCPushed +
                ", connectionTimeLeft=" + connectionTimeLeft +
                ", productTypeIndex=" + productTypeIndex +
                ", isEnabled=" + isEnabled +
                ", isLent=" + isLent + 
                ", mTotalTriggerPulls=" + mTotalTriggerPulls +
                ", mSocPercent=" + mSocPercent +
                ", mVoltage=" + mVoltage +
                ", mTotalRuntime=" + mTotalRuntime +
                ", isSBS_P_STATE=" + isSBS_P_STATE +
                ", isSBS_R_STATE=" + isSBS_R_STATE +
                ", isSBS_S_STATE=" + isSBS_S_STATE +
                ", isSBS_L_STATE=" + isSBS_L_STATE +
                '}';
    }

    @Override
    public boolean isCommissioned() {
        return false;
    }
}
