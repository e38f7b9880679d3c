/*
 * Wraps a single CommunityThingResponseData under the data key together with an integer status,
 * both filled by Gson and left null when the JSON omits them.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CommunityThingResponse {
  @SerializedName("data")
  public CommunityThingResponseData data = null;

  @SerializedName("status")
  public Integer status = null;

  public CommunityThingResponseData getData() {
    return data;
  }

   /**
   * The status of the response.
   * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setData(CommunityThingResponseData data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
