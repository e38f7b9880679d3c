/*
 * Static setter that puts a ServiceConnector into a ToolInfoFragment's serviceConnector field. The
 * private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolInfoFragmentInjector {
    private ToolInfoFragmentInjector() {
    }

    public static void injectServiceConnector(ToolInfoFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
