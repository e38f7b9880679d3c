/*
 * Assigns the given AppSettings to the manual fragment's field, as injecting that @Inject field
 * does.
 */
package unnamed;

public final class InstructionManualFragmentInjector {
    private InstructionManualFragmentInjector() {
    }

    public static void injectAppSettings(InstructionManualFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
