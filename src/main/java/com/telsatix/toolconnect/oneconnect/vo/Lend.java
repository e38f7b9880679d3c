/*
 * Holds the loan block of a device shadow; Jackson maps each field to the JSON key named in its
 * annotation, so renaming a field leaves the JSON keys unchanged.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The loan block of a shadow. Both dates are epoch values kept as strings.
 */
public class Lend {

    /**
     * Only setAlert writes this flag; there is no getter for it.
     */
    @JsonProperty("alert")
    public boolean alert;

    @JsonProperty("name")
    public String name;

    @JsonProperty("endDate")
    public String endDate;

    @JsonProperty("startDate")
    public String startDate;

    public String getName() {
        return name;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
