/*
 * Fills the laser settings page's app settings and inherited service connector, one plain
 * assignment per method.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class LaserSettingsFragmentInjector {
    private LaserSettingsFragmentInjector() {
    }

    public static void injectAppSettings(LaserSettingsFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(LaserSettingsFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
