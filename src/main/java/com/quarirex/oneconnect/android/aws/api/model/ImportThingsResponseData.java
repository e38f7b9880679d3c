package com.quarirex.oneconnect.android.aws.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Either list may be null rather than empty, so check both before iterating. The getters return
 * the stored lists themselves.
 */
public class ImportThingsResponseData {
    @SerializedName("created")
   public List<ImportTool> created = null;

    @SerializedName("errors")
   public List<ImportError> errors = null;

    /**
    * A list of tools that were successfully imported.
    * @return created
    **/

  public List<ImportTool> getCreated() {
    return created;
  }

    /**
    * A list of errors that were encountered during parsing and import of new tools.
    * @return errors
    **/

  public List<ImportError> getErrors() {
    return errors;
  }

  public void setCreated(List<ImportTool> created) {
    this.created = created;
  }

  public void setErrors(List<ImportError> errors) {
    this.errors = errors;
  }

}
