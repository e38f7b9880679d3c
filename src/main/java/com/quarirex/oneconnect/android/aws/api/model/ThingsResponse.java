/*
 * Maps a JSON reply whose data key holds an array of full Thing objects, shadow included, plus a
 * numeric status; a missing data key leaves null, not an empty list.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ThingsResponse {

    @SerializedName("data")
    public List<Thing> data;
    @SerializedName("status")
    public Integer status;

    public List<Thing> getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(List<Thing> data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
