/*
 * Static helper that stores an analytics logger into a LegalFragment's injected field.
 */
package unnamed;

public final class LegalFragmentInjector {
    private LegalFragmentInjector() {
    }

    public static void injectAnalyticsLogger(LegalFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
