/*
 * Static setters that fill a RotaryLaserDiagnosticsContentFragment's dependencies, writing the
 * analytics logger to its analytics2 field and the app settings to deviceManager; the private
 * constructor prevents instances.
 */
package unnamed;

import com.telsatix.toolconnect.htas.fragments.RotaryLaserDiagnosticsContentFragment;

public final class RotaryLaserDiagnosticsContentFragmentInjector {
    private RotaryLaserDiagnosticsContentFragmentInjector() {
    }

    public static void injectAnalyticsLogger(RotaryLaserDiagnosticsContentFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analytics2 = analyticsLogger;
    }

    public static void injectAppSettings(RotaryLaserDiagnosticsContentFragment instance, AppSettings appSettings) {
        instance.deviceManager = appSettings;
    }
}
