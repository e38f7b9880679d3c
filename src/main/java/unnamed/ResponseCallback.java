package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Receives the outcome of an HttpTask: the status code, the failure if one was thrown, the body
 * read and the response headers.
 */
public interface ResponseCallback {
    void onResponse(String requestId, int responseCode, Exception error, byte[] body, Map<String, List<String>> headers);
}
