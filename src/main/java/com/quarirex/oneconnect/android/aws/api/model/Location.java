package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * Coordinates as decimal strings; either may be null.
 */
public class Location {
  @Sbb("latitude")
  public String latitude = null;

  @Sbb("longitude")
  public String longitude = null;

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }

}
