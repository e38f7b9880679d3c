/*
 * Moves typed values into and out of Android Bundles. putValue stores one value under the fixed
 * key "value" as a double, a long or its string form. getTypedOrDefault reads a key back, returns
 * the default when the key is absent, and throws when the stored value has the wrong type.
 */
package unnamed;

import android.os.Bundle;

/**
 * Bundle utility methods.
 */
public final class BundleUtils {

    public static void putValue(Bundle bundle, Object value) {
        if (value instanceof Double) {
            bundle.putDouble("value", (Double) value);
        } else if (value instanceof Long) {
            bundle.putLong("value", (Long) value);
        } else {
            // Any other type, such as an Integer or a Boolean, is stored as text. A null value
            // throws NullPointerException here because neither instanceof test matches it.
            bundle.putString("value", value.toString());
        }
    }

    public static <T> T getTypedOrDefault(Bundle bundle,
                                          String key,
                                          Class<T> type,
                                          T defaultValue) {
        Object value = bundle.get(key);

        if (value == null) {
            return defaultValue;
        }

        // isAssignableFrom also accepts subclasses, so asking for Number returns a stored Long. A
        // stored String requested as Long fails this test and reaches the exception.
        if (type.isAssignableFrom(value.getClass())) {
            return (T) value;
        }

        throw new IllegalStateException(
                String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
                        key, type.getCanonicalName(), value.getClass().getCanonicalName())
        );
    }
}
