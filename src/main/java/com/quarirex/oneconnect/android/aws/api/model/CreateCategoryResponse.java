/*
 * Holds a CreateCategoryResponseData under data and an integer status, each null if its key is
 * missing from the JSON body Gson decodes.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateCategoryResponse {
   @SerializedName("data")
   public CreateCategoryResponseData data = null;

   @SerializedName("status")
   public Integer status = null;

  public CreateCategoryResponseData getData() {
    return data;
  }

   /**
   * The status of the response.
   * @return status
   **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CreateCategoryResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
