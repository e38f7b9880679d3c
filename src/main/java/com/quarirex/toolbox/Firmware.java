/*
 * Describes firmware data: an integer version, its files with type, version, file name and hash,
 * and a list of supported integer versions. Version holds a dotted numeric string, checked on
 * construction, and its Jackson annotations let it bind from a "version" property through the
 * constructor. compareTo, equals and hashCode all treat parts as numbers and missing trailing
 * parts as zero, so "1.2", "1.2.0" and "01.2" are equal.
 */
package com.quarirex.toolbox;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Firmware {
  public int version;
  public List<FirmwareFile> firmwareFiles;
  public List<Integer> supportedFirmwareVersions;

  public List<FirmwareFile> getFirmwareFiles() {
    return firmwareFiles;
  }

  public List<Integer> getSupportedFirmwareVersions() {
    return supportedFirmwareVersions;
  }

  public int getVersion() {
    return version;
  }

  public void setFirmwareFiles(List<FirmwareFile> firmwareFiles) {
    this.firmwareFiles = firmwareFiles;
  }

  public void setSupportedFirmwareVersions(List<Integer> supportedFirmwareVersions) {
    this.supportedFirmwareVersions = supportedFirmwareVersions;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public static class FirmwareFile {
    public FIRMWARE_TYPE type;
    public Version version;
    public String fileName;
    public String hash;

    public String getFileName() {
      return fileName;
    }

    public String getHash() {
      return hash;
    }

    public FIRMWARE_TYPE getType() {
      return type;
    }

    public Version getVersion() {
      return version;
    }

    public void setFileName(String fileName) {
      this.fileName = fileName;
    }

    public void setHash(String hash) {
      this.hash = hash;
    }

    public void setType(FIRMWARE_TYPE type) {
      this.type = type;
    }

    public void setVersion(Version version) {
      this.version = version;
    }

    public enum FIRMWARE_TYPE {
      NORDIC_APP,
      CUSTOM_MCU_1,
    }

    public static class Version implements Comparable<Version> {
      @JsonProperty
      public String version;

      @JsonCreator
      public Version(@JsonProperty("version") String version) {
        if (version == null)
          throw new IllegalArgumentException("Version can not be null");
        // Accepts forms like "3" or "1.10.2"; rejects an empty string, leading, trailing or
        // doubled dots, and any non-digit.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
          throw new IllegalArgumentException("Invalid version format");
        this.version = version;
      }

      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null) {
          return false;
        }
        // Exact class match, so a subclass instance is never equal to a Version.
        if (Version.class != o.getClass()) {
          return false;
        }
        Version that = (Version)o;
        return this.compareTo(that) == 0;
      }

      @Override
      public int hashCode() {
        // Consistent with equals: leading zeros in a part and trailing zero parts are ignored.
        String[] parts = this.get().split("\\.");
        int end = parts.length;
        while (end > 0 && parts[end - 1].replaceFirst("^0+", "").isEmpty())
          end--;
        int result = 1;
        for (int i = 0; i < end; i++)
          result = 31 * result + parts[i].replaceFirst("^0+", "").hashCode();
        return result;
      }

      public final String get() {
        return this.version;
      }

      @Override
      public int compareTo(Version that) {
        if (that == null) {
          // Null sorts below every version.
          return 1;
        }
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
          // Shorter versions are padded with zero parts; parts parse as int, so a part above
          // Integer.MAX_VALUE throws NumberFormatException. Example: "1.10" against "1.9" compares
          // 10 with 9 and returns 1, unlike string order.
          int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
          int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
          if (thisPart < thatPart)
            return -1;
          if (thisPart > thatPart)
            return 1;
        }
        return 0;
      }
    }
  }
}
