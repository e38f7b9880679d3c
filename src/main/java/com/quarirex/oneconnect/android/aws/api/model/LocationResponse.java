/*
 * Wraps a JSON reply as a nested Location under the key data and a numeric status; either stays
 * null when its key is absent, so callers check both before use.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class LocationResponse {

    @SerializedName("data")
    public Location data;
    @SerializedName("status")
    public Integer status;

    public Location getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(Location data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
