/*
 * Callable that, when called, sends the given CreateThingRequest for the given thing name through
 * the serverless client and returns the resulting CreateThingResponse. This lets the call run on
 * an executor.
 */
package unnamed;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingRequest;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;

import java.util.concurrent.Callable;

public class CreateThingTask implements Callable<CreateThingResponse> {
    public final DevvtoolconnectserverlessClient client;
    public final CreateThingRequest request;
    public final AuthenticationApi owner;
    public final String thingName;

    public CreateThingTask(AuthenticationApi thingOwner, DevvtoolconnectserverlessClient thingClient, String name, CreateThingRequest tdmPostThing) {
        this.owner = thingOwner;
        this.client = thingClient;
        this.thingName = name;
        this.request = tdmPostThing;
    }

    @Override
    public CreateThingResponse call() {
        // The thing name goes in as the first argument and the request as the second. Any
        // exception from the client propagates out of call.
        return this.client.accountsAccountIdThingsPost(this.thingName, this.request);
    }
}
