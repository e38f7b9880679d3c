/*
 * Builds an AccountRepository on each get. The two providers are queried afresh, and their values
 * are passed with the module to the static provideAccountRepository. create only wraps the
 * constructor.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<AccountRepository> {
    public final Provider<Context> contextProvider;
    public final AppModule module;
    public final Provider<AuthService> dependencyProvider;

    public ServiceFactory(AppModule module, Provider<Context> contextProvider, Provider<AuthService> dependencyProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public AccountRepository get() {
        // Both providers are called on every get, and nothing is cached here.
        return provideAccountRepository(this.module, this.contextProvider.get(), this.dependencyProvider.get());
    }

    public static ServiceFactory create(AppModule module, Provider<Context> context, Provider<AuthService> dependency) {
        return new ServiceFactory(module, context, dependency);
    }

    /**
     * The module's result is passed through InjectionChecks.require before it is returned to the
     * caller.
     */
    public static AccountRepository provideAccountRepository(AppModule module, Context context, AuthService dependency) {
        AccountRepository repository = module.provideAccountRepository(context, dependency);
        InjectionChecks.require(repository);
        return repository;
    }
}
