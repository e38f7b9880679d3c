package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import unnamed.Sbb;

/**
 * things holds the same Thing type as ThingsResponse.data. metadata carries the counts and facet
 * lists that go alongside it.
 */
public class SearchThingsResponseData {

    @Sbb("metadata")
    public SearchThingsResponseDataMetadata metadata;
    @Sbb("things")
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
