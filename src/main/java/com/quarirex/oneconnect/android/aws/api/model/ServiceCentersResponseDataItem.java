/*
 * A read-only record of one service center that Gson fills from JSON. The name, address and phone
 * strings stay null when their keys are absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One service center of GET /service_center, as the service center list and map show it.
 */
public class ServiceCentersResponseDataItem {
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    @SerializedName("phone")
    public String phone;
    /**
     * Latitude and longitude are primitive doubles, so a missing key leaves 0.0 rather than null,
     * and an absent coordinate cannot be told apart from 0.
     */
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
