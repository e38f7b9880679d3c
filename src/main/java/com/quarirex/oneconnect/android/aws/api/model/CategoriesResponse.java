package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import unnamed.Sbb;

/**
 * Every field starts null, so a response without a key leaves data or status null rather than an
 * empty list or zero.
 */
public class CategoriesResponse {
  @Sbb("data")
  public List<Category> data = null;

  @Sbb("status")
  public Integer status = null;

   /**
   * Get data
   * @return data
  **/
  public List<Category> getData() {
    return data;
  }

  public void setData(List<Category> data) {
    this.data = data;
  }

   /**
   * The status of the response.
   * @return status
  **/

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
