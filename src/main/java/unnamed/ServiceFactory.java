package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<AccountRepository> {
    public final Provider<Context> contextProvider;
    public final ServiceModule module;
    public final Provider<ServiceDependency> dependencyProvider;

    public ServiceFactory(ServiceModule module, Provider<Context> contextProvider, Provider<ServiceDependency> dependencyProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public AccountRepository get() {
        // Each get() asks both providers and the module again. Nothing is cached in this factory.
        return provideAccountRepository(this.module, this.contextProvider.get(), this.dependencyProvider.get());
    }

    public static ServiceFactory create(ServiceModule module, Provider<Context> context, Provider<ServiceDependency> dependency) {
        return new ServiceFactory(module, context, dependency);
    }

    /**
     * The module's result is passed through NullChecks.checkNotNull before it is returned to the
     * caller.
     */
    public static AccountRepository provideAccountRepository(ServiceModule module, Context context, ServiceDependency dependency) {
        AccountRepository repository = module.getAccountRepository(context, dependency);
        NullChecks.checkNotNull(repository);
        return repository;
    }
}
