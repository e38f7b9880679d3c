/*
 * Fills the kitchen sink page's two injected fields, its app settings and its inherited service
 * connector, each by plain assignment.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class KitchenSinkDetailFragmentInjector {
    private KitchenSinkDetailFragmentInjector() {
    }

    public static void injectAppSettings(KitchenSinkDetailFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(KitchenSinkDetailFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
