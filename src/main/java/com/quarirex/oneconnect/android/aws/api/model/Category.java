/*
 * Carries one category's name, id and count of assigned tools as Gson maps them from JSON; every
 * field starts null and stays null when its key is absent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("categoryName")
    public String categoryName = null;

    @SerializedName("categoryId")
    public String categoryId = null;

    /**
     * Boxed Integer, so a missing count reads as null rather than zero, and unboxing it without a
     * check throws.
     */
    @SerializedName("toolsAssigned")
    public Integer toolsAssigned = null;

  public String getCategoryId() {
    return categoryId;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public Integer getToolsAssigned() {
    return toolsAssigned;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public void setToolsAssigned(Integer toolsAssigned) {
    this.toolsAssigned = toolsAssigned;
  }

}
