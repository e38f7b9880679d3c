/*
 * Static setters that fill a ToolSettingsFragment's appSettings field and its inherited
 * serviceConnector field, one per call. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolSettingsFragmentInjector {
    private ToolSettingsFragmentInjector() {
    }

    public static void injectAppSettings(ToolSettingsFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolSettingsFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
