/*
 * Supplies the graph's AnalyticsLogger. Each get() asks the context provider for a fresh Context
 * and hands it, with the module, to provide(), which lets AppModule build the logger.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class AnalyticsLoggerFactory implements Factory<AnalyticsLogger> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public AnalyticsLoggerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AnalyticsLogger get() {
        return provide(module, contextProvider.get());
    }

    public static AnalyticsLoggerFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AnalyticsLoggerFactory(module, contextProvider);
    }

    /**
     * Static so the component can build the logger without a factory instance; the module's result
     * passes through InjectionChecks.require before it is returned.
     */
    public static AnalyticsLogger provide(AppModule module, Context context) {
        return InjectionChecks.require(module.provideAnalyticsLogger(context));
    }
}
