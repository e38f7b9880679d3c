/*
 * Holds one JSON object as fourteen public fields that Gson fills or writes by reflection, each
 * matched to the JSON key named in its @SerializedName. Keys missing from the input leave their
 * field null, since every field is a reference type, and Gson's default settings leave null fields
 * out of the JSON it writes. The getters and setters only read and assign those same fields, so
 * direct field access and accessor calls see one shared state.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class LinkThing {

    @SerializedName("deviceType")
    public String deviceType;
    /**
     * Must be a whole JSON number within int range; a fraction or a larger value makes Gson throw
     * JsonSyntaxException while parsing.
     */
    @SerializedName("lostDate")
    public Integer lostDate;
    @SerializedName("image")
    public String image;
    @SerializedName("serialNumber")
    public String serialNumber;
    /**
     * Read as a plain string, so a JSON object or array under this key makes parsing fail instead
     * of being kept as nested data.
     */
    @SerializedName("shadow")
    public String shadow;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("thingName")
    public String thingName;
    @SerializedName("description")
    public String description;
    /**
     * Boxed, so an absent key yields null, and unboxing getIsLost() into a boolean then throws
     * NullPointerException.
     */
    @SerializedName("isLost")
    public Boolean isLost;
    @SerializedName("mac")
    public String mac;
    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("toolNumber")
    public String toolNumber;
    @SerializedName("modelNumber")
    public String modelNumber;
    @SerializedName("productType")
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
     * Setters store the argument as given, null included, and Gson bypasses them when parsing
     * because it sets fields directly.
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
