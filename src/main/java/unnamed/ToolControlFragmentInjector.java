/*
 * Fills ToolControlFragment's analytics logger, device repository and BLE service connector by
 * plain field assignment; the calls may come in any order, and a repeat replaces the earlier
 * value.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.tools.ToolControlFragment;

public final class ToolControlFragmentInjector {
    private ToolControlFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolControlFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analytics = analyticsLogger;
    }

    public static void injectDeviceRepository(ToolControlFragment instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(ToolControlFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
