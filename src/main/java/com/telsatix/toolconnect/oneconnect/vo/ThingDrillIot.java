/*
 * Maps the JSON document of a drill thing onto public fields: identity strings, nested alerts,
 * connection, lend and location objects, and a status block typed from the drill subpackage. It
 * shares its field set and keys with ThingIot and differs only in the status type, so the class
 * chosen to read a document decides how its status object is bound.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unlike ThingIot, which only names config, this uses the com.fasterxml annotation with
 * ignoreUnknown, so any unlisted key is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThingDrillIot {
    @JsonProperty("alerts")
    public Alerts alerts;

    /**
     * Reuses the Connection type, so its lastSeen arrives as a string.
     */
    @JsonProperty("connection")
    public Connection connection;

    @JsonProperty("displayName")
    public String displayName;

    @JsonProperty("lend")
    public Lend lend;

    @JsonProperty("location")
    public LocationIot location;

    @JsonProperty("mac")
    public String mac;

    @JsonProperty("password")
    public String password;

    @JsonProperty("productType")
    public String productType;

    /**
     * Written with the full package name, because a plain Status here would resolve to
     * com.telsatix.toolconnect.oneconnect.vo.Status in this same package.
     */
    @JsonProperty("status")
    public com.telsatix.toolconnect.oneconnect.vo.drill.Status status;

    @JsonProperty("thingName")
    public String thingName;

    public Alerts getAlerts() {
        return alerts;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Lend getLend() {
        return lend;
    }

    public LocationIot getLocation() {
        return location;
    }

    public String getMac() {
        return mac;
    }

    public String getPassword() {
        return password;
    }

    public String getProductType() {
        return productType;
    }

    public com.telsatix.toolconnect.oneconnect.vo.drill.Status getStatus() {
        return status;
    }

    public String getThingName() {
        return thingName;
    }

    public void setAlerts(Alerts alerts) {
        this.alerts = alerts;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLend(Lend lend) {
        this.lend = lend;
    }

    public void setLocation(LocationIot location) {
        this.location = location;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setStatus(com.telsatix.toolconnect.oneconnect.vo.drill.Status status) {
        this.status = status;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }
}
