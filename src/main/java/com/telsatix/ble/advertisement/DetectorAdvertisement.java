/*
 * Wraps a Detector scan record together with its device address, RSSI and Context. The constructor
 * copies the 22-byte manufacturer block at scan record offset 9 and derives a 24-bit product type
 * index from three of its bytes. The factory logs any parsing exception and returns null for it,
 * and also returns null for a null address, so callers get either a built object or null.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.log.AndroidLog;

import java.nio.ByteBuffer;

/**
 * This class wraps the Detector advertisement data for convenience.
 */
public class DetectorAdvertisement extends Advertisement {

    public static final int MFG_DATA_INDEX = 9;

    public static final int MFG_DATA_LENGTH = 22;

    public final String deviceAddress;

    public final int productTypeIndex;
    public int mRssi;

    public final byte[] manufacturerData;
    public Context context;

    /**
     * The record must hold at least 31 bytes (9 + 22), otherwise the copy throws, and
     * createFromScanRecord catches that.
     */
    public DetectorAdvertisement(int rssi, byte[] scanRecord, String deviceAddress, Context context) {
        this.mRssi = rssi;
        this.deviceAddress = deviceAddress;
        this.context = context;
        manufacturerData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufacturerData, 0, manufacturerData.length);
        productTypeIndex = productTypeIndexFromManufacturerData();
    }

    public static DetectorAdvertisement createFromScanRecord(int rssi, byte[] scanRecord, String deviceAddress, Context context) {
        try {
            DetectorAdvertisement advert = new DetectorAdvertisement(rssi, scanRecord, deviceAddress, context);
            if (advert.getDeviceAddress() == null) {
                return null;
            }
            return advert;
        } catch (Exception e) {
            AndroidLog.e("DetectorAdvertisement", "Error in parsing advertisement", e);
            return null;
        }
    }

    private int productTypeIndexFromManufacturerData() {
        int pti = 0;
        // The leading zero keeps the big-endian int non-negative, in the range 0 to 0xFFFFFF.
        // Bytes 2, 10 and 9 equal to 0x01, 0x02 and 0x03 give 0x010203 = 66051.
        byte[] ptiBytes = new byte[] { 0, manufacturerData[2], manufacturerData[10], manufacturerData[9] };
        // manufacturerData[2] is scan record offset 11 and becomes the high byte, while
        // manufacturerData[9] is offset 18 and becomes the low byte.
        pti = ByteBuffer.wrap(ptiBytes).asIntBuffer().get();
        return pti;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public int getProductTypeIndex() {
        return productTypeIndex;
    }

    /**
     * Every Detector advertisement reports itself as commissioned.
     */
    @Override
    public boolean isCommissioned() {
        return true;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public boolean is(String nickname) {
        if (nickname == null) {
            return false;
        }
        // The match is exact and case-sensitive, and a null nickname returns false.
        return nickname.equals("RDT");
    }

    @Override
    public Context getContext() {
        return context;
    }
}
