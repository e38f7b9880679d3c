/*
 * Fills the home activity's three injected fields, the app settings, device repository and service
 * connector, with one static method each; each method only assigns its own field, so they can run
 * in any order.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.htas.activities.LDMHomeActivity;

public final class LDMHomeActivityInjector {
    private LDMHomeActivityInjector() {
    }

    public static void injectAppSettings(LDMHomeActivity instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectDeviceRepository(LDMHomeActivity instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(LDMHomeActivity instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
