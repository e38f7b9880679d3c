/*
 * Sets the application object's dependencies by direct field assignment: the analytics logger goes
 * into its serviceLocator field and the BLE connector into bleServiceConnector, and each call
 * replaces any earlier value.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.ToolConnectApplication;

public final class ToolConnectApplicationInjector {
    private ToolConnectApplicationInjector() {
    }

    public static void injectAnalyticsLogger(ToolConnectApplication instance, AnalyticsLogger analyticsLogger) {
        instance.serviceLocator = analyticsLogger;
    }

    public static void injectServiceConnector(ToolConnectApplication instance, ServiceConnector serviceConnector) {
        instance.bleServiceConnector = serviceConnector;
    }
}
