/*
 * Static setter that gives a SaveConfigDialog the ServiceConnector it reads the tool's save status
 * through.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class SaveConfigDialogInjector {
    private SaveConfigDialogInjector() {
    }

    public static void injectServiceConnector(SaveConfigDialog instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
