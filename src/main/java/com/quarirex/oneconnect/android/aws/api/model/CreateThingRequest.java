package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for creating one thing. Every field starts null and nothing here checks any of
 * them, so required-field rules live outside this class.
 */
public class CreateThingRequest {
   @SerializedName("note")
   public String note = null;

   /**
    * purchaseDate is a BigDecimal here but a String in ImportTool, so moving a date between the
    * two needs an explicit conversion.
    */
   @SerializedName("purchaseDate")
   public BigDecimal purchaseDate = null;

   @SerializedName("workerId")
   public String workerId = null;

   @SerializedName("serialNumber")
   public String serialNumber = null;

   @SerializedName("displayName")
   public String displayName = null;

   @SerializedName("thingName")
   public String thingName = null;

   @SerializedName("mac")
   public String mac = null;

   @SerializedName("manufacturer")
   public String manufacturer = null;

   /**
    * locationAssignmentEnd and workerAssignmentEnd are Integer, so whatever time unit they use,
    * the largest value they can hold is 2147483647.
    */
   @SerializedName("locationAssignmentEnd")
   public Integer locationAssignmentEnd = null;

   @SerializedName("workerAssignmentEnd")
   public Integer workerAssignmentEnd = null;

   @SerializedName("password")
   public String password = null;

   @SerializedName("toolNumber")
   public String toolNumber = null;

   /**
    * price is BigDecimal, so an amount like 19.99 keeps its exact decimal digits instead of
    * becoming a nearby double.
    */
   @SerializedName("price")
   public BigDecimal price = null;

   @SerializedName("locationId")
   public String locationId = null;

   @SerializedName("model")
   public String model = null;

   @SerializedName("modelNumber")
   public String modelNumber = null;

   @SerializedName("hardwareVersion")
   public String hardwareVersion = null;

   /**
    * List of custom attributes.
    */
   @SerializedName("attributes")
   public List<Attribute> attributes = null;

   @SerializedName("firmwareVersion")
   public String firmwareVersion = null;

   @SerializedName("productType")
   public String productType = null;

   @SerializedName("categoryId")
   public String categoryId = null;

    /**
    * Optional values attached to this thing. Contains a list of attributes.
    * @return attributes
    **/

  public List<Attribute> getAttributes() {
    return attributes;
  }

   /**
   * The category ID to add the new thing under.
   * @return categoryId
  **/

  public String getCategoryId() {
    return categoryId;
  }

   /**
   * The name of the thing.
   * @return displayName
  **/

  public String getDisplayName() {
    return displayName;
  }

   /**
   * The firmware version of the thing.
   * @return firmwareVersion
  **/

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

   /**
   * Hardware version.
   * @return hardwareVersion
  **/

  public String getHardwareVersion() {
    return hardwareVersion;
  }

   /**
   * Assume the thing is at this location until this time.
   * @return locationAssignmentEnd
  **/

  public Integer getLocationAssignmentEnd() {
    return locationAssignmentEnd;
  }

   /**
   * Initial Location to assign to the thing.
   * @return locationId
  **/

  public String getLocationId() {
    return locationId;
  }

   /**
   * The MAC address of the thing.
   * @return mac
  **/

  public String getMac() {
    return mac;
  }

    /**
    * The name of the manufacturer.
    * @return manufacturer
    **/

  public String getManufacturer() {
    return manufacturer;
  }

    /**
     * Model name
     * @return model
     **/

  public String getModel() {
    return model;
  }

    /**
    * The model number.
    * @return modelNumber
    **/

  public String getModelNumber() {
    return modelNumber;
  }

   /**
   * Note for the thing.
   * @return note
  **/

  public String getNote() {
    return note;
  }

  public String getPassword() {
    return password;
  }

    /**
    * The price, in case of loss. 
    * @return price
    **/

  public BigDecimal getPrice() {
    return price;
  }

   /**
   * Stanley product type.
   * @return productType
  **/

  public String getProductType() {
    return productType;
  }

   /**
   * Purchase date.
   * @return purchaseDate
  **/

  public BigDecimal getPurchaseDate() {
    return purchaseDate;
  }

   /**
   * Serial Number of the thing.
   * @return serialNumber
  **/

  public String getSerialNumber() {
    return serialNumber;
  }

   /**
   * Unique identifier for the tool in JID
   * @return thingName
  **/

  public String getThingName() {
    return thingName;
  }

    /**
     * Stanley Part number, as reported on labels and packaging.
     * @return toolNumber
     */

  public String getToolNumber() {
    return toolNumber;
  }

    /**
     * Assume the thing is assigned to this worker until this time.
     * @return workerAssignmentEnd
     */

  public Integer getWorkerAssignmentEnd() {
    return workerAssignmentEnd;
  }

   /**
   * Initial Worker to assign to the thing.
   * @return workerId
  **/

  public String getWorkerId() {
    return workerId;
  }

  /**
   * Stores the caller's list without copying it, so later changes the caller makes to that list
   * show up in this request.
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

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setHardwareVersion(String hardwareVersion) {
    this.hardwareVersion = hardwareVersion;
  }

  public void setLocationAssignmentEnd(Integer locationAssignmentEnd) {
    this.locationAssignmentEnd = locationAssignmentEnd;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setModelNumber(String modelNumber) {
    this.modelNumber = modelNumber;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public void setProductType(String productType) {
    this.productType = productType;
  }

  /**
   * Takes a BigDecimal, not a String, unlike ImportTool.setPurchaseDate.
   */
  public void setPurchaseDate(BigDecimal purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setThingName(String thingName) {
    this.thingName = thingName;
  }

  public void setToolNumber(String toolNumber) {
    this.toolNumber = toolNumber;
  }

  public void setWorkerAssignmentEnd(Integer workerAssignmentEnd) {
    this.workerAssignmentEnd = workerAssignmentEnd;
  }

  public void setWorkerId(String workerId) {
    this.workerId = workerId;
  }

}
