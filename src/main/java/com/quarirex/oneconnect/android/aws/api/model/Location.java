/*
 * Holds a location's latitude and longitude as strings that Gson fills from the same-named keys;
 * nothing here parses them as numbers.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates as decimal strings; either may be null.
 */
public class Location {
  @SerializedName("latitude")
  public String latitude = null;

  @SerializedName("longitude")
  public String longitude = null;

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }

}
