/*
 * Holds a snapshot of a tool's connection, enable, lock and status values. The constructor sets
 * them in final fields, and the getters return them unchanged. Only the light level and light mode
 * can change afterwards, through their setters.
 */
package unnamed;

/**
 * The live state of a tool kept across a reload of the device list (ToolListFragment takes it
 * before deviceRepository.loadDevices() and puts it back on the new objects).
 */
public class DeviceState {
    /**
     * Each public final field and its getter give the same value, so callers may read either one.
     */
    public final boolean connected;
    public final int enableStatus;
    public final int lockStatus;
    public final int connectionState;
    public final String statusLabel;
    public final boolean remoteShutOff;
    public final boolean trickleMode;
    /**
     * Unlike the other fields, these two are not constructor arguments. They stay 0 until
     * setLightLevel or setLightMode is called, so light state has to be set separately after
     * construction.
     */
    public int lightLevel;
    public int lightMode;

    public DeviceState(boolean connected, int enableStatus, int lockStatus, int connectionState, String statusLabel,
                       boolean remoteShutOff, boolean trickleMode) {
        this.connected = connected;
        this.enableStatus = enableStatus;
        this.lockStatus = lockStatus;
        this.connectionState = connectionState;
        this.statusLabel = statusLabel;
        this.remoteShutOff = remoteShutOff;
        this.trickleMode = trickleMode;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getEnableStatus() {
        return enableStatus;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public boolean isRemoteShutOff() {
        return remoteShutOff;
    }

    public boolean isTrickleMode() {
        return trickleMode;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }
}
