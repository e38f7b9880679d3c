/*
 * Pairs a CreateWorkerResponseData under data with an integer status; since status is a boxed
 * Integer, comparing it needs a null check or equals rather than unboxing.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateWorkerResponse {
   @SerializedName("data")
   public CreateWorkerResponseData data = null;

   @SerializedName("status")
   public Integer status = null;

  public CreateWorkerResponseData getData() {
    return data;
  }

    /**
    * The status of the response.
    * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CreateWorkerResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
