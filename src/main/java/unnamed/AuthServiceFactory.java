/*
 * Supplies AuthService for injection: get fetches a client from its provider on every call and
 * hands it, with the module, to provide, which builds the service through the module and passes it
 * through InjectionChecks.require.
 */
package unnamed;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

public final class AuthServiceFactory implements Factory<AuthService> {
    public final AppModule module;
    public final Provider<DevvtoolconnectserverlessClient> clientProvider;

    public AuthServiceFactory(AppModule module, Provider<DevvtoolconnectserverlessClient> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public AuthService get() {
        return provide(module, clientProvider.get());
    }

    public static AuthServiceFactory create(AppModule module,
            Provider<DevvtoolconnectserverlessClient> clientProvider) {
        return new AuthServiceFactory(module, clientProvider);
    }

    /**
     * Needs no factory instance, so a caller already holding a client can build the service
     * directly, without a Provider.
     */
    public static AuthService provide(AppModule module, DevvtoolconnectserverlessClient client) {
        return InjectionChecks.require(module.provideAuthService(client));
    }
}
