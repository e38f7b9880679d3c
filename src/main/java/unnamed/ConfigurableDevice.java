package unnamed;

/**
 * A tool whose settings the app can change (config mode).
 */
public class ConfigurableDevice extends ToolDevice {

    public interface ConfigurableDeviceListener {
        void onDeviceChanged(ConfigurableDevice device);
    }
}
