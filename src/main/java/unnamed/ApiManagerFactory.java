/*
 * Supplies the OneConnectApiManager. Each get() takes a Context and an AuthService from their
 * providers and has AppModule construct a new manager from them.
 */
package unnamed;

import android.content.Context;

import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import javax.inject.Provider;

public final class ApiManagerFactory implements Factory<OneConnectApiManager> {
    public final AppModule module;
    public final Provider<Context> contextProvider;
    public final Provider<AuthService> authServiceProvider;

    public ApiManagerFactory(AppModule module, Provider<Context> contextProvider,
            Provider<AuthService> authServiceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.authServiceProvider = authServiceProvider;
    }

    @Override
    public OneConnectApiManager get() {
        // Both providers are asked on every get(), so each manager made here gets whatever
        // AuthService the graph yields at that moment.
        return provide(module, contextProvider.get(), authServiceProvider.get());
    }

    public static ApiManagerFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<AuthService> authServiceProvider) {
        return new ApiManagerFactory(module, contextProvider, authServiceProvider);
    }

    /**
     * The module's result passes through InjectionChecks.require before it is returned.
     */
    public static OneConnectApiManager provide(AppModule module, Context context, AuthService authService) {
        return InjectionChecks.require(module.provideApiManager(context, authService));
    }
}
