/*
 * Sets a PhotoDetailFragment's analytics logger from outside; the private constructor blocks
 * instances.
 */
package unnamed;

public final class PhotoDetailFragmentInjector {
    private PhotoDetailFragmentInjector() {
    }

    public static void injectAnalyticsLogger(PhotoDetailFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
