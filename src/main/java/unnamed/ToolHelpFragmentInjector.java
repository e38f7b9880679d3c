/*
 * Static setters that fill a ToolHelpFragment's two injected fields, one field per call. The
 * private constructor blocks instantiation.
 */
package unnamed;

public final class ToolHelpFragmentInjector {
    private ToolHelpFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolHelpFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(ToolHelpFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
