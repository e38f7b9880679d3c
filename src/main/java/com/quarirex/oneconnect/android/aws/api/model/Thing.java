/*
 * Holds one thing as twenty-seven public fields that Gson fills from or writes to a JSON object by
 * the keys in each @SerializedName, with nested Location, Category, Worker, LinkThing and
 * Attribute list values mapped the same way. It carries all fourteen keys LinkThing declares, and
 * its link field nests a LinkThing with those same keys. On top of those it adds four version
 * strings, a note, a password, a price, a purchase date, a location, a category, attributes and a
 * worker. The accessors only read and assign these fields, and every field is a reference type, so
 * any key absent from the input leaves null.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Thing {

    @SerializedName("note")
    public String note;
    /**
     * BigDecimal keeps the JSON number's digits exactly, so large or fractional values are not
     * rounded as they would be in a double.
     */
    @SerializedName("purchaseDate")
    public BigDecimal purchaseDate;
    /**
     * Read as a string, so only a JSON string, number or boolean fits here; a nested object under
     * this key makes parsing fail.
     */
    @SerializedName("shadow")
    public String shadow;
    @SerializedName("displayName")
    public String displayName;
    /**
     * Null here means the key was absent or held JSON null.
     */
    @SerializedName("link")
    public LinkThing link;
    @SerializedName("description")
    public String description;
    /**
     * Boxed; an absent key gives null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    @SerializedName("isLost")
    public Boolean isLost;
    @SerializedName("mac")
    public String mac;
    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("password")
    public String password;
    /**
     * Four separate version strings; nothing here ties the sbs values to hardwareVersion and
     * firmwareVersion.
     */
    @SerializedName("sbsFirmwareVersion")
    public String sbsFirmwareVersion;
    /**
     * Compare with compareTo rather than equals, since BigDecimal equals also compares scale, so
     * 1.0 and 1.00 are unequal under equals.
     */
    @SerializedName("price")
    public BigDecimal price;
    @SerializedName("hardwareVersion")
    public String hardwareVersion;
    @SerializedName("firmwareVersion")
    public String firmwareVersion;
    @SerializedName("worker")
    public Worker worker;
    @SerializedName("productType")
    public String productType;
    @SerializedName("sbsHardwareVersion")
    public String sbsHardwareVersion;
    @SerializedName("deviceType")
    public String deviceType;
    /**
     * Whole number only, in int range, unlike purchaseDate, which takes any JSON number as a
     * BigDecimal.
     */
    @SerializedName("lostDate")
    public Integer lostDate;
    @SerializedName("image")
    public String image;
    @SerializedName("serialNumber")
    public String serialNumber;
    @SerializedName("thingName")
    public String thingName;
    @SerializedName("toolNumber")
    public String toolNumber;
    @SerializedName("modelNumber")
    public String modelNumber;
    @SerializedName("location")
    public Location location;
    /**
     * Null when the key is missing and empty for an empty JSON array, so callers tell the two
     * apart before iterating.
     */
    @SerializedName("attributes")
    public List<Attribute> attributes;
    @SerializedName("category")
    public Category category;

    /**
     * Getters return the stored references themselves, so changing a returned list or nested
     * object changes this Thing.
     */
    public List<Attribute> getAttributes() {
        return attributes;
    }

    public Category getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getImage() {
        return image;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public LinkThing getLink() {
        return link;
    }

    public Location getLocation() {
        return location;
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

    public String getNote() {
        return note;
    }

    public String getPassword() {
        return password;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getProductType() {
        return productType;
    }

    public BigDecimal getPurchaseDate() {
        return purchaseDate;
    }

    public String getSbsFirmwareVersion() {
        return sbsFirmwareVersion;
    }

    public String getSbsHardwareVersion() {
        return sbsHardwareVersion;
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

    public Worker getWorker() {
        return worker;
    }

    /**
     * Setters assign as given, null included, and Gson sets the fields directly without calling
     * them.
     */
    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    public void setLink(LinkThing link) {
        this.link = link;
    }

    public void setLocation(Location location) {
        this.location = location;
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

    public void setNote(String note) {
        this.note = note;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setPurchaseDate(BigDecimal purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setSbsFirmwareVersion(String sbsFirmwareVersion) {
        this.sbsFirmwareVersion = sbsFirmwareVersion;
    }

    public void setSbsHardwareVersion(String sbsHardwareVersion) {
        this.sbsHardwareVersion = sbsHardwareVersion;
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

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

}
