/*
 * Builds the client wrapper for the dependency graph. Each get reads the app settings from their
 * provider, hands them to the module's provideClientWrapper and passes the result through
 * InjectionChecks.require.
 */
package unnamed;

import javax.inject.Provider;

public final class ClientWrapperFactory implements Factory<ToolConnectClientWrapper> {
    public final AppModule module;
    public final Provider<AppSettings> appSettingsProvider;

    public ClientWrapperFactory(AppModule module, Provider<AppSettings> appSettingsProvider) {
        this.module = module;
        this.appSettingsProvider = appSettingsProvider;
    }

    @Override
    public ToolConnectClientWrapper get() {
        // The settings provider is read on every get, so each call asks the module again.
        return provide(module, appSettingsProvider.get());
    }

    public static ClientWrapperFactory create(AppModule module, Provider<AppSettings> appSettingsProvider) {
        return new ClientWrapperFactory(module, appSettingsProvider);
    }

    /**
     * Can be called without a factory instance when the settings are already at hand.
     */
    public static ToolConnectClientWrapper provide(AppModule module, AppSettings appSettings) {
        return InjectionChecks.require(module.provideClientWrapper(appSettings));
    }
}
