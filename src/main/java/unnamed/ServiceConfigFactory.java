package unnamed;

/**
 * Builds the DeviceUpdateSource, which needs nothing from the module. A new one on every get();
 * ToolConnectComponent calls get() once, through the cached service connector provider.
 */
public final class ServiceConfigFactory implements Factory<DeviceUpdateSource> {
    public static final ServiceConfigFactory INSTANCE = new ServiceConfigFactory();

    @Override
    public DeviceUpdateSource get() {
        return new DeviceUpdateSource();
    }

    public static ServiceConfigFactory create() {
        return INSTANCE;
    }
}
