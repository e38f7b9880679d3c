/*
 * Holds the status block that ThingRotaryIot binds under its status key. It carries the same
 * scalar readings as Status, plus two lists of event records typed by the external device library.
 * Missing scalar keys leave the Java defaults of false or 0, and unknown keys are ignored on read.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quarirex.bledevicelib.requestresponse.RotaryLaser;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RotaryStatus {

    /**
     * Each JSON array element is bound into a RotaryLaser.DisturbanceEvent, and a missing key
     * leaves the list null rather than empty.
     */
    @JsonProperty("disturbanceEvents")
    public List<RotaryLaser.DisturbanceEvent> disturbanceEvents;

    /**
     * Uses the same element type as disturbanceEvents, so both arrays must share one element
     * shape.
     */
    @JsonProperty("dropEvents")
    public List<RotaryLaser.DisturbanceEvent> dropEvents;

    @JsonProperty("enabled")
    public boolean enabled;

    @JsonProperty("health")
    public double health;

    @JsonProperty("isCharging")
    public boolean isCharging;

    @JsonProperty("isLost")
    public boolean isLost;

    /**
     * Stored as a plain long. An absent key reads as 0, the same value as an explicit zero.
     */
    @JsonProperty("isLostDate")
    public long isLostDate;

    @JsonProperty("isSOCPressed")
    public boolean isSOCPressed;

    @JsonProperty("isTethered")
    public boolean isTethered;

    @JsonProperty("rssi")
    public double rssi;

    /**
     * The LED count and the percentage are each bound from their own key and are not derived from
     * one another here.
     */
    @JsonProperty("stateOfChargeLEDs")
    public int stateOfChargeLEDs;

    @JsonProperty("stateOfChargePercentage")
    public int stateOfChargePercentage;

    @JsonProperty("temperature")
    public double temperature;

    @JsonProperty("useAge")
    public double useAge;

    @JsonProperty("voltage")
    public double voltage;

    public List<RotaryLaser.DisturbanceEvent> getDisturbanceEvents() {
        return disturbanceEvents;
    }

    public List<RotaryLaser.DisturbanceEvent> getDropEvents() {
        return dropEvents;
    }

    /**
     * This boolean is read through a get-style accessor, unlike the other flags, which use
     * is-style ones.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public double getHealth() {
        return health;
    }

    public long getIsLostDate() { return isLostDate; }

    public double getRssi() {
        return rssi;
    }

    public int getStateOfChargeLEDs() {
        return stateOfChargeLEDs;
    }

    public int getStateOfChargePercentage() {
        return stateOfChargePercentage;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getUseAge() {
        return useAge;
    }

    public double getVoltage() {
        return voltage;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isLost() {
        return isLost;
    }

    public boolean isSOCPressed() {
        return isSOCPressed;
    }

    public boolean isTethered() {
        return isTethered;
    }

    /**
     * Setter names drop the is prefix (setCharging, setLost, setSOCPressed, setTethered) to pair
     * with the isX getters, while the annotated fields keep the JSON key with the prefix.
     */
    public void setCharging(boolean value) {
        this.isCharging = value;
    }

    public void setDisturbanceEvents(List<RotaryLaser.DisturbanceEvent> disturbanceEvents) {
        this.disturbanceEvents = disturbanceEvents;
    }

    public void setDropEvents(List<RotaryLaser.DisturbanceEvent> dropEvents) {
        this.dropEvents = dropEvents;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void setIsLostDate(long isLostDate) { this.isLostDate = isLostDate; }

    public void setLost(boolean isLost) {
        this.isLost = isLost;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    public void setSOCPressed(boolean value) {
        this.isSOCPressed = value;
    }

    public void setStateOfChargeLEDs(int stateOfChargeLEDs) {
        this.stateOfChargeLEDs = stateOfChargeLEDs;
    }

    public void setStateOfChargePercentage(int stateOfChargePercentage) {
        this.stateOfChargePercentage = stateOfChargePercentage;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setTethered(boolean value) {
        this.isTethered = value;
    }

    public void setUseAge(double useAge) {
        this.useAge = useAge;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }
}
