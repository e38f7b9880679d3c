package unnamed;

import android.text.TextUtils;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public final class Preconditions {
    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("String is null or empty");
        }
        return value;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
