/*
 * Sets a PhotoListFragment's analytics logger from outside; the private constructor blocks
 * instances.
 */
package unnamed;

public final class PhotoListFragmentInjector {
    private PhotoListFragmentInjector() {
    }

    public static void injectAnalyticsLogger(PhotoListFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
