/*
 * A member injector for CreatePhotoMarkupActivity. Each static method assigns one dependency to
 * one field of the activity and does nothing else.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

public final class CreatePhotoMarkupActivityInjector {
    private CreatePhotoMarkupActivityInjector() {
    }

    public static void injectAnalyticsLogger(CreatePhotoMarkupActivity instance, AnalyticsLogger analyticsLogger) {
        // The logger is stored in the field named analyticsTracker.
        instance.analyticsTracker = analyticsLogger;
    }

    public static void injectAppSettings(CreatePhotoMarkupActivity instance, AppSettings appSettings) {
        // AppSettings is stored in the field named bleManager.
        instance.bleManager = appSettings;
    }

    public static void injectDeviceRepository(CreatePhotoMarkupActivity instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(CreatePhotoMarkupActivity instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
