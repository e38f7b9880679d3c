package unnamed;

import android.content.Context;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

/**
 * Provider-style factory that builds a new client on every get() from the module and three
 * injected providers.
 */
public final class DevvtoolClientFactory
    implements Factory<DevvtoolconnectserverlessClient> {
  public final ClientModule module;

  public final Provider<Context> contextProvider;

  public final Provider<ClientConfig> configProvider;

  public final Provider<TokenProvider> tokenProviderProvider;

  public DevvtoolClientFactory(ClientModule module, Provider<Context> contextProvider,
      Provider<ClientConfig> configProvider, Provider<TokenProvider> tokenProviderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.tokenProviderProvider = tokenProviderProvider;
  }

  @Override
  public DevvtoolconnectserverlessClient get() {
    // All three providers are asked again on each call, so every client is built from their
    // current values.
    return proxyCreateClient(
        module, contextProvider.get(), configProvider.get(), tokenProviderProvider.get());
  }

  public static DevvtoolClientFactory create(ClientModule module,
      Provider<Context> contextProvider, Provider<ClientConfig> configProvider,
      Provider<TokenProvider> tokenProviderProvider) {
    return new DevvtoolClientFactory(module, contextProvider, configProvider, tokenProviderProvider);
  }

  /**
   * Calls {@link ClientModule#createClient(Context, ClientConfig, TokenProvider)} and checks the
   * result for null.
   */
  public static DevvtoolconnectserverlessClient proxyCreateClient(ClientModule instance,
      Context context, ClientConfig config, TokenProvider tokenProvider) {
    DevvtoolconnectserverlessClient client = instance.createClient(context, config, tokenProvider);
    // The module's result goes through NullChecks.checkNotNull before it is returned to any
    // caller.
    NullChecks.checkNotNull(client);
    return client;
  }
}
