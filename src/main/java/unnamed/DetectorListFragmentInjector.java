/*
 * A member injector for DetectorListFragment. appSettings is the field that class declares, while
 * deviceRepository and serviceConnector are fields it inherits from ToolControlFragment; each
 * method sets one of them.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class DetectorListFragmentInjector {
    private DetectorListFragmentInjector() {
    }

    public static void injectAppSettings(DetectorListFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectDeviceRepository(DetectorListFragment instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(DetectorListFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
