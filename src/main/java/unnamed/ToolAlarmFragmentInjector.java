/*
 * Sets the alarm fragment's app settings and BLE service connector by assigning its fields
 * directly; a second call replaces the earlier value.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ToolAlarmFragmentInjector {
    private ToolAlarmFragmentInjector() {
    }

    public static void injectAppSettings(ToolAlarmFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(ToolAlarmFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
