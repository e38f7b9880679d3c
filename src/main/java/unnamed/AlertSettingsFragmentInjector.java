/*
 * Writes a ServiceConnector from the graph into an AlertSettingsFragment's field; the class has no
 * instances and no state.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class AlertSettingsFragmentInjector {
    private AlertSettingsFragmentInjector() {
    }

    public static void injectServiceConnector(AlertSettingsFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector3 = serviceConnector;
    }
}
