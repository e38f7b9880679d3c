/*
 * Carries the details of one device as Jackson reads them from, or writes them to, JSON. The
 * public fields are also reached through plain getters and setters. Several Java names differ from
 * their JSON keys, so code and payloads must be matched through the annotation and not the field
 * name. Unknown keys are skipped on read, and the nested capabilities object is bound into its own
 * type.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceIdDetail {

    @JsonProperty("beaconUuid")
    public String beaconUuid;

    @JsonProperty("capabilities")
    public CapabilityDetail capabilities;

    /**
     * The JSON key is class, which is a reserved word in Java and cannot name a field, so the
     * value lives in class1.
     */
    @JsonProperty("class")
    public String class1;

    @JsonProperty("dateCode")
    public String dateCode;

    @JsonProperty("description")
    public String description;

    /**
     * Bound from the clientDeviceOS key, the same key Connection stores under its own name, but
     * held here as deviceType.
     */
    @JsonProperty("clientDeviceOS")
    public String deviceType;

    @JsonProperty("firmwareVersion")
    public String firmwareVersion;

    @JsonProperty("hardwareRevision")
    public String hardwareRevision;

    @JsonProperty("image")
    public String image;

    /**
     * A String rather than a boolean, so whatever text the payload sends is kept as it is and no
     * true/false parsing happens.
     */
    @JsonProperty("isActive")
    public String isActive;

    /**
     * A primitive long, so when the key is absent the value stays 0, and callers cannot tell that
     * apart from a real zero.
     */
    @JsonProperty("lastSeen")
    public long lastSeen;

    /**
     * Has no annotation, yet as a public field it is still bound under its own name, sdkVersion,
     * by Jackson's default visibility rules.
     */
    public String sdkVersion;

    @JsonProperty("latitude")
    public String latitude;

    @JsonProperty("longitude")
    public String longitude;

    @JsonProperty("macAddress")
    public String macAddress;

    @JsonProperty("modelNumber")
    public String modelNumber;

    /**
     * Bound from displayName while the accessors are getName and setName.
     */
    @JsonProperty("displayName")
    public String name;

    @JsonProperty("owner")
    public String owner;

    @JsonProperty("password")
    public String password;

    @JsonProperty("serialNumber")
    public String serialNumber;


    public String getBeaconUuid() {
        return beaconUuid;
    }

    public CapabilityDetail getCapabilities() {
        return capabilities;
    }

    public String getClass1() {
        return class1;
    }

    public String getDateCode() {
        return dateCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getImage() {
        return image;
    }

    public String getIsActive() {
        return isActive;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getPassword() {
        return password;
    }

    public String getSdkVersion() { return sdkVersion; }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setBeaconUuid(String beaconUuid) {
        this.beaconUuid = beaconUuid;
    }

    public void setCapabilities(CapabilityDetail capabilities) {
        this.capabilities = capabilities;
    }

    public void setClass1(String class1) {
        this.class1 = class1;
    }

    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // Builds a comma-separated line that starts with the MAC address and device type and ends
        // with the serial number. A null field prints as the text null, since string concatenation
        // turns a null reference into that word.
        return macAddress + ", " + deviceType + ", " + serialNumber + ", "
                + serialNumber;
    }
}
