/*
 * Holds the counts and breakdown lists that Gson reads from a JSON object: two integer totals and
 * three lists of SearchMetadataItem under the keys locations, categories and workers. Every field
 * stays null when its key is absent, so the counts need a null check before unboxing.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SearchThingsResponseDataMetadata {

    /**
     * Filled from separate keys; this class keeps no relation between the two totals, so each must
     * be read on its own.
     */
    @SerializedName("totalTools")
    public Integer totalTools;
    @SerializedName("searchTotalTools")
    public Integer searchTotalTools;
    @SerializedName("locations")
    public List<SearchMetadataItem> locations;
    @SerializedName("categories")
    public List<SearchMetadataItem> categories;
    @SerializedName("workers")
    public List<SearchMetadataItem> workers;

    public List<SearchMetadataItem> getCategories() {
        return categories;
    }

    public List<SearchMetadataItem> getLocations() {
        return locations;
    }

    public Integer getSearchTotalTools() {
        return searchTotalTools;
    }

    public Integer getTotalTools() {
        return totalTools;
    }

    public List<SearchMetadataItem> getWorkers() {
        return workers;
    }

    public void setCategories(List<SearchMetadataItem> categories) {
        this.categories = categories;
    }

    public void setLocations(List<SearchMetadataItem> locations) {
        this.locations = locations;
    }

    public void setSearchTotalTools(Integer searchTotalTools) {
        this.searchTotalTools = searchTotalTools;
    }

    public void setTotalTools(Integer totalTools) {
        this.totalTools = totalTools;
    }

    public void setWorkers(List<SearchMetadataItem> workers) {
        this.workers = workers;
    }

}
