package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * locationId is the only field and stays null until set.
 */
public class CreateLocationResponseData {
   @Sbb("locationId")
   public String locationId = null;

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

}
