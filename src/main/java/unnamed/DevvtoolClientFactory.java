/*
 * Acts as an injection factory for the serverless API client. Each get() call reads fresh values
 * from the context, config and credentials providers, then asks AppModule to build the client
 * through proxyCreateClient. The static create method is an alternative to the constructor and
 * keeps the same argument order.
 */
package unnamed;

import android.content.Context;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

public final class DevvtoolClientFactory
    implements Factory<DevvtoolconnectserverlessClient> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<ToolConnectClientWrapper> configProvider;

  public final Provider<CredentialsSource> tokenProviderProvider;

  public DevvtoolClientFactory(AppModule module, Provider<Context> contextProvider,
      Provider<ToolConnectClientWrapper> configProvider, Provider<CredentialsSource> tokenProviderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.tokenProviderProvider = tokenProviderProvider;
  }

  @Override
  public DevvtoolconnectserverlessClient get() {
    // Each call reads all three providers again and calls the module again; whether the client is
    // shared depends on provideServerlessClient.
    return proxyCreateClient(
        module, contextProvider.get(), configProvider.get(), tokenProviderProvider.get());
  }

  public static DevvtoolClientFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<ToolConnectClientWrapper> configProvider,
      Provider<CredentialsSource> tokenProviderProvider) {
    return new DevvtoolClientFactory(module, contextProvider, configProvider, tokenProviderProvider);
  }

  /**
   * Calls {@link AppModule#provideServerlessClient(Context, CredentialsSource, ToolConnectClientWrapper)} and checks the
   * result for null.
   */
  public static DevvtoolconnectserverlessClient proxyCreateClient(AppModule instance,
      Context context, ToolConnectClientWrapper config, CredentialsSource tokenProvider) {
    // The module takes the token provider before the config, the reverse of this method's
    // parameter order.
    DevvtoolconnectserverlessClient client = instance.provideServerlessClient(context, tokenProvider, config);
    // The module's result goes through InjectionChecks.require before it is returned to any
    // caller.
    InjectionChecks.require(client);
    return client;
  }
}
