/*
 * Maps a JSON reply into a numeric status and a ThingNoShadow under data, so a shadow key inside
 * data is ignored; absent keys leave fields null.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class ThingResponse {

    @SerializedName("data")
    public ThingNoShadow data;
    @SerializedName("status")
    public Integer status;

    public ThingNoShadow getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(ThingNoShadow data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
