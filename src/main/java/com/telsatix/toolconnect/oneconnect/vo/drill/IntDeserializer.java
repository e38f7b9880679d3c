/*
 * Reads a JSON value as text and turns it into an Integer for Jackson, returning 0 instead of
 * failing when the text is not a whole number.
 */
package com.telsatix.toolconnect.oneconnect.vo.drill;

import com.telsatix.ble.log.AndroidLog;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class IntDeserializer extends JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Integer.valueOf then decides: "12" gives 12, while "3.5" or empty text throws
        // NumberFormatException and the catch below yields 0.
        String dubString = jp.readValueAs(String.class);
        Integer ret = null;
        try {
            ret = Integer.valueOf(dubString);
        } catch (NumberFormatException nfe) {
            // Fall back to 0 when the value cannot be parsed as an integer
            AndroidLog.d("IntDeserializer", "Default value is set as the value in json is not compatible with double value");
            ret = new Integer(0);
        }
        return ret;
    }
}
