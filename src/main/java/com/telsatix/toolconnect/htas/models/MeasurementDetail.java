package com.telsatix.toolconnect.htas.models;

import java.io.Serializable;

/**
 * One measurement of a measurement group. The value is in meters; the unit says how it was entered
 * ("FI" feet and inches, " m" meters) and the two precisions how it is shown: imperial "ft_16" or
 * "ft_32" (sixteenths or thirty-seconds of an inch), metric "m_3" or "m_4" (decimals).
 */
public class MeasurementDetail implements Serializable {
    public String id;
    public int groupId;
    public String name;
    public String value;
    public String unit;
    public String imperialPrecision;
    public String metricPrecision;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setMeasurement(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrimaryUnit() {
        return imperialPrecision;
    }

    public void setImperialPrecision(String imperialPrecision) {
        this.imperialPrecision = imperialPrecision;
    }

    public String getSecondaryUnit() {
        return metricPrecision;
    }

    public void setMetricPrecision(String metricPrecision) {
        this.metricPrecision = metricPrecision;
    }
}
