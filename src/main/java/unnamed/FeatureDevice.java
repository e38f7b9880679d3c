package unnamed;

/**
 * A tool with extra features on top of the drill counters, such as the 6 kg hammer. It is a
 * DrillDevice, so checks for FeatureDevice come before those for DrillDevice.
 */
public class FeatureDevice extends DrillDevice {
    public int featureCount;

    public interface FeatureDeviceListener {
        void onDeviceChanged(FeatureDevice device);
    }

    public int getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(int featureCount) {
        this.featureCount = featureCount;
    }
}
