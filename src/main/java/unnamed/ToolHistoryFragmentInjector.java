/*
 * Static setters that fill a ToolHistoryFragment's two injected fields, one field per call. The
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

public final class ToolHistoryFragmentInjector {
    private ToolHistoryFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolHistoryFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(ToolHistoryFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
