/*
 * Static setters that fill a ToolModeFragment's appSettings field and its inherited
 * serviceConnector field, one per call. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolModeFragmentInjector {
    private ToolModeFragmentInjector() {
    }

    public static void injectAppSettings(ToolModeFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolModeFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
