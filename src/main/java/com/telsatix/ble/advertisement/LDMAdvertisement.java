/*
 * Builds a scan result for one device from its raw scan record and address. The constructor takes
 * the product type index and a button bit from the bytes, then looks up a "uuid@name" entry for
 * that index through UUIDUtil and the Context. The service UUID, name, address and device id are
 * filled in only when that entry contains "@". createFromScanRecord wraps the constructor and
 * returns null when parsing throws or when the address or id stayed null.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.util.ByteUtils;
import com.telsatix.ble.util.htas.UUIDUtil;

import java.util.BitSet;
import java.util.UUID;

public class LDMAdvertisement extends Advertisement {

    public final int mRssi;
    /**
     * Holds the caller's array itself, not a copy.
     */
    public final byte[] mScanData;
    public final Context context;
    public boolean mCommissioned = false;   //implements interface function isCommissioned().
    public int mProductTypeIndex = 0;     //implements interface function getProductTypeIndex()
    public boolean mButtonPushed = false;
    public String advName;
    public String deviceAddress = null;
    public String deviceId;
    public UUID primaryServiceUUID;

    public LDMAdvertisement(int rssi, byte[] scanRecord, String deviceAddress, Context context) {
        this.mRssi = rssi;
        this.mScanData = scanRecord;
        this.context = context;
        mProductTypeIndex = ByteUtils.getPTIFromAdvtBytes(mScanData);
        // BitSet.valueOf numbers bits from the least significant bit, so bit 6 is mask 0x40; a
        // byte of 0x40 sets mButtonPushed.
        BitSet bits = BitSet.valueOf(new byte[]{mScanData[20]});
        mButtonPushed = bits.get(6);

        String LDMPrimaryServiceDetais = UUIDUtil.getPeripherals(context).
				getLDMPrimaryServiceNameFromPTI(Integer.toString(mProductTypeIndex));

        // format: "<service uuid>@<advertised name>"
        int indexOfSeparator = LDMPrimaryServiceDetais.indexOf("@");
        // Without "@", the fields below stay unset, and deviceAddress keeps its null default so
        // the factory discards this object.
        if (indexOfSeparator >= 0) {
			// UUID.fromString throws on a malformed prefix; only the factory catches that.
			UUID LDMPrimaryServiceUUID = UUID.fromString(LDMPrimaryServiceDetais.substring(0,indexOfSeparator));
			String LDMAdvName = LDMPrimaryServiceDetais.substring(indexOfSeparator+1);
            setPrimaryServiceUUID(LDMPrimaryServiceUUID);
            setAdvName(LDMAdvName);
            this.deviceAddress = deviceAddress;
            // A positive index takes the id from the advertisement bytes; zero or a negative index
            // falls back to the device address.
            if(mProductTypeIndex >0 ) {
                setDeviceId(ByteUtils.getUniqueIdFromAdvertisement(scanRecord));
            }
            else {
                setDeviceId(deviceAddress);
            }
        }
	}

    public String getDeviceId() {
        return deviceId;
    }

    public UUID getPrimaryServiceUUID() {
        return primaryServiceUUID;
    }

    public void setPrimaryServiceUUID(UUID primaryServiceUUID) {
        this.primaryServiceUUID = primaryServiceUUID;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAdvName() {
        return advName;
    }

    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public boolean isButtonPushed() {
        // Logs on every call, not only when the record is parsed.
        AndroidLog.d("LDMAdvertisement", "isButtonPressed " + mButtonPushed);
        return mButtonPushed;
    }

    public static LDMAdvertisement createFromScanRecord(int rssi, byte[] scanRecord, String address, Context context) {
        LDMAdvertisement result = null;
        try{
            result = new LDMAdvertisement(rssi, scanRecord, address, context);

            // Rejects objects whose lookup had no separator or whose id came back null.
            if(result !=null &&  ((result.deviceAddress == null) || (result.deviceId == null)))
                result = null;
        }
        catch (Exception e)
        {
            // Failures such as a null lookup result, a bad UUID or a record shorter than 21 bytes
            // are logged here and yield null.
            AndroidLog.e("LDMAdvertisement", "Error in parsing advertisement",e);
        }
        return result;
    }


    @Override
    public boolean is(String filterType) {
        if (filterType == null) {
            return false;
        }
        if (filterType.equals("LDM")) {
            return true;
        }
        return false;
    }

    @Override
    public int getProductTypeIndex() {
        return mProductTypeIndex;
    }

    @Override
    public boolean isCommissioned() {
        return mCommissioned;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setCommissioned(boolean b) {
        mCommissioned = b;
    }

}
