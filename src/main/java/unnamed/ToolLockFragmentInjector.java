/*
 * Static setters that fill a ToolLockFragment's appSettings field and its inherited
 * serviceConnector field, one per call. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolLockFragmentInjector {
    private ToolLockFragmentInjector() {
    }

    public static void injectAppSettings(ToolLockFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolLockFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
