/*
 * Carries four version strings that Gson maps to JSON keys with the same names as the matching
 * fields of Thing. Setting only some of them leaves the rest null. Under default settings Gson
 * leaves null fields out of the JSON it writes, so that output has only the keys that were set.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class UpdateThingFirmwareRequest {

    @SerializedName("sbsFirmwareVersion")
    public String sbsFirmwareVersion;
    @SerializedName("hardwareVersion")
    public String hardwareVersion;
    @SerializedName("firmwareVersion")
    public String firmwareVersion;
    @SerializedName("sbsHardwareVersion")
    public String sbsHardwareVersion;

    /**
     * Getters and setters read and assign the public fields directly, with no validation.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSbsFirmwareVersion() {
        return sbsFirmwareVersion;
    }

    public String getSbsHardwareVersion() {
        return sbsHardwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setSbsFirmwareVersion(String sbsFirmwareVersion) {
        this.sbsFirmwareVersion = sbsFirmwareVersion;
    }

    public void setSbsHardwareVersion(String sbsHardwareVersion) {
        this.sbsHardwareVersion = sbsHardwareVersion;
    }

}
