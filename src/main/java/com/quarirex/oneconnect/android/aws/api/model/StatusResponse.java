package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * The answer of calls that return no data, only the status code.
 */
public class StatusResponse {
  @Sbb("status")
  public Integer status = null;

  public Integer getStatus() {
    return status;
  }

}
