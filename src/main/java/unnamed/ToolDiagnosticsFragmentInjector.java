/*
 * Static setter that puts a ServiceConnector into a ToolDiagnosticsFragment's inherited
 * serviceConnector field. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolDiagnosticsFragmentInjector {
    private ToolDiagnosticsFragmentInjector() {
    }

    public static void injectServiceConnector(ToolDiagnosticsFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
