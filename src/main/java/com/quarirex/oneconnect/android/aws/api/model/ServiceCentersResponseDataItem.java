package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * One service center of GET /service_center, as the service center list and map show it.
 */
public class ServiceCentersResponseDataItem {
    @Sbb("name")
    public String name;
    @Sbb("address")
    public String address;
    @Sbb("phone")
    public String phone;
    @Sbb("latitude")
    public double latitude;
    @Sbb("longitude")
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
