package unnamed;

import android.content.Context;
import android.os.Looper;

public final class LocationServicesFactory extends ClientApi.ClientBuilder
{
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener onConnectionFailedListener) {
        // The options must be of the no-options type; their value is not used.
        ClientApi.Options.NoOptions options = (ClientApi.Options.NoOptions) obj;
        // Every call builds a new LocationClient. Callbacks, looper and settings are passed
        // through unchanged.
        return new LocationClient(context, looper, connectionCallbacks, onConnectionFailedListener, "locationServices", clientSettings);
    }
}
