package unnamed;

import android.content.Context;

import javax.inject.Provider;

/**
 * Builds AccountRepository instances for injection. get resolves the context and auth service
 * providers on each call and hands them to the module, so every call yields whatever the module
 * returns then.
 */
public final class AccountRepositoryFactory implements Factory<AccountRepository> {
    public final AppModule module;
    public final Provider<Context> contextProvider;
    public final Provider<AuthService> authServiceProvider;

    public AccountRepositoryFactory(AppModule module, Provider<Context> contextProvider,
            Provider<AuthService> authServiceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.authServiceProvider = authServiceProvider;
    }

    @Override
    public AccountRepository get() {
        // Providers are read at call time, not when the factory is made.
        return provide(module, contextProvider.get(), authServiceProvider.get());
    }

    public static AccountRepositoryFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<AuthService> authServiceProvider) {
        return new AccountRepositoryFactory(module, contextProvider, authServiceProvider);
    }

    public static AccountRepository provide(AppModule module, Context context, AuthService authService) {
        // The module's result passes through InjectionChecks.require before it is returned.
        return InjectionChecks.require(module.provideAccountRepository(context, authService));
    }
}
