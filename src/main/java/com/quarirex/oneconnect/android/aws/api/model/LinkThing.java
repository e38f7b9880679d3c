package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * Carries the same keys as the matching fields of Thing, without note, purchaseDate, link,
 * password, price, the four version strings, worker, location, attributes and category. Thing and
 * ThingNoShadow both nest one under "link".
 */
public class LinkThing {

    @Sbb("deviceType")
    public String deviceType;
    /**
     * This is Integer, not int, so an absent value stays null. Unboxing a null into an int throws
     * NullPointerException.
     */
    @Sbb("lostDate")
    public Integer lostDate;
    @Sbb("image")
    public String image;
    @Sbb("serialNumber")
    public String serialNumber;
    @Sbb("shadow")
    public String shadow;
    @Sbb("displayName")
    public String displayName;
    @Sbb("thingName")
    public String thingName;
    @Sbb("description")
    public String description;
    /**
     * Boolean has three states here: null, true and false. Boolean.TRUE.equals(isLost) treats null
     * as not lost without risking a NullPointerException on unboxing.
     */
    @Sbb("isLost")
    public Boolean isLost;
    @Sbb("mac")
    public String mac;
    @Sbb("manufacturer")
    public String manufacturer;
    @Sbb("toolNumber")
    public String toolNumber;
    @Sbb("modelNumber")
    public String modelNumber;
    @Sbb("productType")
    public String productType;

    public String getDescription() {
        return description;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public Integer getLostDate() {
        return lostDate;
    }

    public String getMac() {
        return mac;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getProductType() {
        return productType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getShadow() {
        return shadow;
    }

    public String getThingName() {
        return thingName;
    }

    public String getToolNumber() {
        return toolNumber;
    }

    /**
     * Setters store whatever they are given, null included, with no checks.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    public void setLostDate(Integer lostDate) {
        this.lostDate = lostDate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShadow(String shadow) {
        this.shadow = shadow;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public void setToolNumber(String toolNumber) {
        this.toolNumber = toolNumber;
    }

}
