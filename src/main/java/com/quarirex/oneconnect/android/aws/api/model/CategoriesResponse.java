/*
 * Holds a decoded list of categories and an integer status, with Gson mapping the JSON keys data
 * and status onto the public fields that the getters and setters share.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CategoriesResponse {
  @SerializedName("data")
  public List<Category> data = null;

  @SerializedName("status")
  public Integer status = null;

   /**
   * Get data
   * @return data
  **/
  public List<Category> getData() {
    // Returns the list the field holds, not a copy, so edits through it change this response.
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
