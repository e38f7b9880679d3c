/*
 * Pairs an ImportThingsResponseData under data with an integer status; the created and error lists
 * sit one level down, behind getData.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class ImportThingsResponse {
   @SerializedName("data")
   public ImportThingsResponseData data = null;

   @SerializedName("status")
   public Integer status = null;

  public ImportThingsResponseData getData() {
    return data;
  }

    /**
    * The status of the response.
    * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setData(ImportThingsResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
