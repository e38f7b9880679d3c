package unnamed;

import java.util.Map;

/**
 * The raw answer to an ApiRequest, whatever its status.
 */
public class ApiResult {
    public int statusCode;
    public Map<String, String> headers;
    public byte[] body;
}
