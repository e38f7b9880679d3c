/*
 * Static setter that puts the device repository into a RotarySettingsFragment's deviceController
 * field.
 */
package unnamed;

public final class RotarySettingsFragmentInjector {
    private RotarySettingsFragmentInjector() {
    }

    public static void injectDeviceRepository(RotarySettingsFragment instance, DeviceRepository deviceRepository) {
        instance.deviceController = deviceRepository;
    }
}
