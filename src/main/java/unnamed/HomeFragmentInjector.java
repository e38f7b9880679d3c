/*
 * Static setters that fill HomeFragment's two injected fields, each method writing one field with
 * the value it is given.
 */
package unnamed;

public final class HomeFragmentInjector {
    private HomeFragmentInjector() {
    }

    public static void injectAnalyticsLogger(HomeFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectRepository(HomeFragment instance, Repository repository) {
        instance.repository = repository;
    }
}
