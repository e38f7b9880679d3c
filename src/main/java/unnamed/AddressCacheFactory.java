package unnamed;

import android.content.Context;

import javax.inject.Provider;

/**
 * Builds AddressCache instances for injection; get resolves the context provider on each call and
 * asks the module for a cache.
 */
public final class AddressCacheFactory implements Factory<AddressCache> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public AddressCacheFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AddressCache get() {
        return provide(module, contextProvider.get());
    }

    public static AddressCacheFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AddressCacheFactory(module, contextProvider);
    }

    public static AddressCache provide(AppModule module, Context context) {
        // The module's result passes through InjectionChecks.require before it is returned.
        return InjectionChecks.require(module.provideAddressCache(context));
    }
}
