/*
 * Supplies AppSettings for injection: get asks the context provider for a Context on every call
 * and hands it, with the module, to provide, which builds the settings through the module and
 * passes the result through InjectionChecks.require.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class AppSettingsFactory implements Factory<AppSettings> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public AppSettingsFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AppSettings get() {
        return provide(module, contextProvider.get());
    }

    public static AppSettingsFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppSettingsFactory(module, contextProvider);
    }

    public static AppSettings provide(AppModule module, Context context) {
        return InjectionChecks.require(module.provideAppSettings(context));
    }
}
