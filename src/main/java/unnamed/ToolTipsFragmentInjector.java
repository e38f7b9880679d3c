/*
 * Static setter that puts an AnalyticsLogger into a ToolTipsFragment. The private constructor
 * blocks instantiation.
 */
package unnamed;

public final class ToolTipsFragmentInjector {
    private ToolTipsFragmentInjector() {
    }

    public static void injectAnalyticsLogger(ToolTipsFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
