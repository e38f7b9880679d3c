package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * Both fields start null. CreateThingResponseData.contest is itself null when no contest object is
 * set.
 */
public class Contest {
  @Sbb("contestUrl")
  public String contestUrl = null;

  @Sbb("contestName")
  public String contestName = null;

  public String getContestName() {
    return contestName;
  }

  public String getContestUrl() {
    return contestUrl;
  }

  public void setContestName(String contestName) {
    this.contestName = contestName;
  }

  public void setContestUrl(String contestUrl) {
    this.contestUrl = contestUrl;
  }

}
