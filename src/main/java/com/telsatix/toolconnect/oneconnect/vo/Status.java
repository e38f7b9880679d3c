/*
 * Holds the status scalars of a thing as Jackson binds them from JSON: flags, battery and signal
 * readings, temperature and usage. Missing keys leave primitives at false or 0, so a zero reading
 * and an absent one look the same. RotaryStatus repeats this exact field set and adds event lists,
 * so a new status key may need adding to both.
 */
package com.telsatix.toolconnect.oneconnect.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * These are the status fields bound under ThingIot's status key. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status {

    @JsonProperty("enabled")
    public boolean enabled;

    @JsonProperty("health")
    public double health;

    @JsonProperty("isCharging")
    public boolean isCharging;

    @JsonProperty("isLost")
    public boolean isLost;

    /**
     * Kept as a long with no date conversion here, and it stays 0 when the key is missing.
     */
    @JsonProperty("isLostDate")
    public long isLostDate;

    @JsonProperty("isSOCPressed")
    public boolean isSOCPressed;

    @JsonProperty("isTethered")
    public boolean isTethered;

    /**
     * Held as a double even when the JSON carries a whole number, because Jackson widens integer
     * values into the double.
     */
    @JsonProperty("rssi")
    public double rssi;

    /**
     * The LED count and the percentage come from separate keys and are never reconciled in this
     * class.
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


    /**
     * Accessor names are mixed: enabled uses getEnabled, while the other flags use isX getters
     * paired with setX setters that drop the prefix.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public double getHealth() {
        return health;
    }

    public boolean isLost() {
        return isLost;
    }

    public long getIsLostDate() {
        return isLostDate;
    }

    /**
     * Declared among the getters rather than with the other setters. Declaration order has no
     * effect on binding.
     */
    public void setIsLostDate(long isLostDate) {
        this.isLostDate = isLostDate;
    }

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

    public boolean isTethered() {
        return isTethered;
    }

    public void setTethered(boolean tethered) {
        this.isTethered = tethered;
    }

    public double getUseAge() {
        return useAge;
    }

    public double getVoltage() {
        return voltage;
    }

    public boolean isSOCPressed() {
        return isSOCPressed;
    }

    public boolean isCharging() {
        return isCharging;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void setLost(boolean lost) {
        isLost = lost;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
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

    public void setUseAge(double useAge) {
        this.useAge = useAge;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public void setCharging(boolean charging) {
        this.isCharging = charging;
    }

    public void setSOCPressed(boolean SOCPressed) {
        this.isSOCPressed = SOCPressed;
    }

}
