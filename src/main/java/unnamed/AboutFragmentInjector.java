/*
 * Sets the analytics logger field of an AboutFragment; it cannot be instantiated.
 */
package unnamed;

public final class AboutFragmentInjector {
    private AboutFragmentInjector() {
    }

    public static void injectAnalyticsLogger(AboutFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
