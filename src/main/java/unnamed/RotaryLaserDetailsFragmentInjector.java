/*
 * Static setters that fill a RotaryLaserDetailsFragment's dependencies: the analytics logger goes
 * into its toolConnector field and the device repository into messageHub.
 */
package unnamed;

public final class RotaryLaserDetailsFragmentInjector {
    private RotaryLaserDetailsFragmentInjector() {
    }

    public static void injectAnalyticsLogger(RotaryLaserDetailsFragment instance, AnalyticsLogger analyticsLogger) {
        instance.toolConnector = analyticsLogger;
    }

    public static void injectDeviceRepository(RotaryLaserDetailsFragment instance, DeviceRepository deviceRepository) {
        instance.messageHub = deviceRepository;
    }
}
