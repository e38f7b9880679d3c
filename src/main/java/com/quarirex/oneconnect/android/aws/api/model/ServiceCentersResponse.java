/*
 * Maps a JSON reply whose data key holds an array of ServiceCentersResponseDataItem objects, kept
 * in array order, alongside a numeric status; missing keys leave their fields null.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ServiceCentersResponse {

    @SerializedName("data")
    public List<ServiceCentersResponseDataItem> data;
    @SerializedName("status")
    public Integer status;

    public List<ServiceCentersResponseDataItem> getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(List<ServiceCentersResponseDataItem> data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
