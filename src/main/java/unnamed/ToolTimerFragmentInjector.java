/*
 * Static setters that fill a ToolTimerFragment's appSettings field and its inherited
 * serviceConnector field, one per call. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolTimerFragmentInjector {
    private ToolTimerFragmentInjector() {
    }

    public static void injectAppSettings(ToolTimerFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolTimerFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
