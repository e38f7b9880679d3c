package com.telsatix.ble.advertisement;

/**
 * Builds the 31-byte scan records the tools advertise: flags 02 01 06, the 16-bit service UUID
 * 0xFACE as 03 02 CE FA, then one manufacturer-specific structure 17 FF whose 22 data bytes are
 * record bytes 9 to 30. Those start with the company ID FE 00 and hold the PTI little-endian in
 * bytes 18, 19 and 11, and the MAC least significant byte first in bytes 12 to 17.
 */
final class ScanRecords {
    static final int BATTERY = 0x000001;
    static final int LIGHT = 0x010001;
    static final int CONNECTOR = 0xFE0101;
    static final int TAG = 0xFE0201;
    static final int TAG_VI = 0xFE0202;
    static final int DRILL = 0xFE0301;
    static final int LDM = 0xFE0701;
    static final int HT_LIGHT = 0xFE0801;
    static final int COMPACT_LIGHT = 0xFE0803;
    static final int ROTARY_LASER = 0xFE0901;
    static final int HAMMER = 0xFE0A01;
    static final int DETECTOR = 0xFE1401;

    static final String MAC = "66:55:44:33:22:11";

    private ScanRecords() {
    }

    /**
     * The record of a tool of the given PTI, all status bytes zero except the given pairs of
     * record index and byte value.
     */
    static byte[] record(int pti, int... indexValuePairs) {
        byte[] record = {2, 1, 6, 3, 2, (byte) 0xCE, (byte) 0xFA, 0x17, (byte) 0xFF, (byte) 0xFE, 0x00,
                (byte) (pti >> 16), 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, (byte) pti, (byte) (pti >> 8),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < indexValuePairs.length; i += 2) {
            record[indexValuePairs[i]] = (byte) indexValuePairs[i + 1];
        }
        return record;
    }
}
