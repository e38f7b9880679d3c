/*
 * Wraps one list of filter conditions under the JSON key filterConditions; the setter keeps the
 * caller's list itself, so later changes to that list show up here.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ResourceSearchRequestSearchRequest {

    @SerializedName("filterConditions")
    public List<FilterConditions> filterConditions;

    public List<FilterConditions> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(List<FilterConditions> filterConditions) {
        this.filterConditions = filterConditions;
    }

}
