/*
 * Maps the JSON document of a thing onto public fields: identity strings, nested alerts,
 * connection, lend and location objects, and a Status block. Its keys match ThingDrillIot's and
 * partly ThingRotaryIot's, and it is the holder type for the shared vo.Status class.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Names config as a key to skip. The annotation comes from the org.codehaus package, while the
 * property annotations come from com.fasterxml, and no ignore-unknown flag is set here.
 */
@JsonIgnoreProperties("config")
public class ThingIot {

    @JsonProperty("alerts")
    public Alerts alerts;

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
     * Bound into vo.Status, whose own annotation ignores unknown keys, so extra keys inside status
     * are dropped there.
     */
    @JsonProperty("status")
    public Status status;

    @JsonProperty("thingName")
    public String thingName;

    /**
     * Getters read through this, and setters take a parameter named value. All are plain field
     * access with no checks, so null is returned and stored as given.
     */
    public Alerts getAlerts()
    {
        return this.alerts;
    }

    public Connection getConnection()
    {
        return this.connection;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public Lend getLend()
    {
        return this.lend;
    }

    public LocationIot getLocation()
    {
        return this.location;
    }

    public String getMac()
    {
        return this.mac;
    }

    public String getPassword()
    {
        return this.password;
    }

    public String getProductType() { return this.productType; }

    public Status getStatus()
    {
        return this.status;
    }

    public String getThingName()
    {
        return this.thingName;
    }

    public void setAlerts(Alerts value) {
        this.alerts = value;
    }

    public void setConnection(Connection value) {
        this.connection = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setLend(Lend value) {
        this.lend = value;
    }

    public void setLocation(LocationIot value) {
        this.location = value;
    }

    public void setMac(String value) {
        this.mac = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setProductType(String value) {
        this.productType = value;
    }

    public void setStatus(Status value) {
        this.status = value;
    }

    public void setThingName(String value) {
        this.thingName = value;
    }
}
