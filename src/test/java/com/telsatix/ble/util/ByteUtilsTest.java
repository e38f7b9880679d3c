package com.telsatix.ble.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilsTest {

    @Test
    public void passwordsAndLoanNamesAreWrittenAsTheirCharacters() {
        assertArrayEquals("AB12CD34".getBytes(StandardCharsets.US_ASCII), ByteUtils.hexToAsciiBytes("AB12CD34"));
        // an odd-length password gets a leading '0', a loan name does not
        assertArrayEquals("0ABC".getBytes(StandardCharsets.US_ASCII), ByteUtils.hexToAsciiBytes("ABC"));
        assertArrayEquals("ABC".getBytes(StandardCharsets.US_ASCII), ByteUtils.hexToAsciiBytesLendName("ABC"));
    }

    @Test
    public void timesAndDurationsGoOutLittleEndian() {
        // loan start time: the reversed hex of the seconds, an odd digit count padded first
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12},
                ByteUtils.hexToBytes(ByteUtils.getReversedHexString(Long.toHexString(0x12345678L))));
        assertEquals("bc0a", ByteUtils.getReversedHexString("abc"));
        // loan duration and tether timeouts: four bytes each, a zero low byte kept in place
        assertArrayEquals(new byte[] {0x10, 0x0E, 0, 0}, ByteUtils.formatByteArray(ByteUtils.toByteArray(3600), 4));
        assertArrayEquals(new byte[] {0, 1, 0, 0}, ByteUtils.formatByteArray(ByteUtils.toByteArray(256), 4));
        assertArrayEquals(new byte[] {0x2C, 1, 0, 0, 0x3C, 0, 0, 0},
                ByteUtils.concatenate(ByteUtils.toByteArray(300), ByteUtils.toByteArray(60)));

        // the first pairing date written now reads back, as CommissionOperation decodes it, as now
        long before = System.currentTimeMillis() / 1000;
        byte[] now = ByteUtils.getCurrentTimeBytes();
        long read = ByteUtils.hexStringToSeconds(ByteUtils.getReversedHexString(ByteUtils.bytesToHex(now)));
        assertEquals(4, now.length);
        assertTrue(read >= before && read <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void readValuesAreUnsignedLittleEndianAndHexIsUpperCase() {
        assertEquals(170, ByteUtils.convertBytesToUint8S(new byte[] {(byte) 0xAA}));
        assertEquals(0xFFFF01, ByteUtils.convertBytesToUint8S(new byte[] {1, (byte) 0xFF, (byte) 0xFF}));
        assertEquals("0AFF", ByteUtils.bytesToHex(new byte[] {0x0A, (byte) 0xFF}));
        // the beacon UUID is written big-endian; a malformed one as zeros
        byte[] beacon = ByteUtils.uuidStringToBytes("c374034f-4c74-bebe-8d47-76c39307c408");
        assertEquals("C374034F4C74BEBE8D4776C39307C408", ByteUtils.bytesToHex(beacon));
        assertArrayEquals(new byte[2], ByteUtils.uuidStringToBytes("c374"));
    }

    @Test
    public void ptiAndMacComeFromTheRecordLowByteFirst() {
        byte[] record = new byte[31];
        record[11] = (byte) 0xFE;
        record[18] = 0x01;
        record[19] = 0x03;
        for (int i = 0; i < 6; i++) {
            record[12 + i] = (byte) (0x11 * (i + 1));
        }
        assertEquals(0xFE0301, ByteUtils.getPTIFromAdvtBytes(record));
        assertEquals("66:55:44:33:22:11", ByteUtils.extractMacFromByteArray(record));
        assertEquals("0103FE112233445566", ByteUtils.getUniqueIdFromAdvertisement(record));

        // a battery-range low byte with a non-zero byte 19 and division 0 is not mapped to 11:
        // the special case needs a PTI of 0 to 24, which a non-zero byte 19 rules out
        record[11] = 0;
        record[18] = 0x05;
        record[19] = 0x01;
        assertEquals(0x0105, ByteUtils.getPTIFromAdvtBytes(record));
        record[19] = 0;
        assertEquals(5, ByteUtils.getPTIFromAdvtBytes(record));
    }
}
