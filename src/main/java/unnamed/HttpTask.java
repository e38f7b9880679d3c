/*
 * Runs one HTTP request on whichever thread executes it and reports the outcome through a callback
 * posted to the connector's callback executor. run opens the connection, adds any headers, and
 * reads the status, header fields and body. It then disconnects and hands everything to
 * notifyCallback together with the request id.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class HttpTask implements Runnable {
    public final byte[] body;
    public final ResponseCallback callback;
    public final HttpUrlStack connector;
    public final Map<String, String> headers;
    public final String requestId;
    public final URL url;

    /**
     * Only requestId, url and callback are checked. body and headers are stored as given,
     * and the headers are added as request properties.
     */
    public HttpTask(HttpUrlStack connector, String str, URL url2, byte[] bArr, Map map, ResponseCallback responseCallback) {
        this.connector = connector;
        Preconditions.checkNotEmpty(str);
        Preconditions.checkNotNull(url2);
        Preconditions.checkNotNull(responseCallback);
        this.url = url2;
        this.body = bArr;
        this.callback = responseCallback;
        this.requestId = str;
        this.headers = map;
    }

    @Override
    public final void run() {
        // prepareConnection is called outside the try, so an exception from it reaches the caller
        // and no callback is sent.
        this.connector.prepareConnection();
        HttpURLConnection openConnection = null;
        // These start at 0 and null, so a failure before they are read still reports defined
        // values.
        int responseCode = 0;
        Map<String, List<String>> headerFields = null;
        byte[] response;
        try {
            openConnection = this.connector.openConnection(this.url);
            if (this.headers != null) {
                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    openConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // An IOException from getResponseCode leaves headerFields null in the error callback.
            responseCode = openConnection.getResponseCode();
            headerFields = openConnection.getHeaderFields();
            response = HttpUrlStack.readFully(openConnection);
        } catch (IOException e) {
            if (openConnection != null) {
                openConnection.disconnect();
            }
            notifyCallback(responseCode, e, null, headerFields);
            return;
        } catch (Throwable th) {
            if (openConnection != null) {
                openConnection.disconnect();
            }
            notifyCallback(responseCode, null, null, headerFields);
            throw th;
        }
        if (openConnection != null) {
            openConnection.disconnect();
        }
        // On the success path the connection is closed before the callback is queued, and the
        // exception argument is null.
        notifyCallback(responseCode, null, response, headerFields);
    }

    public final void notifyCallback(int i, Exception exc, byte[] bArr, Map<String, List<String>> map) {
        // The callback runs on the connector's executor, not this thread, with the arguments
        // captured as passed.
        this.connector.getCallbackExecutor().execute(() -> {
            this.callback.onResponse(this.requestId, i, exc, bArr, map);
        });
    }
}
