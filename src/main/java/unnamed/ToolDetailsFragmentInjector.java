/*
 * Stores the app settings in the details fragment's model field; a later call replaces it.
 */
package unnamed;

public final class ToolDetailsFragmentInjector {
    private ToolDetailsFragmentInjector() {
    }

    public static void injectAppSettings(ToolDetailsFragment instance, AppSettings appSettings) {
        instance.model = appSettings;
    }
}
