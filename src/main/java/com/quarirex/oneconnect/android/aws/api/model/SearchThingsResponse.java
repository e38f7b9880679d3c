/*
 * Maps a JSON reply into a numeric status and a nested data object that carries the found things
 * and their metadata; an absent data key leaves data null.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class SearchThingsResponse {

    @SerializedName("data")
    public SearchThingsResponseData data;
    @SerializedName("status")
    public Integer status;

    public SearchThingsResponseData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(SearchThingsResponseData data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
