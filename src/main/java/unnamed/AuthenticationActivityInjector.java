/*
 * Static setters that put an AnalyticsLogger and AppSettings into an AuthenticationActivity's
 * fields. Each only assigns, so it has to run before the activity reads that field.
 */
package unnamed;

import com.telsatix.toolconnect.authentication.AuthenticationActivity;

public final class AuthenticationActivityInjector {
    private AuthenticationActivityInjector() {
    }

    public static void injectAnalyticsLogger(AuthenticationActivity instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(AuthenticationActivity instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
