/*
 * Holds only the location id string that Gson reads from the locationId key, null when absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateLocationResponseData {
   @SerializedName("locationId")
   public String locationId = null;

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

}
