/*
 * Static setters, one for each @Inject field of MeasurementListFragment, each writing the given
 * value straight into the public field with no check, so a null argument is stored as null.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class MeasurementListFragmentInjector {
    /**
     * Private constructor: the class only holds static methods.
     */
    private MeasurementListFragmentInjector() {
    }

    public static void injectAnalyticsLogger(MeasurementListFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectDeviceRepository(MeasurementListFragment instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(MeasurementListFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
