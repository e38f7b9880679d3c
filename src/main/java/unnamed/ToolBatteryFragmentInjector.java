/*
 * Gives the battery fragment its BLE service connector by assigning the field directly; a later
 * call replaces it.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolBatteryFragmentInjector {
    private ToolBatteryFragmentInjector() {
    }

    public static void injectServiceConnector(ToolBatteryFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
