package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Typed input may give at most the given digits before and after the decimal point. Text that
 * replaces the whole field (a reading shown in it) is let through.
 */
public class DecimalInputFilter implements InputFilter {
    public final int integerDigits;
    public final int fractionDigits;

    public DecimalInputFilter(int integerDigits, int fractionDigits) {
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (dstart == 0 && dend == dest.length()) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        String integer = point < 0 ? result : result.substring(0, point);
        String fraction = point < 0 ? "" : result.substring(point + 1);
        if (integer.length() > integerDigits || fraction.length() > fractionDigits || fraction.indexOf('.') >= 0) {
            return "";
        }
        return null;
    }
}
