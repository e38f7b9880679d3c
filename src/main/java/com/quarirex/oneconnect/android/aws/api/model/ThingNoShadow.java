/*
 * Holds the same fields as Thing minus shadow and the four version strings, twenty-two in all,
 * mapped to and from JSON by Gson under the keys in each @SerializedName. With no shadow key
 * declared, Gson skips a shadow entry in the input instead of failing, as it ignores any key it
 * has no field for. Nested Location, Category, Worker and LinkThing values and the Attribute list
 * map the same way, and every field stays null when its key is absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ThingNoShadow {

    @SerializedName("deviceType")
    public String deviceType;
    /**
     * Whole int only; a fractional or out-of-range number makes parsing fail, while purchaseDate
     * and price accept any JSON number.
     */
    @SerializedName("lostDate")
    public Integer lostDate;
    @SerializedName("image")
    public String image;
    @SerializedName("note")
    public String note;
    /**
     * BigDecimal keeps the exact digits, so 0.1 stays 0.1 rather than becoming the nearest double.
     */
    @SerializedName("purchaseDate")
    public BigDecimal purchaseDate;
    @SerializedName("serialNumber")
    public String serialNumber;
    @SerializedName("displayName")
    public String displayName;
    /**
     * The nested LinkThing still declares a shadow key, so shadow data can arrive through link
     * even though this class has no shadow field of its own.
     */
    @SerializedName("link")
    public LinkThing link;
    @SerializedName("thingName")
    public String thingName;
    @SerializedName("description")
    public String description;
    /**
     * Boxed; null when absent, so test for null before unboxing.
     */
    @SerializedName("isLost")
    public Boolean isLost;
    @SerializedName("mac")
    public String mac;
    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("password")
    public String password;
    @SerializedName("toolNumber")
    public String toolNumber;
    /**
     * Compare prices with compareTo: BigDecimal equals counts scale, so 5.0 and 5.00 are unequal
     * under equals.
     */
    @SerializedName("price")
    public BigDecimal price;
    @SerializedName("modelNumber")
    public String modelNumber;
    /**
     * Null when the key is missing; otherwise Gson builds a Location from the nested object.
     */
    @SerializedName("location")
    public Location location;
    /**
     * Null when missing and empty when the JSON array is empty; the setter stores the given list
     * itself.
     */
    @SerializedName("attributes")
    public List<Attribute> attributes;
    @SerializedName("worker")
    public Worker worker;
    @SerializedName("category")
    public Category category;
    @SerializedName("productType")
    public String productType;

    /**
     * Getters return the stored references, so edits to a returned list or nested object show in
     * this instance.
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

    public String getSerialNumber() {
        return serialNumber;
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
     * Setters assign as given, null included; Gson fills fields by reflection and does not call
     * these.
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

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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
