/*
 * Holds the filter conditions, sort columns, page number and page size that Gson maps to one JSON
 * object, each under its own key. Any field left null is omitted from the written JSON under
 * Gson's default settings.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SearchThingsRequest {

    @SerializedName("filterConditions")
    public List<FilterConditions> filterConditions;
    /**
     * No range check happens here, so zero or negative page values pass through unchanged.
     */
    @SerializedName("pageNumber")
    public Integer pageNumber;
    @SerializedName("orderColumns")
    public List<OrderColumns> orderColumns;
    @SerializedName("pageSize")
    public Integer pageSize;

    public List<FilterConditions> getFilterConditions() {
        return filterConditions;
    }

    public List<OrderColumns> getOrderColumns() {
        return orderColumns;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setFilterConditions(List<FilterConditions> filterConditions) {
        this.filterConditions = filterConditions;
    }

    public void setOrderColumns(List<OrderColumns> orderColumns) {
        this.orderColumns = orderColumns;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

}
