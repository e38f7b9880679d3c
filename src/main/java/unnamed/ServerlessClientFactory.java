/*
 * Injection factory for the serverless cloud client. get() pulls the context, credentials source
 * and client wrapper from their providers and hands them to the module's provideServerlessClient.
 * The result passes through InjectionChecks.require before it is returned.
 */
package unnamed;

import android.content.Context;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

public final class ServerlessClientFactory implements Factory<DevvtoolconnectserverlessClient> {
    public final AppModule module;
    public final Provider<Context> contextProvider;
    public final Provider<CredentialsSource> credentialsSourceProvider;
    public final Provider<ToolConnectClientWrapper> clientWrapperProvider;

    /**
     * Only stores the providers; none is called until get(), so building the factory creates no
     * dependencies.
     */
    public ServerlessClientFactory(AppModule module, Provider<Context> contextProvider,
            Provider<CredentialsSource> credentialsSourceProvider,
            Provider<ToolConnectClientWrapper> clientWrapperProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.credentialsSourceProvider = credentialsSourceProvider;
        this.clientWrapperProvider = clientWrapperProvider;
    }

    /**
     * The factory keeps nothing between calls: every call resolves all three providers again and
     * asks the module again.
     */
    @Override
    public DevvtoolconnectserverlessClient get() {
        return provide(module, contextProvider.get(), credentialsSourceProvider.get(),
                clientWrapperProvider.get());
    }

    public static ServerlessClientFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<CredentialsSource> credentialsSourceProvider,
            Provider<ToolConnectClientWrapper> clientWrapperProvider) {
        return new ServerlessClientFactory(module, contextProvider, credentialsSourceProvider,
                clientWrapperProvider);
    }

    /**
     * Static, so the same step runs without a factory instance once the dependencies are at hand.
     */
    public static DevvtoolconnectserverlessClient provide(AppModule module, Context context,
            CredentialsSource credentialsSource, ToolConnectClientWrapper clientWrapper) {
        return InjectionChecks.require(module.provideServerlessClient(context, credentialsSource, clientWrapper));
    }
}
