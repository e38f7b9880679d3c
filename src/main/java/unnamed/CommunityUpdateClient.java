/*
 * Implements CommunityUpdateService by passing each batch update request to the wrapped serverless
 * API client and returning that client's status response unchanged.
 */
package unnamed;

import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.quarirex.oneconnect.android.aws.api.model.CommunityBatchUpdateRequest;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;

public class CommunityUpdateClient implements CommunityUpdateService {

    public DevvtoolconnectserverlessClient client;

    public CommunityUpdateClient(DevvtoolconnectserverlessClient client) {
        this.client = client;
    }

    @Override
    public StatusResponse postBatchUpdate(CommunityBatchUpdateRequest body) {
        // Exceptions thrown by communityPost reach the caller unchanged.
        return client.communityPost(body);
    }
}
