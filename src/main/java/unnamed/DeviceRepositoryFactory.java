/*
 * Supplies DeviceRepository to the injection graph: get reads a Context from its provider, asks
 * the AppModule to build the repository and passes the result through InjectionChecks.require.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class DeviceRepositoryFactory implements Factory<DeviceRepository> {
    public final AppModule module;
    public final Provider<Context> contextProvider;

    public DeviceRepositoryFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public DeviceRepository get() {
        // The factory keeps no instance, so each get calls the module again.
        return provide(module, contextProvider.get());
    }

    public static DeviceRepositoryFactory create(AppModule module, Provider<Context> contextProvider) {
        return new DeviceRepositoryFactory(module, contextProvider);
    }

    public static DeviceRepository provide(AppModule module, Context context) {
        return InjectionChecks.require(module.provideDeviceRepository(context));
    }
}
