/*
 * Pairs a contest name with its URL string as Gson decodes them; the two fields are independent
 * and either may be null.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class Contest {
  @SerializedName("contestUrl")
  public String contestUrl = null;

  @SerializedName("contestName")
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
