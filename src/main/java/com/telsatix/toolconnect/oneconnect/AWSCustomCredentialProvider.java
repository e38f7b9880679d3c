package com.telsatix.toolconnect.oneconnect;

import unnamed.AccountRepository;

/**
 * The temporary credentials of a session. A client built with a provider sends its session token
 * with every call.
 */
public class AWSCustomCredentialProvider {

    /**
     * The provider of the stored session that CredentialsSource hands out, until clearProvider
     * drops it after the session's credentials change.
     */
    private static AWSCustomCredentialProvider cachedProvider;

    public final String accessKey;
    public final String secretKey;
    public final String sessionToken;

    public AWSCustomCredentialProvider(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public static synchronized AWSCustomCredentialProvider getCachedProvider(AccountRepository session) {
        if (cachedProvider == null) {
            cachedProvider = session.getCredentialProvider();
        }
        return cachedProvider;
    }

    public static synchronized void clearProvider() {
        cachedProvider = null;
    }
}
