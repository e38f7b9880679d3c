/*
 * Static setter that puts a ServiceConnector into a ToolSummaryFragment's inherited
 * serviceConnector field. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolSummaryFragmentInjector {
    private ToolSummaryFragmentInjector() {
    }

    public static void injectServiceConnector(ToolSummaryFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
