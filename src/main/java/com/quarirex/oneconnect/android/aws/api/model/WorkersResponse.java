/*
 * Holds a decoded response with a list of Worker entries under "data" and a numeric "status"; each
 * field stays null when its key is absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WorkersResponse  {

  @SerializedName("data")
  public List<Worker> data = null;

  @SerializedName("status")
  public Integer status = null;

  public List<Worker> getData() {
    return data;
  }

  public Integer getStatus() {
    return status;
  }

  public void setData(List<Worker> data) {
    this.data = data;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }
}
