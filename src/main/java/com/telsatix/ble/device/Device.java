/*
 * Serializable holder for a tool's identity, firmware, detector and pairing data, mostly as plain
 * public fields with getter and setter pairs. Some fields start as "" or "-1" rather than null.
 * getDeviceType falls back to the model number when no type is set. The indexed getModelNumber
 * resolves a catalog number from a numeric type index through TCConstants or LightConstants,
 * chosen by the index and by the stored model number's text. The no-argument getModelNumber
 * returns the stored value unchanged.
 */
package com.telsatix.ble.device;

import com.telsatix.ble.support.LightConstants;
import com.telsatix.ble.support.TCConstants;

/**
 * A device represents a physical power tool and any additional information associated with that.
 * This class is to be extended for subclasses of devices that have additional fields of information.
 *
 */

public class Device implements java.io.Serializable
{

    /**
     * getDeviceId/setDeviceId and getmDeviceId/setmDeviceId all read and write this one field.
     */
    public String          mDeviceId;
    public String  deviceType;         //this corresponds to DEVICE TYPE field
    /**
     * Starts as "" so getUserId returns an empty string until a setter replaces it.
     */
    public String  userId = "";        //this corresponds to USER ID field
    public String  description = "";   //this corresponds to DESCRIPTION field
    public String  mModelNumber;       //this corresponds to ASSEMBLY/MODEL field
    public String  mSerialNumber;
    public String  mFirmwareVersion;
    public String  mHardwareRevision;
    public String  mDateCode;
    public String  mBleFirmwareVersion;
    public String  mBeaconUuid;
    public String  mFirstPairDate;
    public String  mMacAddress;
    public String  mDetectorAddress;
    public String  mDetectorName;
    public String  mDetectorPti;
    public String  mDetectorFirmware;
    public String  mDetectorHardware;
    public String  mDetectorBleFirmware;
    /**
     * Holds "-1" until setPrimaryServiceUuid stores a value.
     */
    public String  mPrimaryServiceUuid = "-1";
    public boolean mLoaned;
    //bluetooth device name
    public String  mName;
    public String  mPassword;

    /**
     * Numeric and 0 by default; it is separate from the String mDetectorPti.
     */
    public int pti = 0;

    /**
     * Starts as "" until setThingName is called.
     */
    public String thingName = "";

    public Device() {

    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription( String paramDescription ) {
        this.description = paramDescription;
    }

    /**
     * Returns mModelNumber while deviceType is null, so setDeviceType(null) brings the fallback
     * back; if both are null the result is null.
     */
    public String getDeviceType()
    {
        if( null != deviceType )
        {
            return deviceType;
        }
        return mModelNumber;
    }


    public void setDeviceType( String paramDeviceType ) {
        this.deviceType = paramDeviceType;
    }

    /**
     * The checks run in order. The rotary laser range wins and returns the stored model number.
     * Otherwise TCConstants handles "DCB" models, the listed ranges and the fixed indexes (the stored
     * model number where it has no catalog for the index), and LightConstants handles "DCL" only when none of those matched. mModelNumber must be non-null
     * outside the rotary laser range, or contains throws a NullPointerException.
     */
    public String getModelNumber( int typeIndex )
    {
        // This runs first, so an index in the rotary laser range returns the stored model even
        // when that model contains "DCB".
        if( TCConstants.ROTARY_LASER_TYPE_RANGE.inTypeRange( typeIndex ) )
        {
            return mModelNumber;
        }
        else if( mModelNumber.contains( "DCB" ) || TCConstants.CONNECTOR_TYPE_RANGE.inTypeRange( typeIndex ) || TCConstants.DRILL_TYPE_RANGE.inTypeRange( typeIndex ) ||
                TCConstants.SIX_KG_HAMMER_TYPE_RANGE.inTypeRange( typeIndex ) || TCConstants.IMPACT_TYPE_RANGE.inTypeRange( typeIndex ) ||
                TCConstants.ANTITHEFT_DRILL_TYPE_RANGE.inTypeRange( typeIndex ) ||
                TCConstants.ANTITHEFT_IMPACT_TYPE_RANGE.inTypeRange( typeIndex ) || 16651013 == typeIndex ||
                16651029 == typeIndex || 16651009 == typeIndex || 16651025 == typeIndex ||
                16651266 == typeIndex || 16651281 == typeIndex || 16654337 == typeIndex )
        {
            // For a fixed index such as 16651013, an empty catalog from TCConstants falls back to
            // the stored model.
            String catalog = TCConstants.getCatalogFromIndex( typeIndex );
            return catalog.isEmpty() ? mModelNumber : catalog;
        }
        else if( mModelNumber.contains( "DCL" ) )
        {
            // This result is returned as is, without the empty-string fallback that the branch
            // above applies.
            return LightConstants.getCatalogFromIndex( typeIndex );
        }
        else
        {
            // Reached when the index matches none of the checks and the model contains neither
            // "DCB" nor "DCL".
            return mModelNumber;
        }
    }

    /**
     * Returns the raw field without resolving it against a type index.
     */
    public String getModelNumber()
    {
        return mModelNumber;
    }


    public void setModelNumber( String paramModelNumber ) {
        this.mModelNumber = paramModelNumber;
    }

    public String getSerialNumber() {
        return this.mSerialNumber;
    }


    public void setSerialNumber( String paramSerialNumber ) {
        this.mSerialNumber = paramSerialNumber;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }


    public void setMacAddress( String paramMacAddress ) {
        this.mMacAddress = paramMacAddress;
    }

    public String getName() {
        return this.mName;
    }


    public void setName( String paramName ) {
        this.mName = paramName;
    }

    public String getFirmwareVersion() {
        return this.mFirmwareVersion;
    }


    public void setFirmwareVersion( String paramFirmwareVersion ) {
        this.mFirmwareVersion = paramFirmwareVersion;
    }

    public String getHardwareRevision() {
        return this.mHardwareRevision;
    }


    public void setHardwareRevision( String paramHardwareRevision ) {
        this.mHardwareRevision = paramHardwareRevision;
    }

    public String getDateCode() {
        return this.mDateCode;
    }


    public void setDateCode( String paramDateCode ) {
        this.mDateCode = paramDateCode;
    }

    public String getBleFirmwareVersion() {
        return this.mBleFirmwareVersion;
    }


    public void setBleFirmwareVersion( String paramBleFirmwareVersion ) {
        this.mBleFirmwareVersion = paramBleFirmwareVersion;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }


    public void setDeviceId( String paramDeviceId ) {
        this.mDeviceId = paramDeviceId;
    }

    /**
     * Same field as getDeviceId.
     */
    public String getmDeviceId() {
        return this.mDeviceId;
    }


    public void setmDeviceId( String paramDeviceId ) {
        this.mDeviceId = paramDeviceId;
    }

    public String getPassword() {
        return this.mPassword;
    }


    public void setPassword( String paramPassword ) {
        this.mPassword = paramPassword;
    }

    public String getBeaconUuid() {
        return this.mBeaconUuid;
    }


    public void setBeaconUuid( String paramBeaconUuid ) {
        this.mBeaconUuid = paramBeaconUuid;
    }

    public String getFirstPairDate() {
        return this.mFirstPairDate;
    }


    public void setFirstPairDate( String paramFirstPairDate ) {
        this.mFirstPairDate = paramFirstPairDate;
    }


    public void setLoaned( boolean paramLoaned ) {
        this.mLoaned = paramLoaned;
    }

    public String getUserId() {
        return this.userId;
    }


    public void setUserId( String paramUserId ) {
        this.userId = paramUserId;
    }

    public String getDetectorAddress() {
        return this.mDetectorAddress;
    }


    public void setDetectorAddress( String paramDetectorAddress ) {
        this.mDetectorAddress = paramDetectorAddress;
    }

    public String getDetectorName() {
        return this.mDetectorName;
    }


    public void setDetectorName( String paramDetectorName ) {
        this.mDetectorName = paramDetectorName;
    }

    public String getDetectorPti() {
        return this.mDetectorPti;
    }


    public void setDetectorPti( String paramDetectorPti ) {
        this.mDetectorPti = paramDetectorPti;
    }

    public String getDetectorFirmware() {
        return this.mDetectorFirmware;
    }


    public void setDetectorFirmware( String paramDetectorFirmware ) {
        this.mDetectorFirmware = paramDetectorFirmware;
    }

    public String getDetectorHardware() {
        return this.mDetectorHardware;
    }


    public void setDetectorHardware( String paramDetectorHardware ) {
        this.mDetectorHardware = paramDetectorHardware;
    }

    public String getDetectorBleFirmware() {
        return this.mDetectorBleFirmware;
    }


    public void setDetectorBleFirmware( String paramDetectorBleFirmware ) {
        this.mDetectorBleFirmware = paramDetectorBleFirmware;
    }

    public int getPti() {
        return this.pti;
    }

    public void setPti( int paramPti ) {
        this.pti = paramPti;
    }

    public String getThingName() {
        return this.thingName;
    }


    public void setThingName( String paramThingName ) {
        this.thingName = paramThingName;
    }

    public String getPrimaryServiceUuid() {
        return this.mPrimaryServiceUuid;
    }


    public void setPrimaryServiceUuid( String paramUuid )
    {
        this.mPrimaryServiceUuid = paramUuid;
    }

}
