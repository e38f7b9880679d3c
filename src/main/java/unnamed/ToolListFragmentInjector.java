/*
 * Static setters, one per dependency, that write straight into a ToolListFragment's fields. Each
 * setter writes exactly one field and does no checks. Field names do not always match the type, so
 * look at the target field before renaming anything.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

public final class ToolListFragmentInjector {
    private ToolListFragmentInjector() {
    }

    public static void injectAddressCache(ToolListFragment instance, AddressCache addressCache) {
        instance.addressCache = addressCache;
    }

    public static void injectAnalyticsLogger(ToolListFragment instance, AnalyticsLogger analyticsLogger) {
        // The AnalyticsLogger goes into the field named analytics.
        instance.analytics = analyticsLogger;
    }

    public static void injectApiManager(ToolListFragment instance, OneConnectApiManager oneConnectApiManager) {
        instance.apiManager = oneConnectApiManager;
    }

    public static void injectAppSettings(ToolListFragment instance, AppSettings appSettings) {
        // The AppSettings goes into the field named toolPreferences, not appSettings.
        instance.toolPreferences = appSettings;
    }

    public static void injectDeviceRepository(ToolListFragment instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectLocationProvider(ToolListFragment instance, LocationProvider locationProvider) {
        instance.locationProvider = locationProvider;
    }

    public static void injectServiceConnector(ToolListFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
