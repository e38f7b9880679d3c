/*
 * Static setters that fill a ToolSpeedFragment's appSettings field and its inherited
 * serviceConnector field, one per call. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolSpeedFragmentInjector {
    private ToolSpeedFragmentInjector() {
    }

    public static void injectAppSettings(ToolSpeedFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolSpeedFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
