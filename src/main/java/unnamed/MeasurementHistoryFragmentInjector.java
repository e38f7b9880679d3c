/*
 * Assigns the injected analytics logger straight to a MeasurementHistoryFragment's public field.
 */
package unnamed;

public final class MeasurementHistoryFragmentInjector {
    private MeasurementHistoryFragmentInjector() {
    }

    public static void injectAnalyticsLogger(MeasurementHistoryFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
