/*
 * Pairs a CreateThingResponseData under data with an integer status, so reaching the thing name or
 * contest takes getData followed by a null check.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateThingResponse {
   @SerializedName("data")
   public CreateThingResponseData data = null;

   @SerializedName("status")
   public Integer status = null;

  public CreateThingResponseData getData() {
    return data;
  }

    /**
    * The status of the response.
    * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CreateThingResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
