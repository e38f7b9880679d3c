/*
 * Groups a raw line, a status message and a nested ImportTool decoded by Gson, so a caller can
 * show both the original text and its parsed fields together.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class ImportError {
   @SerializedName("line")
   public String line = null;

   @SerializedName("message")
   public String message = null;

   /**
    * May be null when the JSON carries no tool object for this entry.
    */
   @SerializedName("tool")
   public ImportTool tool = null;

   /**
    * Data line that was parsed but not imported.
   * @return line
  **/

  public String getLine() {
    return line;
  }

   /**
   * Status message.
   * @return message
  **/

  public String getMessage() {
    return message;
  }

  public ImportTool getTool() {
    return tool;
  }

  public void setLine(String line) {
    this.line = line;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTool(ImportTool tool) {
    this.tool = tool;
  }

}
