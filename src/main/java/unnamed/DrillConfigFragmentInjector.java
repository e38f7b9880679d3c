/*
 * Sets a DrillConfigFragment's serviceConnector4 field from outside the class, so the connector
 * can be supplied after the fragment exists.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class DrillConfigFragmentInjector {
    private DrillConfigFragmentInjector() {
    }

    public static void injectServiceConnector(DrillConfigFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector4 = serviceConnector;
    }
}
