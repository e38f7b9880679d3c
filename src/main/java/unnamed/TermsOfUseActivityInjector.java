/*
 * Assigns the injected app settings to a TermsOfUseActivity's appSettings field; the class has no
 * instances.
 */
package unnamed;

import com.telsatix.toolconnect.localization.TermsOfUseActivity;

public final class TermsOfUseActivityInjector {
    private TermsOfUseActivityInjector() {
    }

    public static void injectAppSettings(TermsOfUseActivity instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
