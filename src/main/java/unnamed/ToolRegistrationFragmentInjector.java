/*
 * Static setters that fill a ToolRegistrationFragment's two injected fields, one field per call.
 * The private constructor blocks instantiation.
 */
package unnamed;

public final class ToolRegistrationFragmentInjector {
    private ToolRegistrationFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolRegistrationFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(ToolRegistrationFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
