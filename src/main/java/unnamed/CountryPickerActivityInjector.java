/*
 * A member injector that writes the AppSettings into CountryPickerActivity's field named paused.
 */
package unnamed;

import com.telsatix.toolconnect.localization.CountryPickerActivity;

public final class CountryPickerActivityInjector {
    private CountryPickerActivityInjector() {
    }

    public static void injectAppSettings(CountryPickerActivity instance, AppSettings appSettings) {
        instance.paused = appSettings;
    }
}
