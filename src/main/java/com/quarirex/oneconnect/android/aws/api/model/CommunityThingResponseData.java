package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the per-thing fields of CommunityThingPayload except mac, plus locationKnownBy,
 * reportingDevice and timeReported from CommunityBatchUpdateRequest, all on one record.
 */
public class CommunityThingResponseData {
  @SerializedName("rssi")
  public BigDecimal rssi = null;

  @SerializedName("locationKnownBy")
  public String locationKnownBy = null;

  @SerializedName("reportingDevice")
  public String reportingDevice = null;

  /**
   * An Integer holds at most 2147483647 whole seconds. A null value means no report time was set.
   */
  @SerializedName("timeReported")
  public Integer timeReported = null;

  @SerializedName("lon")
  public BigDecimal lon = null;

  @SerializedName("advData")
  public String advData = null;

  @SerializedName("lat")
  public BigDecimal lat = null;

  @SerializedName("timestamp")
  public Integer timestamp = null;

  /**
   * Null unless set. Unboxing it into a boolean without a check throws NullPointerException.
   */
  @SerializedName("ownedByReportingDevice")
  public Boolean ownedByReportingDevice = null;

   /**
   * Advertisement data of the thing
   * @return advData
  **/

  public String getAdvData() {
    return advData;
  }

   /**
   * Latitude of this community data.
   * @return lat
  **/

  public BigDecimal getLat() {
    return lat;
  }

  public String getLocationKnownBy() {
    return locationKnownBy;
  }

   /**
   * Longitude of this community data.
   * @return lon
  **/

  public BigDecimal getLon() {
    return lon;
  }

   /**
   * Flag indicating that reporting device owns the thing being reported
   * @return ownedByReportingDevice
  **/

  public Boolean getOwnedByReportingDevice() {
    return ownedByReportingDevice;
  }

  public String getReportingDevice() {
    return reportingDevice;
  }

   /**
   * Signal Strength of the discovered community thing
   * @return rssi
  **/

  public BigDecimal getRssi() {
    return rssi;
  }

   /**
   * Time when community data was reported (epoch time in whole seconds).
   * @return timeReported
  **/

  public Integer getTimeReported() {
    return timeReported;
  }

   /**
   * Timestamp of last advertisement.
   * @return timestamp
  **/

  public Integer getTimestamp() {
    return timestamp;
  }

  public void setAdvData(String advData) {
    this.advData = advData;
  }

  public void setLat(BigDecimal lat) {
    this.lat = lat;
  }

  public void setLocationKnownBy(String locationKnownBy) {
    this.locationKnownBy = locationKnownBy;
  }

  public void setLon(BigDecimal lon) {
    this.lon = lon;
  }

  public void setOwnedByReportingDevice(Boolean ownedByReportingDevice) {
    this.ownedByReportingDevice = ownedByReportingDevice;
  }

  public void setReportingDevice(String reportingDevice) {
    this.reportingDevice = reportingDevice;
  }

  public void setRssi(BigDecimal rssi) {
    this.rssi = rssi;
  }

  public void setTimeReported(Integer timeReported) {
    this.timeReported = timeReported;
  }

  public void setTimestamp(Integer timestamp) {
    this.timestamp = timestamp;
  }

}
