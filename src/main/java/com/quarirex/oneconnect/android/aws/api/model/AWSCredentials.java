package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * Temporary credentials of a session. expiration is an ISO time in UTC,
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', as DateHelper.isSessionExpired reads it.
 */
public class AWSCredentials {
  @Sbb("AccessKeyId")
  public String accessKeyId = null;

  @Sbb("SecretKey")
  public String secretKey = null;

  @Sbb("SessionToken")
  public String sessionToken = null;

  @Sbb("Expiration")
  public String expiration = null;

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public String getSessionToken() {
    return sessionToken;
  }

  public String getExpiration() {
    return expiration;
  }

}
