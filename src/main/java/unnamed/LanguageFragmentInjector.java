/*
 * Assigns the given analytics logger to the language fragment's injected field.
 */
package unnamed;

public final class LanguageFragmentInjector {
    private LanguageFragmentInjector() {
    }

    public static void injectAnalyticsLogger(LanguageFragment instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }
}
