/*
 * Holds the position block of a device shadow as two doubles under the latitude and longitude
 * keys; a key missing from the JSON leaves its field at 0.0.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The position block of a shadow.
 */
public class LocationIot {

    @JsonProperty("latitude")
    public double latitude;

    @JsonProperty("longitude")
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
