/*
 * Static setters that fill three fields of a ToolTrackingFragment, one per call with no checks.
 * The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolTrackingFragmentInjector {
    private ToolTrackingFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolTrackingFragment instance, AnalyticsLogger analyticsLogger) {
        // The AnalyticsLogger is written to the field named analytics, which ToolTrackingFragment
        // does not declare itself.
        instance.analytics = analyticsLogger;
    }

    public static void injectAppSettings(ToolTrackingFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolTrackingFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
