package unnamed;

/**
 * A high-output work light. Another phone using it keeps its connection timer running while this
 * phone is not connected.
 */
public class HtLightDevice extends ToolDevice {
    public boolean firmwareOutdated;
    public transient int connectionTimeLeft;
    public transient int intensityLevel;

    public interface HtLightDeviceListener {
        default void onDeviceChanged(HtLightDevice device) {
        }
    }

    public int getConnectionTimeLeft() {
        return connectionTimeLeft;
    }

    public int getIntensityLevel() {
        return intensityLevel;
    }

    public boolean isInUse() {
        return connectionTimeLeft > 0 && !isConnected();
    }

    public boolean isFirmwareOutdated() {
        return firmwareOutdated;
    }
}
