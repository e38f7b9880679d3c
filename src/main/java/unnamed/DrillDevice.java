/*
 * Extends ToolDevice with drill counters and the SBS firmware and hardware version strings, each
 * held in a public field with a plain getter and setter. fromDevice hands copyFields the generic
 * Device and a new DrillDevice, and returns what copyFields gives back.
 */
package unnamed;

import com.telsatix.ble.device.Device;

/**
 * A drill or impact driver with the usage counters and battery-interface versions it reports.
 */
public class DrillDevice extends ToolDevice {
    /**
     * The setters do no range check, so any int, negative included, is stored exactly as given.
     */
    public int totalRuntime;
    public int totalTriggerPulls;
    public int lastShutDown;
    public String sbsFirmwareVersion;
    public String sbsHardwareVersion;
    public int chargeCycles;
    public int backupCell;

    /**
     * The only method has an empty default body, so an implementer overrides it only if it needs
     * change notices.
     */
    public interface DrillDeviceListener {
        default void onDeviceChanged(DrillDevice device) {
        }
    }

    public static DrillDevice fromDevice(Device device) {
        return copyFields(device, new DrillDevice());
    }

    public int getTotalRuntime() {
        return totalRuntime;
    }

    public void setTotalRuntime(int totalRuntime) {
        this.totalRuntime = totalRuntime;
    }

    public int getTotalTriggerPulls() {
        return totalTriggerPulls;
    }

    public void setTotalTriggerPulls(int totalTriggerPulls) {
        this.totalTriggerPulls = totalTriggerPulls;
    }

    public int getLastShutDown() {
        return lastShutDown;
    }

    public void setLastShutDown(int lastShutDown) {
        this.lastShutDown = lastShutDown;
    }

    public String getSbsFirmwareVersion() {
        return sbsFirmwareVersion;
    }

    public void setSbsFirmwareVersion(String sbsFirmwareVersion) {
        this.sbsFirmwareVersion = sbsFirmwareVersion;
    }

    public String getSbsHardwareVersion() {
        return sbsHardwareVersion;
    }

    public void setSbsHardwareVersion(String sbsHardwareVersion) {
        this.sbsHardwareVersion = sbsHardwareVersion;
    }

    /**
     * This name pair and the hardware pair below are aliases that go through the Version
     * accessors. Both names read and write the same field.
     */
    public String getSbsFirmware() {
        return getSbsFirmwareVersion();
    }

    public void setSbsFirmware(String sbsFirmware) {
        setSbsFirmwareVersion(sbsFirmware);
    }

    public String getSbsHardware() {
        return getSbsHardwareVersion();
    }

    public void setSbsHardware(String sbsHardware) {
        setSbsHardwareVersion(sbsHardware);
    }

    public int getBackupCell() {
        return backupCell;
    }

    public void setBackupCell(int backupCell) {
        this.backupCell = backupCell;
    }

    public int getChargeCycles() {
        return chargeCycles;
    }

    public void setChargeCycles(int chargeCycles) {
        this.chargeCycles = chargeCycles;
    }
}
