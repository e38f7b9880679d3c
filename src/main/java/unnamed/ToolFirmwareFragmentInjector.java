/*
 * Static setter that puts a ServiceConnector into a ToolFirmwareFragment's inherited
 * serviceConnector field. The private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolFirmwareFragmentInjector {
    private ToolFirmwareFragmentInjector() {
    }

    public static void injectServiceConnector(ToolFirmwareFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
