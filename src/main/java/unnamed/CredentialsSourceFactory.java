/*
 * An injection factory for CredentialsSource. get pulls an AccountRepository from its provider on
 * each call and passes it, with the module, to provide. provide builds the source through
 * AppModule and InjectionChecks.require.
 */
package unnamed;

import javax.inject.Provider;

public final class CredentialsSourceFactory implements Factory<CredentialsSource> {
    public final AppModule module;
    public final Provider<AccountRepository> accountRepositoryProvider;

    public CredentialsSourceFactory(AppModule module, Provider<AccountRepository> accountRepositoryProvider) {
        this.module = module;
        this.accountRepositoryProvider = accountRepositoryProvider;
    }

    @Override
    public CredentialsSource get() {
        // Nothing is cached here: every get asks the provider and the module again, so whether
        // instances are shared depends on how those are scoped.
        return provide(module, accountRepositoryProvider.get());
    }

    public static CredentialsSourceFactory create(AppModule module,
            Provider<AccountRepository> accountRepositoryProvider) {
        return new CredentialsSourceFactory(module, accountRepositoryProvider);
    }

    public static CredentialsSource provide(AppModule module, AccountRepository accountRepository) {
        return InjectionChecks.require(module.provideCredentialsSource(accountRepository));
    }
}
