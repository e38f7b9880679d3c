package unnamed;

import com.telsatix.ble.service.ServiceConnector;

/**
 * Sets the analytics and service connector fields of an AddToolFragment.
 */
public final class AddToolFragmentInjector {
    private AddToolFragmentInjector() {
    }

    public static void injectAnalyticsLogger(AddToolFragment instance, AnalyticsLogger analyticsLogger) {
        // The logger is stored in the field named analytics.
        instance.analytics = analyticsLogger;
    }

    public static void injectServiceConnector(AddToolFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
