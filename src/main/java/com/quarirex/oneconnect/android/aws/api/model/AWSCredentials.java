package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Temporary credentials of a session. expiration is an ISO time in UTC,
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', as DateHelper.isSessionExpired reads it.
 */
public class AWSCredentials {
  @SerializedName("AccessKeyId")
  public String accessKeyId = null;

  @SerializedName("SecretKey")
  public String secretKey = null;

  @SerializedName("SessionToken")
  public String sessionToken = null;

  @SerializedName("Expiration")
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
