package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * All three fields start null. Check toolsAssigned before unboxing it, or a missing count throws
 * NullPointerException.
 */
public class Category {
    @Sbb("categoryName")
    public String categoryName = null;

    @Sbb("categoryId")
    public String categoryId = null;

    @Sbb("toolsAssigned")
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
