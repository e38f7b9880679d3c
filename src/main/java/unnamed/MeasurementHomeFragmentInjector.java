/*
 * Static setters that assign each injected dependency to the matching public field of a
 * MeasurementHomeFragment, the same four fields the fragment marks for injection; they do no
 * checks and can run in any order.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class MeasurementHomeFragmentInjector {
    private MeasurementHomeFragmentInjector() {
    }

    public static void injectAnalyticsLogger(MeasurementHomeFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(MeasurementHomeFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectDeviceRepository(MeasurementHomeFragment instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(MeasurementHomeFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
