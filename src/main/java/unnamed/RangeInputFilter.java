package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a whole number field within min and max; an empty field is allowed.
 */
public class RangeInputFilter implements InputFilter {
    public final int min;
    public final int max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number
        }
        return "";
    }
}
