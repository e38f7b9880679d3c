/*
 * Static setters that fill a ToolPairingFragment's analyticsLogger and serviceConnector fields,
 * each writing one field with no checks. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolPairingFragmentInjector {
    private ToolPairingFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolPairingFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectServiceConnector(ToolPairingFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
