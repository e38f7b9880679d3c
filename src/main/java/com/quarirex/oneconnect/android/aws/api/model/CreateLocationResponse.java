/*
 * Pairs a CreateLocationResponseData under the data key with an integer status; callers reach the
 * location id through getData, which returns null when data is absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateLocationResponse {
   @SerializedName("data")
   public CreateLocationResponseData data = null;

   @SerializedName("status")
   public Integer status = null;

  public CreateLocationResponseData getData() {
    return data;
  }

   /**
   * The status of the response.
   * @return status
   **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CreateLocationResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
