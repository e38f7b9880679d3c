/*
 * Pairs an ExportThingsResponseData under data with an integer status; the exported file URL is
 * reached through getData, which is null when the JSON lacks data.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class ExportThingsResponse {
   @SerializedName("data")
   public ExportThingsResponseData data = null;

   @SerializedName("status")
   public Integer status = null;

  public ExportThingsResponseData getData() {
    return data;
  }

    /**
    * The status of the response.
    * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setData(ExportThingsResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
