/*
 * Wraps a CreateCategoryRequestData under data with an integer status; Gson writes both by their
 * annotated keys, and under Gson's default settings null fields are left out of the output.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateCategoryRequest {
   @SerializedName("data")
   public CreateCategoryRequestData data = null;

   @SerializedName("status")
   public Integer status = null;

  public CreateCategoryRequestData getData() {
    return data;
  }

   /**
   * The status of the response.
   * @return status
   **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CreateCategoryRequestData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
