/*
 * Parses a light's BLE scan record in a single constructor. The record is zero-padded to 31 bytes
 * and kept in mScanData, and bytes 9 to 30 are copied to manufacturerData. Flags come from record
 * byte 20 through BitSet, intensity and on state from byte 21, and seconds left from byte 30. The
 * product type index comes from ByteUtils over the whole record. Getters return the stored values,
 * and setmPersistentConn is the only setter method.
 */
package com.telsatix.ble.advertisement;

import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Class object to hold BLE Advertisement information for the HTLight device.
 */
public class HTLightAdvertisement extends Advertisement {

    public static final String TAG = "HTLightAdv";

	/**
	 * The MFG_DATA_OFFSET_ constants count from the start of manufacturerData, so record byte N is
	 * manufacturerData[N - 9].
	 */
	public static final int MFG_DATA_OFFSET_SOC = 9;
	public static final int MFG_DATA_OFFSET_STATUS_ONE = 10;
	public static final int MFG_DATA_OFFSET_STATUS_TWO = 11;
	public static final int MFG_DATA_OFFSET_STATUS_THREE = 12;
	public static final int MFG_DATA_OFFSET_LIGHT_INTENSITY = 13;

	public static final ByteRange MFG_DATA_RANGE_PRODUCT_TYPE_INDEX = new ByteRange(9,3);
	public static final int MFG_DATA_INDEX = 9;
	public static final int MFG_DATA_LENGTH = 22;

	// Range of bits for state of charge percentage
	public static final int SOC_PERCENTAGE_START_BIT = 4;
	public static final int SOC_PERCENT_NUMBER_OF_BITS = 4;
	public static final int SOC_BARS_BIT_START = 0;
	public static final int SOC_BARS_NUMBER_OF_BITS = 2;

	// Bit offsets is base 0
	public static final int STATUS_NON_CONNECTABLE = 6;
	public static final int STATUS_COMMISSIONED = 7;
	public static final int STATUS_PAIRING_PRESSED  = 5;
    public static final int STATUS_BUTTON_PRESSED  = 2;
    public static final int STATUS_LOCATE_ACTIVE  = 2;
	public static final int STATUS_LAST_COMMUNICATION_DEVICE  = 0;

    public static final int STATUS_DIM_MINUS  = 0;
    public static final int STATUS_DIM_PLUS  = 1;
    public static final int STATUS_POWER_PRESSED  = 4;

    public static final int STATUS_AC_ON = 4;
    public static final int STATUS_MODE_BIT_ZERO = 6;
    public static final int STATUS_MODE_BIT_ONE = 7;
    public static final int STATUS_LSB_OFFSET_SOC_PUSHED = 2;

    public static final int MFG_DATA_MINUTES_RUN_BYTE_0 = 17;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_1 = 18;
    public static final int MFG_DATA_MINUTES_RUN_BYTE_2 = 19;

    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_ZERO = 17;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_ONE = 19;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_TWO = 20;
    public static final int MFG_DATA_OFFSET_MINUTES_RUN_TIME_BYTE_THREE = 21;

    /**
     * The padded record as parsed; it is the caller's own array when that array already had 31 or
     * more bytes.
     */
    public byte[] mScanData;
    public byte[] manufacturerData;
    public boolean mIdentify;
    public boolean mPersistentConn;
    /**
     * Unsigned value, 0 to 255, from record byte 30.
     */
    public int connectionTimeLeft = 0;
    public boolean misLightOn = false;
	public int mRssi;
	public int mProductTypeIndex;
    public int mLightIntensity;
	public boolean mButtonPushed;
	public boolean mNonConnectable;
	public boolean mCommissioned;
	public boolean mPairingButtonPressed;

    public static final int MFG_DATA_OFFSET_LIGHT_ON_TIME = 20;
    public static final int MFG_DATA_OFFSET_DISCONNECT_TIME = 21;

	public static HTLightAdvertisement createFromScanRecord(int rssi, byte[] scanRecord) {
		return new HTLightAdvertisement(rssi, scanRecord);
	}

	/**
	 * Constructor, will parse the manufacturer data found in the scan record.
	 * Populates member variables.
	 * @param mScanData Manufacturer data header and data
	 */
	public HTLightAdvertisement(int rssi,  byte[] mScanData) {
		// Padding first keeps the copy and the reads at bytes 20, 21 and 30 in range for short
		// records; missing bytes read as zero.
		mScanData = padScanRecord(mScanData);
		this.mRssi = rssi;
		this.mScanData = mScanData;
		manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(mScanData, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);
        // BitSet.valueOf maps bit 0 to the byte's least significant bit, so get(7) reads 0x80; for
        // example byte 0xE0 sets bits 5, 6 and 7 and so turns on every flag read below.
        BitSet bitSet = BitSet.valueOf(new byte[]{mScanData[20]});
        mIdentify = bitSet.get(5);
        mPersistentConn = bitSet.get(6);
        // The byte is read unsigned, so raw values 0x80 to 0xFF become 128 to 255.
        this.connectionTimeLeft = mScanData[30] & 0xFF;
		// mButtonPushed and mPairingButtonPressed read bit 5 like mIdentify, and mNonConnectable
		// reads bit 6 like mPersistentConn.
		this.mButtonPushed = bitSet.get(5);
		this.mNonConnectable = bitSet.get(6);
		this.mCommissioned = bitSet.get(7);
		this.mPairingButtonPressed = bitSet.get(STATUS_PAIRING_PRESSED);
		// Reads from the full padded record, not from manufacturerData.
		this.mProductTypeIndex = ByteUtils.getPTIFromAdvtBytes(mScanData);
        // low 7 bits hold the intensity, the top bit tells whether the light is on
        this.mLightIntensity = mScanData[21] & 0x7F;
        // Example: byte 0xB2 gives intensity 0x32 = 50 with the light on.
        misLightOn = (mScanData[21] & 0x80) == 0x80;
	}

    public boolean isPersistentConn() {
        return mPersistentConn;
    }

    /**
     * Changes only the stored flag; the advertisement is not parsed again.
     */
    public void setmPersistentConn(boolean mPersistentConn) {
        this.mPersistentConn = mPersistentConn;
    }

	public int getLightIntensity(){
		return mLightIntensity;
	}

    public int getConnectionTimeLeft() {
        return connectionTimeLeft;
    }

	public int getRssi() { return mRssi; }

	public boolean getLightOn() {return misLightOn; }

    public boolean isIdentifyOn() {
        return mIdentify;
    }

	@Override
	public boolean is(String typeName) {
		if (typeName == null) {
			return false;
		}
		return typeName.equals("Light");
	}

	@Override
	public int getProductTypeIndex() {
		return mProductTypeIndex;
	}

	@Override
	public boolean isCommissioned() {
		return mCommissioned;
	}

	/**
	 * Extracts the type of product from the manufacturer data.
	 * @return Product Type
	 */
	private int productTypeIndexFromManufacturerData() {
		return ByteUtils.convertBytesToUint8S(getDataFromRange(manufacturerData, MFG_DATA_RANGE_PRODUCT_TYPE_INDEX));
	}

	/**
	 * Extracts data based on the range specified from the data.
	 * @param data Data to be extracted from
	 * @param range Range of desired data
	 * @return byte[] extracted
	 */
	private static byte[] padScanRecord(byte[] scanRecord) {
		int minLength = MFG_DATA_INDEX + MFG_DATA_LENGTH;
		return scanRecord.length < minLength ? Arrays.copyOf(scanRecord, minLength) : scanRecord;
	}

	/**
	 * Copies range.getLength() bytes starting at range.getStart(); a range past the end of data
	 * throws IndexOutOfBoundsException from System.arraycopy.
	 */
	public static byte[] getDataFromRange(byte[] data, ByteRange range){
		byte[] extractedData = new byte[range.getLength()];
		System.arraycopy(data, range.getStart(), extractedData, 0, extractedData.length);
		return extractedData;
	}

	@Override
	public String toString() {
		return "HTLightAdvertisement{" +
				", mProductTypeIndex=" + mProductTypeIndex +
                ", mLightIntensity=" + mLightIntensity +
                ", mButtonPushed=" + mButtonPushed +
				", mCommissioned=" + mCommissioned +
				", mNonConnectable=" + mNonConnectable +
				", mPairingButtonPressed=" + mPairingButtonPressed +
				", mRssi=" + mRssi +
				'}';
	}
}
