/*
 * Static setters that give a ToolTrackingService its community update service, device repository
 * and location provider. Each call writes one public field directly and checks nothing. The
 * private constructor blocks instantiation.
 */
package unnamed;

import com.telsatix.toolconnect.trackingservice.ToolTrackingService;

public final class ToolTrackingServiceInjector {
    private ToolTrackingServiceInjector() {
    }

    public static void injectCommunityUpdateService(ToolTrackingService instance, CommunityUpdateService communityUpdateService) {
        // A null argument is stored as is; nothing here rejects it.
        instance.communityUpdateService = communityUpdateService;
    }

    public static void injectDeviceRepository(ToolTrackingService instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectLocationProvider(ToolTrackingService instance, LocationProvider locationProvider) {
        instance.locationProvider = locationProvider;
    }
}
