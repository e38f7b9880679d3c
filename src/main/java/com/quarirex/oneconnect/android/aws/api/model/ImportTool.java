package com.quarirex.oneconnect.android.aws.api.model;

import java.math.BigDecimal;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a subset of CreateThingRequest fields, with no mac, thingName, location, worker or
 * category fields. Those must come from elsewhere when creating a thing.
 */
public class ImportTool {
   @SerializedName("note")
   public String note = null;

   /**
    * purchaseDate is a String here, unlike the BigDecimal in CreateThingRequest. Copying it across
    * needs a parse whose format this class does not define.
    */
   @SerializedName("purchaseDate")
   public String purchaseDate = null;

   @SerializedName("serialNumber")
   public String serialNumber = null;

   @SerializedName("toolNumber")
   public String toolNumber = null;

   @SerializedName("displayName")
   public String displayName = null;

   /**
    * price is BigDecimal as in CreateThingRequest, so it can be passed across without conversion.
    */
   @SerializedName("price")
   public BigDecimal price = null;

   @SerializedName("modelNumber")
   public String modelNumber = null;

   @SerializedName("manufacturer")
   public String manufacturer = null;


   /**
    * The name of thing. 
   * @return displayName
  **/

  public String getDisplayName() {
    return displayName;
  }

   /**
   * The name of the manufacturer.
   * @return manufacturer
  **/

  public String getManufacturer() {
    return manufacturer;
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

    /**
    * The price, in case of loss.
    * @return price
    **/

  public BigDecimal getPrice() {
    return price;
  }

   /**
     * Purchase date.
    * @return purchaseDate
   **/

  public String getPurchaseDate() {
    return purchaseDate;
  }

   /**
     * Serial number.
    * @return serialNumber
   **/

  public String getSerialNumber() {
    return serialNumber;
  }

   /**
   * Stanley Part number, as reported on labels and packaging.
   * @return toolNumber
  **/

  public String getToolNumber() {
    return toolNumber;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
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

  public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setToolNumber(String toolNumber) {
    this.toolNumber = toolNumber;
  }

}
