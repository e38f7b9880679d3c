/*
 * Classifies raw BLE scan records and serves as the base type for parsed advertisements. The
 * static is* tests reject records below a minimum length and then compare fixed byte positions.
 * Several match the first seven bytes against a prefix and validate the 22-byte manufacturer block
 * copied from scan index 9. Others pass the record to ByteUtils for a product type index that
 * BLEParameters or TCConstants ranges classify. Instance methods read flag bits at fixed scan
 * offsets, and subclasses supply the product type index and RSSI.
 */
package com.telsatix.ble.advertisement;

import android.content.Context;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.ble.util.ByteRange;
import com.telsatix.ble.util.ByteUtils;

import java.util.Arrays;

public abstract class Advertisement {
  /**
   * Offsets into the raw scan record, not into the manufacturer block: isDeviceCommissioned and
   * isSOCPushed read byte 20, and isASoldAntitheftTool and isToolInPairingMode read byte 22.
   */
  public static final int MSB_UNCOMMISSIONED = 20;
  public static final int MSB_ANTITHEFT = 22;
  /**
   * With MFG_DATA_INDEX 9 and MFG_DATA_LENGTH 22, 9 + 22 = 31, so the block copy ends exactly at
   * the last byte this minimum guarantees. The 30-byte battery minimum is enough only on the
   * branch that skips that copy.
   */
  public static final int SCAN_REC_LENGTH = 31;
  public static final int SCAN_REC_LENGTH_ANTITHEFT_BATTERY = 30;
  /**
   * The five prefix arrays hold the same seven bytes, so the prefix comparison never tells product
   * kinds apart; the manufacturer block checks do. Prefix bytes 5 and 6 equal TELSATIX_UUID.
   */
  public static final byte[] BATTERY_ARRAY = 
      { 2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA };
  public static final byte[] TELSATIX_UUID = 
     { (byte) 0xCE, (byte) 0xFA };
  public static final byte[] TELSATIX_COMPANY_ID = 
      new byte[] { (byte) 0xFE, 0x00 };
  public static final int MFG_DATA_INDEX = 9;
  public static final int MFG_DATA_LENGTH = 22;
  public static final byte[] LIGHT_ARRAY = 
      new byte[] { 2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA };
  /**
   * Compared against byte 10 of the manufacturer block, which is scan record byte 19 (9 + 10).
   */
  public static final byte COMPACT_LIGHT_DIVISION_ID = 0x08;
  public static final byte[] DRILL_ARRAY = 
      new byte[] { 2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA };
  public static final byte[] ROTARY_ARRAY = 
      new byte[] { 2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA };
  public static final byte[] DETECTOR_ARRAY = 
      new byte[] { 2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA };
  /**
   * getDataFromRange applies these ranges to the manufacturer block. Arrays.equals also requires
   * equal lengths, so the comparison fails whenever a range's length differs from the id array it
   * is checked against.
   */
  public static final ByteRange
      MFG_DATA_RANGE_COMPANY_ID = new ByteRange(0, 2);
  public static final byte[] COMPANY_ID = new byte[] { (byte) 0xFE, 0x00 };
  public static final ByteRange
      MFG_DATA_RANGE_DIVISION_ID = new ByteRange(2, 1);
  /**
   * Single-byte division ids; the drill check accepts either of its two values.
   */
  public static final byte[] BATTERY_DIVISION_ID = new byte[] { 0x00 };
  public static final byte[] LIGHT_DIVISION_ID = new byte[] { 0x01 };
  public static final byte[] DRILL_DIVISION_ID = new byte[] { (byte) 0xFE };
  public static final byte[] DRILL_DIVISION_ID_2 = new byte[] { (byte) 0x03 };

  /**
   * Public and never assigned in this class, so getContext returns null until some caller sets it.
   */
  public Context context;

  public Context getContext() {
    return context;
  }

  public abstract boolean is(String text);
  public abstract boolean isCommissioned();

  /**
   * @return true if this product type pairs using the HTAS library
   */
  public boolean isPairingUsingHTAS() {
    return BLEParameters.isHTASLib(getProductTypeIndex());
  }

  /**
   * isPairingUsingHTAS passes this value to BLEParameters.isHTASLib, so the subclass's index
   * decides whether HTAS pairing applies.
   */
  public abstract int getProductTypeIndex();

  public abstract int getRssi();

  /**
   * The default does nothing, so on a subclass that does not override it the call has no effect on
   * getProductTypeIndex.
   */
  public void setProductIndexType(final int productTypeIndex) {
    // Empty method default implementation
  }

  /**
   * Needs at least 21 bytes, otherwise the index throws ArrayIndexOutOfBoundsException. The byte
   * casts make the comparison work after int promotion: 0x80 as a byte is -128, and -128 & -128 =
   * -128, so a set top bit compares equal.
   */
  public boolean isDeviceCommissioned(final byte[] scanRecord) {

    return (byte) (scanRecord[MSB_UNCOMMISSIONED] & (byte) 0x80) ==
        (byte) 0x80;
  }

  /**
   * Reads the same byte 20 as the commissioned check but tests the next bit down: the result is
   * true whenever 0x40 is set, whatever bit 0x80 holds.
   */
  public boolean isSOCPushed(final byte[] scanRecord) {

    return (byte) (scanRecord[MSB_UNCOMMISSIONED] & (byte) 0x40) ==
        (byte) 0x40;
  }

  /**
   * Tests the top two bits of byte 22 together and is true only for the pattern 10. For example,
   * 0x85 & 0xC0 = 0x80 gives true, while 0xC5 & 0xC0 = 0xC0 gives false. Needs at least 23 bytes.
   */
  public boolean isASoldAntitheftTool(
      final byte[] scanRecord) {

    return (byte) (scanRecord[MSB_ANTITHEFT] & (byte) 0xC0) ==
        (byte) 0x80;
  }

  /**
   * Checks bit 0x20 of byte 22, independent of the two antitheft bits above it; also needs 23
   * bytes.
   */
  public boolean isToolInPairingMode(
      final byte[] scanRecord) {

    return (byte) (scanRecord[MSB_ANTITHEFT] & (byte) 0x20) ==
        (byte) 0x20;
  }

  /**
   * The length guard returns false before ByteUtils extracts the product type index, and
   * BLEParameters alone decides what counts as a tag.
   */
  public static boolean isTag(final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    return BLEParameters.isTag(ByteUtils.getPTIFromAdvtBytes(scanRecord));
  }

  public static boolean isLcBlem(final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    return TCConstants.LCBLEM_TYPE_RANGE.inTypeRange(
        ByteUtils.getPTIFromAdvtBytes(scanRecord));
  }

  public static boolean isConnector(final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    return TCConstants.CONNECTOR_TYPE_RANGE.inTypeRange(
        ByteUtils.getPTIFromAdvtBytes(scanRecord));
  }

  public static boolean isHTLight(final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    return TCConstants.HTAS_LIGHT_TYPE_RANGE.inTypeRange(
        ByteUtils.getPTIFromAdvtBytes(scanRecord));
  }

  /**
   * Extracts the index twice and accepts exactly two literal values; no TCConstants range is
   * involved.
   */
  public static boolean isSixKgHammer(
      final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    return (ByteUtils.getPTIFromAdvtBytes(scanRecord) == 0xFE0A11) || (ByteUtils.getPTIFromAdvtBytes(scanRecord) == 0xFE0A01);
  }

  public static boolean isLdm99(final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    return TCConstants.LDM_TYPE_RANGE.inTypeRange(
        ByteUtils.getPTIFromAdvtBytes(scanRecord));
  }

  /**
   * Needs only 11 bytes because its highest read is index 10. Bytes 5–6 must equal TELSATIX_UUID
   * and bytes 9–10 TELSATIX_COMPANY_ID. Bytes 0–4, 7 and 8 are not examined, so this test is
   * looser than the prefix checks in the type tests.
   */
  public static boolean isTelsaTixDevice(final byte[] scanRecord) {

    if (scanRecord.length < 11) {
      return false;
    }

    for (int i = 0; i < TELSATIX_UUID.length; i ++) {
      if (scanRecord[i+5] != TELSATIX_UUID[i]) {
        return false;
      }
    }

    for (int i = 0; i < TELSATIX_COMPANY_ID.length; i ++) {
      if (scanRecord[i+9] != TELSATIX_COMPANY_ID[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * The only type test that accepts 30 bytes, and only through the special-id branch; any other
   * battery record still has to reach 31 bytes further down.
   */
  public static boolean isTelsatixBattery(final byte[] scanRecord) {

    if (scanRecord.length < SCAN_REC_LENGTH_ANTITHEFT_BATTERY) {
      return false;
    }

    byte[] beginningOfByteArray = new byte[BATTERY_ARRAY.length];
    System.arraycopy(scanRecord, 0, beginningOfByteArray, 0,
        beginningOfByteArray.length);

    // Scan bytes 18, 19 and 11 are the same positions the rotary and detector checks read as block
    // bytes 9, 10 and 2; convertBytesToUint8S combines them into one int.
    byte[] companyId = {scanRecord[18], scanRecord[19], scanRecord[11]};
    int id = ByteUtils.convertBytesToUint8S(companyId);


    if (Arrays.equals(BATTERY_ARRAY, beginningOfByteArray)) {
      // On a match only the company id in scan bytes 9–10 is checked. Any other value needs the
      // full 31 bytes and the battery division id in the copied block.
      if (id == 16654337) {
        byte[] data = {scanRecord[9], scanRecord[10]};
        return manufacturerDataHasValidCompanyID(data);
      } else {
        if (scanRecord.length < SCAN_REC_LENGTH) {
          return false;
        }
        byte[] manufactureData = new byte[MFG_DATA_LENGTH];
        System.arraycopy(scanRecord, MFG_DATA_INDEX, manufactureData, 0,
            manufactureData.length);
        return manufactureBatteryDataIsValid(manufactureData);
      }
    }

    // Reached only when the prefix comparison above failed, so this returns false.
    return Arrays.equals(BATTERY_ARRAY, beginningOfByteArray);
  }


  /**
   * After a prefix match, the 22-byte block from index 9 must carry the company id and the light
   * division id 0x01.
   */
  public static boolean isLight(byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    byte[] beginningOfByteArray = new byte[LIGHT_ARRAY.length];
    System.arraycopy(scanRecord, 0, beginningOfByteArray, 0,
        beginningOfByteArray.length);

    if (Arrays.equals(LIGHT_ARRAY, beginningOfByteArray)) {
      byte[] manufactureData = new byte[MFG_DATA_LENGTH];
      System.arraycopy(scanRecord, MFG_DATA_INDEX, manufactureData, 0,
          manufactureData.length);
      return manufactureLightDataIsValid(manufactureData);
    }

    return false;
  }

  /**
   * Same flow as isLight, but the division range may hold either drill id, 0xFE or 0x03.
   */
  public static boolean isTools(final byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    byte[] beginningOfByteArray = new byte[DRILL_ARRAY.length];
    System.arraycopy(scanRecord, 0, beginningOfByteArray, 0,
        beginningOfByteArray.length);

    if (Arrays.equals(DRILL_ARRAY, beginningOfByteArray)) {
      byte[] manufactureData = new byte[MFG_DATA_LENGTH];
      System.arraycopy(scanRecord, MFG_DATA_INDEX, manufactureData, 0,
          manufactureData.length);
      return manufactureDrillDataIsValid(manufactureData);
    }

    return false;
  }

  /**
   * The block check skips the division range and looks only at block byte 10 (scan byte 19) for
   * 0x08.
   */
  public static boolean isCompactLight(byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    byte[] beginningOfByteArray = new byte[LIGHT_ARRAY.length];
    System.arraycopy(scanRecord, 0, beginningOfByteArray, 0,
        beginningOfByteArray.length);

    if (Arrays.equals(LIGHT_ARRAY, beginningOfByteArray)) {
      byte[] manufactureData = new byte[MFG_DATA_LENGTH];
      System.arraycopy(scanRecord, MFG_DATA_INDEX, manufactureData, 0,
          manufactureData.length);
      return manufactureCompactLightDataIsValid(manufactureData);
    }

    return false;
  }

  /**
   * Block byte 2 (scan byte 11) must be 0xFE, block byte 9 (scan byte 18) one of 0x01 to 0x05, and
   * block byte 10 (scan byte 19) 0x09. The final return is reached only on a prefix mismatch, so
   * it yields false.
   */
  public static boolean isRotaryLaser(byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    byte[] beginningOfByteArray = new byte[ROTARY_ARRAY.length];
    System.arraycopy(scanRecord, 0, beginningOfByteArray, 0,
        beginningOfByteArray.length);

    if (Arrays.equals(ROTARY_ARRAY, beginningOfByteArray)) {
      byte[] manufactureData = new byte[MFG_DATA_LENGTH];
      System.arraycopy(scanRecord, MFG_DATA_INDEX, manufactureData, 0,
          manufactureData.length);
      return manufactureRotaryDataIsValid(manufactureData);

    }

    return Arrays.equals(ROTARY_ARRAY, beginningOfByteArray);
  }

  /**
   * Same shape as isRotaryLaser, except that block byte 9 must be 0x01, 0x05 or 0x06 and block
   * byte 10 must equal 0x14.
   */
  public static boolean isDetector(byte[] scanRecord) {
    if (scanRecord.length < SCAN_REC_LENGTH) {
      return false;
    }

    byte[] beginningOfByteArray = new byte[DETECTOR_ARRAY.length];
    System.arraycopy(scanRecord, 0, beginningOfByteArray, 0,
        beginningOfByteArray.length);

    if (Arrays.equals(DETECTOR_ARRAY, beginningOfByteArray)) {
      byte[] manufactureData = new byte[MFG_DATA_LENGTH];
      System.arraycopy(scanRecord, MFG_DATA_INDEX, manufactureData, 0,
          manufactureData.length);
      return manufactureRotaryDetectorDataIsValid(manufactureData);

    }

    return Arrays.equals(DETECTOR_ARRAY, beginningOfByteArray);
  }

  /**
   * Works on whatever array it receives, not only the 22-byte block: isTelsatixBattery passes just
   * scan bytes 9 and 10.
   */
  public static boolean manufacturerDataHasValidCompanyID(byte[] manufactureData) {
    byte[] companyIdFromData =
        getDataFromRange(manufactureData, MFG_DATA_RANGE_COMPANY_ID);
    return Arrays.equals(companyIdFromData, COMPANY_ID);
  }

  public static boolean manufacturerDataHasValidBatteryDivisionID(byte[] manufactureData) {
    byte[] divisionIdFromData =
        getDataFromRange(manufactureData, MFG_DATA_RANGE_DIVISION_ID);
    return Arrays.equals(divisionIdFromData, BATTERY_DIVISION_ID);
  }

  public static boolean manufacturerDataHasValidLightDivisionID(byte[] manufactureData) {
    byte[] divisionIdFromData =
        getDataFromRange(manufactureData, MFG_DATA_RANGE_DIVISION_ID);
    return Arrays.equals(divisionIdFromData, LIGHT_DIVISION_ID);
  }

  public static boolean manufacturerDataHasValidDrillDivisionID(byte[] manufactureData) {
    byte[] divisionIdFromData =
        getDataFromRange(manufactureData, MFG_DATA_RANGE_DIVISION_ID);
    return Arrays.equals(divisionIdFromData, DRILL_DIVISION_ID) || Arrays.equals(divisionIdFromData, DRILL_DIVISION_ID_2);
  }

  /**
   * The length test runs first and && short-circuits, so an array of the wrong length returns
   * false before any later index is read.
   */
  public static boolean manufactureCompactLightDataIsValid(byte[] manufactureData) {

    return manufactureData.length == MFG_DATA_LENGTH &&
            manufacturerDataHasValidCompanyID(manufactureData) &&
            manufacturerDataHasValidCompactLightDivisionID(manufactureData);
  }

  public static boolean manufactureRotaryDataIsValid(byte[] manufactureData) {

    return manufactureData.length == MFG_DATA_LENGTH &&
        manufacturerDataHasValidCompanyID(manufactureData) &&
        manufacturerDataHasValidRotaryPTI(manufactureData);
  }

  public static boolean manufactureRotaryDetectorDataIsValid(byte[] manufactureData) {

    return manufactureData.length == MFG_DATA_LENGTH &&
        manufacturerDataHasValidCompanyID(manufactureData) &&
        manufacturerDetectorDataHasValidRotaryPTI(manufactureData);
  }

  /**
   * MFG_DATA_INDEX + 1 = 10 is an offset inside the block, not the scan record. With no length
   * check of its own, this needs an array of at least 11 bytes.
   */
  public static boolean manufacturerDataHasValidCompactLightDivisionID(byte[] manufactureData) {
    return
        manufactureData[MFG_DATA_INDEX + 1] == COMPACT_LIGHT_DIVISION_ID;
  }

  /**
   * MFG_DATA_INDEX (9) is again an offset within the block; shifted by the block's start at scan
   * index 9, the reads land on scan bytes 11, 18 and 19.
   */
  public static boolean manufacturerDataHasValidRotaryPTI(byte[] manufactureData) {
    return ( manufactureData[2] == (byte) 0xFE ) &&
        ( manufactureData[MFG_DATA_INDEX] == (byte) 0x04 ||
          manufactureData[MFG_DATA_INDEX] == (byte) 0x05 ||
          manufactureData[MFG_DATA_INDEX] == (byte) 0x01 ||
          manufactureData[MFG_DATA_INDEX] == (byte) 0x02 ||
          manufactureData[MFG_DATA_INDEX] == (byte) 0x03 )
        && manufactureData[MFG_DATA_INDEX + 1] == (byte) 0x09;
  }

  /**
   * The three alternatives differ only in block byte 9. All of them require block byte 2 to be
   * 0xFE and block byte 10 to be 0x14.
   */
  public static boolean manufacturerDetectorDataHasValidRotaryPTI(byte[] manufactureData) {
    return (manufactureData[2] == (byte) 0xFE && manufactureData[MFG_DATA_INDEX] == (byte) 0x06 && manufactureData[MFG_DATA_INDEX + 1] == (byte) 0x14)
            || (manufactureData[2] == (byte) 0xFE && manufactureData[MFG_DATA_INDEX] == (byte) 0x05 && manufactureData[MFG_DATA_INDEX + 1] == (byte) 0x14)
            || (manufactureData[2] == (byte) 0xFE && manufactureData[MFG_DATA_INDEX] == (byte) 0x01 && manufactureData[MFG_DATA_INDEX + 1] == (byte) 0x14);
  }

  public static boolean manufactureBatteryDataIsValid(byte[] manufactureData) {

    return manufactureData.length == MFG_DATA_LENGTH &&
        manufacturerDataHasValidCompanyID(manufactureData) &&
        manufacturerDataHasValidBatteryDivisionID(manufactureData);
  }

  public static boolean manufactureLightDataIsValid(byte[] manufactureData) {

    return manufactureData.length == MFG_DATA_LENGTH &&
        manufacturerDataHasValidCompanyID(manufactureData) &&
        manufacturerDataHasValidLightDivisionID(manufactureData);
  }

  public static boolean manufactureDrillDataIsValid(byte[] manufactureData) {

    return manufactureData.length == MFG_DATA_LENGTH &&
        manufacturerDataHasValidCompanyID(manufactureData) &&
        manufacturerDataHasValidDrillDivisionID(manufactureData);
  }

  /**
   * Copies range.getLength() bytes, starting at range.getStart(), into a new array and leaves data
   * untouched. System.arraycopy throws IndexOutOfBoundsException if the range runs past the end of
   * data.
   */
  public static byte[] getDataFromRange(byte[] data, ByteRange range) {
    byte[] bytes = new byte[range.getLength()];
    System.arraycopy(data, range.getStart(), bytes, 0, bytes.length);
    return bytes;
  }

}
