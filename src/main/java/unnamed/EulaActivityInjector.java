/*
 * Sets an EulaActivity's appSettings field from outside the class, so the settings can be supplied
 * after the activity exists.
 */
package unnamed;

import com.telsatix.toolconnect.localization.EulaActivity;

public final class EulaActivityInjector {
    private EulaActivityInjector() {
    }

    public static void injectAppSettings(EulaActivity instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
