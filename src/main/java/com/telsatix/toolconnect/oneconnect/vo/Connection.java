/*
 * Binds a JSON object with four string keys onto public fields through Jackson annotations, and
 * skips any key not listed instead of failing the read. Time values are kept as raw strings, so no
 * date parsing happens here.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Connection {

    @JsonProperty("beaconUuid")
    public String beaconUuid;

    @JsonProperty("clientDeviceOS")
    public String clientDeviceOS;

    @JsonProperty("firstPairDate")
    public String firstPairDate;

    /**
     * Kept as a String here, while DeviceIdDetail maps the same key to a long.
     */
    @JsonProperty("lastSeen")
    public String lastSeen;

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getClientDeviceOS() {
        return clientDeviceOS;
    }

    public String getFirstPairDate() {
        return firstPairDate;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setBeaconUuid(String value) {
        this.beaconUuid = value;
    }

    public void setClientDeviceOS(String value) {
        this.clientDeviceOS = value;
    }

    public void setFirstPairDate(String value) {
        this.firstPairDate = value;
    }

    public void setLastSeen(String value) {
        this.lastSeen = value;
    }
}
