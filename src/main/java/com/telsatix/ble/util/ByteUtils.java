/*
 * Converts between byte arrays, hex strings, bit arrays, numbers, UUID text and MAC-address text,
 * and reads fields from advertisement arrays at fixed indexes. Several helpers chain together:
 * extractMacFromByteArray hexes six bytes and then reorders them with
 * reverseMacAddressWithoutColon, and getCurrentTimeBytes runs the current seconds through
 * getReversedHexString, hexToBytes and formatByteArray. The methods keep no shared state. The
 * hex-parsing helpers catch a failure on one byte or digit, write zero for it and carry on instead
 * of throwing.
 */
package com.telsatix.ble.util;

import android.util.Range;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

public class ByteUtils {
    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF stops sign
     * extension, so byte -1 gives "FF", and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Single-byte form of the array version, so 0x0A gives "0A".
     */
    public static String bytesToHex(byte b) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[2];
        int v = b & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        return new String(hexChars);
    }

    /**
     * Reads the first 16 bytes as two big-endian longs, most significant half first. Fewer than 16
     * bytes throws BufferUnderflowException, and any bytes after the sixteenth are ignored.
     */
    public static String bytesToUuidString(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        UUID uuid = new UUID(bb.getLong(), bb.getLong());

        return uuid.toString();
    }

    // Concatenates byte_a and byte_b byte arrays.
    public static byte[] concatenate(byte[] byte_a, byte[] byte_b) {
        // The result holds all of byte_a followed by all of byte_b, and a null argument throws at
        // .length.
        final int len1 = byte_a.length;
        final int len2 = byte_b.length;

        //create a new array of length len1+len2 and write the contents
        byte[] result = new byte[len1+len2];
        System.arraycopy(byte_a, 0, result, 0, len1);
        System.arraycopy(byte_b, 0, result, len1, len2);

        return result;
    }

    /**
     * If the decode throws UnsupportedEncodingException, the trace is printed and the empty string
     * is returned.
     */
    public static String convertByteArrayToUTF8String(byte[] byteArray) {
        String token = "";

        try {
            token = new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return token;
    }

    /**
     * Entry i holds bit i counted from the most significant bit of each byte, but as 128 or 0
     * rather than 1 or 0. Shifting left by i%8 moves that bit to position 7 before the mask, so
     * byte 0x40 gives {0, 128, 0, 0, 0, 0, 0, 0}.
     */
    public static int[] convertBytesToBitArray(byte[] bytes) {
        int[] bitSet = new int[8 * bytes.length];
        for (int i = 0; i < bitSet.length; i++) {
            bitSet[i] = (bytes[i / 8] << (i % 8)) & 0x80;
        }
        return bitSet;
    }
    /**
     * Single-byte form that uses the same 0-or-128 encoding.
     */
    public static int[] convertBytesToBitArray(byte byt) {
        int[] bitSet = new int[8];
        for (int i = 0; i < bitSet.length; i++) {
            bitSet[i] = (byt << (i % 8)) & 0x80;
        }
        return bitSet;
    }
    /**
     * Unlike convertBytesToBitArray, entries are 0 or 1 and bits run from least significant first
     * within each byte, so 0x01 gives {1, 0, 0, 0, 0, 0, 0, 0}.
     */
    public static int[] convertBytesToBitArrayLight(byte[] bytes) {
        int[] bitSet = new int[8 * bytes.length];
        for (int i = 0; i < bitSet.length; i++) {
            int b = 0;
            if((bytes[i / 8] & (1<<(i%8))) != 0)
            {
                //set the bit in position i
                b = 1;
            }
            bitSet[i] = b;
        }
        return bitSet;
    }
    /**
     * Gives the same digits as bytesToHex. %02X prints a negative byte in unsigned form, so -1
     * gives "FF".
     */
    public static String convertBytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for(byte b : bytes) {
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }
    /**
     * Little-endian: byte i is placed at bit 8*i, so {0x01, 0x02} gives 0x0201 = 513. From the
     * ninth byte on, the shift wraps modulo 64 and those bytes add into the low positions.
     */
    public static long convertBytesToLong(byte[] ba) {
        long ret = 0;
        for(int i = 0; i < ba.length; i++) {
            ret += ((long)ba[i] & 0xffL) << (8 * i);
        }

        return ret;
    }

    /**
     * Uses the same little-endian sum as convertBytesToLong, but the compound += narrows each step
     * to int, so only the low 32 bits survive. For example, {0x02, 0x01} gives 258.
     */
    public static int convertBytesToUint8S(byte[] ba) {
        int ret = 0;
        for(int i = 0; i < ba.length; i++) {
            ret += ((long)ba[i] & 0xffL) << (8 * i);
        }

        return ret;
    }

    /**
     * Reads the six MAC bytes from the advertisement and returns them reversed
     * as a hex string with ':' delimination.
     */
    public static String extractMacFromByteArray(byte[] bluetoothBytes) {
        // The six bytes start at index 12, so the array needs at least 18 bytes. For example,
        // stored bytes 01 02 03 04 05 06 yield "06:05:04:03:02:01".
        int offset = 12;
        byte[] macBytes = {bluetoothBytes[offset], bluetoothBytes[offset + 1], bluetoothBytes[offset + 2], bluetoothBytes[offset + 3],
                bluetoothBytes[offset + 4], bluetoothBytes[offset + 5]};

        String macHex = bytesToHex(macBytes);
        macHex = reverseMacAddressWithoutColon(macHex);

        return macHex;
    }

    /**
     * Formats incoming bytes to a byte array based on the field length.
     * Shorter arrays are padded with leading zero bytes; arrays that are still
     * too long are replaced by 0xFF bytes.
     *
     * @param bytes       - Bytes to pad if necessary.
     * @param field_length - The length the byte array needs to equal.
     * @return The padded byte array equalling the field_length size.
     */
    public static byte[] formatByteArray(byte[] bytes, int field_length) {

        // Drop a leading zero byte when the array is longer than needed.
        if(bytes[0] == (byte)0x0) {
            // At most one leading zero byte is dropped, so {00, 12, 34} with length 2 becomes {12,
            // 34}. An empty array throws at bytes[0] above.
            if (bytes.length > field_length) {
                bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
            }
        }

        // If the array is still too long, its contents are discarded and rebuilt as field_length
        // bytes of 0xFF, so {12, 34, 56} with length 2 gives {FF, FF}.
        if(bytes.length > field_length) {
            bytes = new byte[]{};

            while (bytes.length < field_length) {
                byte[] new_byte = {(byte)0xff};
                bytes = ByteUtils.concatenate(new_byte, bytes);
            }
        } else if (bytes.length != field_length) {

            // A shorter array gets zeros prepended until it reaches field_length, so {12} with
            // length 3 gives {00, 00, 12}. An array of exactly the right length is returned
            // unchanged.
            byte[] new_byte = {(byte)0x00};
            bytes = ByteUtils.concatenate(new_byte, bytes);

            while (bytes.length < field_length) {
                bytes = ByteUtils.concatenate(new_byte, bytes);
            }
        }

        return bytes;
    }

    public static byte[] getCurrentTimeBytes() {

        // Takes Unix time in whole seconds, reverses the byte order of its hex and fits the result
        // to four bytes, so 0x12345678 seconds gives {78, 56, 34, 12}.
        String currentMilesecondsHex = Long.toHexString(Calendar.getInstance().getTimeInMillis()/1000 );
        currentMilesecondsHex = ByteUtils.getReversedHexString(currentMilesecondsHex);
        byte[] currentMillisecondsArray = ByteUtils.formatByteArray(ByteUtils.hexToBytes(currentMilesecondsHex), 4);

        return currentMillisecondsArray;
    }

    public static int getPTIFromAdvtBytes(byte[] advt_data) {
        // Combines bytes 18, 19 and 11, in that order, as a little-endian number with byte 18
        // lowest, so the array needs at least 20 bytes.
        int pti = convertBytesToUint8S(new byte[]{advt_data[18], advt_data[19], advt_data[11]});
        Range<Integer> advt_check = new Range<>(0, 24);

        if (advt_check.contains(pti) && advt_data[11] == (byte)0x00 && advt_data[19] != (byte)0x00 && pti != 16646401) {
            pti = 11;
        }

        return pti;
    }


    /**
     * Odd-length input first gets a leading "0". The two-character pairs are then emitted last to
     * first, so "12345" becomes "012345" and then "452301".
     */
    public static String getReversedHexString(String hexString) {
        int index;
        String reverse;
        StringBuilder builder = new StringBuilder();

        if (hexString.length() % 2 > 0) {
            hexString = "0" + hexString;
        }

        for (index = hexString.length(); index != 0; index -= 2) {
            String nextPart = hexString.substring(index - 2, index);
            builder.append(nextPart);
        }

        reverse = builder.toString();

        return reverse;

    }

    public static String getUniqueIdFromAdvertisement(byte[] byteArrayAdvertisement) {
        // Nine bytes are emitted in the order 18, 19, 11, then 12 to 17, giving 18 hex characters.
        // Indexes 12 to 17 are the bytes extractMacFromByteArray reverses, but here they keep
        // their stored order.
        byte[] uniqueBytes = {byteArrayAdvertisement[18], byteArrayAdvertisement[19], byteArrayAdvertisement[11],
                byteArrayAdvertisement[12], byteArrayAdvertisement[13], byteArrayAdvertisement[14],
                byteArrayAdvertisement[15], byteArrayAdvertisement[16], byteArrayAdvertisement[17]};
        return bytesToHex(uniqueBytes);
    }

    /**
     * Method converts the hex string into big-endian long INT.
     * @param hexString The hex string to convert.
     * @return a long.
     */
    public static long hexStringToSeconds(String hexString) {
        int index;
        byte bytes[];

        if (hexString.length() % 2 > 0) {
            hexString = "0" + hexString;
        }
        // Holds one entry per hex character, not per byte, filled from the last character
        // backwards, so bytes[0] is the least significant digit.
        bytes = new byte[hexString.length()];
        index = bytes.length - 1;
        for (int i = 0; i < bytes.length; i++) {
            try {
                // A non-hex character makes parseInt throw, and that digit then counts as zero.
                bytes[i] = (byte) Integer.parseInt(hexString.substring(index, index + 1), 16);
            } catch (Exception e) {
                e.printStackTrace();
                bytes[i] = 0x0;
            }
            index--;
        }
        long powerOfSixteen = 1;
        long powerInteger = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Adds each digit times 16^i, so "1A" gives 10 + 1*16 = 26. The zero added for odd
            // lengths contributes nothing.
            powerInteger += (bytes[i] * powerOfSixteen);
            powerOfSixteen = powerOfSixteen * 16;
        }
        return powerInteger;
    }

    /**
     * Does not parse hex: each character code, after padding odd input with a leading '0', is cast
     * to a byte. For example, "ABC" gives 0x30, 0x41, 0x42, 0x43.
     */
    public static byte[] hexToAsciiBytes(String hexString) {
        byte bytes[];

        if (hexString.length() % 2 > 0) {
            hexString = "0" + hexString;
        }

        bytes = new byte[hexString.length()];
        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = (byte) hexString.charAt(i);
            } catch (Exception e) {
                e.printStackTrace();
                bytes[i] = 0x0;
            }
        }

        return bytes;
    }

    /**
     * Uses the same cast as hexToAsciiBytes but without padding, so "ABC" gives three bytes.
     */
    public static byte[] hexToAsciiBytesLendName(String hexString) {
        byte bytes[];

        bytes = new byte[hexString.length()];
        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = (byte) hexString.charAt(i);
            } catch (Exception e) {
                e.printStackTrace();
                bytes[i] = 0x0;
            }
        }

        return bytes;
    }

    /**
     * Pads odd input with a leading "0" and then parses each pair, so "ABC" gives {0x0A, 0xBC}.
     */
    public static byte[] hexToBytes(String hexString) {
        byte bytes[];

        if (hexString.length() % 2 > 0) {
            hexString = "0" + hexString;
        }
        bytes = new byte[hexString.length()/2];
        for (int i = 0; i < bytes.length; i++) {
            try {
                int firstIndex = i*2;
                int secondIndex = firstIndex + 2;
                bytes[i] = (byte) Integer.parseInt(hexString.substring(firstIndex, secondIndex), 16);
            } catch (Exception e) {
                e.printStackTrace();
                bytes[i] = 0x0;
            }
        }

        return bytes;
    }

    /**
     * Keeps only the low 32 bits, least significant byte first, so 0x0102030405L gives {05, 04,
     * 03, 02}.
     */
    public static byte[] toByteArray(long value) {
        return new byte[] {
                (byte) value,
                (byte)(value >>> 8),
                (byte)(value >>> 16),
                (byte)(value >>> 24)};
    }

    /**
     * Builds eight characters, each drawn independently by SecureRandom.nextInt(36) from the 26
     * uppercase letters and 10 digits.
     */
    public static String randomToolPassword() {
        StringBuilder sb = new StringBuilder();
        SecureRandom rnd = new SecureRandom();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int pass = 8;

        for (int i = 0; i < pass; i++) {
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        }

        return sb.toString();
    }

    /**
     * Reads two-character groups at offsets 0, 3, 6, 9, 12 and 15, so the input needs at least 17
     * characters and any separator is accepted. "AA:BB:CC:DD:EE:FF" becomes "FF:EE:DD:CC:BB:AA",
     * and shorter input throws StringIndexOutOfBoundsException.
     */
    public static String reverseMacAddress(String mac) {
        String mac12 = mac.substring(0, 2);
        String mac11 = mac.substring(3, 5);
        String mac10 = mac.substring(6, 8);
        String mac9 = mac.substring(9, 11);
        String mac8 = mac.substring(12, 14);
        String mac7 = mac.substring(15, 17);
        String reversedMacAddress = mac7 + ":" + mac8 + ":" + mac9 + ":" + mac10 + ":" + mac11 + ":" + mac12;
        return reversedMacAddress;
    }

    /**
     * Does the same reordering for 12 undelimited hex characters and adds colons, so
     * "AABBCCDDEEFF" becomes "FF:EE:DD:CC:BB:AA". Characters past the twelfth are ignored.
     */
    public static String reverseMacAddressWithoutColon(String mac) {
        String mac12 = mac.substring(0, 2);
        String mac11 = mac.substring(2, 4);
        String mac10 = mac.substring(4, 6);
        String mac9 = mac.substring(6, 8);
        String mac8 = mac.substring(8, 10);
        String mac7 = mac.substring(10, 12);
        String reversedMacAddress = mac7 + ":" + mac8 + ":" + mac9 + ":" + mac10 + ":" + mac11 + ":" + mac12;
        return reversedMacAddress;
    }

    //  Converts the UUID to bytes.
    public static byte[] uuidStringToBytes(String uuidString) {
        byte bytes[];

        // Strips the dashes so that the standard 36-character form leaves 32 hex digits.
        uuidString = uuidString.replace("-", "");

        bytes = new byte[uuidString.length()/2];

        // Only exactly 32 digits are parsed. Any other length returns a zero-filled array of half
        // that length, so 30 digits give 15 zero bytes.
        if (uuidString.length() == 32) {
            for (int i = 0; i < bytes.length; i++) {
                try {
                    int firstIndex = i * 2;
                    int secondIndex = firstIndex + 2;
                    bytes[i] = (byte) Integer.parseInt(uuidString.substring(firstIndex, secondIndex), 16);
                } catch (Exception e) {
                    e.printStackTrace();
                    bytes[i] = 0x0;
                }
            }
        }

        return bytes;
    }

}
