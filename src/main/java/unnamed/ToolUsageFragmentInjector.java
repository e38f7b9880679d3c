/*
 * Static setter that puts a ServiceConnector into a ToolUsageFragment's serviceConnector field.
 * The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolUsageFragmentInjector {
    private ToolUsageFragmentInjector() {
    }

    public static void injectServiceConnector(ToolUsageFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
