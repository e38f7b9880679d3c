/*
 * Holds one tool status snapshot as Jackson reads it from JSON: each annotated public field binds
 * one JSON key, and the getters and setters only read or write those same fields. Keys not
 * declared here are skipped rather than failing the read, and keys absent from the JSON leave the
 * Java defaults (false, 0, 0.0). Only lastShutDownReason goes through IntDeserializer, so a
 * non-integer value there becomes 0 instead of an error.
 */
package com.telsatix.toolconnect.oneconnect.vo.drill;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Lets payloads carrying extra keys still deserialize; only the keys declared below are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status {

    @JsonProperty("enabled")
    public boolean enabled;

    @JsonProperty("isTethered")
    public boolean isTethered;

    @JsonProperty("totalRuntime")
    public int totalRuntime;

    /**
     * The JSON key lastShutDownReason differs from the field name; IntDeserializer reads it as
     * text, so "7" gives 7 and "n/a" gives 0.
     */
    @JsonProperty("lastShutDownReason")
    @JsonDeserialize(using = IntDeserializer.class)
    public int lastShutDown;

    @JsonProperty("totalTriggerPulls")
    public int totalTriggerPulls;

    @JsonProperty("health")
    public double health;

    @JsonProperty("rssi")
    public double rssi;

    @JsonProperty("isLost")
    public boolean isLost;

    /**
     * A long, unlike the int counters, so values above 2147483647 fit without overflow.
     */
    @JsonProperty("isLostDate")
    public long isLostDate;

    @JsonProperty("stateOfChargeLEDs")
    public int stateOfChargeLEDs;

    @JsonProperty("isSOCPressed")
    public boolean isSOCPressed;

    @JsonProperty("stateOfChargePercentage")
    public int stateOfChargePercentage;

    @JsonProperty("isCharging")
    public boolean isCharging;

    @JsonProperty("temperature")
    public double temperature;

    @JsonProperty("voltage")
    public double voltage;

    /**
     * The JSON key is coinCell while the field and its accessors use backupCell; renaming the
     * field does not change the key the annotation binds.
     */
    @JsonProperty("coinCell")
    public int backupCell;

    @JsonProperty("useAge")
    public double useAge;

    /**
     * Accessors return the fields directly and nothing checks ranges, so for example
     * stateOfChargePercentage is whatever number the JSON held.
     */
    public int getBackupCell() {
        return backupCell;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public double getHealth() {
        return health;
    }

    public long getIsLostDate() {
        return isLostDate;
    }

    public int getLastShutDown() {
        return lastShutDown;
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

    public int getTotalRuntime() {
        return totalRuntime;
    }

    public int getTotalTriggerPulls() {
        return totalTriggerPulls;
    }

    public double getUseAge() {
        return useAge;
    }

    public double getVoltage() {
        return voltage;
    }

    /**
     * Boolean setters drop the is prefix (setCharging, setLost, setSOCPressed, setTethered) while
     * the fields and JSON keys keep it.
     */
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
     * Setters assign without any checks and are an alternative to writing the public fields
     * directly.
     */
    public void setBackupCell(int backupCell) {
        this.backupCell = backupCell;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void setIsLostDate(long isLostDate) {
        this.isLostDate = isLostDate;
    }

    public void setLastShutDown(int lastShutDown) {
        this.lastShutDown = lastShutDown;
    }

    public void setLost(boolean lost) {
        isLost = lost;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    public void setSOCPressed(boolean SOCPressed) {
        isSOCPressed = SOCPressed;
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

    public void setTethered(boolean tethered) {
        isTethered = tethered;
    }

    public void setTotalRuntime(int totalRuntime) {
        this.totalRuntime = totalRuntime;
    }

    public void setTotalTriggerPulls(int totalTriggerPulls) {
        this.totalTriggerPulls = totalTriggerPulls;
    }

    public void setUseAge(double useAge) {
        this.useAge = useAge;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }
}
