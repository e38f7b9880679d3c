/*
 * Holds two strings that Gson maps to the JSON keys desired and reported; each is a JSON string,
 * not a nested object, and a null field is omitted under default settings.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class UpdateShadowRequest {

    @SerializedName("desired")
    public String desired;
    @SerializedName("reported")
    public String reported;

    public String getDesired() {
        return desired;
    }

    public String getReported() {
        return reported;
    }

    public void setDesired(String desired) {
        this.desired = desired;
    }

    public void setReported(String reported) {
        this.reported = reported;
    }

}
