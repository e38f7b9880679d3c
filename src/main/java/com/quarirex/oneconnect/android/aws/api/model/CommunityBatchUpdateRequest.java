package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Batch-wide fields sit here, and per-thing data sits in things. Every field starts null until
 * set.
 */
public class CommunityBatchUpdateRequest {
  @SerializedName("locationKnownBy")
  public String locationKnownBy = null;

  @SerializedName("reportingDevice")
  public String reportingDevice = null;

  /**
   * An Integer holds at most 2147483647, which as whole seconds is the upper limit for
   * timeReported.
   */
  @SerializedName("timeReported")
  public Integer timeReported = null;

  /**
   * Things returned from the community update period.
   */
  @SerializedName("things")
  public List<CommunityThingPayload> things = null;

  public String getLocationKnownBy() {
    return locationKnownBy;
  }

  public String getReportingDevice() {
    return reportingDevice;
  }

   /**
   * Things returned from the community update period.
   * @return things
  **/

  public List<CommunityThingPayload> getThings() {
    return things;
  }

   /**
   * Time when community data was reported (epoch time in whole seconds).
   * @return timeReported
  **/
  public Integer getTimeReported() {
    return timeReported;
  }

  public void setLocationKnownBy(String locationKnownBy) {
    this.locationKnownBy = locationKnownBy;
  }

  public void setReportingDevice(String reportingDevice) {
    this.reportingDevice = reportingDevice;
  }

  public void setThings(List<CommunityThingPayload> things) {
    this.things = things;
  }

  public void setTimeReported(Integer timeReported) {
    this.timeReported = timeReported;
  }

}
