/*
 * Static setter writing the device repository straight into NetworkStateListener's @Inject field,
 * unchecked.
 */
package unnamed;

public final class NetworkStateListenerInjector {
    private NetworkStateListenerInjector() {
    }

    public static void injectDeviceRepository(NetworkStateListener instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }
}
