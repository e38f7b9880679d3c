/*
 * Runs each cloud request on a shared cached thread pool and reports the outcome to a callback on
 * that same pool thread. Each method builds its request objects from a Device or strings, wraps
 * the client call in a Callable and passes it to run. run turns a thrown exception into onError
 * and a returned value into onComplete. signIn, register and refreshCredentials go through the
 * client field, which setClient can replace at any time; the other calls use the client passed in.
 */
package unnamed;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingRequest;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.LoginRequest;
import com.quarirex.oneconnect.android.aws.api.model.RegisterRequest;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;
import com.quarirex.oneconnect.android.aws.api.model.ThingsResponse;
import com.quarirex.oneconnect.android.aws.api.model.UpdateShadowRequest;
import com.quarirex.oneconnect.android.aws.api.model.UpdateThingFirmwareRequest;
import com.quarirex.oneconnect.android.aws.api.model.UpdateThingRequest;
import com.telsatix.ble.device.Device;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud calls of the app, each run on a pool thread, which also calls the callback.
 */
public class AuthService implements AuthenticationApi {
    /**
     * A cached pool reuses an idle thread or starts a new one for each queued call, so several
     * calls may run at once and finish in any order.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Volatile because pool threads read it. The lambdas in signIn, register and
     * refreshCredentials read the field when they run, not when they are queued, so a client set
     * in between is the one used.
     */
    public volatile DevvtoolconnectserverlessClient client;

    public AuthService(DevvtoolconnectserverlessClient client) {
        this.client = client;
    }

    @Override
    public void setClient(DevvtoolconnectserverlessClient client) {
        this.client = client;
    }

    public void signIn(LoginRequest request, Callback<CredentialsResponse> callback) {
        run(callback, () -> client.loginPost(request));
    }

    public void register(RegisterRequest request, Callback<CredentialsResponse> callback) {
        run(callback, () -> client.registerPost(request));
    }

    @Override
    public void getThings(DevvtoolconnectserverlessClient client, String accountId, Callback<ThingsResponse> callback) {
        // The client parameter shadows the field, so this call goes through the passed client
        // whatever setClient last stored.
        run(callback, () -> client.accountsAccountIdThingsGet(accountId, null));
    }

    @Override
    public void refreshCredentials(String refreshToken, Callback<CredentialsResponse> callback) {
        run(callback, () -> client.refreshGet(refreshToken));
    }

    @Override
    public void createThing(DevvtoolconnectserverlessClient client, Device device, String shadow, String accountId, Callback<CreateThingResponse> callback) {
        // These steps run in order on one pool thread: the thing is created first, then its shadow
        // is stored. If the shadow put throws, the callback gets onError and the created response
        // is not delivered.
        run(callback, () -> {
            CreateThingRequest request = new CreateThingRequest();
            request.setThingName(device.getThingName());
            request.setMac(device.getMacAddress());
            request.setDisplayName(device.getName());
            request.setSerialNumber(device.getSerialNumber());
            request.setModelNumber(device.getModelNumber());
            // The product type is read from the shadow JSON. Invalid JSON throws here, before any
            // request is sent, and ends in onError.
            request.setProductType(productType(shadow));
            request.setFirmwareVersion(device.getFirmwareVersion());
            request.setHardwareVersion(device.getHardwareRevision());
            request.setPassword(device.getPassword());
            CreateThingResponse created = client.accountsAccountIdThingsPost(accountId, request);
            // With no shadow, only the thing is created, and productType above was null as well.
            if (shadow != null) {
                client.thingsThingNameShadowsPut(device.getThingName(), reported(shadow));
            }
            return created;
        });
    }

    @Override
    public void deleteThing(DevvtoolconnectserverlessClient client, Device device, Callback<StatusResponse> callback) {
        run(callback, () -> client.thingsThingNameDelete(device.getThingName()));
    }

    @Override
    public void getCommunityThing(DevvtoolconnectserverlessClient client, String mac, Callback<CommunityThingResponse> callback) {
        run(callback, () -> client.communityThingNameGet(mac));
    }

    @Override
    public void recoverTool(DevvtoolconnectserverlessClient client, String thingName, Callback<StatusResponse> callback) {
        run(callback, () -> client.thingsThingNameLostDelete(thingName));
    }

    @Override
    public void markToolLost(DevvtoolconnectserverlessClient client, String thingName, Callback<StatusResponse> callback) {
        run(callback, () -> client.thingsThingNameLostPut(thingName));
    }

    @Override
    public void updateSbsInfo(DevvtoolconnectserverlessClient client, DrillDevice device, Callback<StatusResponse> callback) {
        run(callback, () -> {
            UpdateThingFirmwareRequest request = new UpdateThingFirmwareRequest();
            request.setSbsFirmwareVersion(device.getSbsFirmwareVersion());
            request.setSbsHardwareVersion(device.getSbsHardwareVersion());
            return client.thingsThingNameFirmwarePatch(device.getThingName(), request);
        });
    }

    @Override
    public void updateThing(DevvtoolconnectserverlessClient client, Device device, String shadow, Callback<StatusResponse> callback) {
        run(callback, () -> client.thingsThingNameShadowsPut(device.getThingName(), reported(shadow)));
    }

    @Override
    public void updateThingDisplayName(DevvtoolconnectserverlessClient client, Device device, Callback<StatusResponse> callback) {
        run(callback, () -> {
            UpdateThingRequest request = new UpdateThingRequest();
            request.setDisplayName(device.getName());
            return client.thingsThingNamePatch(device.getThingName(), request);
        });
    }

    private static UpdateShadowRequest reported(String shadow) {
        UpdateShadowRequest request = new UpdateShadowRequest();
        request.setReported(shadow);
        return request;
    }

    /**
     * The product type the shadow reports: OneConnectApiManager writes the device's product type
     * there, and the thing carries the same.
     */
    private static String productType(String shadow) throws IOException {
        // A null shadow gives null. Otherwise the JSON is parsed and the productType field read as
        // text: {"productType":"drill"} gives "drill", while a missing field gives null through
        // path and asText(null).
        return shadow == null ? null : JsonMapperFactory.getObjectMapper().readTree(shadow).path("productType").asText(null);
    }

    /**
     * Any Exception from the call, including an IOException from productType, is caught and sent
     * to onError. The early return then keeps onComplete from also being called. Both branches
     * skip a null callback, so a call can be fired without listening for its result.
     */
    private <T> void run(Callback<T> callback, Callable<T> call) {
        executor.execute(() -> {
            T result;
            try {
                result = call.call();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }
}
