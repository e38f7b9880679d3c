/*
 * Static setter that puts a ServiceConnector into a ToolSecurityFragment's inherited
 * serviceConnector field. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolSecurityFragmentInjector {
    private ToolSecurityFragmentInjector() {
    }

    public static void injectServiceConnector(ToolSecurityFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
