/*
 * Sets the injected app settings on a SignInFragment; the class is never instantiated.
 */
package unnamed;

public final class SignInFragmentInjector {
    private SignInFragmentInjector() {
    }

    public static void injectAppSettings(SignInFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
