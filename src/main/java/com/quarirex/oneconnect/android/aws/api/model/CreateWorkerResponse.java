package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * data holds CreateWorkerResponseData. Both fields stay null unless set, so check each before use.
 */
public class CreateWorkerResponse {
   @Sbb("data")
   public CreateWorkerResponseData data = null;

   @Sbb("status")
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
