/*
 * Writes the given DeviceRepository straight into a DetectorPairFragment's field, through a static
 * method of a class that cannot be instantiated.
 */
package unnamed;

public final class DetectorPairFragmentInjector {
    private DetectorPairFragmentInjector() {
    }

    public static void injectDeviceRepository(DetectorPairFragment instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }
}
