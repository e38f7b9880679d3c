/*
 * Field injection for RegionFragment: sets appSettings on the given instance. The class cannot be
 * instantiated.
 */
package unnamed;

public final class RegionFragmentInjector {
    private RegionFragmentInjector() {
    }

    public static void injectAppSettings(RegionFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
