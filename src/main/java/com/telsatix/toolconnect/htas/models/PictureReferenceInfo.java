package com.telsatix.toolconnect.htas.models;

/**
 * A saved photo markup (a row of picture_reference). The editor's saved drawing is one text: the
 * editor writes it as the thumbnail, and it is read back as refId (to reopen it) and as measureData
 * (to list its measurements and notes). imageName is the rendered picture in the files dir
 * ("name" the preview, "name_original" the full one); filePath is the background photo.
 */
public class PictureReferenceInfo {
    public int id;
    public String name;
    public String groupId;
    public String groupName;
    public String imageName;
    public String filePath;
    public String data;
    public String detailsJson;
    public String description;
    public Integer width;
    public Integer height;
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

    public String getProjectName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The id of the group the markup is saved into.
     */
    public void setSavedData(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getFileName() {
        return imageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setBackgroundPath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnail() {
        return data;
    }

    public void setThumbnail(String data) {
        this.data = data;
    }

    public String getRefId() {
        return data;
    }

    public String getMeasureData() {
        return data;
    }

    public String getDetailsJson() {
        return detailsJson;
    }

    public void setDetailsJson(String detailsJson) {
        this.detailsJson = detailsJson;
    }

    public String getDescription() {
        return description;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
