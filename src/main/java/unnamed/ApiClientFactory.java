/*
 * Supplies the serverless API client. Each get() pulls a Context and a ToolConnectClientWrapper
 * from their providers and passes them to provide(), where AppModule builds the client from the
 * wrapper.
 */
package unnamed;

import android.content.Context;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<DevvtoolconnectserverlessClient> {
    public final AppModule module;
    public final Provider<Context> contextProvider;
    public final Provider<ToolConnectClientWrapper> clientWrapperProvider;

    public ApiClientFactory(AppModule module, Provider<Context> contextProvider,
            Provider<ToolConnectClientWrapper> clientWrapperProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.clientWrapperProvider = clientWrapperProvider;
    }

    @Override
    public DevvtoolconnectserverlessClient get() {
        return provide(module, contextProvider.get(), clientWrapperProvider.get());
    }

    public static ApiClientFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<ToolConnectClientWrapper> clientWrapperProvider) {
        return new ApiClientFactory(module, contextProvider, clientWrapperProvider);
    }

    /**
     * AppModule.provideApiClient builds from clientWrapper.build() with no credentials supplier.
     * This client therefore differs from the one provideServerlessClient builds from the same
     * wrapper with a CredentialsSource.
     */
    public static DevvtoolconnectserverlessClient provide(AppModule module, Context context,
            ToolConnectClientWrapper clientWrapper) {
        return InjectionChecks.require(module.provideApiClient(context, clientWrapper));
    }
}
