/*
 * Decodes a 31-byte raw BLE scan record from one tool into public fields, all inside the
 * constructor. A 22-byte manufacturer-data slice is copied out first, and the status and
 * state-of-charge bytes are read from that slice. The coin-cell, fade/stop, lent and
 * connection-time bytes are read straight from the scan record. The getters return stored values
 * or mask bits of the two stored raw bytes, so nothing is parsed again later.
 */
package com.telsatix.ble.advertisement;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;

public class HammerAdvertisement extends Advertisement {

	/**
	 * The constructor depends on this length: the slice spans indices 9 to 30 (9 + 22 = 31) and
	 * connection time is read at index 30, so a shorter array throws an index exception.
	 */
	public static final int SCAN_REC_LENGTH = 31;

	public static final int MFG_DATA_INDEX = 9;
	public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new
			ByteRange(MFG_DATA_INDEX, 3);
	public static final int MFG_DATA_LENGTH = 22;
	/**
	 * Offsets 11, 12 and 14 index the copied slice, not the scan record, so they fall at scan
	 * record indices 20, 21 and 23.
	 */
	public static final int MFG_DATA_OFFSET_STATUS_LSB = 11;
	public static final int MFG_DATA_OFFSET_STATUS_MSB = 12;
	public static final int MFG_DATA_OFFSET_STATE_OF_CHARGE = 14;

	// bits in status_LSB (LSB = bit 0)
	public static final int STATUS_LSB_OFFSET_DISCHARGING = 0;
	public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 1;
	public static final int STATUS_LSB_OFFSET_DISABLED_BY_DELAY = 1;
	public static final int STATUS_LSB_OFFSET_WARNING_TIMEOUT = 3;
	public static final int STATUS_LSB_OFFSET_FIRMWARE_PACK_ENABLED = 4;
	public static final int STATUS_LSB_OFFSET_ENABLED = 5;
	public static final int STATUS_LSB_OFFSET_DISABLED_BY_LOAN = 6;
	public static final int STATUS_LSB_OFFSET_DISABLED_BY_TETHER = 7;

	// Bit map in status_MSB (LSB = bit 0)
	public static final int STATUS_MSB_OFFSET_COMMISSIONED = 0;
	public static final int STATUS_MSB_OFFSET_TETHERED = 1;
	public static final int STATUS_MSB_OFFSET_LOW_CHARGE = 2;
	public static final int STATUS_MSB_OFFSET_OVER_TEMP = 3;
	public static final int STATUS_MSB_OFFSET_FULLYCHARGED = 4;
	public static final int STATUS_MSB_OFFSET_IS_CHARGING = 5;
	public static final int STATUS_MSB_OFFSET_APP_PACK_ENABLED = 6;
	public static final int STATUS_MSB_OFFSET_IS_LOANED = 7;

	public static final int COIN_CELL_BYTE_OFFSET = 22;
	public static final int FADE_STOP_BYTE_OFFSET = 26;

	/**
	 * These are bit positions in status_MSB despite the BYTE suffix; the constructor reads bits 3
	 * to 6 of that byte for the four SBS flags.
	 */
	public static final int SBS_S_STATE_BYTE = 4;
	public static final int SBS_P_STATE_BYTE = 6;
	public static final int SBS_R_STATE_BYTE = 5;
	public static final int SBS_L_STATE_BYTE = 3;
	public static final int STATE_OF_CHARGE_LED_MASK = 0x03;


	public final byte[] manufacturerData;
	public int productTypeIndex;
	public final boolean isTethered;
	public final boolean isEnabled;
	public final int stateOfCharge;
	public final int stateOfChargeLEDS;
	public final boolean isSOCPushed;
	public final boolean warningTimeout;
	public boolean isLent;
	public byte fadeStopByte;
	public byte coinCellByte;


	public int mTotalTriggerPulls;
	public int mSocPercent;
	public double mVoltage;
	public int mTotalRuntime;
	public boolean isSBS_S_STATE;
	public boolean isSBS_P_STATE;
	public boolean isSBS_R_STATE;
	public boolean isSBS_L_STATE;
	public int connectionTimeLeft;

	public int mRssi;

	public HammerAdvertisement(int rssi, byte[] scanRecord) {

		connectionTimeLeft = 0;
		mRssi = rssi;
		manufacturerData = new byte[MFG_DATA_LENGTH];
		System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);

		productTypeIndex = productTypeIndexFromManufacturerData();
		stateOfCharge = manufacturerData[MFG_DATA_OFFSET_STATE_OF_CHARGE] & 0xFF;
		// Keeps only the low two bits, giving 0..3; for example, a state-of-charge byte of 78
		// (0b01001110) gives 2.
		stateOfChargeLEDS = stateOfCharge & STATE_OF_CHARGE_LED_MASK;

		int[] status_LSB = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]});
		int[] status_MSB = ByteUtils.convertBytesToBitArray(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATUS_MSB]});

		isTethered = status_MSB[STATUS_MSB_OFFSET_TETHERED] != 0;
		int[] temp = ByteUtils.convertBytesToBitArray(new byte[]{scanRecord[20]});
		// Requires the enabled bit to be set and both the loan and tether disable bits to be
		// clear; either disable bit forces false.
		isEnabled = (status_LSB[STATUS_LSB_OFFSET_ENABLED] != 0)
				&& (status_LSB[STATUS_LSB_OFFSET_DISABLED_BY_LOAN] == 0)
				&& (status_LSB[STATUS_LSB_OFFSET_DISABLED_BY_TETHER] == 0);
		fadeStopByte = scanRecord[FADE_STOP_BYTE_OFFSET];
		coinCellByte = scanRecord[COIN_CELL_BYTE_OFFSET];

		// Index 21 is the same byte as manufacturerData[12], the status MSB, so isLent follows
		// that byte's bit 0.
		int battery_status = scanRecord[21] &  1; //equal to 0000-0001

		isLent = battery_status == 1;
		warningTimeout = status_LSB[STATUS_LSB_OFFSET_WARNING_TIMEOUT] != 0;
		isSOCPushed = status_LSB[STATUS_LSB_OFFSET_SOC_PUSHED] != 0;

		mTotalTriggerPulls = 0;
		mSocPercent = 0;
		// Uses the same state-of-charge byte scaled by a tenth: a helper result of 125 gives 12.5.
		mVoltage = ByteUtils.convertBytesToUint8S(new byte[]{manufacturerData[MFG_DATA_OFFSET_STATE_OF_CHARGE]}) / 10d;
		mTotalRuntime = 0;
		isSBS_P_STATE = status_MSB[SBS_P_STATE_BYTE] != 0;
		isSBS_R_STATE = status_MSB[SBS_R_STATE_BYTE] != 0;
		isSBS_S_STATE = status_MSB[SBS_S_STATE_BYTE] != 0;
		isSBS_L_STATE = status_MSB[SBS_L_STATE_BYTE] != 0;
		// The byte is read unsigned, so the result falls in 0..255.
		connectionTimeLeft = scanRecord[30] & 0xFF;

	}

	/**
	 * Calls the constructor without catching, so a null or short scan record throws to the caller.
	 */
	public static HammerAdvertisement createFromScanRecord(int rssi, byte[] scanRecord) {
		return new HammerAdvertisement(rssi, scanRecord);
	}



	public int getConnectionTimeLeft() {
		return  connectionTimeLeft;
	}

	public int getTotalTriggerPulls() {
		return mTotalTriggerPulls;
	}

	public int getStateOfChargePercentage() {
		return mSocPercent;
	}

	public double getVoltage() {
		return mVoltage;
	}

	public int getTotalRuntime() {
		return mTotalRuntime;
	}

	public boolean isSBS_S_STATE() {
		return isSBS_S_STATE;
	}

	public boolean isSBS_P_STATE() {
		return isSBS_P_STATE;
	}

	public boolean isSBS_R_STATE() {
		return isSBS_R_STATE;
	}

	public boolean isSBS_L_STATE() {
		return isSBS_L_STATE;
	}

	@Override
	public boolean is(String filterType) {
		if (filterType == null) {
			return false;
		}
		if (filterType.equals("TBD") || filterType.equals("DCD") || filterType.equals("DCF")) {
			return true;
		}
		return false;
	}



	/**
	 * Builds three bytes from slice positions 9, 10 and 2 (scan record indices 18, 19 and 11) and
	 * lets ByteUtils turn them into the index.
	 */
	private int productTypeIndexFromManufacturerData() {
		byte[] ptiBytes = new byte[3];
		ptiBytes[0] = manufacturerData[MFG_DATA_INDEX];
		ptiBytes[1] = manufacturerData[MFG_DATA_INDEX + 1];
		ptiBytes[2] = manufacturerData[2];
		return ByteUtils.convertBytesToUint8S(ptiBytes);
	}

	public int getBackupCellStatus() {
		// Masks bits 1 and 2 and shifts right to get 0..3; a coin-cell byte of 0b00000100 yields
		// 2.
		int battery_status = coinCellByte &  0b00000110; // bits 1 and 2

		return 	((battery_status >> 1) & 0xff);
	}

	// low battery - 1
	public int getBatteryStatus() {
		return fadeStopByte & 0x03; // bits 0 and 1

	}

	// temp high - 1
	public int getBatteryTemp() {
		// Shifts bits 2 and 3 down to 0..3; a fade/stop byte of 0x04 yields 1, which
		// isBatteryTempHigh treats as high.
		int tempval =  (fadeStopByte & 0x0c) >> 2;
		return tempval;
	}

	public boolean isBatteryLow() {
		// Only the exact value 1 counts as low; 2 or 3 from the same two bits return false.
		return getBatteryStatus()==1 ; //equal to 0000-0001
	}

	public boolean isBatteryTempHigh() {
		return getBatteryTemp()==1;
	}

	public boolean isToolTempHigh() {
		int[] fadeByte = ByteUtils.convertBytesToBitArray(new byte[]{fadeStopByte});
		// True when bit 4 or bit 5 of the fade/stop byte is set.
		return  (fadeByte[4] != 0) || (fadeByte[5] != 0);
	}

	public boolean getLent() {
		return isLent;
	}

	public int getRssi() {
		return mRssi;
	}

	public boolean isTethered() {
		return isTethered;
	}

	public boolean isSOCPushed() {
		return isSOCPushed;
	}

	public boolean isWarningTimeout() {
		return warningTimeout;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public enum FadeStopMode {
		Normal, MotorTempFade, MotorTempStop, BatteryTempFade, BatteryTempStop, AppDisabled, VoltageFade, VoltageStop
	}

	@Override
	public int getProductTypeIndex() {
		return productTypeIndex;
	}

	@Override
	public void setProductIndexType(int productTypeIndex) {
		this.productTypeIndex = productTypeIndex;
	}

	@Override
	public boolean isCommissioned() {
		// Always false for this type, whatever the status MSB bit at
		// STATUS_MSB_OFFSET_COMMISSIONED holds.
		return false;
	}
}
