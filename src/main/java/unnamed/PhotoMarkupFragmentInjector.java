/*
 * Sets a PhotoMarkupFragment's analytics logger from outside; the private constructor blocks
 * instances.
 */
package unnamed;

public final class PhotoMarkupFragmentInjector {
    private PhotoMarkupFragmentInjector() {
    }

    public static void injectAnalyticsLogger(PhotoMarkupFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
