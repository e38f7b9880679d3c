/*
 * Static setters that fill a ToolOverviewFragment's appSettings field and its inherited
 * serviceConnector field, one per call. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolOverviewFragmentInjector {
    private ToolOverviewFragmentInjector() {
    }

    public static void injectAppSettings(ToolOverviewFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolOverviewFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
