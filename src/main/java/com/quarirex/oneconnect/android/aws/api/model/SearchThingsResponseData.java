/*
 * Splits a JSON object into a metadata part and a list of Thing objects under the keys metadata
 * and things. Each is null when its key is missing, and an empty JSON array gives an empty list.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SearchThingsResponseData {

    @SerializedName("metadata")
    public SearchThingsResponseDataMetadata metadata;
    @SerializedName("things")
    public List<Thing> things;

    public SearchThingsResponseDataMetadata getMetadata() {
        return metadata;
    }

    public List<Thing> getThings() {
        return things;
    }

    public void setMetadata(SearchThingsResponseDataMetadata metadata) {
        this.metadata = metadata;
    }

    public void setThings(List<Thing> things) {
        this.things = things;
    }

}
