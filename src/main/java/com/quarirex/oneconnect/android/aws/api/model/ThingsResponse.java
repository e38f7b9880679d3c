package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import unnamed.Sbb;

/**
 * A list envelope whose elements are the full Thing, shadow included.
 */
public class ThingsResponse {

    @Sbb("data")
    public List<Thing> data;
    @Sbb("status")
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
