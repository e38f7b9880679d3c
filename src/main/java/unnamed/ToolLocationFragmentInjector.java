/*
 * Static setters that write each dependency into one field of a ToolLocationFragment. Most field
 * names differ from the type they receive, so check the target before renaming.
 */
package unnamed;

import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

public final class ToolLocationFragmentInjector {
    private ToolLocationFragmentInjector() {
    }

    public static void injectAddressCache(ToolLocationFragment instance, AddressCache addressCache) {
        instance.addressCache = addressCache;
    }

    public static void injectAnalyticsLogger(ToolLocationFragment instance, AnalyticsLogger analyticsLogger) {
        // The AnalyticsLogger lands in analyticsTracker.
        instance.analyticsTracker = analyticsLogger;
    }

    public static void injectApiManager(ToolLocationFragment instance, OneConnectApiManager oneConnectApiManager) {
        instance.apiManager = oneConnectApiManager;
    }

    public static void injectCommunityUpdateService(ToolLocationFragment instance, CommunityUpdateService communityUpdateService) {
        // The CommunityUpdateService is stored in the field named deviceRepository.
        instance.deviceRepository = communityUpdateService;
    }

    public static void injectDeviceRepository(ToolLocationFragment instance, DeviceRepository deviceRepository) {
        // The DeviceRepository itself is stored in deviceManager.
        instance.deviceManager = deviceRepository;
    }

    public static void injectLocationProvider(ToolLocationFragment instance, LocationProvider locationProvider) {
        // The LocationProvider is stored in locationHelper.
        instance.locationHelper = locationProvider;
    }
}
