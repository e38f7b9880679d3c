/*
 * Wraps a CredentialsResponseData under data with an integer status; Gson fills both by key, and
 * getData hands back the same object the field holds.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CredentialsResponse {
  @SerializedName("data")
  public CredentialsResponseData data = null;

  @SerializedName("status")
  public Integer status = null;

  public CredentialsResponseData getData() {
    return data;
  }

   /**
   * The status of the response.
   * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CredentialsResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
