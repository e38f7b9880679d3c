/*
 * build() takes a snapshot of the endpoint and client headers and wraps them in a dynamic proxy
 * whose handler serves every interface method. A typed call becomes an OkHttp request built from
 * the method's ApiOperation and its parameters' annotations, and it is sent synchronously on one
 * shared HTTP client. A method without ApiOperation is a raw call that takes an ApiRequest and
 * gets back an ApiResult. Only the session token is looked up again on each call, so it is the one
 * thing that can change after build.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;
import com.telsatix.toolconnect.oneconnect.AWSCustomCredentialProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds the cloud API client: DevvtoolconnectserverlessClient implemented from its annotations,
 * each call sent over HTTP to the endpoint the settings name. Arguments go where their
 * ApiParameter says, the one without it as the JSON body (keys from SerializedName); a 2xx answer is read
 * into the return type, any other status throws ApiClientException with the server's message.
 * A call that cannot reach the server throws UncheckedIOException.
 */
public class ToolConnectClientWrapper {

    /**
     * The endpoint is, in this order: this system property, the preference below, the built-in
     * endpoint.
     */
    public static final String ENDPOINT_PROPERTY = "toolconnect.api.endpoint";
    /**
     * Key in the private ToolConnect_Preferences file; an empty string there counts as unset, and
     * the built-in endpoint is used.
     */
    public static final String ENDPOINT_PREFERENCE = "ToolConnect_ApiEndpoint";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client shared by every wrapper and every proxy, so they all use the same connection
     * pool.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Gson GSON = new Gson();

    public final SharedPreferences preferences;
    /**
     * The client info fields are read only when build() runs, and a null one sends no header.
     */
    public String appVersion;
    public String platform;
    public String osVersion;
    public String region;
    public String regionCode;
    public AWSCustomCredentialProvider credentialProvider;

    public ToolConnectClientWrapper(Context context) {
        preferences = context.getSharedPreferences("ToolConnect_Preferences", Context.MODE_PRIVATE);
    }

    /**
     * Sent with every call, as are the region and the session token.
     */
    public void setClientInfo(String appVersion, String platform, String osVersion) {
        this.appVersion = appVersion;
        this.platform = platform;
        this.osVersion = osVersion;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setCredentialProvider(AWSCustomCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    /**
     * At each step an empty value counts the same as null, so a system property set to an empty
     * string still lets the stored preference decide; when neither is set, the endpoint named by
     * the interface's ApiEndpoint annotation is used.
     */
    public String getEndpoint() {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = preferences.getString(ENDPOINT_PREFERENCE, null);
        }
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = DevvtoolconnectserverlessClient.class.getAnnotation(ApiEndpoint.class).endpoint();
        }
        return endpoint;
    }

    /**
     * The host of the endpoint, which a connectivity probe resolves.
     */
    public String getHost() {
        // HttpUrl.get throws IllegalArgumentException when the resolved endpoint is not a
        // well-formed http or https URL, so a bad preference fails here and in build().
        return HttpUrl.get(getEndpoint()).host();
    }

    /**
     * A client bound to the current endpoint, client info and credentials; later changes to this
     * wrapper reach only clients built after them.
     */
    public DevvtoolconnectserverlessClient build() {
        // Copied to a local, so this client keeps this provider even if setCredentialProvider is
        // called afterwards.
        AWSCustomCredentialProvider provider = credentialProvider;
        return build(() -> provider);
    }

    /**
     * As build(), but each call carries the session token of the credentials the source gives at
     * that call, so a later sign-in or refresh reaches the client.
     */
    public DevvtoolconnectserverlessClient build(Supplier<AWSCustomCredentialProvider> credentials) {
        // Built once per client: insertion order is kept, and every call of the proxy shares this
        // map and copies it before adding its own headers.
        Map<String, String> headers = new LinkedHashMap<>();
        putIfSet(headers, "X-Client-Version", appVersion);
        putIfSet(headers, "X-Client-Platform", platform);
        putIfSet(headers, "X-Client-OS", osVersion);
        putIfSet(headers, "X-Client-Region", region);
        // The endpoint is parsed here, so a later change to the property or preference leaves this
        // client pointing at the old address.
        return (DevvtoolconnectserverlessClient) Proxy.newProxyInstance(DevvtoolconnectserverlessClient.class.getClassLoader(),
                new Class<?>[]{DevvtoolconnectserverlessClient.class}, new ApiCallHandler(HttpUrl.get(getEndpoint()), headers, credentials));
    }

    /**
     * Only null is skipped; an empty string is still sent as an empty header value.
     */
    private static void putIfSet(Map<String, String> headers, String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    private static class ApiCallHandler implements InvocationHandler {
        public final HttpUrl endpoint;
        public final Map<String, String> headers;
        public final Supplier<AWSCustomCredentialProvider> credentials;

        ApiCallHandler(HttpUrl endpoint, Map<String, String> headers, Supplier<AWSCustomCredentialProvider> credentials) {
            this.endpoint = endpoint;
            this.headers = headers;
            this.credentials = credentials;
        }

        /** The client's headers with the session token of this call's credentials. */
        private Map<String, String> callHeaders() {
            // Copied so that one call's token and header arguments never reach the shared snapshot
            // that later calls use.
            Map<String, String> callHeaders = new LinkedHashMap<>(headers);
            // Asked on every call; a null provider or a null session token sends the call without
            // a token header.
            AWSCustomCredentialProvider provider = credentials.get();
            if (provider != null) {
                putIfSet(callHeaders, "X-Amz-Security-Token", provider.getSessionToken());
            }
            return callHeaders;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object methods never reach the network: equals compares identity, hashCode is the
            // identity hash, and the default branch answers toString.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "DevvtoolconnectserverlessClient(" + endpoint + ")";
                }
            }
            // Without ApiOperation the method is a raw call, and its first argument must be an
            // ApiRequest.
            ApiOperation operation = method.getAnnotation(ApiOperation.class);
            if (operation == null) {
                return execute((ApiRequest) args[0]);
            }
            Map<String, String> pathValues = new HashMap<>();
            Map<String, String> callHeaders = callHeaders();
            HttpUrl.Builder url = endpoint.newBuilder();
            Object body = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; args != null && i < args.length; i++) {
                ApiParameter parameter = null;
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof ApiParameter) {
                        parameter = (ApiParameter) annotation;
                    }
                }
                // An argument without ApiParameter becomes the body; if there are several, the
                // last one wins.
                if (parameter == null) {
                    body = args[i];
                } else if ("path".equals(parameter.location())) {
                    // A null path value is kept as the text "null", while null query and header
                    // arguments are left out, as are locations other than these three.
                    pathValues.put(parameter.name(), String.valueOf(args[i]));
                } else if ("query".equals(parameter.location()) && args[i] != null) {
                    url.addQueryParameter(parameter.name(), args[i].toString());
                } else if ("header".equals(parameter.location()) && args[i] != null) {
                    callHeaders.put(parameter.name(), args[i].toString());
                }
            }
            // substring(1) drops the leading slash before splitting. Example: the path
            // "/tools/{id}/state" with id "a/b" adds the segments "tools", "a%2Fb" and "state".
            for (String segment : operation.path().substring(1).split("/")) {
                // a path value is one segment: "/" or "@" in it is encoded
                if (segment.startsWith("{")) {
                    url.addPathSegment(pathValues.get(segment.substring(1, segment.length() - 1)));
                } else {
                    url.addPathSegment(segment);
                }
            }
            String verb = operation.method();
            RequestBody requestBody = body != null ? RequestBody.create(GSON.toJson(body), JSON) : null;
            // OkHttp refuses POST, PUT and PATCH without a request body, so an empty JSON body is
            // sent instead.
            if (requestBody == null && ("POST".equals(verb) || "PUT".equals(verb) || "PATCH".equals(verb))) {
                requestBody = RequestBody.create(new byte[0], JSON);
            }
            // try-with-resources closes the response on every path; the body is read in full first
            // so that an error status can still be explained from it.
            try (Response response = send(url.build(), verb, callHeaders, requestBody)) {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    throw failure(response, text);
                }
                if (method.getReturnType() == void.class) {
                    return null;
                }
                // The generic return type keeps its type arguments, so a List of models is read as
                // models rather than maps.
                return GSON.fromJson(text, method.getGenericReturnType());
            } catch (IOException e) {
                // Being unchecked, the exception passes through the proxy whatever the interface
                // methods declare; an undeclared checked IOException would arrive as
                // UndeclaredThrowableException.
                throw new UncheckedIOException(e);
            }
        }

        /**
         * A raw call: whatever the status, the answer is returned as it came.
         */
        private ApiResult execute(ApiRequest request) {
            // Unlike in a typed call, slashes in a raw path split it into segments: one leading
            // slash is dropped, so "/a/b" becomes "a" and "b".
            HttpUrl.Builder url = endpoint.newBuilder().addPathSegments(request.path.replaceFirst("^/", ""));
            for (Map.Entry<String, String> entry : request.query.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            Map<String, String> callHeaders = callHeaders();
            // Added after the client headers, so a raw request can override any of them, the
            // session token included.
            callHeaders.putAll(request.headers);
            // Looked up with exactly this spelling; without it the body is labelled as JSON.
            String type = callHeaders.get("Content-Type");
            RequestBody requestBody = request.body == null ? null
                    : RequestBody.create(request.body, type != null ? MediaType.parse(type) : JSON);
            try (Response response = send(url.build(), request.method, callHeaders, requestBody)) {
                ApiResult result = new ApiResult();
                result.statusCode = response.code();
                result.headers = new HashMap<>();
                // One entry per header name; for a repeated header, response.header keeps only the
                // last value.
                for (String name : response.headers().names()) {
                    result.headers.put(name, response.header(name));
                }
                result.body = response.body().bytes();
                return result;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private Response send(HttpUrl url, String verb, Map<String, String> callHeaders, RequestBody body) throws IOException {
            // header() rather than addHeader(), so each name is sent once, with the value last
            // placed in the map.
            Request.Builder request = new Request.Builder().url(url).method(verb, body);
            for (Map.Entry<String, String> header : callHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            // execute() blocks the calling thread until the answer arrives, so calls cannot run on
            // the Android main thread.
            return HTTP.newCall(request.build()).execute();
        }

        /**
         * The message is the "message" of the JSON answer, else the status line; never null.
         */
        private static ApiClientException failure(Response response, String text) {
            // Falls back to the status line; a 404 whose reason phrase is empty, as over HTTP/2,
            // gives "HTTP 404".
            String message = response.message().isEmpty() ? "HTTP " + response.code() : response.message();
            String code = null;
            try {
                JsonElement json = JsonParser.parseString(text);
                // Example: status 400 with {"message":"Bad id","code":"E1"} gives the message "Bad
                // id" and the code "E1"; a member that is absent or JSON null keeps the fallback.
                if (json.isJsonObject() && json.getAsJsonObject().has("message") && !json.getAsJsonObject().get("message").isJsonNull()) {
                    message = json.getAsJsonObject().get("message").getAsString();
                }
                if (json.isJsonObject() && json.getAsJsonObject().has("code") && !json.getAsJsonObject().get("code").isJsonNull()) {
                    code = json.getAsJsonObject().get("code").getAsString();
                }
            } catch (JsonParseException | IllegalStateException e) {
                // not JSON: keep the status line
            }
            return new ApiClientException(message, response.code(), code, DevvtoolconnectserverlessClient.class.getSimpleName());
        }
    }
}
