/*
 * Fills the laser control page's app settings and inherited service connector, one plain
 * assignment per method.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class LaserControlFragmentInjector {
    private LaserControlFragmentInjector() {
    }

    public static void injectAppSettings(LaserControlFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(LaserControlFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
