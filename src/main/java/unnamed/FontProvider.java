package unnamed;

import android.graphics.Typeface;

/**
 * The typefaces of the app's texts: labels are bold, values and body text regular.
 */
public final class FontProvider {

    private FontProvider() {
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getFont() {
        return Typeface.DEFAULT;
    }

    public static Typeface getLabelTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getValueTypeface() {
        return Typeface.DEFAULT;
    }
}
