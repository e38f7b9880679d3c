package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A raw call for DevvtoolconnectserverlessClient.execute: method, path below the endpoint, headers,
 * query parameters and body bytes (null for none).
 */
public class ApiRequest {
    public String method;
    public String path;
    public Map<String, String> headers = new HashMap<>();
    public Map<String, String> query = new HashMap<>();
    public byte[] body;
}
