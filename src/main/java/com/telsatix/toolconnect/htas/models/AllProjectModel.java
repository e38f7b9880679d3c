package com.telsatix.toolconnect.htas.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the saved-work lists, handed between the screens as an Intent extra: a group
 * (type 0), a photo markup (type 2) or a measurement group (type 3). Which fields are set depends
 * on the screen that built it; id is always a decimal integer string once the entry is saved.
 */
public class AllProjectModel implements Serializable {
    public String id;
    public int type;
    public String name;
    public String groupId;
    public String groupName;
    public String groupKey;
    public String projectName;
    public String imageName;
    public String caImageName;
    public String refId;
    public String thumbnail;
    public String detailsJson;
    public String units;
    public String value;
    public String details;
    public String data;
    public String meta;
    public String measureData;
    public String fileName;
    public String description;
    public String category;
    public String sortKey;
    public long timestamp;
    public java.sql.Date createdDate;
    public java.sql.Date updatedDate;
    public ArrayList<MeasurementDetail> measurements;
}
