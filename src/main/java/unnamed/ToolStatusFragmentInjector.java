/*
 * Static setter that puts a ServiceConnector into a ToolStatusFragment's serviceConnector field.
 * The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolStatusFragmentInjector {
    private ToolStatusFragmentInjector() {
    }

    public static void injectServiceConnector(ToolStatusFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
