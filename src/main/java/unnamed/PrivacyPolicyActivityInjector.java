/*
 * Sets a PrivacyPolicyActivity's AppSettings from outside; the private constructor blocks
 * instances of this class.
 */
package unnamed;

import com.telsatix.toolconnect.localization.PrivacyPolicyActivity;

public final class PrivacyPolicyActivityInjector {
    private PrivacyPolicyActivityInjector() {
    }

    public static void injectAppSettings(PrivacyPolicyActivity instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
