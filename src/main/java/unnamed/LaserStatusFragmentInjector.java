/*
 * Sets the status page's inherited service connector, which its onCreateView uses to register, so
 * this must run before that view is made.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class LaserStatusFragmentInjector {
    private LaserStatusFragmentInjector() {
    }

    public static void injectServiceConnector(LaserStatusFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
