/*
 * Holds the thing name and a nested Contest; Gson builds the Contest from the contest object in
 * the JSON and leaves it null when that key is absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class CreateThingResponseData {
   @SerializedName("contest")
   public Contest contest = null;

   @SerializedName("thingName")
   public String thingName = null;

  public Contest getContest() {
    return contest;
  }

   /**
   * Unique identifier for the tool in JID
   * @return thingName
   **/

  public String getThingName() {
    return thingName;
  }

  public void setContest(Contest contest) {
    this.contest = contest;
  }

  public void setThingName(String thingName) {
    this.thingName = thingName;
  }

}
