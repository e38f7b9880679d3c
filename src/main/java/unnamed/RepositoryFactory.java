/*
 * Supplies the Repository for injection: get pulls a Context from the provider and hands it with
 * the module to provide, which asks the module for the repository and passes it through
 * InjectionChecks.require before returning it.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<Repository> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public RepositoryFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Repository get() {
        return provide(module, contextProvider.get());
    }

    /**
     * Only stores the module and provider; no repository is built until get is called, and each
     * get asks the module again.
     */
    public static RepositoryFactory create(AppModule module, Provider<Context> contextProvider) {
        return new RepositoryFactory(module, contextProvider);
    }

    public static Repository provide(AppModule module, Context context) {
        return InjectionChecks.require(module.provideRepository(context));
    }
}
