/*
 * Decodes one BLE scan record from a rotary laser into fields that the constructor sets once,
 * exposed through getters. As in the light class, the record is zero-padded to 31 bytes and bytes
 * 9 to 30 become manufacturerData. The status byte at offset 11 supplies every flag, while other
 * bytes supply the product type index and a Base64 unique id. The Android Context passed in is
 * only stored and handed back by getContext.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;
import android.util.Base64;

import com.telsatix.ble.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RotaryLaserAdvertisement extends  com.telsatix.ble.advertisement.Advertisement{

    /**
     * Offset into manufacturerData (scan byte 20); the STATUS_ constants below are bit indexes
     * into that byte's bit array.
     */
    public static final int MFG_DATA_OFFSET_STATUS_LSB = 11;
    public static final int STATUS_LSB_CONNECTION_ACTIVE=5;
    public static final int STATUS_MSB_OFFSET_COMMISSIONED=7;
    public static final int STATUS_LSB_OFFSET_LENT=3;
  public static final int STATUS_LSB_OFFSET_SOC_PUSHED=6;
   public static final int STATUS_MSB_OFFSET_POWER_ON=4;
   public static final int STATUS_LSB_OFFSET_DISABLED=1;

    public String mUniqueId;
    public static final int MFG_DATA_INDEX = 9;
    public static final int MFG_DATA_LENGTH = 22;

    public final byte[] manufacturerData;
    public String mBeaconUUID;
    public boolean mAConnectionActive;
    public int mRssi;
    public boolean isLent;
    public int mSocPercent;
    public final int productTypeIndex;
    public final boolean mCommissioned;
    public final boolean isEnabled;
    public boolean mIsOn;
    public final boolean isSOCPushed;
    public int mTotalRuntime;
    public Context context;

    public RotaryLaserAdvertisement(int rssi, byte[] scanData, Context context) {

        mRssi=rssi;
        this.context=context;
        // Padding to 31 bytes keeps the copy and the fixed offsets in range for null or short
        // records; missing bytes decode as zeros.
        scanData=padScanData(scanData, MFG_DATA_INDEX + MFG_DATA_LENGTH);
        manufacturerData=new byte[22];
        System.arraycopy(scanData, RotaryLaserAdvertisement.MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);
        // Must follow the copy above, because the helper reads manufacturerData.
        productTypeIndex=productTypeIndexFromManufacturerData();
        // Only manufacturerData offset 11 is split into bits, here with the Light variant of the
        // ByteUtils converter.
        int[] statusbits=ByteUtils.convertBytesToBitArrayLight(new byte[] {manufacturerData[MFG_DATA_OFFSET_STATUS_LSB]});
        mCommissioned=statusbits[STATUS_MSB_OFFSET_COMMISSIONED]==0 ?false:true;
        mIsOn=statusbits[STATUS_MSB_OFFSET_POWER_ON]==1?true:false;
        // Inverted logic: the bit marks the device as disabled, so an entry of 0 means enabled.
        isEnabled=statusbits[STATUS_LSB_OFFSET_DISABLED]==0?true:false;
        // Offsets 3 to 8 give 6 bytes, which encode to 8 Base64 characters with no padding; the
        // DEFAULT flags also add a trailing line break.
        mUniqueId= Base64.encodeToString(Arrays.copyOfRange(manufacturerData, 3, 9),Base64.DEFAULT);
        isSOCPushed=statusbits[STATUS_LSB_OFFSET_SOC_PUSHED]==0?false:true;
mAConnectionActive=statusbits[STATUS_LSB_CONNECTION_ACTIVE]==1?true:false;
        // The & 0x01 keeps only the low bit of the entry before it is compared with 1.
        isLent=(statusbits[STATUS_LSB_OFFSET_LENT] & 0x01)==1;
        mSocPercent=0;
        mTotalRuntime=0;

    }
    public static RotaryLaserAdvertisement createFromScanRecord(int rssi,
                                                                byte[] scanData,Context context) {
        return new RotaryLaserAdvertisement(rssi, scanData,context);
    }

    /**
     * Returns a new zero-filled array for null, the same array when it is long enough, and
     * otherwise a zero-extended copy.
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


    @Override
    public Context getContext() {
        return context;
    }

    public boolean getLent() {
        return isLent;
    }

    @Override
    public int getProductTypeIndex() {
        return productTypeIndex;
    }

    private int productTypeIndexFromManufacturerData() {
        // Builds a big-endian int from a zero high byte and offsets 2, 10 and 9, so the result is
        // never negative and at most 16777215; for example, bytes 0x01, 0x02 and 0x03 give
        // 0x010203 = 66051.
        byte[] dst = new byte[] {0x00, manufacturerData[2], manufacturerData[10], manufacturerData[9]};
        return ByteBuffer.wrap(dst).asIntBuffer().get();
    }

    public int getRssi() {
        return mRssi;
    }

    public int getStateOfChargePercentage() {
        return mSocPercent;
    }

    public int getTotalRuntime() {
        return mTotalRuntime;
    }

    public String getUniqueId() {
        return mUniqueId;
    }
    public String getmBeaconUUID() { return mBeaconUUID; }

    /**
     * The match is exact and case-sensitive: only "ROT" returns true, and null returns false.
     */
    @Override
    public boolean is(String productFamily) {
        if (productFamily == null) {
            return false;
        }
        return productFamily.equals("ROT");
    }

    public boolean isAConnectionActive() {
        return mAConnectionActive;
    }

    @Override
    public boolean isCommissioned() {
        return mCommissioned;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isOn() {
        return mIsOn;
    }

  public boolean isSOCPushed() {
    return isSOCPushed;
  }
    /**
     * Replaces the Base64 id decoded in the constructor.
     */
    public void setUniqueId(String mUniqueId) {
        this.mUniqueId = mUniqueId;
    }
}
