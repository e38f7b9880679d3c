package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * fileUrl is the only field and stays null until set.
 */
public class ExportThingsResponseData {
   @SerializedName("fileUrl")
   public String fileUrl = null;

   /**
    * File url to the exported data.
   * @return fileUrl
  **/

  public String getFileUrl() {
    return fileUrl;
  }

  public void setFileUrl(String fileUrl) {
    this.fileUrl = fileUrl;
  }

}
