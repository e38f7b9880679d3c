/*
 * Carries the fields of a thing update as a Gson-mapped bean: each public field is bound to the
 * JSON key in its @SerializedName, and each getter and setter reads or writes that field directly,
 * with no checks or conversion. Every field starts as null and stays null when its key is absent
 * from decoded JSON.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UpdateThingRequest  {

  @SerializedName("note")
  public String note = null;

  /**
   * BigDecimal keeps the JSON number's digits exactly, without the rounding a double could add.
   */
  @SerializedName("purchaseDate")
  public BigDecimal purchaseDate = null;

  @SerializedName("serialNumber")
  public String serialNumber = null;

  @SerializedName("displayName")
  public String displayName = null;

  @SerializedName("manufacturer")
  public String manufacturer = null;

  /**
   * Boxed Integer, so null can mean the value was never set, which a primitive int could not
   * express; the same holds for workerAssignmentEnd.
   */
  @SerializedName("locationAssignmentEnd")
  public Integer locationAssignmentEnd = null;

  @SerializedName("workerAssignmentEnd")
  public Integer workerAssignmentEnd = null;

  @SerializedName("toolNumber")
  public String toolNumber = null;

  /**
   * BigDecimal, like purchaseDate, so the decimal digits of the amount are kept as given.
   */
  @SerializedName("price")
  public BigDecimal price = null;

  @SerializedName("locationId")
  public String locationId = null;

  @SerializedName("modelNumber")
  public String modelNumber = null;

  /**
   * Null (never set) and an empty list are distinct values here.
   */
  @SerializedName("attributes")
  public List<Attribute> attributes = null;

  @SerializedName("categoryId")
  public String categoryId = null;

  public List<Attribute> getAttributes() {
    return attributes;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Integer getLocationAssignmentEnd() {
    return locationAssignmentEnd;
  }

  public String getLocationId() {
    return locationId;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getModelNumber() {
    return modelNumber;
  }

  public String getNote() {
    return note;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public BigDecimal getPurchaseDate() {
    return purchaseDate;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getToolNumber() {
    return toolNumber;
  }

  public Integer getWorkerAssignmentEnd() {
    return workerAssignmentEnd;
  }

  /**
   * Stores the caller's list reference, so later changes the caller makes to that list show
   * through getAttributes.
   */
  public void setAttributes(List<Attribute> attributes) {
    this.attributes = attributes;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setLocationAssignmentEnd(Integer locationAssignmentEnd) {
    this.locationAssignmentEnd = locationAssignmentEnd;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public void setModelNumber(String modelNumber) {
    this.modelNumber = modelNumber;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public void setPurchaseDate(BigDecimal purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setToolNumber(String toolNumber) {
    this.toolNumber = toolNumber;
  }

  public void setWorkerAssignmentEnd(Integer workerAssignmentEnd) {
    this.workerAssignmentEnd = workerAssignmentEnd;
  }
}
