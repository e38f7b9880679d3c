/*
 * Maps a JSON reply whose data key holds an array of Location objects plus a numeric status; a
 * missing array leaves data null rather than an empty list.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LocationsResponse {

    @SerializedName("data")
    public List<Location> data;
    @SerializedName("status")
    public Integer status;

    public List<Location> getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(List<Location> data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
