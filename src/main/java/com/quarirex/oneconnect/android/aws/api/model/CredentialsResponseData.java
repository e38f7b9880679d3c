/*
 * Carries token strings, identity and pool ids and a nested AWSCredentials object that Gson
 * decodes from one JSON object; each getter and setter reads or replaces exactly its own field,
 * with no checks between them.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CredentialsResponseData {
  /**
   * The JSON keys here are capitalized while the Java fields are not, so a field can be renamed
   * freely but each annotation string must match the incoming key exactly, case included.
   */
  @SerializedName("OpenIdToken")
  public String openIdToken = null;

  @SerializedName("RefreshToken")
  public String refreshToken = null;

  @SerializedName("PoolId")
  public String poolId = null;

  @SerializedName("SBDAuthToken")
  public String sBDAuthToken = null;

  @SerializedName("IdentityId")
  public String identityId = null;

  /**
   * Gson decodes this from the nested Credentials object into an AWSCredentials instance; it stays
   * null when that key is missing.
   */
  @SerializedName("Credentials")
  public AWSCredentials credentials = null;

  public AWSCredentials getCredentials() {
    return credentials;
  }

   /**
   * temporaryID
   * @return identityId
  **/

  public String getIdentityId() {
    return identityId;
  }

   /**
   * OpenID token
   * @return openIdToken
  **/

  public String getOpenIdToken() {
    return openIdToken;
  }

   /**
   * aws pid
   * @return poolId
  **/

  public String getPoolId() {
    return poolId;
  }

   /**
   * Token used to refresh user auth credentials
   * @return refreshToken
  **/

  public String getRefreshToken() {
    return refreshToken;
  }

   /**
   * Token used to link creds to User
   * @return sBDAuthToken
  **/

  public String getSBDAuthToken() {
    return sBDAuthToken;
  }

  public void setCredentials(AWSCredentials credentials) {
    this.credentials = credentials;
  }

  public void setIdentityId(String identityId) {
    this.identityId = identityId;
  }

  public void setOpenIdToken(String openIdToken) {
    this.openIdToken = openIdToken;
  }

  public void setPoolId(String poolId) {
    this.poolId = poolId;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setSBDAuthToken(String sBDAuthToken) {
    this.sBDAuthToken = sBDAuthToken;
  }

}
