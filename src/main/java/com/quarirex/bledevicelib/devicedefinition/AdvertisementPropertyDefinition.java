package com.quarirex.bledevicelib.devicedefinition;

/**
 * Where one property sits in the manufacturer data: the byte indexes, and for a flag the bit
 * index (7 minus the JSON offset, -1 when absent).
 */
public class AdvertisementPropertyDefinition {
    public final String key;
    public final int[] bytes;
    public final int offset;

    public AdvertisementPropertyDefinition(String key, int[] bytes, int offset) {
        this.key = key;
        this.bytes = bytes;
        this.offset = offset;
    }
}
