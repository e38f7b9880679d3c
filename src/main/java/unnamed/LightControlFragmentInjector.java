/*
 * Static setters that store app settings and a service connector into a LightControlFragment's
 * fields; the settings go into its dataManager field, and the class cannot be instantiated.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class LightControlFragmentInjector {
    private LightControlFragmentInjector() {
    }

    public static void injectAppSettings(LightControlFragment instance, AppSettings appSettings) {
        instance.dataManager = appSettings;
    }

    public static void injectServiceConnector(LightControlFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
