package unnamed;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;
import com.quarirex.oneconnect.android.aws.api.model.ThingsResponse;
import com.telsatix.ble.device.Device;

/**
 * The cloud calls of OneConnectApiManager. Each runs in the background and reports through its
 * callback: the answer to onComplete, a failure to onError (an ApiClientException when the server
 * answered with an error status). A null callback is not called.
 */
public interface AuthenticationApi {

    /**
     * The client of the calls that take none, the refresh.
     */
    void setClient(DevvtoolconnectserverlessClient client);

    void getThings(DevvtoolconnectserverlessClient client, String accountId, Callback<ThingsResponse> callback);

    /**
     * refreshToken is the whole header value, "Bearer " and the token.
     */
    void refreshCredentials(String refreshToken, Callback<CredentialsResponse> callback);

    /**
     * Creates the thing of the device in the account, then stores shadow as its reported state.
     */
    void createThing(DevvtoolconnectserverlessClient client, Device device, String shadow, String accountId, Callback<CreateThingResponse> callback);

    void deleteThing(DevvtoolconnectserverlessClient client, Device device, Callback<StatusResponse> callback);

    void getCommunityThing(DevvtoolconnectserverlessClient client, String mac, Callback<CommunityThingResponse> callback);

    void recoverTool(DevvtoolconnectserverlessClient client, String thingName, Callback<StatusResponse> callback);

    void markToolLost(DevvtoolconnectserverlessClient client, String thingName, Callback<StatusResponse> callback);

    void updateSbsInfo(DevvtoolconnectserverlessClient client, DrillDevice device, Callback<StatusResponse> callback);

    /**
     * Stores shadow as the reported state of the device's thing.
     */
    void updateThing(DevvtoolconnectserverlessClient client, Device device, String shadow, Callback<StatusResponse> callback);

    void updateThingDisplayName(DevvtoolconnectserverlessClient client, Device device, Callback<StatusResponse> callback);
}
