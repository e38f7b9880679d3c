package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of CommunityBatchUpdateRequest.things. lat, lon and rssi are BigDecimal, so their
 * digits and scale are kept exactly as set rather than rounded like a double.
 */
public class CommunityThingPayload {

  @SerializedName("rssi")
  public BigDecimal rssi = null;

  @SerializedName("lon")
  public BigDecimal lon = null;

  @SerializedName("advData")
  public String advData = null;

  @SerializedName("mac")
  public String mac = null;

  @SerializedName("lat")
  public BigDecimal lat = null;

  /**
   * A boxed Integer that is null until set. An int of zero would instead read as a real time.
   */
  @SerializedName("timestamp")
  public Integer timestamp = null;

  /**
   * A null Boolean here means neither owned nor not owned, and unboxing it throws
   * NullPointerException.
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

  /**
   * Longitude of this community data.
   * @return lon
   **/

  public BigDecimal getLon() {
    return lon;
  }

  /**
   * MAC address of the discovered community thing
   * @return mac
   **/

  public String getMac() {
    return mac;
  }

  /**
   * Flag indicating that reporting device owns the thing being reported
   * @return ownedByReportingDevice
   **/
  public Boolean getOwnedByReportingDevice() {
    return ownedByReportingDevice;
  }

  /**
   * Signal Strength of the discovered community thing
   * @return rssi
   **/
  public BigDecimal getRssi() {
    return rssi;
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

  public void setLon(BigDecimal lon) {
    this.lon = lon;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setOwnedByReportingDevice(Boolean ownedByReportingDevice) {
    this.ownedByReportingDevice = ownedByReportingDevice;
  }

  public void setRssi(BigDecimal rssi) {
    this.rssi = rssi;
  }

  public void setTimestamp(Integer timestamp) {
    this.timestamp = timestamp;
  }

}
