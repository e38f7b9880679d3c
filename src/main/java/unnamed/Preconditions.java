/*
 * Static guards that hand back the checked value, so a check can sit inside an assignment.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Argument checks that throw IllegalArgumentException (NullPointerException for a null reference).
 */
public final class Preconditions {
    public static String checkNotEmpty(String value) {
        // TextUtils.isEmpty is true for null as well as length zero, so a null string ends here
        // with IllegalArgumentException, not NullPointerException.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("String is null or empty");
        }
        return value;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            // Thrown without a message.
            throw new IllegalArgumentException();
        }
    }
}
