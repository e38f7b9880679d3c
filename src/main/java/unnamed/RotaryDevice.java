/*
 * Holds a rotary laser's state on top of ToolDevice: power, battery percent, coin cell voltage,
 * event counts and lists, alert switches and presets. copyFrom merges in a stored copy's values,
 * and the ToolDevice overrides route isPoweredOn and getBatteryLevel to this class's own fields.
 */
package unnamed;

import com.quarirex.bledevicelib.requestresponse.RotaryLaser;

import java.util.ArrayList;
import java.util.List;

/**
 * A rotary laser: its power, battery and coin cell, the drop and disturbance events it reported
 * and the presets saved for it.
 */
public class RotaryDevice extends ToolDevice {
    public boolean rotaryOn;
    public int battery;
    public int coinCellVoltage;
    public int dropEventCount;
    public int disturbanceEventCount;
    /**
     * Both alert switches start enabled until a caller or copyFrom sets them otherwise.
     */
    public boolean dropAlertsEnabled = true;
    public boolean disturbanceAlertsEnabled = true;
    public String rtcDate = "";
    /**
     * Has no default, so getPresets returns null until setPresets or copyFrom fills it.
     */
    public List<RotaryLaser.StatusObject> presets;
    public List<RotaryLaser.DisturbanceEvent> dropEvents = new ArrayList<>();
    public List<RotaryLaser.DisturbanceEvent> disturbanceEvents = new ArrayList<>();

    /** Takes over what the phone knows of the laser and the cloud does not. */
    public void copyFrom(RotaryDevice stored) {
        // A stored last seen time of 0 counts as unset and keeps this object's own time; any other
        // value overwrites it.
        if (stored.getLastSeenTime() != 0) {
            lastSeenTime = stored.getLastSeenTime();
        }
        setDescription(stored.getDescription());
        rotaryOn = stored.rotaryOn;
        battery = stored.battery;
        coinCellVoltage = stored.coinCellVoltage;
        temperature = stored.temperature;
        // Only the event counts are taken over; the drop and disturbance event lists and rtcDate
        // keep this object's own values.
        dropEventCount = stored.dropEventCount;
        disturbanceEventCount = stored.disturbanceEventCount;
        dropAlertsEnabled = stored.dropAlertsEnabled;
        disturbanceAlertsEnabled = stored.disturbanceAlertsEnabled;
        // The stored object's list is shared rather than copied, so later changes to it show in
        // both objects.
        presets = stored.presets;
    }

    public boolean isRotaryOn() {
        return rotaryOn;
    }

    public void setRotaryOn(boolean rotaryOn) {
        this.rotaryOn = rotaryOn;
    }

    @Override
    public boolean isPoweredOn() {
        // Power state is the rotary flag, so setPoweredOn and setRotaryOn change the same field.
        return isRotaryOn();
    }

    public void setPoweredOn(boolean poweredOn) {
        setRotaryOn(poweredOn);
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /** The laser reports its battery in percent. */
    @Override
    public int getBatteryLevel() {
        return battery;
    }

    /**
     * Same value as getBatteryLevel, the percent the laser reports.
     */
    public int getBatteryLife() {
        return getBatteryLevel();
    }

    public void setCoinCellVoltage(int coinCellVoltage) {
        this.coinCellVoltage = coinCellVoltage;
    }

    public int getSignalStrength() {
        return getRssi();
    }

    public String getRtcDate() {
        return rtcDate;
    }

    public List<RotaryLaser.StatusObject> getPresets() {
        return presets;
    }

    public void setPresets(List<RotaryLaser.StatusObject> presets) {
        this.presets = presets;
    }

    public boolean isDropAlertsEnabled() {
        return dropAlertsEnabled;
    }

    public boolean isDisturbanceAlertsEnabled() {
        return disturbanceAlertsEnabled;
    }

    public void addDropEvent(RotaryLaser.DisturbanceEvent event) {
        dropEvents.add(event);
    }

    public List<RotaryLaser.DisturbanceEvent> getDropEvents() {
        return dropEvents;
    }

    public void setDropEvents(List<RotaryLaser.DisturbanceEvent> dropEvents) {
        // A null argument is replaced by a new empty list so that a later addDropEvent has a list
        // to add to.
        this.dropEvents = dropEvents == null ? new ArrayList<>() : dropEvents;
    }

    public void addDisturbanceEvent(RotaryLaser.DisturbanceEvent event) {
        disturbanceEvents.add(event);
    }

    public List<RotaryLaser.DisturbanceEvent> getDisturbanceEvents() {
        return disturbanceEvents;
    }

    public void setDisturbanceEvents(List<RotaryLaser.DisturbanceEvent> disturbanceEvents) {
        // Null is handled as in setDropEvents.
        this.disturbanceEvents = disturbanceEvents == null ? new ArrayList<>() : disturbanceEvents;
    }

    public void setDropEventCount(int dropEventCount) {
        this.dropEventCount = dropEventCount;
    }

    public void setDisturbanceEventCount(int disturbanceEventCount) {
        this.disturbanceEventCount = disturbanceEventCount;
    }
}
