/*
 * Static setters that copy each injected dependency into the matching public field of a
 * MeasurementDetailActivity, with no checks beyond one cast.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

public final class MeasurementDetailActivityInjector {
    private MeasurementDetailActivityInjector() {
    }

    /**
     * A logger that is not an AnalyticsTracker fails here with a ClassCastException instead of
     * reaching the activity.
     */
    public static void injectAnalyticsLogger(MeasurementDetailActivity instance, AnalyticsLogger analyticsLogger) {
        // The graph provides an AnalyticsTracker; the activity declares the field with that type.
        instance.analytics = (AnalyticsTracker) analyticsLogger;
    }

    public static void injectAppSettings(MeasurementDetailActivity instance, AppSettings appSettings) {
        instance.dataManager = appSettings;
    }

    public static void injectDeviceRepository(MeasurementDetailActivity instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(MeasurementDetailActivity instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
