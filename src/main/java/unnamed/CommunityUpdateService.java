package unnamed;

import com.quarirex.oneconnect.android.aws.api.model.CommunityBatchUpdateRequest;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;

/**
 * Reports the tools seen nearby to the community map.
 */
public interface CommunityUpdateService {
    StatusResponse postBatchUpdate(CommunityBatchUpdateRequest body);
}
