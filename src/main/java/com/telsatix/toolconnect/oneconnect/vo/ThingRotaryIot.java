/*
 * Maps the JSON of a rotary thing onto public fields, reusing ThingIot's alerts, connection, lend
 * and location types and adding detector and device id strings. Its status block is read into
 * RotaryStatus, which brings the event lists. Accessors are one-line field reads and writes with
 * no checks.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Uses the same config-only ignore list as ThingIot, taken from the org.codehaus package, so how
 * other unlisted keys are handled is left to the mapper's settings.
 */
@JsonIgnoreProperties("config")
public class ThingRotaryIot {

    @JsonProperty("alerts")
    public Alerts alerts;

    @JsonProperty("connection")
    public Connection connection;

    /**
     * Detector address, name and pti are three independent strings, and nothing here ties them to
     * deviceId or to each other.
     */
    @JsonProperty("detectorAddress")
    public String detectorAddress;

    @JsonProperty("detectorName")
    public String detectorName;

    @JsonProperty("detectorPti")
    public String detectorPti;

    /**
     * Only this thing type has a deviceId key; ThingIot and ThingDrillIot have no such field.
     */
    @JsonProperty("deviceId")
    public String deviceId;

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
     * Typed as RotaryStatus rather than Status, so disturbanceEvents and dropEvents under status
     * are bound into lists.
     */
    @JsonProperty("status")
    public RotaryStatus status;

    @JsonProperty("thingName")
    public String thingName;


    public Alerts getAlerts() {   return this.alerts;    }

    public Connection getConnection() {   return this.connection;    }

    public String getDetectorAddress() {  return this.detectorAddress;    }

    public String getDetectorName() { return this.detectorName;  }

    public String getDetectorPti() { return this.detectorPti;  }

    public String getDeviceId() { return this.deviceId; }

    public Lend getLend() { return this.lend;  }

    public LocationIot getLocation() { return this.location;  }

    public String getMac() { return this.mac; }

    public String getPassword() {  return this.password; }

    public String getProductType() { return this.productType;   }

    public RotaryStatus getStatus() {  return this.status;  }

    public String getThingName() { return this.thingName; }


    public void setAlerts(Alerts value) { this.alerts = value; }

    public void setConnection(Connection value) {  this.connection = value;  }

    public void setDetectorAddress(String value) { this.detectorAddress = value;  }

    public void setDetectorName(String value) { this.detectorName = value;  }

    public void setDetectorPti(String value) {  this.detectorPti = value;   }

    public void setDeviceId(String value) {  this.deviceId = value;   }

    public void setLend(Lend value) {  this.lend = value;   }

    public void setLocation(LocationIot value) {   this.location = value;    }

    public void setMac(String value) {  this.mac = value;     }

    public void setPassword(String value) {  this.password = value;  }

    public void setProductType(String value) {   this.productType = value;  }

    public void setStatus(RotaryStatus value) {   this.status = value;    }

    public void setThingName(String value) {    this.thingName = value;  }
}
