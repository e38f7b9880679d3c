/*
 * Holds a nested search request and an integer assignmentEnd, which Gson maps to a JSON object
 * with those two keys.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class ResourceSearchRequest {

    @SerializedName("searchRequest")
    public ResourceSearchRequestSearchRequest searchRequest;
    /**
     * Left null, this key is dropped from the JSON Gson writes under its default settings.
     */
    @SerializedName("assignmentEnd")
    public Integer assignmentEnd;

    public Integer getAssignmentEnd() {
        return assignmentEnd;
    }

    public ResourceSearchRequestSearchRequest getSearchRequest() {
        return searchRequest;
    }

    public void setAssignmentEnd(Integer assignmentEnd) {
        this.assignmentEnd = assignmentEnd;
    }

    public void setSearchRequest(ResourceSearchRequestSearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }

}
