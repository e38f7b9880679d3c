package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of calls that return no data, only the status code.
 */
public class StatusResponse {
  @SerializedName("status")
  public Integer status = null;

  public Integer getStatus() {
    return status;
  }

}
