/*
 * Keeps the signed-in session in private SharedPreferences. signIn and signUp build a request for
 * AuthService and hand it a SessionStore; on success that stores the returned credentials, refresh
 * token, identity id and email, calls clearProvider and reports on the main thread, and on error
 * it only reports. signOut removes the same keys and calls clearProvider. isLoggedIn and
 * getCredentialProvider read the stored values back, so they reflect the last successful answer
 * until sign-out.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.quarirex.oneconnect.android.aws.api.model.AWSCredentials;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponseData;
import com.quarirex.oneconnect.android.aws.api.model.LoginRequest;
import com.quarirex.oneconnect.android.aws.api.model.RegisterRequest;
import com.telsatix.toolconnect.oneconnect.AWSCustomCredentialProvider;

/**
 * The signed-in account. Sign-in and sign-up store the session where
 * OneConnectApiManager.loadSessionData reads it; sign-out removes it.
 */
public class AccountRepository {

    // The names of OneConnectApiManager's KEY_AWS_CREDENTIALS_STORE and its session keys, same
    // values (that class is not compiled yet, so it cannot be referred to).
    private static final String STORE = "com.telsatix.toolconnect.eadb2cbc-95ae-4c57-90bb-6f03ffbcbceb";
    /**
     * Each key names one stored value. The same set is written in SessionStore.onComplete and
     * removed in signOut, so a new key must be added to both places.
     */
    private static final String ACCESS_KEY = "com.telsatix.toolconnect.c65c9345-6620-4087-a992-5164af9bdd8a";
    private static final String SECRET_KEY = "com.telsatix.toolconnect.096f2a96-98fd-40ad-b394-49e25a63ce89";
    private static final String SESSION_TOKEN = "com.telsatix.toolconnect.2e0532a1-e753-4263-a93b-811ccda0c0df";
    private static final String USERNAME = "com.telsatix.toolconnect.7639e9d1-ab82-4b40-91b5-2c69f879aca8";
    private static final String EXPIRATION = "com.telsatix.toolconnect.1540e176-0b71-11e8-ba89-0ed5f89f718b";
    private static final String IS_AUTHENTICATED = "com.telsatix.toolconnect.1e7db30d-ebaa-4aea-a288-f79612a24584";
    private static final String REFRESH_TOKEN = "com.telsatix.toolconnect.3599b414-0b62-4285-aaa1-eb6a6ed1ec73";
    private static final String USER_IDENTITY = "com.telsatix.toolconnect.7431285e-8129-11e6-ae22-56b6b6499611";

    /**
     * Called on the main thread; message and error are null on success.
     */
    public interface SessionCallback {
        void onResult(boolean success, String message, Exception error);
    }

    /**
     * Opened privately under STORE; every read and write of the session goes through this one
     * file.
     */
    public final SharedPreferences preferences;
    public final AuthService authService;
    /**
     * Bound to the main looper, so SessionStore hands its results to the UI thread whichever
     * thread AuthService answers on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AccountRepository(Context context, AuthService authService) {
        this.preferences = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        this.authService = authService;
    }

    public boolean isLoggedIn() {
        // Both the flag and the identity id must be stored: a true flag without an identity id
        // still counts as signed out.
        return preferences.getBoolean(IS_AUTHENTICATED, false) && preferences.getString(USER_IDENTITY, null) != null;
    }

    public void signIn(String email, String password, SessionCallback callback) {
        LoginRequest request = new LoginRequest();
        request.setEmail(email);
        request.setPassword(password);
        // The email travels with the callback and is stored as USERNAME once the answer arrives.
        authService.signIn(request, new SessionStore(email, callback));
    }

    public void signUp(String firstName, String lastName, String phone, String email, String password, String deviceId,
                       String locale, SessionCallback callback) {
        RegisterRequest request = new RegisterRequest();
        request.setFirstName(firstName);
        request.setLastName(lastName);
        request.setPhone(phone);
        request.setEmail(email);
        request.setPassword(password);
        request.setDeviceId(deviceId);
        request.setLocale(locale);
        // A sign-up answer is stored exactly like a sign-in answer, so a successful registration
        // also leaves the user signed in.
        authService.register(request, new SessionStore(email, callback));
    }

    /**
     * The session is local: it is removed and the callback told at once.
     */
    public void signOut(SessionCallback callback) {
        // apply writes to disk in the background, but reads in this process right after already
        // see the keys gone.
        preferences.edit().remove(ACCESS_KEY).remove(SECRET_KEY).remove(SESSION_TOKEN).remove(USERNAME)
                .remove(EXPIRATION).remove(IS_AUTHENTICATED).remove(REFRESH_TOKEN).remove(USER_IDENTITY).apply();
        AWSCustomCredentialProvider.clearProvider();
        // Unlike SessionStore's results, this runs on the caller's thread at once, not posted to
        // mainHandler.
        callback.onResult(true, null, null);
    }

    /**
     * The credentials of the stored session.
     */
    public AWSCustomCredentialProvider getCredentialProvider() {
        // Builds a new provider on each call; with no stored session all three values are null.
        return new AWSCustomCredentialProvider(preferences.getString(ACCESS_KEY, null),
                preferences.getString(SECRET_KEY, null), preferences.getString(SESSION_TOKEN, null));
    }

    /**
     * Stores the session of a sign-in or sign-up answer, then tells the caller.
     */
    private class SessionStore implements Callback<CredentialsResponse> {
        public final String email;
        public final SessionCallback callback;

        SessionStore(String email, SessionCallback callback) {
            this.email = email;
            this.callback = callback;
        }

        @Override
        public void onComplete(CredentialsResponse result) {
            CredentialsResponseData data = result.getData();
            AWSCredentials credentials = data.getCredentials();
            // All values go in one edit, so the whole session is applied together; clearProvider
            // follows the write, as in signOut.
            preferences.edit().putString(ACCESS_KEY, credentials.getAccessKeyId())
                    .putString(SECRET_KEY, credentials.getSecretKey())
                    .putString(SESSION_TOKEN, credentials.getSessionToken())
                    .putString(EXPIRATION, credentials.getExpiration())
                    .putString(USERNAME, email)
                    .putBoolean(IS_AUTHENTICATED, true)
                    .putString(REFRESH_TOKEN, data.getRefreshToken())
                    .putString(USER_IDENTITY, data.getIdentityId()).apply();
            AWSCustomCredentialProvider.clearProvider();
            // Posted, so the callback runs after this method returns and on the main thread.
            mainHandler.post(() -> callback.onResult(true, null, null));
        }

        @Override
        public void onError(Exception error) {
            // The message comes from the exception and may be null; the exception itself is passed
            // on too.
            mainHandler.post(() -> callback.onResult(false, error.getMessage(), error));
        }
    }
}
