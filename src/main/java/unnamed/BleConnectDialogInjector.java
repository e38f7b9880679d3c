/*
 * Static setter that assigns a ServiceConnector to a BleConnectDialog's public field for injection
 * code.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class BleConnectDialogInjector {
    private BleConnectDialogInjector() {
    }

    public static void injectServiceConnector(BleConnectDialog instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
