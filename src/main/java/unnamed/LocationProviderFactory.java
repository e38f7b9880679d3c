/*
 * Supplies LocationProvider instances to dependency injection. get reads a Context from its
 * provider on every call and hands it to the module's provideLocationProvider. The static provide
 * does the same for callers that already hold both arguments.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class LocationProviderFactory implements Factory<LocationProvider> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public LocationProviderFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LocationProvider get() {
        return provide(module, contextProvider.get());
    }

    public static LocationProviderFactory create(AppModule module, Provider<Context> contextProvider) {
        return new LocationProviderFactory(module, contextProvider);
    }

    public static LocationProvider provide(AppModule module, Context context) {
        // The module's result is passed through InjectionChecks.require before it is returned.
        return InjectionChecks.require(module.provideLocationProvider(context));
    }
}
