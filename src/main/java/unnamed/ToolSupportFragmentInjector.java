/*
 * Static setters that fill a ToolSupportFragment's two injected fields, one field per call. The
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

public final class ToolSupportFragmentInjector {
    private ToolSupportFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolSupportFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(ToolSupportFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
