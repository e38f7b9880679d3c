/*
 * Assigns the given AppSettings to a DetectorSettingsFragment's field, through a class holding
 * only this static method.
 */
package unnamed;

public final class DetectorSettingsFragmentInjector {
    private DetectorSettingsFragmentInjector() {
    }

    public static void injectAppSettings(DetectorSettingsFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
