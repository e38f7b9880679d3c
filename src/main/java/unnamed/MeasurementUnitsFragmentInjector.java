/*
 * Static setter that writes the analytics logger straight into MeasurementUnitsFragment's public
 * @Inject field, with no null check.
 */
package unnamed;

public final class MeasurementUnitsFragmentInjector {
    private MeasurementUnitsFragmentInjector() {
    }

    public static void injectAnalyticsLogger(MeasurementUnitsFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
