/*
 * Static setter that puts a ServiceConnector into a ToolLiveConfigFragment's field. The private
 * constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolLiveConfigFragmentInjector {
    private ToolLiveConfigFragmentInjector() {
    }

    public static void injectServiceConnector(ToolLiveConfigFragment instance, ServiceConnector serviceConnector) {
        // The target field is named connector, not serviceConnector.
        instance.connector = serviceConnector;
    }
}
