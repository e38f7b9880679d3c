/*
 * Static setters that fill a ToolFeedbackFragment's two injected fields, one field per call. The
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

public final class ToolFeedbackFragmentInjector {
    private ToolFeedbackFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolFeedbackFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(ToolFeedbackFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }
}
