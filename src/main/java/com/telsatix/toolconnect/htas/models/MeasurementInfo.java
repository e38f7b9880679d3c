package com.telsatix.toolconnect.htas.models;

/**
 * A saved measurement group (a row of smart_measure). measureData holds its measurements as a JSON
 * array, the same text getValue returns; groupKey is the id of the group (folder) it is filed in.
 */
public class MeasurementInfo {
    public int id;
    public String name;
    public String groupKey;
    public String imageName;
    public String units;
    public String measureData;
    public String details;
    public String description;
    public String category;
    public long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupId() {
        return groupKey;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getUnits() {
        return units;
    }

    public String getValue() {
        return measureData;
    }

    public String getMeasureData() {
        return measureData;
    }

    public String getDetails() {
        return details;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
