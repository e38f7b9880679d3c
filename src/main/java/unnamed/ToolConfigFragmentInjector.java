/*
 * Gives the configuration fragment its BLE service connector by assigning the field; a later call
 * replaces it.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolConfigFragmentInjector {
    private ToolConfigFragmentInjector() {
    }

    public static void injectServiceConnector(ToolConfigFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
