/*
 * Dependency-injection factory: each get() takes a fresh client from the provider and hands it to
 * the module's provideCommunityUpdateService, whose result InjectionChecks.require checks before
 * it is returned. create builds a factory, and provide does the same work without one.
 */
package unnamed;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

public final class CommunityUpdateServiceFactory implements Factory<CommunityUpdateService> {
    public final AppModule module;
    public final Provider<DevvtoolconnectserverlessClient> clientProvider;

    public CommunityUpdateServiceFactory(AppModule module,
            Provider<DevvtoolconnectserverlessClient> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public CommunityUpdateService get() {
        return provide(module, clientProvider.get());
    }

    public static CommunityUpdateServiceFactory create(AppModule module,
            Provider<DevvtoolconnectserverlessClient> clientProvider) {
        return new CommunityUpdateServiceFactory(module, clientProvider);
    }

    public static CommunityUpdateService provide(AppModule module, DevvtoolconnectserverlessClient client) {
        return InjectionChecks.require(module.provideCommunityUpdateService(client));
    }
}
